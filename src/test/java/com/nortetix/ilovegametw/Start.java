/*
 * Plays one scripted session: after launch and report, every line of the file named by the script
 * property goes to play, and the lines that are neither blank nor starting with # are echoed with
 * a "> " prefix.
 */
package com.nortetix.ilovegametw;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MiniEmpire on Robolectric against the game-server stand-in and plays the engine's
 * part from the script named by -Dscript (one engine call per line, see stubs/sample.script).
 * Run with: mvn -q test -Dtest=Start -Dscript=stubs/sample.script
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		GameHarness game = new GameHarness();
		game.launch();
		game.report();
		for (String line : Files.readAllLines(Path.of(System.getProperty("script", "stubs/sample.script")))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				System.out.println("> " + line);
			}
			game.play(line);
			// Ends the script early once the game has exited; the harness is stopped either way.
			if (game.exitStatus != null) {
				break;
			}
		}
		game.stop();
	}
}
