/*
 * Opens the shop through map entry 1 and checks buying and selling of item 0 against money, counts
 * and messages. Each test scripts its key sequence from the shop's first screen. Leaving with
 * RIGHT_SOFT returns to the map menu after one time slot.
 */
package app.dialog;

import static org.junit.Assert.*;
import static sample.GameHarness.*;

import org.junit.Before;
import org.junit.Test;

public class ShopScreenTest {

	@Before
	public void openTheShop() throws Exception {
		start();
		newGame();
		openMapEntry(1);
		assertEquals(game.stateShop, game.currentState);
		paint();
	}

	@Test
	public void buyingAndSellingChangeMoneyAndCounts() {
		key(SELECT);
		paint();
		// SELECT then UP sets the quantity to buy to two.
		key(SELECT, UP);
		paint();
		key(SELECT);
		int paid = 10000 - game.playerStats.money;
		// Two of one item at one price always give an even total, between 546 and 654.
		assertTrue("two at 300 give or take 9%", paid >= 2 * 273 && paid <= 2 * 327 && paid % 2 == 0);
		assertEquals(2, game.playerStats.itemCounts[0]);
		assertEquals("已经买入天山雪莲2个.你还有银子" + game.playerStats.money + "两.", game.message);
		key(SELECT);
		paint();
		key(RIGHT_SOFT, DOWN, SELECT);
		paint();
		key(SELECT, SELECT);
		// Selling one item gives back exactly half of what two cost, so it sells at the same price
		// it was bought for.
		assertEquals(10000 - paid / 2, game.playerStats.money);
		assertEquals(1, game.playerStats.itemCounts[0]);
		assertTrue(game.message.startsWith("已经卖出天山雪莲1个."));
		key(SELECT, RIGHT_SOFT);
		paint();
		key(RIGHT_SOFT);
		assertEquals(game.stateActionMenu, game.currentState);
		assertNull(game.shopScreen);
		assertEquals(1, game.gameProgress.timeSlot);
	}

	@Test
	public void tooLittleMoneyOrTooFewItemsRefuseTheDeal() {
		game.playerStats.money = 100;
		// With 100 money the purchase is refused and nothing changes.
		key(SELECT, SELECT, SELECT);
		assertEquals("你钱不够啦!不能买这么多.", game.message);
		assertEquals(100, game.playerStats.money);
		assertEquals(0, game.playerStats.itemCounts[0]);
		// Selling with none of item 0 held is refused, and the money stays at 100.
		key(SELECT, RIGHT_SOFT, DOWN, SELECT, SELECT, SELECT);
		assertEquals("你没有这么多东西可以卖啦!", game.message);
		assertEquals(100, game.playerStats.money);
	}
}
