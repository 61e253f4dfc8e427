/*
 * A row of six buttons that steps through the game's recorded moves. Each press is ignored unless
 * a game is being played; otherwise it calls the matching Game method and then has MainPane
 * recompute which cards may move.
 */
package application;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

/**
 * The move buttons: undo all, undo, set mark, return to mark, redo, redo all.
 */
public class NavPanel extends HBox {

	MainPane M;
	Game G;

	Button resetBtn, backBtn, markBtn, gomarkBtn, forwardBtn, resumeBtn;

	public NavPanel(MainPane m) {
		super(2);
		M = m;
		G = M.G;
		resetBtn   = addButton("|<", 58);
		backBtn    = addButton("<", 59);
		markBtn    = addButton("M", 60);
		gomarkBtn  = addButton("->M", 61);
		forwardBtn = addButton(">", 62);
		resumeBtn  = addButton(">|", 63);
		setAlignment(Pos.CENTER_LEFT);
		setVisible(false);
	}

	private Button addButton(String symbol, int tip) {
		Button btn = new Button(symbol);
		btn.setFocusTraversable(false);
		Tooltip.install(btn, new Tooltip(M.T.get(tip)));
		btn.setOnAction(actionHandler);
		getChildren().add(btn);
		return btn;
	}

	EventHandler<ActionEvent> actionHandler = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent evt) {
			if(G.game_state != Game.PLAYING) return;
			Object src = evt.getSource();
			// addButton is the only place that attaches this handler, and it is called six times,
			// so the final else can only be resumeBtn.
			if(src == resetBtn) G.undoAllMoves();
			else if(src == backBtn) G.undoMove();
			else if(src == markBtn) G.markNr = G.moveNr;
			else if(src == gomarkBtn) G.returnMark();
			else if(src == forwardBtn) G.redoMove();
			else G.redoAllMoves();
			// This also runs after setting the mark, which moves no card.
			M.checkMoves();
		}
	};

	// the buttons work once the game holds a move
	public void setButtons() {
		// All six buttons are switched together: an empty moveList disables every one, and a
		// single recorded move enables all of them, wherever the current position in the list is.
		boolean none = G.moveList.isEmpty();
		for(Node btn : getChildren()) btn.setDisable(none);
	}
}
