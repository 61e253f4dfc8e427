package application;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * A playing card drawn as its face or back image, dragged by its own mouse filters.
 */
public class Card extends ImageView {

	MainPane M;
	Game G;
	BoardPane B;
	Image icon;
	
	Card card = this;
		
	// values
	int      nr;         // card nr 0-103
	char     suit;       // suit character
	int      si;         // suit index 0-3
	int      value;      // 1-13
	String   cval;       // suit followed by value
	char     heap;       // heap id, B = bank
	int      ix;         // position index
	int      toDump;
	boolean  turned;     // T = face is up
	boolean  moveable = true;  // card may be dragged
	boolean  dragging = false; // for mouse dragged
	boolean  sneaking = false; // for temporary turning card up
	
	boolean  d_clicked = false;

	// card coords
	double cX;  // current coords during drag
	double cY;
	double sX;  // coords at drag start
	double sY;
	double oX;  // mouse offset within card
	double oY;
	// target coords
	double tX;
	double tY;
	

	public Card(BoardPane b, int nr, char cs, String cv) {
		super();
		
		B = b;
		G = B.G;
		M = B.M;
		
		this.nr = nr;
		suit = cs;
	
		// cs must be one of G.cardsuit; otherwise si ends at 4 and setFront indexes past the 52
		// faces.
		si = 0;
		while(si < 4 && suit != G.cardsuit[si]) si++;
		
		// cv must be a decimal number from 1 to 13. parseInt throws on anything that is not a
		// number.
		value = Integer.parseInt(cv);
		
		cval = cs+cv;
		setFront();
		turn(false, true);
		
 		addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
		addEventFilter(MouseEvent.MOUSE_DRAGGED, draggedHandler);
		
    }
	
	public void setFront() {
		// Both decks share the 52 faces. For example, si 2 and value 12 give index 37.
		icon = G.fronts.get(si*13 + value - 1);
	}
	
	public void turn(boolean up, boolean always) {
		// always=true reapplies the image even when the side is unchanged, so a new face or back
		// takes effect.
		if(up == turned && ! always) return;
		if(up) { setImage(icon);  turned = true; }
		else   { setImage(G.backside);  turned = false; }
	}
	
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent evt) {

			if(G.game_state != Game.PLAYING) return;
			
			// The event is consumed so only one handler treats the double click. The flag makes
			// the release call dcDump instead of dropping the card.
			if(evt.getClickCount() > 1 && ! evt.isConsumed()) {
				evt.consume();
				d_clicked = true;
			}
			else d_clicked = false;
			
			
			if(evt.getButton() == MouseButton.SECONDARY) {
				if(d_clicked) return;
				String s = String.format("card=%s nr=%d heap=%c ix=%d moveable=%b", 
						cval, nr, heap, ix, moveable);
				M.showMessage(s);
				// A right press on a bank card shows its face only until the right button is
				// released.
				if(heap == 'B') { sneaking = true; turn(true, true); }
				return;
			}
			
			// don't do any click if bank card
			if(heap == 'B') return;

			// only if moveable card
			if(! moveable) return;

			// on double click do nothing now
			if(d_clicked) return;

			d_clicked = false;
			
			// drag and drop
			card.toFront();
			cX = card.getLayoutX();
			cY = card.getLayoutY();
			sX = cX;
			sY = cY;
			oX = evt.getX();
			oY = evt.getY();
			B.G.dCard = card;    // select card to drag
			
			// find possible target
			B.saveMarkers();
			B.clearMarkers();

			G.findMove(card, true);

		}
	}; 

	
	EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent evt) {
			
			if(G.game_state != Game.PLAYING) return;

			if(evt.getButton() == MouseButton.SECONDARY) return;

			// only if a card was selected in pressed handler
			if(B.G.dCard == null) return;
			
			// only if moveable card
			if(! moveable) return;
			
			dragging = true;
			// evt.getX is local to the card, so this adds the pointer's shift from the grab point.
			// With oX 10 and local x 15, the card moves 5 right.
			cX = cX + evt.getX() - oX;
			cY = cY + evt.getY() - oY;
			card.relocate(cX, cY);

		}
	}; 

	
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent evt) {
			
			if(G.game_state != Game.PLAYING) return;
		
			if(evt.getButton() == MouseButton.SECONDARY) {
				if(sneaking) {
					sneaking = false;
					turn(false, true);
				}
				M.showMessage("");
				return;
			}
		
			if(heap == 'B') {
				// click on any bank card: preview next cards
				B.G.previewCard(false);
				return;
			}
			
			// only if moveable card
			if(! moveable) return;
			
			if(d_clicked) {
				B.G.dcDump(card);
				d_clicked = false;
			}
			
			else if(dragging && B.G.dCard != null) {
				// dropCard
				B.G.dropCard(cX, cY);
				dragging = false;
			}
			
		}
	}; 
	
}
