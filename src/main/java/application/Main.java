package application;

import javafx.application.Application;
import javafx.stage.Stage;

public class Main extends Application {

	@Override
	public void start(Stage stage) {
		MainPane M = new MainPane(stage);
		stage.show();
		// the spread ends in the restore of a saved game, or shows the New button
		M.G.checkSaved();
		M.B.spreadCards(true);
	}

	public static void main(String[] args) {
		launch(args);
	}
}
