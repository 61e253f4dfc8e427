package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Exit ends the toolkit, so it runs in a JVM of its own (surefire forks one per class).
 */
class ExitTest extends FxBase {

	@Test
	void exitSavesTheGameInProgress() throws Exception {
		clean();
		start();
		deal(1);
		run(() -> press(M.exitBtn));
		M = null;
		File game = new File(DIR, Game.gameFileName);
		assertTrue(game.exists());
		assertEquals("1", Files.readAllLines(game.toPath()).get(0));
	}
}
