/*
 * Tests that drive the running board through clicks, drags, buttons and direct calls, then check
 * the heaps, score, markers, dialogs and the files read on the next start. Each test begins from
 * fresh(). Gestures and checks run inside run(...), and values are fetched with call(...). After a
 * move whose result comes later, the test calls idle() before checking. Most tests rely on the
 * fixed deal of game 1. The save and config tests write into DIR and call start() again to see
 * what is read back.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javafx.animation.Animation;
import javafx.event.Event;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the player does first, then the rules it rests on. Game 1 deals the gate H12 D13 H9
 * C9, the wall H7 H2 C10 S2 S10 D6 D4 D12, S1 on top of the bank and D6 on top of the garrison.
 */
class GameTest extends FxBase {

	/**
	 * clean() comes before start(), because start() reads the saved game and the config from DIR,
	 * as the later tests show.
	 */
	@BeforeEach
	void fresh() {
		clean();
		start();
	}

	/**
	 * Looks through every window for one that is showing and whose root is a DialogPane with
	 * exactly this content text. Because the match is exact, a dialog with extra or missing text
	 * does not count.
	 */
	boolean resultShown(String text) {
		return Window.getWindows().stream().anyMatch(w -> w.isShowing()
				&& w.getScene().getRoot() instanceof DialogPane && ((DialogPane) w.getScene().getRoot()).getContentText().equals(text));
	}

	/**
	 * Reads the tooltip kept in the node's properties under this key. A node without a tooltip
	 * makes the cast yield null, and getText() then throws a NullPointerException.
	 */
	static String tip(javafx.scene.Node n) {
		return ((Tooltip) n.getProperties().get("javafx.scene.control.Tooltip")).getText();
	}

	@Test
	void startSpreadsTheCardsThenShowsNew() {
		run(() -> {
			assertTrue(M.newBtn.isVisible());
			assertFalse(M.quitBtn.isVisible());
			assertEquals(M.T.get(7), M.message.getText());
			Card last = G.origdeck.get(103);
			// The spread places the cards of the original deck one sdX apart, so the last of the
			// 104 lies 103 steps to the right of spreadX, still face down.
			assertEquals(B.spreadX + 103 * B.sdX, last.getLayoutX(), 0.01);
			assertFalse(last.turned);
		});
	}

	@Test
	void newGameDealsTheCards() {
		deal(1);
		run(() -> {
			assertEquals(Game.PLAYING, G.game_state);
			// 21 garrison, 63 bank, 4 gate and 8 wall cards make the 96 on the score panel. The
			// other 8 of the 104 are the dump bases.
			assertEquals(21, G.garrison.size());
			assertEquals(63, G.bank.size());
			assertEquals(0, G.preview.size());
			for(Card c : G.gate) assertEquals('T', c.heap);
			for(Card c : G.wall) assertEquals('W', c.heap);
			for(int i = 0; i < 4; i++) {
				// The base nr follows suit times 13: suit 1 gives 13 on its ace dump and 25 on its
				// king dump.
				assertEquals(i * 13, G.dumpA.get(i).get(0).nr);
				assertEquals(i * 13 + 12, G.dumpK.get(i).get(0).nr);
			}
			assertEquals("1", M.scorePanel.gamenr.getText());
			assertEquals("1080", M.scorePanel.score.getText());
			assertEquals("96", M.scorePanel.cards.getText());
			assertFalse(B.bankFlip.isVisible());
			assertEquals(Animation.Status.RUNNING, G.eTimer.getStatus());
			assertTrue(M.navPanel.isVisible());
			assertTrue(B.btnDump.isVisible());
			assertEquals(M.T.get(25), M.message.getText());
			// markers on the movable cards only: H12, H2, S2, D12
			for(int i = 0; i < 4; i++) assertEquals(i == 0, B.tMarkers[i].isVisible());
			// In the wall order of the deal, H2, S2 and D12 sit at indices 1, 3 and 7.
			for(int i = 0; i < 8; i++) assertEquals(i == 1 || i == 3 || i == 7, B.wMarkers[i].isVisible());
		});
	}

	@Test
	void clickOnTheBankPreviewsItsTopCard() {
		deal(1);
		Card s1 = call(() -> top(G.bank));
		run(() -> release(s1));
		idle();
		run(() -> {
			// A release on the face-down top card moves it to the preview, turned up at prevY, so
			// the bank drops from 63 to 62.
			assertSame(s1, top(G.preview));
			assertEquals(62, G.bank.size());
			assertTrue(s1.turned);
			assertEquals(B.prevY, s1.getLayoutY(), 0.01);
		});
	}

	@Test
	void dragToADumpOrBack() {
		deal(1);
		Card h2 = call(() -> G.wall[1]);
		Card h12 = call(() -> G.gate[0]);
		Card s1 = call(() -> top(G.bank));
		Card d6 = call(() -> top(G.garrison));
		run(() -> {
			double x = h2.getLayoutX();
			// The point (600, 560) is on no dump, so the card springs back to its slot and the
			// message changes.
			drag(h2, 600, 560);
			assertSame(h2, G.wall[1]);
			assertEquals(x, h2.getLayoutX(), 0.01);
			assertEquals(M.T.get(22), M.message.getText());
			// Previewing S1 first gives the wall gap a card to refill from.
			release(s1);
		});
		idle();
		run(() -> {
			drag(h2, B.dumpX, B.cardY);
			// the score follows the rule at once, as after a double-click
			assertEquals(Integer.toString(G.startScore + 9 * 10 - G.elapsedTime / 5), M.scorePanel.score.getText());
		});
		idle();
		run(() -> {
			assertSame(h2, top(G.dumpA.get(0)));
			// One card dumped takes cardsLeft from 96 to 95.
			assertEquals(95, G.cardsLeft);
			// the wall refills from the preview, the gate from the garrison
			assertSame(s1, G.wall[1]);
			// The second dump column, one dumpdX to the right, is the king side.
			drag(h12, B.dumpX + B.dumpdX, B.cardY);
		});
		idle();
		run(() -> {
			assertSame(h12, top(G.dumpK.get(0)));
			// The gate slot is refilled with D6 from the top of the garrison, so the garrison
			// shrinks from 21 to 20.
			assertSame(d6, G.gate[0]);
			assertEquals(20, G.garrison.size());
		});
	}

	@Test
	void doubleClickSendsTheCardToItsDump() {
		deal(1);
		Card s2 = call(() -> G.wall[3]);
		Card s1 = call(() -> top(G.bank));
		run(() -> doubleClick(s2));
		idle();
		run(() -> {
			assertSame(s2, top(G.dumpA.get(1)));
			assertEquals(B.dumpX, s2.getLayoutX(), 0.01);
			// Spades lie on the second dump row, one walldY below hearts.
			assertEquals(B.cardY + B.walldY, s2.getLayoutY(), 0.01);
			assertSame(s1, G.wall[3]);
			assertEquals(95, G.cardsLeft);
		});
	}

	@Test
	void rightClickShowsTheCardsData() {
		deal(1);
		run(() -> {
			Card c = top(G.bank);
			mouse(c, MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, 1, 5, 5);
			// The secondary press turns the face-down bank card up and shows its fields. The
			// release below turns it back and clears the message.
			assertTrue(M.message.getText().startsWith("card=" + c.cval + " nr=" + c.nr + " heap=B"));
			assertTrue(c.turned);
			mouse(c, MouseEvent.MOUSE_RELEASED, MouseButton.SECONDARY, 1, 5, 5);
			assertFalse(c.turned);
			assertEquals("", M.message.getText());
		});
	}

	// draws all of the bank but its last card by hand, then that one by a click
	void emptyBank() {
		// Drawing from the end of the list takes the top card each time, as a click would.
		run(() -> {
			while(G.bank.size() > 1) G.cardToPreview(G.bank.remove(G.bank.size() - 1));
			// The last card goes by a real release so that the click path finds the bank empty and
			// shows the flip button.
			release(G.bank.get(0));
		});
		idle();
	}

	@Test
	void flipPutsThePreviewBackOnTheBank() {
		deal(1);
		emptyBank();
		Card first = call(() -> G.preview.get(0));
		run(() -> {
			assertTrue(B.bankFlip.isVisible());
			press(B.bankFlip);
		});
		idle();
		run(() -> {
			assertEquals(63, G.bank.size());
			assertEquals(0, G.preview.size());
			// The flip reverses the preview, so the card previewed first comes back on top, face
			// down.
			assertSame(first, top(G.bank));
			assertFalse(first.turned);
			assertEquals(1, G.flips);
			// With a limit of 2, one flip reads "1/2", and the button hides again because the bank
			// is full.
			assertEquals("1/2", M.scorePanel.flips.getText());
			assertFalse(B.bankFlip.isVisible());
		});
	}

	@Test
	void undoOfAFlipLeavesTheFlipToDo() {
		deal(1);
		emptyBank();
		run(() -> press(B.bankFlip));
		idle();
		run(() -> {
			M.navPanel.backBtn.fire();
			// Undo restores the empty bank and gives the flip back, so pressing it again must work
			// the same way.
			assertEquals(0, G.flips);
			assertEquals(0, G.bank.size());
			assertTrue(B.bankFlip.isVisible());
			press(B.bankFlip);
		});
		idle();
		run(() -> {
			assertEquals(1, G.flips);
			assertEquals(63, G.bank.size());
		});
	}

	@Test
	void dumpButtonDumpsEveryCardThatFitsPassAfterPass() {
		deal(1);
		Card h2 = call(() -> G.wall[1]), s2 = call(() -> G.wall[3]), d12 = call(() -> G.wall[7]);
		Card h3 = call(() -> G.bank.stream().filter(c -> c.si == 0 && c.value == 3).findFirst().get());
		run(() -> {
			// H3 from the bank in place of H12 on the gate: it fits only after H2 from the wall
			Card h12 = G.gate[0];
			// The heap letter and ix are set by hand so that H3's own fields agree with its new
			// gate slot.
			G.bank.set(G.bank.indexOf(h3), h12);
			h12.heap = 'B';
			G.gate[0] = h3;
			h3.heap = 'T';
			h3.ix = 0;
			// One press must repeat its passes. H3 fits only once H2 is down, so a single pass
			// would leave it, and cardsLeft would not reach 96 - 4 = 92.
			press(B.btnDump);
		});
		idle();
		run(() -> {
			assertSame(h2, G.dumpA.get(0).get(1));
			assertSame(h3, top(G.dumpA.get(0)));
			assertSame(s2, top(G.dumpA.get(1)));
			assertSame(d12, top(G.dumpK.get(3)));
			assertEquals(92, G.cardsLeft);
		});
	}

	@Test
	void undoRedoAndMark() {
		deal(1);
		Card h2 = call(() -> G.wall[1]), s2 = call(() -> G.wall[3]);
		Card s1 = call(() -> G.bank.get(62)), next = call(() -> G.bank.get(61));
		NavPanel nav = call(() -> M.navPanel);
		// The disabled state is read here outside run(...), before any move is made.
		assertTrue(nav.backBtn.isDisabled());
		run(() -> doubleClick(h2));
		idle();
		run(() -> doubleClick(s2));
		idle();
		run(() -> {
			assertFalse(nav.backBtn.isDisabled());
			// one undo takes back the dump with its refill
			nav.backBtn.fire();
			assertSame(s2, G.wall[3]);
			assertSame(next, top(G.bank));
			// Each dump with its refill takes two entries: after two dumps moveNr is 3, and one
			// undo brings it to 1.
			assertEquals(1, G.moveNr);
			assertTrue(B.wMarkers[3].isVisible());
			// The mark is set at move 1. Reset then goes back to before the first move (moveNr
			// -1), and gomark returns to 1.
			nav.markBtn.fire();
			nav.resetBtn.fire();
			assertSame(h2, G.wall[1]);
			assertEquals(63, G.bank.size());
			assertEquals(96, G.cardsLeft);
			assertEquals(-1, G.moveNr);
			nav.gomarkBtn.fire();
			assertEquals(1, G.moveNr);
			assertSame(s1, G.wall[1]);
			assertSame(h2, top(G.dumpA.get(0)));
			nav.resumeBtn.fire();
			// Resume goes to the end of the list again (moveNr 3). Gomark and one forward after it
			// show redo working from the mark.
			assertEquals(3, G.moveNr);
			assertSame(s2, top(G.dumpA.get(1)));
			assertSame(next, G.wall[3]);
			nav.gomarkBtn.fire();
			assertSame(s2, G.wall[3]);
			nav.forwardBtn.fire();
			assertSame(s2, top(G.dumpA.get(1)));
			assertEquals(94, G.cardsLeft);
		});
	}

	@Test
	void undoAndRedoOfADumpToDumpMove() {
		deal(1);
		Card h2 = call(() -> G.wall[1]);
		run(() -> doubleClick(h2));
		idle();
		run(() -> {
			// as if the hearts king dump were down to 3: H2 may go over to it
			G.lastdvK[0] = 3;
			// checkDump is called again so that the changed dump value takes effect before the
			// double-click.
			G.checkDump();
			doubleClick(h2);
		});
		idle();
		run(() -> {
			assertSame(h2, top(G.dumpK.get(0)));
			M.navPanel.backBtn.fire();
			assertSame(h2, top(G.dumpA.get(0)));
			assertEquals(1, G.dumpK.get(0).size());
			// Undo puts back both last values: 2 on the ace side, where H2 lies again, and 3 on
			// the king side.
			assertEquals(2, G.lastdvA[0]);
			assertEquals(3, G.lastdvK[0]);
			M.navPanel.forwardBtn.fire();
			assertSame(h2, top(G.dumpK.get(0)));
			// Redo sets the king side to 2, the value of H2 now on top of it.
			assertEquals(2, G.lastdvK[0]);
		});
	}

	@Test
	void dropRulesOfTheDumps() {
		deal(1);
		Card h2 = call(() -> G.wall[1]), h12 = call(() -> G.gate[0]), h7 = call(() -> G.wall[0]);
		run(() -> {
			// a card that fits no dump can't be taken
			assertFalse(h7.moveable);
			drag(h7, B.dumpX, B.cardY);
			assertSame(h7, G.wall[0]);
			// the queen dropped on the ace side goes down on the king
			drag(h12, B.dumpX, B.cardY);
			assertSame(h12, top(G.dumpK.get(0)));
			// a 2 that fits both goes to the side it is dropped on
			G.lastdvK[0] = 3;
			drag(h2, B.dumpX + B.dumpdX, B.cardY);
			assertSame(h2, top(G.dumpK.get(0)));
		});
		idle();
		run(() -> {
			// Undo takes H2 off the king side. Dropped on the ace side this time, it goes there
			// instead.
			M.navPanel.backBtn.fire();
			drag(h2, B.dumpX, B.cardY);
			assertSame(h2, top(G.dumpA.get(0)));
		});
	}

	@Test
	void baseCardsStayOnTheirDumps() {
		deal(1);
		run(() -> {
			Card ace = G.dumpA.get(0).get(0);
			// the hearts ace would fit a king dump down to 2, yet is not offered
			G.lastdvK[0] = 2;
			// findMove alone reports the fit. The base card is held back only by checkDump and by
			// its hidden marker.
			assertTrue(G.findMove(ace, false));
			assertFalse(G.checkDump());
			assertFalse(B.dAMarkers[0].isVisible());
		});
	}

	@Test
	void winRecordsTheGameAndSpreadsTheCards() {
		deal(1);
		run(() -> {
			// With one card left, the next dump ends the game as a win.
			G.cardsLeft = 1;
			doubleClick(G.wall[1]);
		});
		idle();
		run(() -> {
			assertEquals(1, G.wins);
			assertEquals("1", G.wlTrend);
			assertEquals(G.score, G.lastScore);
			assertEquals(G.score, G.highScore);
			// The result dialog text is text 80 followed by the score.
			assertTrue(resultShown(M.T.get(80) + G.score));
			assertEquals(Game.GAMEOVER, G.game_state);
			assertTrue(M.newBtn.isVisible());
			assertFalse(M.quitBtn.isVisible());
			assertFalse(M.navPanel.isVisible());
		});
	}

	@Test
	void quitGivesTheGameUpAsLost() {
		deal(1);
		run(() -> {
			// The statistics dialog is opened first, so that its loss count must update while it
			// is open.
			press(M.statBtn);
			press(M.quitBtn);
		});
		idle();
		run(() -> {
			assertEquals(1, G.losses);
			assertEquals("0", G.wlTrend);
			assertEquals(-1, G.currStreak);
			assertEquals(0, G.lastScore);
			assertEquals("1", M.statDlg.a2.getText());
			assertTrue(resultShown(M.T.get(82)));
			assertEquals(Game.GAMEOVER, G.game_state);
			assertTrue(M.newBtn.isVisible());
			assertEquals(M.T.get(7), M.message.getText());
		});
	}

	@Test
	void lossOnlyWithTheBankEmptyAndNoFlipsLeft() {
		deal(1);
		run(() -> {
			// no card fits any dump
			for(int i = 0; i < 4; i++) {
				// Ace sides at 50 and king sides at -50 leave no value that fits any dump.
				G.lastdvA[i] = 50;
				G.lastdvK[i] = -50;
			}
			G.checkAll();
			assertEquals(Game.PLAYING, G.game_state);
			while(G.bank.size() > 0) G.cardToPreview(G.bank.remove(0));
			G.checkAll();
			assertEquals(Game.PLAYING, G.game_state);
			// Only with the bank empty and every allowed flip used does checkAll declare the loss.
			// The loss count appears after idle().
			G.flips = G.maxFlips;
			G.checkAll();
			assertEquals(Game.LOSS, G.game_state);
		});
		idle();
		run(() -> assertEquals(1, G.losses));
	}

	@Test
	void recordStateKeepsStreaksHighScoreAndTrend() {
		run(() -> {
			G.game_state = Game.WIN;
			G.score = 1200;
			G.recordState();
			// The 1200 win does not mark a new high. The 1300 win does, and the two wins make a
			// streak of 2.
			assertFalse(G.newHigh);
			G.score = 1300;
			G.recordState();
			assertTrue(G.newHigh);
			assertEquals(2, G.winStreak);
			G.game_state = Game.LOSS;
			G.recordState();
			G.recordState();
			// Two losses turn the current streak to -2 and record a lost game's score as 0.
			assertEquals(-2, G.currStreak);
			assertEquals(2, G.lossStreak);
			assertEquals(0, G.lastScore);
			G.game_state = Game.WIN;
			G.score = 1000;
			G.recordState();
			// A win after losses restarts the streak at 1, and the lower 1000 leaves the high
			// score at 1300.
			assertEquals(1, G.currStreak);
			assertEquals(1300, G.highScore);
			// The trend string appends 1 for a win and 0 for a loss: W W L L W gives "11001".
			assertEquals("11001", G.wlTrend);
			for(int i = 0; i < 100; i++) G.recordState();
			// After 105 games in all, the trend holds only 100 characters.
			assertEquals(100, G.wlTrend.length());
		});
	}

	@Test
	void savedGameIsRestoredOnTheNextStart() {
		deal(1);
		run(() -> release(top(G.bank)));
		idle();
		run(() -> doubleClick(G.wall[1]));
		idle();
		ArrayList<Integer> before = call(() -> {
			// The mark and flip count are changed before the snapshot, so that restoring them is
			// checked too.
			G.markNr = 0;
			G.flips = 1;
			return board();
		});
		int moves = call(() -> G.moveList.size());
		run(() -> G.saveGame());
		start();
		run(() -> {
			assertEquals(before, board());
			assertEquals(moves, G.moveList.size());
			// The restored position is the last move in the list, and the save file is removed
			// once it has been read.
			assertEquals(moves - 1, G.moveNr);
			assertEquals(0, G.markNr);
			assertEquals("1/2", M.scorePanel.flips.getText());
			assertEquals(M.T.get(99), M.message.getText());
			assertEquals(Game.PLAYING, G.game_state);
			assertFalse(new File(DIR, Game.gameFileName).exists());
			// a covered garrison card stays where it is
			Card g = G.garrison.get(0);
			assertFalse(g.moveable);
			drag(g, B.dumpX, B.cardY);
			assertEquals(21, G.garrison.size());
			assertSame(g, G.garrison.get(0));
			M.navPanel.backBtn.fire();
			// The list still undoes after a restart: the dump of H2 is taken back while the
			// earlier preview stays, leaving 62 in the bank.
			assertEquals(63 - 1, G.bank.size());
		});
		// with the bank empty the flip button shows only while a flip is left
		for(int f = 1; f <= 2; f++) {
			int flips = f;
			run(() -> {
				while(G.bank.size() > 0) G.cardToPreview(G.bank.remove(G.bank.size() - 1));
				G.flips = flips;
				G.saveGame();
				M.stage.hide();
			});
			start();
			// With the default limit of 2, the button shows after 1 flip and is hidden after 2.
			run(() -> assertEquals(flips < G.maxFlips, B.bankFlip.isVisible()));
		}
	}

	// card numbers of every heap, in order
	ArrayList<Integer> board() {
		// Card numbers of every heap, in order. Negative separators keep a card moved into a
		// neighbouring heap from giving the same list; -2 marks an empty wall or gate slot.
		ArrayList<Integer> nrs = new ArrayList<>();
		nrs.add(G.gamenr);
		nrs.add(G.cardsLeft);
		for(Card c : G.bank) nrs.add(c.nr);
		nrs.add(-1);
		for(Card c : G.preview) nrs.add(c.nr);
		nrs.add(-1);
		for(Card c : G.wall) nrs.add(c == null ? -2 : c.nr);
		for(Card c : G.gate) nrs.add(c == null ? -2 : c.nr);
		for(Card c : G.garrison) nrs.add(c.nr);
		for(int i = 0; i < 4; i++) {
			nrs.add(-1);
			for(Card c : G.dumpA.get(i)) nrs.add(c.nr);
			nrs.add(-1);
			for(Card c : G.dumpK.get(i)) nrs.add(c.nr);
		}
		return nrs;
	}

	@Test
	void sameGameNumberGivesTheSameDeal() {
		run(() -> {
			// restart is set so that shuffleDeck deals by gamenr, and it is cleared at the end so
			// later code sees it off.
			G.restart = true;
			G.gamenr = 7;
			G.shuffleDeck();
			ArrayList<Card> first = new ArrayList<>(G.deck);
			G.shuffleDeck();
			// List equality compares element by element, so the same number must give the same
			// order.
			assertEquals(first, G.deck);
			G.gamenr = 8;
			G.shuffleDeck();
			assertNotEquals(first, G.deck);
			G.restart = false;
		});
	}

	@Test
	void statisticsDialogShowsAndResets() {
		run(() -> {
			G.wins = 3;
			G.losses = 1;
			G.currStreak = -1;
			G.highScore = 1500;
			G.wlTrend = "1101";
			press(M.statBtn);
			StatDlg s = M.statDlg;
			assertTrue(s.isShowing());
			assertEquals("3", s.a1.getText());
			assertEquals("-1", s.s3.getText());
			assertEquals("1500", s.h1.getText());
			// 3 wins out of 4 games show as "75 %".
			assertEquals("75 %", s.h3.getText());
			assertEquals("1101", s.trend.getText());
			s.resetBtn.fire();
			assertEquals(0, G.wins + G.losses + G.currStreak + G.highScore);
			assertEquals("", G.wlTrend);
			assertEquals("0", s.a1.getText());
		});
	}

	@Test
	void settingsTakeEffectAndAreKept() {
		deal(1);
		run(() -> {
			M.stage.setWidth(1300);
			M.stage.setHeight(700);
		});
		// waitFor holds until the new size has reached the scene width before going on.
		waitFor(() -> M.sceneW == 1300);
		run(() -> M.stage.setX(40));
		waitFor(() -> M.stage.getX() == 40);
		run(() -> {
			press(M.settingsBtn);
			SettingsDlg s = M.settingsDlg;
			s.deckBox.setValue("deck_02");
			assertTrue(G.wall[0].getImage().getUrl().endsWith("deck_02/H07.png"));
			s.backBox.setValue("B07");
			assertTrue(top(G.bank).getImage().getUrl().endsWith("backs/B07.png"));
			s.bgBox.setValue(32);
			assertTrue(B.getBackground().getImages().get(0).getImage().getUrl().endsWith("bg32.jpg"));
			s.markBox.fire();
			assertFalse(B.wMarkers[1].isVisible());
			s.dumpBox.fire();
			assertFalse(B.btnDump.isVisible());
			s.flipBox.setValue(3);
			// Changing the limit to 3 shows at once as "0/3".
			assertEquals("0/3", M.scorePanel.flips.getText());
			s.soundBox.fire();
			s.volSpinner.getValueFactory().setValue(-10);
			s.resizeBox.fire();
			assertFalse(M.stage.isResizable());
		});
		idle();
		run(() -> {
			// auto-dump took what fits at once
			assertTrue(G.cardsLeft <= 92);
			// The config is written by hand before start() reads it back.
			G.writeConfig();
		});
		start();
		run(() -> {
			assertEquals("deck_02", G.deckName);
			assertEquals("B07", G.backName);
			assertEquals(32, G.bgnr);
			assertFalse(G.markSw);
			// Each fired box flips its default, so markers end off and auto-dump on.
			assertTrue(G.dumpSw);
			assertEquals(3, G.maxFlips);
			assertFalse(G.soundSw);
			assertEquals(-10, G.volume);
			assertFalse(M.stage.isResizable());
			assertEquals(40, M.stage.getX());
			assertEquals(1300, M.getScene().getWidth());
			assertEquals(700, M.getScene().getHeight());
		});
	}

	@Test
	void configWithAStatsLineOfTheWrongFieldCount() throws Exception {
		String rest = "false\n-12.0\n32\ndeck_02\nB07\ntrue\nfalse\ntrue\n3\n10;20\ntrue;1255;725\n0101\n";
		// The first line sets language 1. The stats line has six fields, so the stats are dropped
		// while the lines after it still load.
		Files.writeString(new File(DIR, Game.cfgFileName).toPath(), "1\n1100;1300;5;6;2;3\n" + rest);
		start();
		run(() -> {
			assertEquals(0, G.wins + G.losses + G.highScore);
			assertEquals(1, G.lang);
			assertEquals(M.T.texts[1][7], M.message.getText());
			assertEquals(3, G.maxFlips);
			assertEquals("0101", G.wlTrend);
		});
		// With seven fields the stats load, and the seventh is the current streak.
		Files.writeString(new File(DIR, Game.cfgFileName).toPath(), "1\n1100;1300;5;6;2;3;-1\n" + rest);
		start();
		run(() -> {
			assertEquals(5, G.wins);
			assertEquals(-1, G.currStreak);
		});
	}

	@Test
	void configWithABadOrMissingLineKeepsWhatWasRead() throws Exception {
		// Reading stops at the line that doesn't parse. The values read before it, such as wins
		// and sound off, stay.
		Files.writeString(new File(DIR, Game.cfgFileName).toPath(), "1\n1100;1300;5;6;2;3;-1\nfalse\nloud\n");
		start();
		run(() -> {
			assertEquals(5, G.wins);
			assertFalse(G.soundSw);
			assertEquals(M.T.texts[1][7], M.message.getText());
		});
		// A file with only the language line still sets the language.
		Files.writeString(new File(DIR, Game.cfgFileName).toPath(), "1\n");
		start();
		run(() -> assertEquals(M.T.texts[1][7], M.message.getText()));
	}

	@Test
	void aboutDialogAndHelp() {
		run(() -> {
			press(M.aboutBtn);
			assertTrue(M.aboutDlg.isShowing());
			assertEquals("Version " + Game.VERSION + ", " + Game.DATE, M.aboutDlg.label1.getText());
			M.aboutDlg.helpBtn.fire();
			assertTrue(M.help.isShowing());
			assertEquals(M.T.get(43), M.help.getTitle());
			// The help text names the deck size of 104 cards.
			assertTrue(M.helpText.getText().contains("104"));
		});
	}

	@Test
	void resizeLaysTheBoardOutAgain() {
		deal(1);
		run(() -> {
			// late in a game: a wall and a gate slot stay empty
			G.wall[5] = null;
			G.gate[2] = null;
			M.stage.setWidth(1500);
			M.stage.setHeight(900);
		});
		waitFor(() -> M.sceneW == 1500 && M.sceneH == 900);
		run(() -> {
			// At a width of 1500 the dumps move to 760 + 500 / 0.99, about 1265.05.
			assertEquals(760 + 500 / 0.99, B.dumpX, 0.01);
			assertEquals(B.dumpX, G.dumpA.get(0).get(0).getLayoutX(), 0.01);
			assertEquals(B.garrX + B.garrdX, G.garrison.get(1).getLayoutX(), 0.01);
			assertEquals(B.gateX + B.gatedX, G.gate[3].getLayoutX(), 0.01);
			// the dumps take drops where they now lie
			drag(G.wall[1], B.dumpX, B.cardY);
			drag(G.gate[0], B.dumpX + B.dumpdX, B.cardY);
			assertEquals(2, G.dumpA.get(0).size());
			// Drops are taken at the moved dump positions, so each dump pair now holds two cards.
			assertEquals(2, G.dumpK.get(0).size());
		});
	}

	@Test
	void languageSwitchChangesEveryText() {
		run(() -> {
			// The dialogs are opened first, so that their texts must change while they are open.
			press(M.statBtn);
			press(M.aboutBtn);
			M.aboutDlg.helpBtn.fire();
			press(M.settingsBtn);
			M.settingsDlg.langBox.getSelectionModel().select(1);
			assertEquals(1, G.lang);
			assertEquals("Neues Spiel", tip(M.newBtn));
			assertEquals("Zug zurücknehmen", tip(M.navPanel.backBtn));
			assertEquals("Alle passenden Karten ablegen", tip(B.btnDump));
			assertSame(M.quitImg[1], M.quitBtn.getImage());
			assertEquals("Punkte", M.scorePanel.lbl2.getText());
			assertEquals("Gewonnen", M.statDlg.a1Label.getText());
			assertEquals("Hilfe", M.aboutDlg.helpBtn.getText());
			assertTrue(M.help.getTitle().endsWith("Hilfe"));
			assertTrue(M.helpText.getText().startsWith("Das Austeilen"));
			assertEquals("Sprache", M.settingsDlg.labels[0].getText());
			assertEquals("Einstellungen", M.settingsDlg.getTitle());
		});
	}

	@Test
	void soundPlaysAtItsLength() {
		// This runs off run(...), and playSound(..., true) returns only after the sound, over 150
		// ms here.
		long t = System.nanoTime();
		G.playSound(Game.S_TEST, true);
		// the silent WAV lasts 200 ms; without a device the thread ends at once
		assertTrue(System.nanoTime() - t > 150_000_000L);
		G.soundSw = false;
		G.sthread = null;
		// With sound off, no thread is started at all.
		G.playSound(Game.S_TEST, true);
		assertNull(G.sthread);
	}

	@Test
	void debugKeysPrintTheBoardAndTheMoves() {
		deal(1);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured only for the key presses, and the finally block restores System.out
		// even if they fail.
		System.setOut(new PrintStream(buf, true));
		try {
			run(() -> {
				Event.fireEvent(M.getScene(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F7, false, false, false, false));
				Event.fireEvent(M.getScene(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F8, false, false, false, false));
			});
		} finally {
			System.setOut(out);
		}
		String s = buf.toString();
		assertTrue(s.contains("Bank: size=63"));
		assertTrue(s.contains("H12   D13   H09   C09"));
		// Right after the deal the move list is empty and moveNr is -1.
		assertTrue(s.contains("moveList size=0 moveNr=-1"));
	}
}
