/*
 * Drives the tea-house visit from the outing menu and checks what tea, appointments and meetings
 * do to the player's fields. Each test sets the fields in playerStats and gameProgress before
 * enter(), so the visit opens on those values. tea() and meet() key through the dialog up to a
 * known point. leave() keys on until the game is back on the map menu. The slots and stats that
 * one visit changes carry over to the next visit in the same test.
 */
package app.dialog;

import static org.junit.Assert.*;
import static sample.GameHarness.*;

import org.junit.Before;
import org.junit.Test;

public class DialogSceneTest {

	@Before
	public void startNewGame() throws Exception {
		start();
		newGame();
		// MenusTest shows that the map menu skips entry 3 while this flag is false.
		game.gameProgress.teaHouseOpen = true;
	}

	private void enter() {
		game.setState(game.stateOutingMenu);
		openMapEntry(3);
		assertEquals(game.stateTeaHouse, game.currentState);
		paint();
	}

	/** Greets Wang Po, orders tea and hears her out, up to the bill. */
	private void tea(int money) {
		game.playerStats.money = money;
		enter();
		// Five SELECTs reach the bill. By then the money, level and health asserted in the tests
		// have already changed.
		for (int i = 0; i < 5; i++) {
			key(SELECT);
			paint();
		}
	}

	/** Keys until the visit ends; the key count. */
	private int leave() {
		int keys = 0;
		// The cap of ten keys stops a dialog that never ends; the assert below then fails instead
		// of the test hanging.
		for (; game.currentState == game.stateTeaHouse && keys < 10; keys++) {
			key(SELECT);
			paint();
		}
		assertEquals(game.stateActionMenu, game.currentState);
		assertNull(game.teaHouseScreen);
		return keys;
	}

	@Test
	public void teaCostsThirtyPercentAtLeastAThousandAndRaisesWangPosRegard() {
		// Each row is money before, money after, and level after, starting from level 5. For
		// 10000, thirty percent is 3000, which leaves 7000. For 2000, the 600 is raised to the
		// minimum of 1000, which leaves 1000. The last row shows the result when even the minimum
		// leaves little: 200 remains.
		int[][] cases = { { 10000, 7000, 80 }, { 2000, 1000, 30 }, { 1000, 200, 30 } };
		for (int i = 0; i < cases.length; i++) {
			game.playerStats.level = 5;
			game.playerStats.health = 100;
			tea(cases[i][0]);
			assertEquals(cases[i][1], game.playerStats.money);
			assertEquals(cases[i][2], game.playerStats.level);
			// Tea adds between 1 and 30 health.
			assertTrue(game.playerStats.health > 100 && game.playerStats.health <= 130);
			// For the first two rows, no keys are needed to leave because the five keys of tea()
			// already ended the visit; the last row needs one more key.
			assertEquals(i < 2 ? 0 : 1, leave());
			// @Before runs once per test, so each pass of this loop uses one more time slot.
			assertEquals(i + 1, game.gameProgress.timeSlot);
		}
	}

	@Test
	public void richAndGoodLookingEnoughAnAppointmentIsSet() {
		// Looks of 89 set no appointment even with 100000 money; 90 is the lowest value that sets
		// one.
		game.playerStats.looks = 89;
		tea(100000);
		assertEquals(0, game.playerStats.meetingSlot);
		leave();
		game.playerStats.looks = 90;
		tea(100000);
		// The appointment falls between slots 7 and 27.
		assertTrue(game.playerStats.meetingSlot >= 7 && game.playerStats.meetingSlot <= 27);
		assertEquals(3, leave());
	}

	/** Enters at the appointment's slot, where the meeting begins; the first key after it. */
	private void meet(int meetings, int money, int fame, int health, int looks) {
		// Both the time slot and the appointment are 1, so entering lands on the appointment's
		// hour.
		game.gameProgress.timeSlot = 1;
		game.playerStats.meetingSlot = 1;
		game.playerStats.meetings = meetings;
		game.playerStats.money = money;
		game.playerStats.fame = fame;
		game.playerStats.health = health;
		game.playerStats.looks = looks;
		enter();
		key(SELECT);
		paint();
		key(SELECT);
		paint();
	}

	@Test
	public void atItsHourTheMeetingCostsMoneyAndNameAndSetsTheNextOne() {
		meet(0, 50000, 100, 100, 100);
		assertEquals(1, game.playerStats.meetings);
		assertEquals(40000, game.playerStats.money);
		// From 100 fame the meeting takes away between 20 and 40, and 10000 money.
		assertTrue(game.playerStats.fame >= 60 && game.playerStats.fame <= 80);
		assertEquals(50, game.playerStats.health);
		assertTrue(game.playerStats.meetingSlot >= 7 && game.playerStats.meetingSlot <= 27);
		assertEquals(1, leave());
	}

	@Test
	public void aMissedAppointmentCostsAffectionAndPutsOffHerNextVisit() {
		// The appointment at slot 3 has passed by slot 4. It takes 20 affection and puts her next
		// visit off until slot 28.
		game.playerStats.meetingSlot = 3;
		game.gameProgress.timeSlot = 4;
		game.playerStats.affection = 50;
		enter();
		key(SELECT);
		assertEquals(30, game.playerStats.affection);
		assertEquals(0, game.playerStats.meetingSlot);
		assertEquals(28, game.playerStats.awayUntil);
	}

	@Test
	public void teaWhenBrokeClearsItemsAndRegardAndPutsOffHerNextVisit() {
		game.playerStats.itemCounts[3] = 2;
		game.playerStats.level = 50;
		game.gameProgress.timeSlot = 2;
		// With 150 money the tea charges nothing. Instead it clears item 3 and the regard level.
		tea(150);
		assertEquals(150, game.playerStats.money);
		assertEquals(0, game.playerStats.itemCounts[3]);
		assertEquals(0, game.playerStats.level);
		assertEquals(28, game.playerStats.awayUntil);
		assertEquals(1, leave());
	}

	@Test
	public void meetingOutcomesEndTheGame() {
		// A fame of 10 gives the ending that the assert names "caught", after four more keys.
		// Health 30 with looks 50 ends the game at once. Two past meetings with 20000 money end it
		// after one more key.
		meet(0, 50000, 10, 100, 100);
		assertEquals("caught", 0, game.playerStats.fame);
		for (int i = 0; i < 4; i++) {
			key(SELECT);
			paint();
		}
		assertEquals(game.stateEventView, game.currentState);
		assertTrue(game.eventScreen.endingText.startsWith("西门庆和潘金莲被武松捉奸"));

		// newGame() clears the saves and stats between the three cases.
		newGame();
		meet(0, 50000, 100, 30, 50);
		assertEquals(game.stateEventView, game.currentState);
		assertEquals("西门庆累死在潘金莲的床上.", game.eventScreen.endingText);

		newGame();
		meet(2, 20000, 100, 100, 100);
		key(SELECT);
		assertEquals(game.stateEventView, game.currentState);
		assertTrue(game.eventScreen.endingText.startsWith("西门庆赢得了"));
	}
}
