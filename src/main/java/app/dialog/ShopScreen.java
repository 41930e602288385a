/*
 * Runs a shop visit. A three-choice menu leads to a scrollable list of 19 items priced for this
 * visit, and from there to a quantity prompt for buying or selling. The state field selects what
 * paint draws and which branch of handleKey reacts. Confirming a quantity calls trade, which moves
 * money and item counts in the shared player stats and returns to the list. Leaving through
 * leaveShop restores the canvas's action menu and advances the game's time slot only if at least
 * one trade went through.
 */
package app.dialog;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;
import sample.MIDlet_Main;

public class ShopScreen {
	/**
	 * Prices for this visit only, indexed like itemNames and itemCounts and filled once in the
	 * constructor.
	 */
	private int[] prices = new int[19];

	public final int STATE_NONE = 0;
	public final int STATE_INFO = 1;
	public final int STATE_MENU = 3;
	public int state = STATE_MENU;
	public int lastState = this.state;
	public int selectedIndex = 0;
	public int tradeMode = -1;

	GameCanvas game;

	/**
	 * Set by any completed trade and read by leaveShop to decide whether the visit costs a time
	 * slot.
	 */
	private boolean dealDone = false;
	public final int STATE_LIST = 4;
	public final int STATE_BUY = 5;
	public final int STATE_SELL = 6;
	public final int STATE_LIMIT = 100;
	public int quantity = 1;
	/**
	 * When true, the next paint reloads and draws the full background. trade and the return to the
	 * menu set it again.
	 */
	private boolean firstPaint = true;
	Image backgroundImage, titleImage1, titleImage2, titleImage3;
	/**
	 * Index of the first of the six visible list rows.
	 */
	private int scrollOffset=0;//used for list 

	public ShopScreen(GameCanvas game) {
		Runtime.getRuntime().gc();
		this.game = game;
		try {
			titleImage1 = Image.createImage("/pics/wtitle1.png");
			titleImage2 = Image.createImage("/pics/wtitle3.png");
			titleImage3 = Image.createImage("/pics/wtitle2.png");

		} catch (Exception e) {
		}

		// each price varies randomly by -9% to +9% around its base value
		Random random = new Random();
		random.setSeed(System.currentTimeMillis());
		for (int i = 0; i < 19; i++) {
			// Math.abs(...) % 19 lies in 0..18, so mod is -9..9, and integer division truncates.
			// For example, base 200 with mod -9 gives 200 - 1800/100 = 182, and base 50 with mod 3
			// gives 51.
			int mod = Math.abs(random.nextInt()) % 19 - 9;
			int price = MIDlet_Main.itemPrices[i];
			prices[i] = price + price * mod / 100;
		}
		// Slows the frame timer while the shop is open; leaveShop sets it back to 120.
		game.frameDelay = 200;

	}

	public void paint(Graphics g) {
		if (firstPaint) {
			g.setClip(0, 0, 128, 128);
			firstPaint = false;
			try {
				backgroundImage = Image.createImage("/pics/chunfeng.png");
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
			} catch (Exception e) {
			}
		}
		switch (state) {
		case STATE_MENU:
			// Only the lower panel is redrawn, so the background above y 78 stays as the first
			// paint left it.
			g.setClip(0, 78, 128, 50);

			g.setColor(game.colorPanel);
			g.fillRect(0, 78, 128, 50);
			g.setColor(0x000000);

			g.setFont(game.fontSmall);
			String[] choices = { "购买物品", "卖出物品", "随便走走"  };
			for (int i = 0; i < choices.length; i++) {
				g.drawString(choices[i], 38, 80 + i * 15,
						Graphics.TOP | Graphics.LEFT);
			}
			// frame around the current choice
			g.setColor(game.colorSelect);
			g.drawRect(25, 80 + selectedIndex * 15 - 2, 78, 15);

			break;

		case STATE_LIST:
			paintList(g);
			break;

		case STATE_BUY:
			paintBuy(g);
			break;
		case STATE_SELL:
			paintSell(g);
			break;
		}
	}

	public void paintList(Graphics g) {
		g.setClip(0, 78, 128, 50);

		g.setColor(game.colorPanel);
		g.fillRect(0, 78, 128, 50);
		g.setClip(0, 18, 128, 98);
	
		g.setColor(0xcdac7d);
		g.fillRect(10, 16, 108, 15);
		g.setColor(0x000000);
		g.drawRect(10, 16, 108, 15);
		g.setFont(game.fontSmall);
		g.drawString("持有财产:", 15, 20, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + MIDlet_Main.instance.playerStats.money, 75, 20,
				Graphics.TOP | Graphics.LEFT);
	
		// keep the selected row within the six visible rows
		if (selectedIndex<scrollOffset){
			scrollOffset=selectedIndex;
		}
		else if (scrollOffset<(selectedIndex-5)) {
			// For example, moving down to index 8 with offset 0 sets the offset to 3, so rows 3..8
			// show and the frame lands on the sixth row. The largest offset is 13, so i +
			// scrollOffset never passes 18.
			scrollOffset=selectedIndex-5;
		}
		g.setColor(0xe9e9e9);
		int left = 127;
		int xx = 0;
		// Buying uses a narrower box inset by 10. Selling uses the full width and adds the
		// owned-count column at the right.
		if (tradeMode == 0) {
			left = 108;
			xx = 10;
		}
		g.fillRect(xx, 33, left, 78);
		g.setColor(0x000000);
		g.setFont(game.fontSmall);
		g.drawRect(xx, 33, left, 78);
		for (int i = 0; i < 6; i++) {
			g.drawLine(xx, 33 + i * 13, xx + left, 33 + i * 13);
			g.drawString(game.itemNames[i+scrollOffset], 2 + xx, 34 + i * 13,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(prices[i+scrollOffset] + "", xx + 100, 34 + i * 13,
					Graphics.TOP | Graphics.RIGHT);
			if (tradeMode == 1) {
				g.drawString(game.playerStats.itemCounts[i+scrollOffset] + "", xx + 124,
						34 + i * 13, Graphics.TOP | Graphics.RIGHT);
			}
		}
		g.setColor(0xff0000);
		// The red frame marks the row at selectedIndex - scrollOffset, 13 pixels tall.
		g.drawRect(xx, 33 + (selectedIndex - scrollOffset) * 13, left, 13);
	}

	public void paintBuy(Graphics g) {
		g.setClip(15, 55, 98, 18);
		g.setColor(0xcdac7d);
		g.fillRect(15, 55, 98, 18);
		g.setColor(0x000000);
		g.drawRect(15, 55, 97, 17);
		g.setFont(game.fontSmall);
		g.drawString("买入  " + quantity, 35, 58, Graphics.TOP
				| Graphics.LEFT);
		g.drawLine(60, 69, 85, 69);
	}

	/**
	 * Identical to paintBuy apart from its label.
	 */
	public void paintSell(Graphics g) {
		g.setClip(15, 55, 98, 18);
		g.setColor(0xcdac7d);
		g.fillRect(15, 55, 98, 18);
		g.setColor(0x000000);
		g.drawRect(15, 55, 97, 17);
		g.setFont(game.fontSmall);
		g.drawString("卖出  " + quantity, 35, 58, Graphics.TOP
				| Graphics.LEFT);
		g.drawLine(60, 69, 85, 69);
	}

	// key codes: -1 / -2 move the cursor, -5 / -6 confirm, -7 goes back
	public void handleKey(int code) {
		switch (state) {
		case STATE_MENU:
			// The menu cursor wraps around its three choices, 0..2.
			if (code == -1) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 2;
				}
			}

			if (code == -2) {
				selectedIndex++;
				if (selectedIndex > 2) {
					selectedIndex = 0;
				}
			}

			if (code == -6 || code == -5) {
				if (selectedIndex == 0) {
					tradeMode = 0;
					state = STATE_LIST;
					selectedIndex = 0;
				} else if (selectedIndex == 1) {
					tradeMode = 1;
					state = STATE_LIST;
					selectedIndex = 0;
				} else if (selectedIndex == 2) {
					leaveShop();
				}
			}

			if (code == -7) {
				leaveShop();
			}
			break;
		case STATE_LIST:
			handleDetailKey(code);
			break;
		case STATE_BUY:
		case STATE_SELL:
			// Up raises the quantity with no upper bound, and down stops at 1. The quantity is
			// checked against money or owned count only in trade.
			if (code == -1) {
				quantity++;
			}
			if (code == -2) {
				quantity--;
				if (quantity < 1) {
					quantity = 1;
				}
			}
			if (code == -6 || code == -5) {
				trade();
			}
			if (code == -7) {
				// Back discards the quantity and returns to the list without trading.
				quantity = 1;
				state = STATE_LIST;
			}
			break;
		}
	}

	public void trade() {
		// Cost uses this visit's price: for a price of 182 and a quantity of 3, 546 is charged or
		// paid.
		int num = quantity * prices[selectedIndex];
		// The list is shown again whether the trade succeeds or is refused.
		state = STATE_LIST;
		if (tradeMode == 0) {
			if (num > MIDlet_Main.instance.playerStats.money) {
				game.showMessage("你钱不够啦!不能买这么多.");
			} else {
				MIDlet_Main.instance.playerStats.money -= num;
				MIDlet_Main.instance.playerStats.itemCounts[selectedIndex] += quantity;
				game.showMessage("已经买入" + game.itemNames[selectedIndex] + quantity
						+ "个." + "你还有银子" + game.playerStats.money + "两.");
				dealDone = true;
				// Forces the next paint to redraw the background.
				firstPaint = true;
			}
		} else {
			if (MIDlet_Main.instance.playerStats.itemCounts[selectedIndex] < quantity) {
				game.showMessage("你没有这么多东西可以卖啦!");
			} else {
				MIDlet_Main.instance.playerStats.money += num;
				MIDlet_Main.instance.playerStats.itemCounts[selectedIndex] -= quantity;
				game.showMessage("已经卖出" + game.itemNames[selectedIndex] + quantity
						+ "个." + "你还有银子" + game.playerStats.money + "两.");
				dealDone = true;
			}
		}
		// Quantity starts at 1 for the next prompt in every outcome.
		quantity = 1;
	}

	/**
	 * Unlike the menu, the list cursor stops at 0 and 18 instead of wrapping.
	 */
	private void handleDetailKey(int code) {
		if (code == -1) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
		}

		if (code == -2) {
			selectedIndex++;
			if (selectedIndex > 18) {
				selectedIndex = 18;
			}
		}

		if (code == -6 || code == -5) {
			if (tradeMode == 0) {
				state = STATE_BUY;
			} else if (tradeMode == 1) {
				state = STATE_SELL;
			}
		}

		if (code == -7) {
			state = STATE_MENU;
			// firstPaint makes the menu repaint with a fresh background over the list.
			firstPaint = true;
			tradeMode = -1;
			selectedIndex = 0;
		}
	}

	/**
	 * A visit costs one time slot if any trade completed, however many were made. Clearing
	 * shopScreen and setting needsGc lets the canvas release this screen.
	 */
	public void leaveShop() {
		if (dealDone) {
			game.gameProgress.timeSlot++;
		}
		game.frameDelay = 120;
		game.currentState = game.stateActionMenu;
		game.repaint();
		game.shopScreen = null;
		game.needsGc = true;
	}

}
