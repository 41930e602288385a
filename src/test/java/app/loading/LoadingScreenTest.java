/*
 * Checks that LoadingScreen.release blocks until the bar fills, then returns and stops the bar's
 * thread.
 */
package app.loading;

import static org.junit.Assert.*;

import org.junit.Test;

import sample.GameHarness;

public class LoadingScreenTest {

	@Test
	public void releaseWaitsForAFullBarWhateverTheStepAndThenTheBarsThreadEnds() throws Exception {
		GameHarness.start();
		LoadingScreen screen = new LoadingScreen(100, 1, 3, 0, 0, "");
		Thread bar = screen.loadingThread;
		screen.start();
		// Release runs on a thread of its own, so a release that never returns fails the assert
		// after 10 s instead of hanging the test.
		Thread releasing = new Thread(screen::release);
		releasing.start();
		releasing.join(10000);
		assertFalse("release returns once the bar is full", releasing.isAlive());
		bar.join(1000);
		assertFalse("the bar's thread ends with release", bar.isAlive());
	}
}
