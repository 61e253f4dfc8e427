/*
 * Builds and lays out the JavaFX board for a two-deck card game: placer images, visibility
 * markers, a bank flipper, a dump button and all 104 cards, each positioned from coordinates that
 * setCoords derives from the main pane's scene size. The constructor registers the pane as G.B and
 * runs init, which calls setCoords before creating any node, so every first relocate uses current
 * coordinates. resizeBoard repeats setCoords and moves the fixed nodes; while playing it puts
 * cards back onto their heaps from the Game's collections, otherwise it redraws the spread line.
 * Marker visibility can be saved and restored, and deck, back and language changes are pushed to
 * cards and controls.
 */
package application;

import java.util.ArrayList;

import javafx.scene.Cursor;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class BoardPane extends Pane {
	
	MainPane M;
	Game G;
	Texts T;
	
	/**
	 * Default sizes only; setCoords replaces both from the scene size before anything is drawn.
	 */
	double bWidth = 700; 
	double bHeight = 460;
	
	/**
	 * Layout defaults. setCoords overwrites most of them, but garrdX, gatedY and dumpdX are never
	 * recomputed and keep these values at every size.
	 */
	double cardY  = 48;
	double bankX  = 94;
	double bankY  = 158;
	double prevY  = 330;
	double wallX  = 254;
	double walldX = 540;
	double walldY = 130;
	double gateX  = 375;
	double gateY  = 103;
	double gatedX = 300;
	double gatedY = 260;
	double garrX  = 497;
	double garrdX  = 57;
	double garrdY =  20;
	double dumpX  = 1018;
	double dumpdX = 100;
	double spreadX = 94;
	double spreadY = 490;
	double sdX      = 8; 

	Image picon1, picon2;
		
	ImageView bPlacer;
	ImageView bankFlip;
	ImageView pPlacer;
	/**
	 * One placer per dump row; index i is the row, so the ace placer i and king placer i share a y
	 * position.
	 */
	ImageView[] dAPlacers = new ImageView[4];
	ImageView[] dKPlacers = new ImageView[4];
	Image miconf, micont;
	ImageView pMarker;
	/**
	 * Eight wall markers in two columns of four, matching the eight wall slots in G.wall.
	 */
	ImageView[] wMarkers = new ImageView[8];
	/**
	 * Four tunnel markers in two columns of two, matching G.gate.
	 */
	ImageView[] tMarkers = new ImageView[4];
	ImageView[] dAMarkers = new ImageView[4];
	ImageView[] dKMarkers = new ImageView[4];
	ImageView btnDump;
	
	// for marker record
	Boolean pSave;
	/**
	 * Snapshots filled by saveMarkers; restoreMarkers reads them, so it needs a save to have
	 * happened first.
	 */
	Boolean[] tSave = new Boolean[4];
	Boolean[] wSave = new Boolean[8];
	Boolean[] dASave = new Boolean[4];
	Boolean[] dKSave = new Boolean[4];

	Cursor hand = Cursor.HAND;
		
		public BoardPane(MainPane parent) {
			super();
			M = parent;
			G = M.G;
			G.B = this;
			T = M.T;
			
			// A failure inside init is only printed, and the constructor still returns, possibly
			// with some nodes or cards not created.
			try {
				init();
		    } catch (Exception e) {
				e.printStackTrace();
			}
		}

    	private void init() throws Exception {

    		// Must run before any node is created so the relocate calls below use coordinates for
    		// the current scene size.
    		setCoords();
    		
    		picon1 = new Image(M.glib+"placer1.png");
    		picon2 = new Image(M.glib+"placer2.png");
    		
    		// bank placer picture
    		bPlacer = new ImageView(picon1);
    		bPlacer.relocate(bankX - 6, bankY - 5);
    		getChildren().add(bPlacer);
    		
    		// preview placer picture
    		pPlacer = new ImageView(picon2);
    		pPlacer.relocate(bankX - 6, prevY - 5);
    		getChildren().add(pPlacer);

    		// dump placers pictures
    		ImageView placer;
    		for(int i = 0; i < 4; i++) {
    			placer = new ImageView(picon2);
    			// Row i sits at walldY*i + cardY; the -6 and -5 offsets put the placer slightly up
    			// and left of the card it frames. The king column is dumpdX to the right of the
    			// ace column.
    			placer.relocate(dumpX  - 6, walldY*i + cardY - 5);
    			getChildren().add(placer);
    			dAPlacers[i] = placer;
    			placer = new ImageView(picon2);
    			placer.relocate(dumpX + dumpdX - 6, walldY*i + cardY - 5);
    			getChildren().add(placer);
    			dKPlacers[i] = placer;
    		}
    		
    		// markers
    		miconf = new Image(M.glib+"markerf.jpg");
    		micont = new Image(M.glib+"markert.jpg"); 
    		double x, y;
        	
    		// preview marker picture
    		pMarker = new ImageView(miconf);
    		pMarker.relocate(bankX + 84, prevY + 50);
    		pMarker.setVisible(false);
    		getChildren().add(pMarker);

  			// wall markers pictures
    		ImageView marker;
        	// First four markers run down the left column; at i == 4 x jumps by walldX and y
        	// resets. With diffH = 0, cardY = 13 and walldY = 120, so markers 0 to 3 sit at y 63,
        	// 183, 303 and 423.
        	x = wallX - 12;
    		y = cardY + 50;
    		for(int i = 0; i < 8; i++) {
    			marker = new ImageView(miconf);
    			wMarkers[i] = marker;
    			if(i == 4) {
    				x += walldX;
    				y =  cardY + 50;
    			}
    			marker.relocate(x, y);
    			marker.setVisible(false);
    			getChildren().add(marker);
    			y += walldY;
    		}
    		
    		// tunnel markers pictures
        	x = gateX - 12;
    		y = gateY + 50;
    		for(int i = 0; i < 4; i++) {
    			marker = new ImageView(miconf);
    			tMarkers[i] = marker;
    			if(i == 2) {
    				x += gatedX;
    				y =  gateY + 50;
    			}
    			marker.relocate(x, y);
    			marker.setVisible(false);
    			getChildren().add(marker);
    			y += gatedY;
    		}
    		
    		// dump ace markers pictures
        	x = dumpX  - 17;
    		y = cardY + 50;
    		for(int i = 0; i < 4; i++) {
    			marker = new ImageView(miconf);
    			dAMarkers[i] = marker;
    			marker.relocate(x, y);
    			marker.setVisible(false);
    			getChildren().add(marker);
    			y += walldY;
    		}

    		// dump king markers pictures
        	x = dumpX + dumpdX + 84;
    		y = cardY + 50;
    		for(int i = 0; i < 4; i++) {
    			marker = new ImageView(miconf);
    			dKMarkers[i] = marker;
    			marker.relocate(x, y);
    			marker.setVisible(false);
    			getChildren().add(marker);
    			y += walldY;
    		}
    		
    		// bank flipper
    		
    		bankFlip = new ImageView(new Image(M.glib+"bankflip.jpg"));
    		bankFlip.relocate(bankX + 6, bankY + 10);
    		bankFlip.setId("FLIP");
			bankFlip.setCursor(hand);
			Tooltip.install(bankFlip, new Tooltip(T.get(94)));
    		// Flipper and dump button share M.pressedHandler; the ids set here are what differs
    		// between them.
    		bankFlip.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
    		bankFlip.setVisible(true);
    		getChildren().add(bankFlip);

    		// dump button
    		
    		btnDump = new ImageView(new Image(M.glib+"btndump2.png"));
    		btnDump.relocate(dumpX - 75, cardY + 224);
    		btnDump.setId("DUMP");
			btnDump.setCursor(hand);
			Tooltip.install(btnDump, new Tooltip(T.get(93)));
    		btnDump.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
    		// The dump button starts hidden; nothing in this pane shows it.
    		btnDump.setVisible(false);
    		getChildren().add(btnDump);

    		// spread all cards
        	int cnr = 0;
        	Card C;
        	for(int k = 0; k < 2; k++) {
        	for(int i = 0; i < 4; i++) {
        		for(int j = 0; j < 13; j++) {
        			C = new Card(this, cnr, G.cardsuit[i], G.cardvalue[j]);
        			G.origdeck.add(C);
        			C.turn(false, true);
        			C.cX = spreadX;
        			C.cY = spreadY;
        			C.relocate(spreadX, spreadY);
        			getChildren().add(C);
        			cnr++;
        		}
        	}
        	}

    	}
    	
    	public void setCoords() {
    		
    		// xf is shared by cardY, bankY, prevY and gateY so those rows shift down together.
    		// With diffH = 0 cardY is 13 and bankY 123; with diffH = 100, xf is about 28, giving
    		// cardY about 41.
    		double xf = M.diffH / 3.57;
    		
    		bWidth = M.sceneW; 
    		// The board height leaves room for the icon bar below it.
    		bHeight = M.sceneH - M.iconsHeight;
    		
    		setPrefSize(bWidth, bHeight);
    		
    		cardY  = 13 + xf;
    		bankX  = 16 + M.diffW / 3.27;
    		bankY  = 123 + xf;
    		prevY  = 295 + xf;
    		wallX  = 136 + M.diffW / 2.16;
    		walldX = 460 + M.diffW / 3.19;
    		walldY = 120 + M.diffH / 12.5;
    		gateX  = 237 + M.diffW / 1.85;
    		gateY  = 68 + xf;
    		gatedX = 260 + M.diffW / 6.38;
    		garrX  = 339 + M.diffW / 1.61;
    		garrdY =  17 + M.diffH / 41.67;
    		dumpX  = 760 + M.diffW / 0.99;
    		spreadX = 55 + M.diffW / 6.54;
    		spreadY = 425 + M.diffH / 1.92;    		
    		sdX      = 6 + M.diffW / 127.5; 

    	}
    	
    	/**
    	 * Recomputes the layout and moves every placer, marker and button. Cards sit on their
    	 * heaps only while the game is PLAYING; otherwise the spread line is rebuilt.
    	 */
    	public void resizeBoard() {

    		// Coordinates are refreshed first; every relocate below depends on them.
    		setCoords();
    		
    		// bank placer / flipper
    		bPlacer.relocate(bankX - 6, bankY - 5);
    		bankFlip.relocate(bankX + 6, bankY + 10);
    		pPlacer.relocate(bankX - 6, prevY - 5);
    		
    		// dump placers
    		double y = cardY-5;
    		for(int i = 0; i < 4; i++) {
    			dAPlacers[i].relocate(dumpX - 6, y);
    			dKPlacers[i].relocate(dumpX + dumpdX - 6, y);
    			y += walldY;
    		}
    		
    		pMarker.relocate(bankX + 84, prevY + 50);

    		// wall markers
    		double x = wallX - 12;
    		y = cardY + 50;
    		
    		for(int i = 0; i < 8; i++) {
    			if(i == 4) {
    				x += walldX;
    				y = cardY + 50;
    			}
    			wMarkers[i].relocate(x, y);
    			y += walldY;
    		}

    		// tunnel markers
    		x = gateX - 12;
    		y =  gateY + 50;
    		for(int i = 0; i < 4; i++) {
    			if(i == 2) {
    				x += gatedX;
    				y = gateY + 50;
    			}
    			tMarkers[i].relocate(x, y);
    			y += gatedY;
    		}
    		
    		// dump ace and king markers
    		y = cardY + 50;
    		for(int i = 0; i < 4; i++) {
    			dAMarkers[i].relocate(dumpX  - 17, y);
    			dKMarkers[i].relocate(dumpX + dumpdX + 84, y);
    			y += walldY;
    		}
    		
    		btnDump.relocate(dumpX - 75, cardY + 224);
    		
    		// cards (if not spreading)
    		if(G.game_state == Game.PLAYING) {
    			Card C;  
    			// Bank cards all share one point, forming a single stack; preview cards likewise
    			// stack at prevY.
    			for(int i = 0; i < G.bank.size(); i++) {
    				C = G.bank.get(i);
    				C.cX = bankX;
    				C.cY = bankY;
    				C.relocate(C.cX, C.cY);
    			}

    	        for(int i = 0; i < G.preview.size(); i++) {
    	        	C = G.preview.get(i);
    	        	C.cX = bankX;
    	        	C.cY = prevY;
    	        	C.relocate(C.cX, C.cY);
    	        }
      
    	        // wall
    			x = wallX;
    			y =  cardY;
    			// Same two-column grid as the wall markers, but at the card's own corner rather
    			// than the marker offsets; null slots keep their place in the grid.
    			for(int i = 0; i < 8; i++) {
    				if(i == 4) {
    					x += walldX;
    					y =  cardY;
    				}
    				// empty slots are skipped
    				C = G.wall[i];
    				if(C != null) { C.cX = x; C.cY = y; C.relocate(C.cX,C.cY); }
    				y += walldY;
    			}
    			// tunnel
    			for(int i = 0; i < 4; i++) {
    				C = G.gate[i];
    				if(C == null) continue;
    				// i > 1 picks the right column and i % 2 the row; for i = 3 the card goes to
    				// (gateX + gatedX, gateY + gatedY).
    				C.cX = gateX + (i > 1 ? gatedX : 0);
    				C.cY = gateY + i % 2 * gatedY;
    				C.relocate(C.cX,C.cY);
    			}
    			// garrison
    			y = cardY;
    			// Garrison cards cascade down by garrdY, with odd indexes shifted right by garrdX,
    			// giving a zigzag column.
    			for(int i = 0; i < G.garrison.size(); i++) {
    				C = G.garrison.get(i);
    				x = garrX;
    				if(i % 2 == 1) x += garrdX;
    				C.cX = x;
    				C.cY = y;
    				C.relocate(C.cX,C.cY);
    		    	y += garrdY;
    			}

    			// dump
    		    ArrayList<Card> aD, kD;
    			// Each dump row j stacks all ace-pile cards on one point and all king-pile cards
    			// dumpdX to the right at the same y.
    			for(int j = 0; j < 4; j++) {
    				aD = G.dumpA.get(j);
        			x = dumpX;
        			y = cardY + j*walldY;
	    			for(int i = 0; i < aD.size(); i++) {
	    				C = aD.get(i);  C.cX = x; C.cY = y; C.relocate(C.cX,C.cY);
	    			}
    				kD = G.dumpK.get(j);
       				x = dumpX+dumpdX;
    		        for(int i = 0; i < kD.size(); i++) {
    		        	C = kD.get(i);  C.cX = x; C.cY = y; C.relocate(C.cX,C.cY);
    		        }
    			}
    		}
    		else {
    			// Outside play the spread line is redrawn without animation, unless G.spreadSw is
    			// set, which spreadCards(true) sets when it starts the move timer.
    			if(!G.spreadSw) spreadCards(false);
    		}
    	}

    	/**
    	 * Empties every Game collection and slot but leaves the card nodes where they are; callers
    	 * must reposition cards themselves.
    	 */
    	public void boardInit() {

    		G.bank.clear();
    		G.preview.clear();
    		G.garrison.clear();
    		for(int i = 0; i < 8; i++) G.wall[i] = null;
    		for(int i = 0; i < 4; i++) {
    			G.gate[i] = null;
    			ArrayList<Card> aD = G.dumpA.get(i);  aD.clear();
     			ArrayList<Card> kD = G.dumpK.get(i);  kD.clear();
    		}
    		
    		G.updateScore();
    		
    		// Markers are cleared only when G.markSw is set.
    		if(G.markSw) clearMarkers();
    		
    	}
 		 
    	/**
    	 * Lays the 104 cards in origdeck order left to right, sdX apart. Card i sits at spreadY -
    	 * 2i up to i = 52 (spreadY - 104, the highest point on screen), then the step turns to +2,
    	 * so card 53 is at spreadY - 102 and card 103 at spreadY - 2, forming a peak.
    	 */
    	public void spreadCards(boolean anim) {
    		
    		double x, y;
    		x = spreadX;
    		y = spreadY;
    		int dir = -2;
    		
        	Card C;
        	// Animated: each card is turned face down, given targets tX and tY and queued in
        	// G.cardsToMove; toFront in index order keeps later cards on top. The timer then moves
        	// them with a 70 ms delay.
        	if(anim) {
        		for(int i = 0; i < 104; i++) {
        			C = G.origdeck.get(i);
        			C.turn(false, false);
        			C.tX = x;
        			C.tY = y;
        			C.toFront();
        			G.cardsToMove.add(C);
        			if(i == 52) dir = 2;
        			x += sdX;
        			y += dir;
        		}
        		G.mCard = null;
        		G.mCount = 20;
        		G.spreadSw = true;
    			G.moveTimer.setDelay(Duration.millis(70));
    			G.moveTimer.play();
    		}
    		else {
    			// Immediate: positions are written to cX and cY and applied at once; face state is
    			// left unchanged.
    			for(int i = 0; i < 104; i++) {
    				C = G.origdeck.get(i);
    				C.cX = x;
    				C.cY = y;
    				C.relocate(x, y);
    				if(i == 52) dir = 2;
    				x += sdX;
    				y += dir;
    			}
    		}
    		
    	}
    	
    	/**
    	 * Hides all 21 markers: one preview, eight wall, four tunnel, four ace-dump and four
    	 * king-dump.
    	 */
    	public void clearMarkers() {

    		pMarker.setVisible(false);
    		for(int i = 0; i < 8; i++) wMarkers[i].setVisible(false);
    		for(int i = 0; i < 4; i++) {
    			tMarkers[i].setVisible(false);
    			dAMarkers[i].setVisible(false);
    			dKMarkers[i].setVisible(false);
    		}
    		
    	}

    	/**
    	 * Card's pressed handler calls this before clearMarkers and findMove, so the visibility
    	 * from before a drag can be brought back.
    	 */
    	public void saveMarkers() {

    		pSave = pMarker.isVisible();
    		for(int i = 0; i < 8; i++) wSave[i] = wMarkers[i].isVisible();
    		for(int i = 0; i < 4; i++) {
    			tSave[i]  = tMarkers[i].isVisible();
    			dASave[i] = dAMarkers[i].isVisible();
    			dKSave[i] = dKMarkers[i].isVisible();
    		}
    		
    	}  

    	public void restoreMarkers() {
    		
    		pMarker.setVisible(pSave);
    		for(int i = 0; i < 8; i++) wMarkers[i].setVisible(wSave[i]);
    		for(int i = 0; i < 4; i++) {
    			tMarkers[i].setVisible(tSave[i]);
    			dAMarkers[i].setVisible(dASave[i]);
    			dKMarkers[i].setVisible(dKSave[i]);
    		}
    		
    	}

		/**
		 * setFront only changes a card's stored icon, so face-up cards are redrawn with turn(true,
		 * true), whose second argument forces the image even when the face state is unchanged;
		 * face-down cards keep showing the back.
		 */
		public void changeDeck(String newDeck) {
			
			G.deckName = new String(newDeck);
			G.loadCardImages();
			Card C;
			for(int i = 0; i < 104; i++) {
				C = G.origdeck.get(i);
				C.setFront();
				if(C.turned) C.turn(true, true);
			}
			
		}

		/**
		 * Only face-down cards are redrawn now; face-up cards pick up the new back later, when
		 * turn reads G.backside.
		 */
		public void changeBack(String newBack) {

			G.backName = new String(newBack);
			G.loadBackImage();
			Card C;
			for(int i = 0; i < 104; i++) {
				C = G.origdeck.get(i);
				if(!C.turned) C.turn(false, true);
			}
			
		}
		
		/**
		 * Switches the text table first, then reapplies every label and tooltip that was set from
		 * it. Dialogs that have not been created yet are null and are skipped.
		 */
		public void changeLang(int ix) {

			T.setLang(ix);
			G.lang = ix;
			
			M.quitBtn.setImage(M.quitImg[ix]);

			Tooltip.install(M.newBtn,      new Tooltip(T.get(0)));
			Tooltip.install(M.quitBtn,     new Tooltip(T.get(1)));
			Tooltip.install(M.statBtn,     new Tooltip(T.get(2)));
			Tooltip.install(M.settingsBtn, new Tooltip(T.get(3)));
			Tooltip.install(M.aboutBtn,    new Tooltip(T.get(4)));
			Tooltip.install(M.exitBtn,     new Tooltip(T.get(5)));

			Tooltip.install(M.navPanel.resetBtn,    new Tooltip(T.get(58)));
			Tooltip.install(M.navPanel.backBtn,     new Tooltip(T.get(59)));
			Tooltip.install(M.navPanel.markBtn,     new Tooltip(T.get(60)));
			Tooltip.install(M.navPanel.gomarkBtn,   new Tooltip(T.get(61)));
			Tooltip.install(M.navPanel.forwardBtn,  new Tooltip(T.get(62)));
			Tooltip.install(M.navPanel.resumeBtn,   new Tooltip(T.get(63)));

			M.scorePanel.lbl1.setText(T.get(69));
			M.scorePanel.lbl2.setText(T.get(65));
			M.scorePanel.lbl3.setText(T.get(64));
			M.scorePanel.lbl4.setText(T.get(66));
			M.scorePanel.lbl5.setText(T.get(67));

			Tooltip.install(btnDump,  new Tooltip(T.get(93)));
			Tooltip.install(bankFlip, new Tooltip(T.get(94)));
			
			if(M.statDlg != null) {
				M.statDlg.setTitle(T.get(2));
				M.statDlg.lblA.setText(T.get(44));
				M.statDlg.lblS.setText(T.get(47));
				M.statDlg.lblH.setText(T.get(51));
				M.statDlg.lblT.setText(T.get(55));
				M.statDlg.a1Label.setText(T.get(45));
				M.statDlg.a2Label.setText(T.get(46));
				M.statDlg.s1Label.setText(T.get(48));
				M.statDlg.s2Label.setText(T.get(49));
				M.statDlg.s3Label.setText(T.get(50));
				M.statDlg.h1Label.setText(T.get(52));
				M.statDlg.h2Label.setText(T.get(53));
				M.statDlg.h3Label.setText(T.get(54));
				M.statDlg.resetBtn.setText(T.get(56));
			}
			
			if(M.aboutDlg != null) {
				M.aboutDlg.label2a.setText(T.get(41));
				M.aboutDlg.label2b.setText(T.get(42));
				M.aboutDlg.helpBtn.setText(T.get(43));
			}

			if(M.help != null) {
				M.help.setTitle("FortFX "+T.get(43));
			}
			
		}

		
}
