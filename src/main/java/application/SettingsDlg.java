/*
 * Builds a grid of ten rows, each pairing a caption with a control preloaded from Game's current
 * values. The deck, card back and background lists are filled from the file names found under the
 * res folder. One shared action handler checks which control fired, writes the new value into Game
 * and then calls BoardPane or MainPane to apply it. The volume spinner has its own listener, which
 * stores the new volume and plays a test sound.
 */
package application;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Every option that Fort.cfg keeps, each taking effect at once.
 */
public class SettingsDlg extends Stage {

	MainPane M;
	Game G;
	BoardPane B;
	Texts T;

	// captions T 70 to 79, one per row
	Label[] labels = new Label[10];
	ChoiceBox<String> langBox, deckBox, backBox;
	ChoiceBox<Integer> bgBox, flipBox;
	CheckBox markBox, dumpBox, soundBox, resizeBox;
	Spinner<Integer> volSpinner;

	public SettingsDlg(MainPane m) {
		super();
		M = m;
		G = M.G;
		B = M.B;
		T = M.T;
		initOwner(M.stage);

		langBox = new ChoiceBox<>();
		langBox.getItems().addAll("English", "Deutsch");
		// The selected index is used as the language number, so the items must stay in the order
		// English then German to match rows 0 and 1 in Texts.
		langBox.getSelectionModel().select(G.lang);
		deckBox = new ChoiceBox<>();
		deckBox.getItems().addAll(names(M.cDir + "res", "deck_", ""));
		deckBox.setValue(G.deckName);
		backBox = new ChoiceBox<>();
		backBox.getItems().addAll(names(M.cDir + "res/backs", "", ".png"));
		backBox.setValue(G.backName);
		bgBox = new ChoiceBox<>();
		for(String name : names(M.cDir + "res/img", "bg", ".jpg")) {
			// The list gives names with the suffix cut off, so the file bg12.jpg becomes bg12 and
			// then 12 here, the same number that showBackground turns back into "bg" + 12 +
			// ".jpg".
			bgBox.getItems().add(Integer.parseInt(name.substring(2)));
		}
		bgBox.setValue(G.bgnr);
		markBox = new CheckBox();
		markBox.setSelected(G.markSw);
		dumpBox = new CheckBox();
		dumpBox.setSelected(G.dumpSw);
		flipBox = new ChoiceBox<>();
		flipBox.getItems().addAll(0, 1, 2, 3);
		flipBox.setValue(G.maxFlips);
		soundBox = new CheckBox();
		soundBox.setSelected(G.soundSw);
		// The range is -40 to 0 dB in steps of 2, starting from G.volume rounded to a whole
		// number, so -13.6 starts at -14.
		volSpinner = new Spinner<>(-40, 0, Math.round(G.volume), 2);
		volSpinner.setPrefWidth(80);
		resizeBox = new CheckBox();
		resizeBox.setSelected(G.resizeSw);

		GridPane grid = new GridPane();
		grid.setHgap(16);
		grid.setVgap(6);
		grid.setPadding(new Insets(12));
		// The order must match captions 70 to 79, since row i pairs labels[i] with controls[i]:
		// langBox gets 70 and resizeBox gets 79.
		Node[] controls = {langBox, deckBox, backBox, bgBox, markBox, dumpBox, flipBox,
				soundBox, volSpinner, resizeBox};
		for(int i = 0; i < 10; i++) {
			labels[i] = new Label();
			grid.addRow(i, labels[i], controls[i]);
		}
		setTexts();
		setScene(new Scene(grid));

		// set after the values above, which would fire them
		for(ChoiceBox<?> box : new ChoiceBox<?>[] {langBox, deckBox, backBox, bgBox, flipBox}) {
			box.setOnAction(actionHandler);
		}
		for(CheckBox box : new CheckBox[] {markBox, dumpBox, soundBox, resizeBox}) {
			box.setOnAction(actionHandler);
		}
		volSpinner.valueProperty().addListener(new ChangeListener<Integer>() {
			public void changed(ObservableValue<? extends Integer> obs, Integer oldValue, Integer newValue) {
				G.volume = newValue;
				G.playSound(Game.S_TEST, false);
			}
		});
	}

	// names of the files in dir that start with prefix and end with suffix, without the suffix
	private ArrayList<String> names(String dir, String prefix, String suffix) {
		ArrayList<String> list = new ArrayList<>();
		String[] files = new File(dir).list();
		// File.list returns null when the folder is missing or unreadable, and the list then stays
		// empty.
		if(files != null) {
			for(String f : files) {
				if(f.startsWith(prefix) && f.endsWith(suffix)) {
					// Only the suffix is stripped, so deck entries keep their deck_ prefix and
					// background entries keep bg; with an empty suffix the whole name is kept.
					list.add(f.substring(0, f.length() - suffix.length()));
				}
			}
		}
		Collections.sort(list);
		return list;
	}

	// the texts that BoardPane.changeLang does not reach, and the dialogs' sizes for the new texts
	private void setTexts() {
		setTitle(T.get(3));
		for(int i = 0; i < 10; i++) labels[i].setText(T.get(70 + i));
		if(M.help != null) M.helpText.setText(T.get(39));
		sizeToScene();
		if(M.statDlg != null) M.statDlg.sizeToScene();
		if(M.aboutDlg != null) M.aboutDlg.sizeToScene();
	}

	EventHandler<ActionEvent> actionHandler = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent evt) {
			Object src = evt.getSource();
			// The state is read once, before any branch runs. The dump button is shown and markers
			// are recomputed only while a game is being played.
			boolean playing = G.game_state == Game.PLAYING;
			if(src == langBox) {
				B.changeLang(langBox.getSelectionModel().getSelectedIndex());
				setTexts();
			}
			else if(src == deckBox) B.changeDeck(deckBox.getValue());
			else if(src == backBox) B.changeBack(backBox.getValue());
			else if(src == bgBox) {
				G.newbgnr = bgBox.getValue();
				M.showBackground();
			}
			else if(src == markBox) {
				G.markSw = markBox.isSelected();
				// Switching markers off clears them at once; switching them on recomputes them
				// only during a game.
				if(!G.markSw) B.clearMarkers();
				else if(playing) M.checkMoves();
			}
			else if(src == dumpBox) {
				G.dumpSw = dumpBox.isSelected();
				B.btnDump.setVisible(playing && !G.dumpSw);
				// dumps at once what can go
				if(G.dumpSw) G.checkAll();
			}
			else if(src == flipBox) {
				// The new limit shows at once as flips/maxFlips, and the current flip count is
				// left as it is.
				G.maxFlips = flipBox.getValue();
				M.scorePanel.setFlips();
			}
			else if(src == soundBox) G.soundSw = soundBox.isSelected();
			else if(src == resizeBox) {
				G.resizeSw = resizeBox.isSelected();
				M.stage.setResizable(G.resizeSw);
			}
		}
	};
}
