/*
 * Shows four headed sections in a grid, each value label filled by setValues from Game's counters.
 * MainPane creates the dialog once and calls setValues before each show and at each game end. The
 * reset button zeroes those counters in Game itself and then redisplays them.
 */
package application;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Wins and losses, streaks, scores and the trend of the last games, with a reset.
 */
public class StatDlg extends Stage {

	Game G;

	Label lblA, lblS, lblH, lblT;
	Label a1Label, a2Label, s1Label, s2Label, s3Label, h1Label, h2Label, h3Label;
	Label a1 = new Label(), a2 = new Label();
	Label s1 = new Label(), s2 = new Label(), s3 = new Label();
	Label h1 = new Label(), h2 = new Label(), h3 = new Label();
	Label trend = new Label();
	Button resetBtn;

	public StatDlg(MainPane M) {
		super();
		G = M.G;
		Texts T = M.T;
		initOwner(M.stage);
		setTitle(T.get(2));

		lblA = heading(T.get(44));
		lblS = heading(T.get(47));
		lblH = heading(T.get(51));
		lblT = heading(T.get(55));
		a1Label = new Label(T.get(45));
		a2Label = new Label(T.get(46));
		s1Label = new Label(T.get(48));
		s2Label = new Label(T.get(49));
		s3Label = new Label(T.get(50));
		h1Label = new Label(T.get(52));
		h2Label = new Label(T.get(53));
		h3Label = new Label(T.get(54));
		// The trend string is shown in full, so it wraps within 320 pixels instead of widening the
		// dialog.
		trend.setWrapText(true);
		trend.setMaxWidth(320);
		resetBtn = new Button(T.get(56));
		resetBtn.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent evt) {
				// Clears every counter shown here and empties the trend; no other Game field is
				// changed.
				G.wins = G.losses = 0;
				G.winStreak = G.lossStreak = G.currStreak = 0;
				G.highScore = G.lastScore = 0;
				G.wlTrend = "";
				setValues();
			}
		});

		GridPane grid = new GridPane();
		grid.setHgap(16);
		grid.setVgap(4);
		grid.setPadding(new Insets(12));
		// Headings span both columns at rows 0, 3, 7 and 11, and each value sits in column 1
		// beside its caption.
		grid.add(lblA, 0, 0, 2, 1);
		grid.addRow(1, a1Label, a1);
		grid.addRow(2, a2Label, a2);
		grid.add(lblS, 0, 3, 2, 1);
		grid.addRow(4, s1Label, s1);
		grid.addRow(5, s2Label, s2);
		grid.addRow(6, s3Label, s3);
		grid.add(lblH, 0, 7, 2, 1);
		grid.addRow(8, h1Label, h1);
		grid.addRow(9, h2Label, h2);
		grid.addRow(10, h3Label, h3);
		grid.add(lblT, 0, 11, 2, 1);
		grid.add(trend, 0, 12, 2, 1);
		grid.add(resetBtn, 0, 13);
		setScene(new Scene(grid));
		setValues();
	}

	private Label heading(String text) {
		Label lbl = new Label(text);
		lbl.setStyle("-fx-font-weight: bold; -fx-padding: 6 0 0 0;");
		return lbl;
	}

	public void setValues() {
		int games = G.wins + G.losses;
		a1.setText(Integer.toString(G.wins));
		a2.setText(Integer.toString(G.losses));
		s1.setText(Integer.toString(G.winStreak));
		s2.setText(Integer.toString(G.lossStreak));
		s3.setText(Integer.toString(G.currStreak));
		h1.setText(Integer.toString(G.highScore));
		h2.setText(Integer.toString(G.lastScore));
		// The percentage is an integer rounded down: 2 wins in 3 games gives 200 / 3 = 66 %. With
		// no games the division is skipped and 0 % is shown.
		h3.setText((games > 0 ? G.wins * 100 / games : 0) + " %");
		trend.setText(G.wlTrend);
	}
}
