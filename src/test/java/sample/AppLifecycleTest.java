/*
 * Covers starting, the start menu, new game, continue, save clamping, the help pages and quitting.
 * Methods run in name order. a_ sees the MIDlet as start() left it, and z_ ends the MIDlet, so it
 * must run last. The tests between them bring the shared game to a known state with newGame() or
 * startMenu().
 */
package sample;

import static org.junit.Assert.*;
import static sample.GameHarness.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.dialog.OverlayPanel;
import app.dialog.PlayerStats;
import app.dialog.PlayerStats2;
import app.loading.LoadingScreen;

/** Its first test sees the MIDlet as it starts: each test class has a JVM of its own (see the pom). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppLifecycleTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	@Test
	public void a_startShowsTheLoadingScreenThenTheTitlePictureAndAKeyOpensTheStartMenu() {
		// The harness records the first screen shown before the game canvas.
		assertTrue(firstScreen instanceof LoadingScreen);
		assertEquals(game.stateNone, stateAtStart);
		assertNull("the splash is released", MIDlet_Main.instance.splashScreen);
		Image screen = paint();
		int[] shown = new int[1], picture = new int[1];
		// One pixel of the painted title is compared with the start image's middle column at row
		// 40.
		screen.getRGB(shown, 0, 1, 64, 40, 1, 1);
		game.startImage.getRGB(picture, 0, 1, game.startImage.getWidth() / 2, 40, 1, 1);
		assertEquals(picture[0], shown[0]);
		key('5');
		assertEquals(game.stateStartMenu, game.currentState);
		paint();
	}

	@Test
	public void startMenuWrapsOverItsFiveEntries() {
		// UP from entry 0 wraps to 4, and DOWN from 4 wraps back to 0.
		startMenu(0);
		key(UP);
		assertEquals(4, game.menuCursor);
		key(DOWN);
		assertEquals(0, game.menuCursor);
		key(DOWN, DOWN);
		assertEquals(2, game.menuCursor);
		paint();
	}

	@Test
	public void newGameBuildsTheStoryOnTheBarAndSavesAfterItsLastLine() throws Exception {
		deleteSaves();
		startMenu(0);
		key(SELECT);
		assertEquals(game.stateNewGame, game.currentState);
		paint();
		// The first paint after SELECT goes to the loading bar, and the new stats are already set.
		assertEquals(game.stateLoading, game.currentState);
		assertEquals(10000, game.playerStats.money);
		paintWhile(game.stateLoading);
		assertEquals(game.stateTitle, game.currentState);
		assertNotNull(game.titleScreen);
		for (int i = 0; i < 30; i++) {
			paint();
			key(SELECT);
		}
		// The thirty-first key ends the story, which is why newGame() keys 31 times.
		assertEquals("30 keys leave the last line showing", game.stateTitle, game.currentState);
		key(SELECT);
		assertEquals(game.stateOutingMenu, game.currentState);
		assertNull(game.titleScreen);
		// After the last line the game saves money 10000 as the first int of jpm_role and slot 0
		// in jpm_sense.
		assertEquals(10000, record("jpm_role")[0]);
		assertEquals(0, record("jpm_sense")[3]);
	}

	@Test
	public void continueLoadsEveryFieldOfTheSave() throws Exception {
		newGame();
		PlayerStats2 p = game.playerStats;
		PlayerStats q = game.gameProgress;
		// Each field gets its own value, so a field saved or loaded in the wrong place shows up in
		// the arrays below.
		p.money = 54321; p.health = 61; p.fame = 42; p.looks = 73; p.affection = 34;
		p.level = 88; p.meetingSlot = 40; p.meetings = 2; p.awayUntil = 49; p.itemCounts[19] = 3;
		q.value = 9; q.casinoOpen = true; q.teaHouseOpen = true;
		q.timeSlot = 37; q.sound = 1; q.wuDalangVisits = 2;
		game.saveGame();
		// Clearing gameStarted makes continue load from the store rather than return to the
		// running game.
		game.gameStarted = false;
		startMenu(1);
		key(SELECT);
		assertNotSame(p, game.playerStats);
		p = game.playerStats;
		q = game.gameProgress;
		// The MIDlet holds the same new objects that the canvas does.
		assertSame(p, MIDlet_Main.instance.playerStats);
		assertSame(q, MIDlet_Main.instance.gameProgress);
		assertArrayEquals(new int[] { 54321, 61, 42, 73, 34, 88, 40, 2, 49 },
				new int[] { p.money, p.health, p.fame, p.looks, p.affection, p.level, p.meetingSlot,
						p.meetings, p.awayUntil });
		assertEquals(3, p.itemCounts[19]);
		assertArrayEquals(new int[] { 9, 37, 1, 2 },
				new int[] { q.value, q.timeSlot, q.sound, q.wuDalangVisits });
		assertTrue(q.casinoOpen && q.teaHouseOpen);
		assertEquals(game.stateOutingMenu, game.currentState);
		// Slot 37 is day 37 / 7 + 1 = 6, which leaves 61 − 6 = 55 days.
		assertEquals("离赌约期限还有55天,加油啊!", game.message);
		assertEquals(6, game.totalDays);
		paint();
		key(SELECT);
		paint();
		assertEquals("no day rollover for the loaded day", game.stateOutingMenu, game.currentState);
	}

	@Test
	public void savingClampsTheStats() throws Exception {
		newGame();
		PlayerStats2 p = game.playerStats;
		// Saving clamps each stat to 0–100, and it clamps health in memory as well.
		p.money = -10; p.health = 150; p.fame = -5; p.looks = 101; p.affection = -1;
		game.saveGame();
		int[] saved = record("jpm_role");
		assertArrayEquals(new int[] { 0, 100, 0, 100, 0 }, new int[] { saved[0], saved[1], saved[2], saved[3], saved[4] });
		assertEquals(100, p.health);
	}

	@Test
	public void continueWithNoSaveOrASpoiledOneStartsANewGame() throws Exception {
		// The first round has no save at all. The second has a record of 3 bytes, too short to
		// read as the save.
		for (int spoiled = 0; spoiled < 2; spoiled++) {
			newGame();
			if (spoiled == 1) {
				RecordStore store = RecordStore.openRecordStore("jpm_role", true);
				store.setRecord(1, new byte[] { 1, 2, 3 }, 0, 3);
				store.closeRecordStore();
			}
			else {
				deleteSaves();
			}
			game.playerStats.money = 5;
			game.gameStarted = false;
			// dbLoadFailed is cleared so that only the missing or short save sends continue to a
			// new game. Money reset from 5 to 10000 shows that a new game started.
			game.dbLoadFailed = false;
			startMenu(1);
			key(SELECT);
			assertEquals(game.stateLoading, game.currentState);
			assertEquals(10000, game.playerStats.money);
			paintWhile(game.stateLoading);
			assertEquals(game.stateTitle, game.currentState);
		}
	}

	@Test
	public void continueDuringAGameGoesBackToIt() {
		// After newGame() the game counts as started, so continue goes back without loading and
		// shows no message.
		newGame();
		game.playerStats.money = 777;
		startMenu(1);
		key(SELECT);
		assertEquals(game.stateOutingMenu, game.currentState);
		assertEquals(777, game.playerStats.money);
		assertNull(game.message);
	}

	@Test
	public void helpAndServicePagesOpenAndAnyKeyClosesThem() {
		for (int entry = 2; entry <= 3; entry++) {
			startMenu(entry);
			key(SELECT);
			assertEquals(game.stateOptionsView, game.currentState);
			assertEquals(entry == 2 ? OverlayPanel.MODE_HELP : OverlayPanel.MODE_SERVICE, game.helpScreen.mode);
			paint();
			// Key '1' has no menu meaning, so any key closes the page.
			key('1');
			assertEquals(game.stateStartMenu, game.currentState);
			assertNull(game.helpScreen);
		}
	}

	@Test
	public void z_quitSavesAndEndsTheMidlet() throws Exception {
		// Quitting saves before it ends the MIDlet, so the last money is in the store.
		newGame();
		game.playerStats.money = 4242;
		startMenu(4);
		key(SELECT);
		assertNull(MIDlet_Main.instance);
		assertEquals(4242, record("jpm_role")[0]);
	}
}
