/*
 * Five caption and value label pairs in one row. The setters copy the current numbers from Game
 * into the bold value labels, and nothing binds them, so each setter must be called after its
 * numbers change.
 */
package application;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Game number, score, cards left, flips and time, each behind its caption.
 */
public class ScorePanel extends HBox {

	Game G;

	Label lbl1, lbl2, lbl3, lbl4, lbl5;
	Label gamenr = new Label();
	Label score = new Label();
	Label cards = new Label();
	Label flips = new Label();
	Label time = new Label();

	public ScorePanel(MainPane M) {
		super(4);
		G = M.G;
		lbl1 = new Label(M.T.get(69));
		lbl2 = new Label(M.T.get(65));
		lbl3 = new Label(M.T.get(64));
		lbl4 = new Label(M.T.get(66));
		lbl5 = new Label(M.T.get(67));
		for(Label value : new Label[] {gamenr, score, cards, flips, time}) {
			value.setStyle("-fx-font-weight: bold; -fx-padding: 0 6 0 0;");
		}
		getChildren().addAll(lbl1, gamenr, lbl2, score, lbl3, cards, lbl4, flips, lbl5, time);
		setAlignment(Pos.CENTER_LEFT);
	}

	public void setScore() {
		score.setText(Integer.toString(G.score));
		cards.setText(Integer.toString(G.cardsLeft));
	}

	public void setFlips() {
		flips.setText(G.flips + "/" + G.maxFlips);
	}

	public void setTime() {
		// The seconds are split into minutes and zero-padded seconds, so 125 shows as 2:05; the
		// minutes are not capped, so 3725 shows as 62:05.
		time.setText(String.format("%d:%02d", G.elapsedTime / 60, G.elapsedTime % 60));
	}
}
