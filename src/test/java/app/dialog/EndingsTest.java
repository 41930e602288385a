/*
 * Runs each of the end screens that openEndScreen opens, and the day rollover that can lead to
 * one. After an ending, a single key overwrites the jpm_role save with the bytes of "error" and
 * sets dbLoadFailed. The game then goes through the intro to the start menu, where continue starts
 * a new game.
 */
package app.dialog;

import static org.junit.Assert.*;
import static sample.GameHarness.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class EndingsTest {

	@Before
	public void startNewGame() throws Exception {
		start();
		newGame();
	}

	@Test
	public void eachEndingShowsItsScreenAndAKeySpoilsTheSaveAndReturnsToTheStartMenu() throws Exception {
		for (int kind = 0; kind < 4; kind++) {
			newGame();
			new DialogScene(game).openEndScreen(kind);
			assertEquals(game.stateEventView, game.currentState);
			// Only KIND_WIN shows six extra lines; each key advances one line without leaving the
			// event view.
			for (int line = 0; kind == DialogScreen.KIND_WIN && line < 6; line++) {
				paint();
				key(SELECT);
				assertEquals(game.stateEventView, game.currentState);
			}
			paint();
			key(SELECT);
			RecordStore store = RecordStore.openRecordStore("jpm_role", false);
			assertEquals("error", new String(store.getRecord(1)));
			store.closeRecordStore();
			assertTrue(game.dbLoadFailed);
			assertNull(game.eventScreen);
			paintWhile(game.stateIntro);
			assertEquals(game.stateStartMenu, game.currentState);
		}
		// Continue after a spoiled save goes to a new game instead of loading.
		game.menuCursor = 1;
		key(SELECT);
		assertEquals("continue starts anew", game.stateNewGame, game.currentState);
	}

	@Test
	public void aNewDayFadesSavesAndTellsTheDaysLeftAndPastDaySixtyTheGameIsLost() throws Exception {
		// With 7 slots a day, slot 7 is the first slot of day 2, so the next paint starts the
		// new-day fade.
		game.gameProgress.timeSlot = 7;
		paint();
		assertEquals(game.stateNewDay, game.currentState);
		key(SELECT);
		assertEquals("keys wait for the fade", game.stateNewDay, game.currentState);
		paintWhile(game.stateNewDay);
		// Index 3 of the jpm_sense record holds the time slot.
		assertEquals(7, record("jpm_sense")[3]);
		assertEquals(game.stateOutingMenu, game.currentState);
		// The days left are 61 minus totalDays: 61 - 2 = 59.
		assertEquals("新的一天开始了,离赌约期限还有59天,加油啊!", game.message);
		assertEquals(2, game.totalDays);

		game.message = null;
		// Slot 420 is day 61, past the sixtieth day, so the fade ends in the losing ending.
		game.gameProgress.timeSlot = 60 * 7;
		paint();
		paintWhile(game.stateNewDay);
		assertEquals(game.stateEventView, game.currentState);
		assertTrue(game.eventScreen.endingText.startsWith("西门庆输掉了"));
	}
}
