package application;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.animation.Animation;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the JavaFX toolkit once, runs work on its thread and drives the program as a player
 * does: its own start, mouse events on cards and buttons, the end states of its timers.
 */
abstract class FxBase {

	// surefire runs the tests in target/run, beside a copy of res/
	static final File DIR = new File("").getAbsoluteFile();

	MainPane M;
	Game G;
	BoardPane B;

	@BeforeAll
	static void toolkit() {
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already started
		}
		Platform.setImplicitExit(false);
	}

	@AfterEach
	void hide() {
		if(M != null) run(() -> M.stage.hide());
	}

	static void clean() {
		new File(DIR, Game.cfgFileName).delete();
		new File(DIR, Game.gameFileName).delete();
	}

	static <T> T call(Callable<T> work) {
		FutureTask<T> task = new FutureTask<>(work);
		Platform.runLater(task);
		try {
			return task.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			if(e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void run(Runnable work) {
		call(() -> {
			work.run();
			return null;
		});
	}

	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while(!call(() -> cond.getAsBoolean())) {
			if(System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// the program's start; returns when the spread or the restore has ended
	void start() {
		run(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			M = (MainPane) stage.getScene().getRoot();
			G = M.G;
			B = M.B;
		});
		idle();
	}

	// game number nr, dealt by the New button
	void deal(int nr) {
		run(() -> {
			G.mygenerator = new Random() {
				public int nextInt(int bound) {
					return bound == 99999999 ? nr : super.nextInt(bound);
				}
			};
			press(M.newBtn);
		});
		idle();
	}

	static boolean busy(Timeline t) {
		return t.getStatus() == Animation.Status.RUNNING;
	}

	// every animation has ended
	void idle() {
		waitFor(() -> !(busy(G.dealTimer) || busy(G.restartTimer) || busy(G.flipTimer) || busy(G.moveTimer)
				|| busy(G.mTimer) || busy(G.dumpTimer) || busy(G.goTimer)));
	}

	static void mouse(Node n, EventType<MouseEvent> type, MouseButton b, int clicks, double x, double y) {
		Point2D p = n.localToScene(x, y);
		Event.fireEvent(n, new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), b, clicks,
				false, false, false, false, b == MouseButton.PRIMARY, false, b == MouseButton.SECONDARY,
				false, false, true, null));
	}

	static void press(Node n) {
		mouse(n, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 1, 5, 5);
	}

	static void release(Node n) {
		mouse(n, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 1, 5, 5);
	}

	static void doubleClick(Card c) {
		mouse(c, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 2, 5, 5);
		mouse(c, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 2, 5, 5);
	}

	// drags the card's top left corner to x, y on the board and drops it there
	static void drag(Card c, double x, double y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 1, 10, 10);
		double dx = 10 + x - c.getLayoutX(), dy = 10 + y - c.getLayoutY();
		mouse(c, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 1, dx, dy);
		mouse(c, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 1, dx, dy);
	}

	static Card top(java.util.List<Card> heap) {
		return heap.get(heap.size() - 1);
	}
}
