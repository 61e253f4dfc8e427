/*
 * Builds a small window owned by the main stage. It shows a version line, two description lines
 * and a help button. The help window is created on the first press and kept on MainPane, so
 * SettingsDlg can later replace its text.
 */
package application;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Version and date, two lines on the game, and the button that opens the help window.
 */
public class AboutDlg extends Stage {

	Label label1, label2a, label2b;
	Button helpBtn;

	public AboutDlg(MainPane M) {
		super();
		Texts T = M.T;
		initOwner(M.stage);
		label1 = new Label("Version " + Game.VERSION + ", " + Game.DATE);
		label2a = new Label(T.get(41));
		label2b = new Label(T.get(42));
		helpBtn = new Button(T.get(43));
		helpBtn.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent evt) {
				// The help Stage and its TextArea are made only once and stored in M.help and
				// M.helpText; every later press just refreshes the text and shows the window.
				if(M.help == null) {
					M.helpText = new TextArea();
					M.helpText.setEditable(false);
					M.helpText.setWrapText(true);
					M.help = new Stage();
					M.help.initOwner(M.stage);
					M.help.setTitle(T.get(43));
					M.help.setScene(new Scene(M.helpText, 560, 520));
				}
				// the rules in the current language
				M.helpText.setText(T.get(39));
				M.help.show();
			}
		});
		VBox box = new VBox(8, label1, label2a, label2b, helpBtn);
		box.setPadding(new Insets(16));
		setScene(new Scene(box));
	}
}
