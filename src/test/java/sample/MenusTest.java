/*
 * Checks the outing and map menus, the status and settings panels, using an item, the treasure
 * hunt and the hour and day in the HUD. Each test starts from a fresh new game on the outing menu.
 * Tests move the menus either by setting menuCursor and keying, or by setState. Some tests compare
 * painted pixels instead of fields.
 */
package sample;

import static org.junit.Assert.*;
import static sample.GameHarness.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.dialog.OverlayPanel;

public class MenusTest {

	@Before
	public void startNewGame() throws Exception {
		start();
		newGame();
	}

	@Test
	public void outingMenuEntriesOpenTheirScreensAndBackKeysReturn() {
		// Outing entries 0 to 3 open the map menu, the item list, the status view and the start
		// menu. RIGHT_SOFT goes back from each, except entry 2, which closes on SELECT.
		int[] opened = { game.stateActionMenu, game.stateItemList, game.stateOptionsView, game.stateStartMenu };
		for (int entry = 0; entry < 4; entry++) {
			game.menuCursor = entry;
			key(SELECT);
			assertEquals(opened[entry], game.currentState);
			paint();
			key(entry == 2 ? SELECT : RIGHT_SOFT);
			assertEquals(game.stateOutingMenu, game.currentState);
		}
		key(UP);
		// UP to 3 and DOWN to 0 show the four entries wrap both ways.
		assertEquals(3, game.menuCursor);
		key(DOWN);
		assertEquals(0, game.menuCursor);
	}

	@Test
	public void mapMenuEntriesOpenTheirScreens() {
		game.gameProgress.teaHouseOpen = true;
		// Entry 4, the casino, is skipped because casinoOpen stays false; -1 only fills its place.
		int[] opened = { game.stateTreasureMenu, game.stateShop, game.stateBakery, game.stateTeaHouse, -1,
				game.stateGoOut };
		for (int entry = 0; entry < 6; entry++) {
			if (entry == 4) {
				continue;
			}
			game.setState(game.stateOutingMenu);
			game.menuCursor = 0;
			openMapEntry(entry);
			assertEquals(opened[entry], game.currentState);
			paint();
		}
		game.setState(game.stateTreasureMenu);
		// Back from the treasure menu goes to the map menu, and from there back to the outing
		// menu.
		key(RIGHT_SOFT);
		assertEquals(game.stateActionMenu, game.currentState);
		key(RIGHT_SOFT);
		assertEquals(game.stateOutingMenu, game.currentState);
	}

	@Test
	public void mapMenuSkipsItsHiddenEntriesBothWays() {
		key(SELECT);
		game.menuCursor = 2;
		key(DOWN);
		// With both the tea house and the casino hidden, DOWN from 2 jumps to 5, and UP from 5
		// comes back to 2.
		assertEquals("tea house and casino hidden", 5, game.menuCursor);
		key(UP);
		assertEquals(2, game.menuCursor);
		game.gameProgress.teaHouseOpen = true;
		key(DOWN);
		assertEquals(3, game.menuCursor);
		key(DOWN);
		assertEquals("casino hidden", 5, game.menuCursor);
		key(UP);
		assertEquals(3, game.menuCursor);
		game.gameProgress.casinoOpen = true;
		key(DOWN);
		assertEquals(4, game.menuCursor);
		paint();
	}

	@Test
	public void statusPanelOpensFromTheMenuAndFromStar() {
		game.playerStats.health = 130;
		game.menuCursor = 2;
		key(SELECT);
		assertEquals(OverlayPanel.MODE_STATUS, game.helpScreen.mode);
		assertEquals("stats are clamped before they are shown", 100, game.playerStats.health);
		paint();
		// UP closes the status panel. SELECT then opens the map menu, where STAR opens the status
		// view again.
		key(UP);
		assertEquals(game.stateOutingMenu, game.currentState);
		key(SELECT);
		key(STAR);
		assertEquals(game.stateOptionsView, game.currentState);
		paint();
		key(SELECT);
		assertEquals(game.stateActionMenu, game.currentState);
	}

	@Test
	public void settingsPanelLabelTellsTheSoundAsItsKeysSetIt() {
		// The panel is built directly, because no route to the settings panel is keyed here.
		game.helpScreen = new OverlayPanel(game, OverlayPanel.MODE_SETTINGS);
		game.setState(game.stateOptionsView);
		key(DOWN);
		assertEquals(1, game.gameProgress.sound);
		assertLabel("声音:开");
		key(UP);
		assertEquals(0, game.gameProgress.sound);
		assertLabel("声音:关");
	}

	/** The settings panel's label box as painted, against the label drawn alone on its colour. */
	private static void assertLabel(String label) {
		Image expected = Image.createImage(176, 208);
		Graphics g = expected.getGraphics();
		// The expected box is filled with the panel's colour at 22,52, 84 × 24, with the label in
		// black in the small font at 38,55. The painted box must match it pixel for pixel.
		g.setColor(0xa29168);
		g.fillRect(22, 52, 84, 24);
		g.setColor(0);
		g.setFont(game.fontSmall);
		g.drawString(label, 38, 55, Graphics.TOP | Graphics.LEFT);
		int[] want = new int[84 * 24], shown = new int[84 * 24];
		expected.getRGB(want, 0, 84, 22, 52, 84, 24);
		paint().getRGB(shown, 0, 84, 22, 52, 84, 24);
		assertArrayEquals(label, want, shown);
	}

	@Test
	public void usingAnItemAppliesItsEffectAndAnEmptyOneSaysSo() {
		// Item 12 is used from the item list, which is outing entry 1.
		game.playerStats.itemCounts[12] = 1;
		game.menuCursor = 1;
		key(SELECT);
		paint();
		key(SELECT);
		assertEquals(0, game.playerStats.itemCounts[12]);
		assertEquals("已经使用 唐诗三百首", game.message);
		// From the new game's 20 fame and 100 health, the item adds 8 to 12 fame and takes 4 to 6
		// health.
		assertTrue(game.playerStats.fame >= 28 && game.playerStats.fame <= 32);
		assertTrue(game.playerStats.health >= 94 && game.playerStats.health <= 96);
		key(SELECT);
		// The second SELECT uses the item again, now that none is left, which gives the empty
		// message.
		key(SELECT);
		assertEquals("该物品已用完。", game.message);
		assertEquals(0, game.playerStats.itemCounts[12]);
	}

	@Test
	public void treasureHuntFindsAnItemOrAMishapAndTimePasses() {
		// The treasure menu's first SELECT searches. The outcome is random, so each of the three
		// branches checks only what that outcome shows.
		openMapEntry(0);
		paint();
		key(SELECT);
		assertEquals(game.stateSearch, game.currentState);
		paint();
		int found = 0;
		for (int i = 0; i < 6; i++) {
			found += game.playerStats.itemCounts[i];
		}
		if (found > 0) {
			assertTrue(found <= 3);
			assertTrue(game.message.startsWith("哈哈,找到"));
			assertEquals(1, game.gameProgress.timeSlot);
			assertEquals(game.stateTreasureMenu, game.currentState);
		}
		else if (game.gameProgress.timeSlot == 14) {
			assertTrue(game.message.startsWith("啊哟!摔跤了"));
		}
		else {
			// The remaining outcome costs 5 health and one slot.
			assertEquals(95, game.playerStats.health);
			assertEquals(1, game.gameProgress.timeSlot);
		}
	}

	@Test
	public void hudDrawsTheHourAndTheDayFromTheTimeSlot() {
		// Slot 8 is slot 1 plus one 7-slot day, so it has the same hour on another day. Slot 2 has
		// another hour on the same day.
		Image slot1 = hudAt(1), slot8 = hudAt(8), slot2 = hudAt(2);
		// The hour is drawn in the top 16 rows at x 0–15, and the day at x 88–127.
		assertTrue("same hour", same(slot1, slot8, 0, 16));
		assertFalse("other hour", same(slot1, slot2, 0, 16));
		assertTrue("same day", same(slot1, slot2, 88, 40));
		assertFalse("other day", same(slot1, slot8, 88, 40));
	}

	private Image hudAt(int timeSlot) {
		game.gameProgress.timeSlot = timeSlot;
		// Matches the game's count of days: slot 8 gives day 2.
		game.totalDays = timeSlot / 7 + 1;
		return paint();
	}

	private boolean same(Image a, Image b, int x, int width) {
		int[] pa = new int[width * 16], pb = new int[width * 16];
		a.getRGB(pa, 0, width, x, 0, width, 16);
		b.getRGB(pb, 0, width, x, 0, width, 16);
		return java.util.Arrays.equals(pa, pb);
	}
}
