/*
 * Visits the bakery through map entry 2 and checks who meets the player there, and what that does
 * to their stats. visit() sets the time slot, then paints and keys once each turn until the game
 * is back on the map menu. It also checks that exactly one slot passed. The time slot, awayUntil
 * and the count of Wu Dalang's visits decide whether Jinlian or Wu Dalang is met, and which script
 * runs.
 */
package app.dialog;

import static org.junit.Assert.*;
import static sample.GameHarness.*;

import org.junit.Before;
import org.junit.Test;

public class GiftDialogTest {

	@Before
	public void startNewGame() throws Exception {
		start();
		newGame();
	}

	/** Opens the bakery at the slot, keys once per paint until the visit ends; the key count. */
	private int visit(int timeSlot) {
		game.gameProgress.timeSlot = timeSlot;
		game.setState(game.stateOutingMenu);
		openMapEntry(2);
		assertEquals(game.stateBakery, game.currentState);
		int keys = 0;
		while (game.currentState == game.stateBakery && keys < 20) {
			paint();
			key(SELECT);
			keys++;
		}
		assertEquals(game.stateActionMenu, game.currentState);
		assertEquals(timeSlot + 1, game.gameProgress.timeSlot);
		return keys;
	}

	@Test
	public void greetingAndAGiftRaiseAffection() {
		// Item 6 is the gift that the visit hands over.
		game.playerStats.itemCounts[6] = 1;
		openMapEntry(2);
		paint();
		key(SELECT);
		int greeted = game.playerStats.affection;
		// The greeting raises the new game's affection of 5 by 3 to 5, to between 8 and 10.
		assertTrue(greeted >= 8 && greeted <= 10);
		paint();
		key(SELECT);
		paint();
		key(SELECT);
		paint();
		key(SELECT);
		paint();
		key(SELECT);
		// Four keys after the greeting the gift is used up, and it adds 10 to 15 affection.
		assertEquals(0, game.playerStats.itemCounts[6]);
		int gain = game.playerStats.affection - greeted;
		assertTrue(gain >= 10 && gain <= 15);
		paint();
		key(SELECT);
		assertEquals("您和潘金莲的亲密度增加了" + gain, game.message);
		assertEquals(game.stateActionMenu, game.currentState);
		assertNull(game.bakeryScreen);
	}

	@Test
	public void withNoGiftTheVisitEndsWithNothingGiven() {
		// With no gift there is no closing message. Below 40 affection the tea house stays shut.
		assertEquals(4, visit(0));
		assertTrue(game.playerStats.affection >= 8 && game.playerStats.affection <= 10);
		assertNull(game.message);
		assertFalse(game.gameProgress.teaHouseOpen);
	}

	@Test
	public void wuDalangsScriptsFollowTheStage() {
		// Each visit at slot 3 meets Wu Dalang and counts one more stage. The stages take 3, 4, 6
		// and 2 keys. Only the first two each cost 5 money.
		int[] keys = { 3, 4, 6, 2 };
		int[] money = { 9995, 9990, 9990, 9990 };
		for (int stage = 1; stage <= 4; stage++) {
			assertEquals(keys[stage - 1], visit(3));
			assertEquals(stage, game.gameProgress.wuDalangVisits);
			assertEquals(money[stage - 1], game.playerStats.money);
		}
		// The fourth stage lowers health from 100 and affection from 5.
		assertTrue("the last one hurts", game.playerStats.health <= 99 && game.playerStats.affection <= 4);
	}

	@Test
	public void atFortyAffectionHerTalkOpensTheTeaHouse() {
		game.playerStats.affection = 40;
		assertEquals(4, visit(0));
		assertTrue(game.gameProgress.teaHouseOpen);
		// The map menu now stops on entry 3 going down, so the tea house is shown.
		game.menuCursor = 2;
		key(DOWN);
		assertEquals(3, game.menuCursor);
	}

	@Test
	public void jinlianIsAwayUntilHerAwaySlot() {
		// At slot 1, an awayUntil of 2 sends Wu Dalang instead and keeps awayUntil. At slot 2 she
		// is back, no visit from Wu Dalang is counted, and awayUntil is cleared to 0.
		game.playerStats.awayUntil = 2;
		visit(1);
		assertEquals("Wu Dalang instead", 1, game.gameProgress.wuDalangVisits);
		assertEquals(2, game.playerStats.awayUntil);
		visit(2);
		assertEquals(1, game.gameProgress.wuDalangVisits);
		assertEquals(0, game.playerStats.awayUntil);
	}
}
