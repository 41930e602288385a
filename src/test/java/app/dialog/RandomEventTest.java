/*
 * Goes out through map entry 5 and keys until the street event posts its message. It then checks
 * that exactly one of affection, health, fame and money moved by the amount the message states.
 * The before values are those of a new game.
 */
package app.dialog;

import static org.junit.Assert.*;
import static sample.GameHarness.*;

import org.junit.Test;

public class RandomEventTest {

	@Test
	public void aStreetEventsLinesThenItsStatChangeAndOneTimeSlot() throws Exception {
		start();
		newGame();
		openMapEntry(5);
		assertEquals(game.stateGoOut, game.currentState);
		int keys = 0;
		// An event's lines take at most three keys before the message appears.
		while (game.message == null && keys < 3) {
			paint();
			key(SELECT);
			keys++;
		}
		String[] names = { "亲密度", "强健", "名声", "金钱" };
		int[] before = { 5, 100, 20, 10000 };
		int[] after = { game.playerStats.affection, game.playerStats.health, game.playerStats.fame,
				game.playerStats.money };
		int changed = 0;
		for (int i = 0; i < 4; i++) {
			if (game.message.startsWith(names[i])) {
				// After the stat name comes one character for the direction, then the amount, then
				// one trailing character, which is dropped.
				int amount = Integer.parseInt(game.message.substring(names[i].length() + 1, game.message.length() - 1));
				// The direction character '加' adds the amount; any other character subtracts it.
				assertEquals(game.message, before[i] + (game.message.charAt(names[i].length()) == '加' ? amount : -amount), after[i]);
				changed++;
			}
			else {
				assertEquals(before[i], after[i]);
			}
		}
		assertEquals(game.message, 1, changed);
		assertEquals(game.stateActionMenu, game.currentState);
		assertEquals(1, game.gameProgress.timeSlot);
		assertNull(game.goOutScreen);
	}
}
