/*
 * Runs the game's full-screen canvas as a state machine: currentState decides what paint draws and
 * how keyPressed reacts, and setState records the previous state and flags a full background
 * redraw. A background thread started in initGame repaints without pause while keepRendering is
 * set, for the fade and loading animations, or once after each key through needsRepaint.
 * startLoading drives a progress bar that builds the target dialog screen and then switches to it.
 * startGame and newGame rebuild the stats objects shared with MIDlet_Main.instance, and saveGame
 * and loadGame store them as two records of packed ints. drawHud starts the new-day transition
 * when timeSlot reaches a later day.
 */
package sample;

import app.dialog.DialogScene;
import app.dialog.DialogScreen;
import app.dialog.GiftDialog;
import app.dialog.OverlayPanel;
import app.dialog.PlayerStats;
import app.dialog.PlayerStats2;
import app.dialog.RandomEvent;
import app.dialog.ShopScreen;
import app.dialog.StoryDialog;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas
		implements Runnable

{
	public String storyText = "应伯爵与西门庆，同时被烧饼铺的老板娘潘金莲美貌所吸引，于是立下赌约，谁先追到潘金莲，谁就赢得对方的所有家产。方向键移动光标，左功能软键确定选择";
	public String serviceContact = "客服电话：010-00000000。  Email：service@support.example。";

	/**
	 * Set to 80 when a day rolls over and to 120 when a fade ends; this class never reads it
	 * itself.
	 */
	public int frameDelay = 160;
	/**
	 * Frame counter shared by both fade painters: 0-15 darken, 16 saves (new day only), 17-32
	 * reveal, and the step after that resets it to 0.
	 */
	private int fadeStep;

	public final int stateNewDay = -1;
	public final int stateTitle = -100;
	public final int stateIntro = -99;
	public final int stateGoOut = -4;
	public final int stateOutingMenu = 1;
	public final int stateActionMenu = 2;
	public final int stateSearch = 4;
	public final int stateTreasureMenu = 100;
	public final int stateShop = 5;
	public final int stateTeaHouse = 6;
	public final int stateTownList = 7;
	public final int stateItemList = 9;
	public final int stateSettings = 10;
	public final int stateNewGame = 14;
	public final int stateEventView = 17;
	public final int stateOptionsView = 18;
	public final int stateBakery = 19;
	public final int stateLoading = 1000;
	public final int stateStartMenu = 1001;

	/**
	 * A second set of names over the same numbers: 1, 2, 4, 6 and 7 equal stateOutingMenu,
	 * stateActionMenu, stateSearch, stateTeaHouse and stateTownList, so a value set through these
	 * names is handled as those screens by paint and keyPressed.
	 */
	public final int stateNone = 0;
	public final int stateMapIdle = 1;
	public final int stateSecond = 2;
	public final int stateFade = 3;
	public final int stateHouseSearch = 4;
	public final int stateStory = 6;
	public final int stateRandomEvent = 7;
	public final int stateCompleted = 8;

	/**
	 * colorPanel fills the treasure menu panel; colorSelect outlines the selected row in the
	 * start, outing, map and treasure menus.
	 */
	public int colorPanel = 12961221;
	public int colorSelect = 16747422;

	// game running attributes:
	// ~~~~~~~~~~~~~~~~~~~~~~~~
	private Thread gameThread;
	/**
	 * Set after every handled key and consumed by run for exactly one repaint.
	 */
	private boolean needsRepaint;
	/**
	 * While true, run calls repaint back to back without sleeping, so the fade and loading
	 * painters advance one frame per paint; their own Thread.sleep calls set the pace.
	 */
	private boolean keepRendering;
	/**
	 * Set by setState and when a message is dismissed; menu painters draw the full background
	 * image only while it is set and then clear it.
	 */
	public boolean needsRedraw = true;
	/**
	 * While true, keyPressed ignores every key; set during the fades and the loading bar.
	 */
	public boolean busy;
	public boolean isFirstRun = true;
	public boolean isVoid;
	/**
	 * drawButtons draws the ok and cancel images only when this is set; each paint case chooses
	 * it.
	 */
	public boolean showButtons;
	/**
	 * drawHud returns at once unless this is set, which also disables the day-rollover check.
	 */
	public boolean showHud;
	/**
	 * Set by startGame and newGame; lets the back key in the start menu return to the game and
	 * makes "continue" skip reloading from storage.
	 */
	public boolean gameStarted;
	/**
	 * Set when loadGame cannot read either record; the start menu then treats "continue" as a new
	 * game.
	 */
	public boolean dbLoadFailed;
	/**
	 * While non-null, paint draws only the message box and the next key press just dismisses it.
	 */
	public String message;
	public int currentState;
	public int previousState;
	/**
	 * Zero-based selected row of whichever menu is showing; reused across menus and reset on most
	 * transitions.
	 */
	public int menuCursor = 1;
	/**
	 * progressTicks counts loading frames, loadTarget is the tick count for 100%, and loadAction
	 * picks the screen to build.
	 */
	public int progressTicks;
	public int loadAction;
	public int loadTarget;
	/**
	 * run calls the garbage collector once when this is set, then clears it.
	 */
	public boolean needsGc;

	/**
	 * 1-based day last announced; drawHud compares it with timeSlot / 7 + 1 to detect a new day.
	 */
	public int totalDays = 1;

	// Content attributes:
	// ~~~~~~~~~~~~~~~~~~~
	public String[] itemNames;
	/**
	 * Shared tables taken from MIDlet_Main; search awards items 0-5 and the item list shows and
	 * uses items 12-18.
	 */
	public int[] itemPrices;

	public Font fontSmall;
	public Font fontMedium;
	public Font fontLarge;

	public Image startImage;
	public Image backgroundImage;
	public Image hillImage;
	/**
	 * Eight portraits loaded at start-up; this class does not draw them.
	 */
	public Image[] headImages;
	public Image okImage;
	public Image cancelImage;
	/**
	 * Same objects as MIDlet_Main.instance.playerStats and gameProgress; null until startGame or
	 * newGame creates them.
	 */
	public PlayerStats2 playerStats;
	public PlayerStats gameProgress;

	// Dialog screens
	// ~~~~~~~~~~~~~~~~
	public ShopScreen shopScreen = null;
	public DialogScreen eventScreen = null; //事件屏幕
	public OverlayPanel helpScreen = null; //帮助说明对话屏幕
	public GiftDialog bakeryScreen = null;
	public DialogScene teaHouseScreen = null;
	public RandomEvent goOutScreen = null; //外出屏幕
	public StoryDialog titleScreen = null; //标题屏幕

	public GameCanvas()

	{

		// All set-up, including starting the render thread, happens in initGame.
		initGame();

	}

	/**
	 * Loads the fonts and images, takes the item tables, enters the press-any-key splash
	 * (stateNone) and starts the render thread at top priority. All images share one try block, so
	 * a failure leaves that image and every later one null; drawButtons checks ok and cancel for
	 * null before drawing.
	 */
	public void initGame() {
		// 加载字型
		fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		// 加载图片
		try {
			headImages = new Image[8];
			headImages[0] = Image.createImage("/pics/head0.png");
			headImages[1] = Image.createImage("/pics/head1.png");
			headImages[2] = Image.createImage("/pics/head2.png");
			headImages[3] = Image.createImage("/pics/head3.png");
			headImages[4] = Image.createImage("/pics/head4.png");
			headImages[5] = Image.createImage("/pics/head5.png");
			headImages[6] = Image.createImage("/pics/head6.png");
			headImages[7] = Image.createImage("/pics/head7.png");
			startImage = Image.createImage("/pics/start.png");
			backgroundImage = Image.createImage("/pics/ximenfu.png");
			okImage = Image.createImage("/pics/ok.png");
			cancelImage = Image.createImage("/pics/cancel.png");
		}
		catch (Exception x) {;
		}

		itemNames = MIDlet_Main.names;
		itemPrices = MIDlet_Main.itemPrices;
		setState(stateNone);
		onDayStart();
		gameThread = new Thread(this);
		gameThread.setPriority(Thread.MAX_PRIORITY);
		gameThread.start(); // 在后台运行処理
	}

	/**
	 * Empty hook called from initGame; it has no effect.
	 */
	public void onDayStart() {

	}

	/**
	 * Called by startGame when gameProgress.sound is 1; it does nothing here, as does stopSound.
	 */
	public void startSound() {

	}

	public void stopSound() {

	}

	/**
	 * Render loop. While keepRendering is set it repaints on every pass; otherwise it repaints
	 * once per needsRepaint, runs a requested gc, and polls every 128 ms. Any exception, including
	 * interruption of the sleep, ends the thread for good.
	 */
	public void run() {
		for (; ; ) // 无限循环
		{
			try {
				if (keepRendering) {
					repaint();
					// Clearing needsRepaint here means a key pressed during an animation adds no
					// extra repaint afterwards.
					needsRepaint = false;
					continue;
				}
				if (needsRepaint) {
					repaint();
					needsRepaint = false;
					continue;
				}
				if (needsGc) {
					needsGc = false;
					Runtime.getRuntime()
							.gc();
				}
				Thread.sleep(128);
			}
			catch (Exception x) {
				return;
			}
		}
	}

	/**
	 * 每天开始的画面
	 * @param g
	 */
	private void drawNewDayTransition(Graphics g) {
		// Draws one frame per call; paint sets keepRendering in stateNewDay, so run keeps calling
		// this. Frames 0-15 grow 16 black bars spaced 16 px apart by one pixel each until they
		// meet at 16 px. Frames 17-32 draw the background and white bars of 28 - fadeStep px, 11
		// px at frame 17, drawing nothing from frame 28 on.
		Graphics graphics = g;
		showHud = false;
		// Keys are blocked for the whole transition; busy is cleared only on the final step.
		busy = true;
		try {
			// 新的一天到来的动画
			if (fadeStep < 16) {
				g.setColor(0);
				for (int i = 0; i < 16; i++) {
					graphics.fillRect(0, i * 16, 176, fadeStep + 1);
				}
				Thread.sleep(80);
				fadeStep++;
				return;
			}
			else if (fadeStep == 16) {
				try {
					saveGame(); // snapshot at start of new day
				}
				catch (Exception x) {;
				}
				// Holds the fully dark screen for a second after saving.
				Thread.sleep(1000);
				fadeStep++;
			}
			else if (fadeStep <= 32) {
				graphics.setColor(16777215);
				graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < 16; i++) {
					graphics.fillRect(0, i * 16, 176, 28 - fadeStep);
				}
				Thread.sleep(80);
				fadeStep++;
				return;
			}
			else {
				// Final step: resets the counter so the next transition starts dark again, and
				// stops the continuous repaint.
				fadeStep = 0;
				keepRendering = false;
				// gameProgress.timeSlot counts time slots, 7 per day, so timeSlot/7 is the 0-based day.
				// From day index 60 on, the closing event screen is shown instead of a new day.
				if (gameProgress.timeSlot / 7 >= 60) {
					// Reuses an existing eventScreen, otherwise builds one of kind KIND_LOSE, and
					// ends the day cycle on that screen.
					if (eventScreen == null) {
						eventScreen = new DialogScreen(this, DialogScreen.KIND_LOSE);
					}
					setState(stateEventView);
					repaint();
					busy = false;
					return;

				}
				frameDelay = 120;
				showHud = true;
				busy = false;
				menuCursor = 0;
				setState(stateOutingMenu);

				// Matching totalDays to the current day stops drawHud from starting the rollover
				// again. For example, timeSlot 21 gives day 4 and a message of 57 days left.
				totalDays = gameProgress.timeSlot / 7 + 1;
				showMessage("新的一天开始了," + "离赌约期限还有" + (60 - gameProgress.timeSlot / 7) + "天,加油啊!");
			}
		}
		catch (Exception x) {;
		}
	}

	/**
	 * The same 16-frame darkening as the start of the new-day transition, then straight to the
	 * start menu with no save and no reveal.
	 */
	private void drawIntroFade(Graphics g) {
		Graphics graphics = g;
		showHud = false;
		busy = true;
		try {
			if (fadeStep < 16) {
				g.setColor(0);
				for (int i = 0; i < 16; i++) {
					graphics.fillRect(0, i * 16, 176, fadeStep + 1);
				}
				Thread.sleep(80);
				fadeStep++;
				return;
			}
			fadeStep = 0;
			keepRendering = false;
			frameDelay = 120;
			busy = false;
			menuCursor = 0;
			setState(stateStartMenu);
		}
		catch (Exception x) {;
		}
	}

	/**
	 * serviceRepaints blocks until the pending paint has run, so the box is on screen before the
	 * caller continues; keyPressed clears it on the next key.
	 */
	public void showMessage(String text) {
		message = text;
		repaint();
		serviceRepaints();
	}

	/**
	 * Draws a dark shadow offset by 3 px, a border and a light panel, then the text wrapped at 8
	 * characters per line from (13, 30) with no delay.
	 */
	public void drawMessageBox(Graphics g) {
		Graphics graphics = g;
		graphics.setColor(0);
		graphics.setFont(fontSmall);
		graphics.setClip(10, 25, 108, 78);
		graphics.setColor(3026478);
		graphics.fillRect(13, 28, 105, 75);
		graphics.setColor(9074760);
		graphics.fillRect(10, 25, 105, 75);
		graphics.setColor(13948881);
		graphics.fillRect(12, 27, 101, 71);
		graphics.setColor(0);
		drawTypewriterText(graphics, message, false, fontSmall, 8, 13, 30);
	}

	/**
	 * One loading frame per call while keepRendering is set. The percentage is progressTicks * 100
	 * / loadTarget, so with loadTarget 20 each frame adds 5%: the screen is built at tick 4 (20%)
	 * and the state switches at tick 21 (105%). With 25 those ticks are 5 and 26. The bar fill is
	 * capped at 100 px.
	 */
	private void drawLoadingBar(Graphics g) {
		Graphics graphics = g;
		try {
			busy = true;
			graphics.setClip(5, 35, 118, 45);
			progressTicks++;

			int pc = progressTicks * 100 / loadTarget;

			graphics.setColor(13948881);
			graphics.fillRect(5, 35, 118, 45);
			graphics.setColor(0);
			graphics.drawRect(5, 35, 117, 44);

			graphics.setFont(fontSmall);
			graphics.drawString("加载中.....", 20, 38, Graphics.TOP | Graphics.LEFT);

			graphics.setColor(12148297);
			graphics.fillRect(14, 56, pc > 100 ? 100 : pc, 6);
			graphics.setColor(0);
			graphics.drawRect(14, 56, 100, 6);

			// create the target screen once a fifth of the bar is filled
			if (pc >= 20) {
				// Each screen is built only if null, and clearScreens first drops the other dialog
				// screens. Action 8 calls startGame, which either leaves the loading state or
				// restarts loading with action 1.
				switch (loadAction) {
					case 1:
						if (titleScreen == null) {
							clearScreens();
							titleScreen = new StoryDialog(this);
						}
						break;
					case 2:
						if (shopScreen == null) {
							clearScreens();
							shopScreen = new ShopScreen(this);
						}
						break;
					case 3:
						if (bakeryScreen == null) {
							clearScreens();
							bakeryScreen = new GiftDialog(this);
						}
						break;
					case 4:
						if (teaHouseScreen == null) {
							clearScreens();
							teaHouseScreen = new DialogScene(this);
						}
						break;
					case 7:
						if (goOutScreen == null) {
							clearScreens();
							System.out.println("go out is null in setLoading");
							goOutScreen = new RandomEvent(this);
						}
						break;
					case 8:
						startGame();
						break;

					default:

				}

			}

			// Action 8 and unknown actions have no target state here and only reset the counters.
			if (pc > 100) {
				switch (loadAction) {
					case 1:
						setState(stateTitle);
						break;
					case 2:
						setState(stateShop);
						break;
					case 3:
						setState(stateBakery);
						break;
					case 4:
						setState(stateTeaHouse);
						break;
					case 7:
						setState(stateGoOut);
						break;

					default:
				}
				loadAction = 0;
				progressTicks = 0;
				loadTarget = 0;
				repaint();
				busy = false;
				keepRendering = false;
			}
		}
		catch (Exception x) {
			// On any failure this frame shows free and total heap bytes in white over a black
			// strip instead of the bar.
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 50);
			graphics.setColor(16777215);
			graphics.drawString(Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory(), 40, 20, Graphics.BASELINE | Graphics.LEFT);
		}
	}

	/**
	 * After the message check, each state case sets showHud and showButtons for the overlay pass;
	 * drawHud and drawButtons then run for every state, and drawHud may switch to stateNewDay.
	 */
	public void paint(Graphics g) {
		// A message replaces the whole frame; hud and buttons are skipped.
		if (message != null) {
			try {
				drawMessageBox(g);
			}
			catch (Exception x) { // 无论如何，继续下去
				;
			}
			return;
		}
		switch (currentState) {
			case stateTitle: // 欢迎画面
				// Built here too in case this state is reached without going through the loading
				// bar.
				if (titleScreen == null) {
					titleScreen = new StoryDialog(this);
				}
				titleScreen.paint(g);
				showButtons = false;
				showHud = false;
				break;
			case stateIntro:
				// Set on every paint of the fade states so run keeps animating until the painter
				// clears it on its last step.
				keepRendering = true;
				drawIntroFade(g);
				showButtons = false;
				showHud = false;
				break;
			case stateStartMenu: // 开始菜单
				drawStartMenu(g);
				showButtons = true;
				showHud = false;
				break;
			case stateGoOut: // 外出页面
				if (goOutScreen == null) {
					goOutScreen = new RandomEvent(this);
				}
				// The street background is loaded lazily; the same guard appears in keyPressed and
				// when choosing the outing entry, so whichever path runs first loads it.
				if (goOutScreen.bgImage == null) {
					try {
						goOutScreen.bgImage = Image.createImage("/pics/jie.png");
					}
					catch (Exception x) {;
					}
				}
				goOutScreen.paint(g);
				showButtons = false;
				showHud = true;
				break;
			case stateEventView: // 事件页面
				showHud = false;
				// eventScreen and helpScreen are painted without a null check; every path in this
				// class that sets these two states creates the screen first.
				eventScreen.paint(g); // 事件画面绘制 主要为图和文字
				showButtons = false;
				break;
			case stateNewDay: // 每天开始的画面
				keepRendering = true;
				drawNewDayTransition(g);
				showButtons = false;
				showHud = false;
				break;
			case stateOutingMenu:
				showHud = true;
				drawOutingMenu(g);
				showButtons = false;
				break;
			case stateActionMenu:
				showHud = true;
				drawMapMenu(g);
				showButtons = true;
				break;
			case stateSearch: // 搜索动作产生
				// The search outcome is rolled while painting, and performSearch shows its result
				// through showMessage.
				performSearch(g); // 运行搜索动作。
				showButtons = false;
				break;
			case stateShop:
				if (shopScreen == null) {
					shopScreen = new ShopScreen(this);
				}
				shopScreen.paint(g);
				showButtons = true;
				showHud = true;
				break;
			case stateTeaHouse:
				if (teaHouseScreen == null) {
					teaHouseScreen = new DialogScene(this);
				}
				teaHouseScreen.paint(g);
				showButtons = false;
				showHud = true;
				break;
			case stateBakery:
				if (bakeryScreen == null) {
					bakeryScreen = new GiftDialog(this);
				}
				bakeryScreen.paint(g);
				showHud = true;
				showButtons = false;
				break;
			case stateTreasureMenu:
				showHud = true;
				drawTreasureMenu(g);
				showButtons = true;
				break;
			case stateLoading: // 加载画面
				drawLoadingBar(g);
				showHud = false;
				showButtons = false;
				break;
			case stateItemList: // 物品清单
				drawItemList(g);
				showButtons = true;
				showHud = false;
				break;
			case stateNone:
				// Splash: black 128 x 128 area with the start image centred at x 64; any key moves
				// on to the start menu.
				g.setColor(0);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(startImage, 64, 0, Graphics.TOP | Graphics.HCENTER);
				g.setColor(16777215);
				g.setFont(fontSmall);
				g.drawString("任意键继续", 30, 100, Graphics.TOP | Graphics.LEFT);
				break;
			case stateNewGame:
				// Draws the background, then newGame switches to the loading state, so this case
				// runs once.
				g.setClip(0, 0, 176, 208);
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				newGame();
				dbLoadFailed = false; // 重设错误
				showButtons = true;
				break;
			case stateOptionsView:
				helpScreen.paint(g);
				showButtons = true;
				showHud = false;
				break;
		}
		drawHud(g);
		drawButtons(g);
	}

	/**
	 * Five rows 15 px apart from y 23; the box at 21 + menuCursor * 15 follows
	 * handleStartMenuKey's cursor range 0-4.
	 */
	private void drawStartMenu(Graphics g) {
		Graphics graphics = g;
		graphics.setClip(0, 0, 128, 128);
		if (needsRedraw) {
			graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			needsRedraw = false;
		}
		graphics.setFont(fontSmall); //设置字体
		graphics.setClip(20, 10, 88, 108); //设置显示区域，剪枝
		graphics.setColor(6436906); //设置颜色
		graphics.fillRect(20, 10, 88, 108); //填充内容
		graphics.setColor(10654056);
		graphics.fillRect(22, 12, 84, 104);
		graphics.setColor(15838894);

		graphics.setColor(0);
		int rowY = 23;
		graphics.drawString("新建游戏", 38, rowY, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("继续游戏", 38, rowY + 15, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("帮助信息", 38, rowY + 30, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("客服信息", 38, rowY + 45, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("退出游戏", 38, rowY + 60, Graphics.TOP | Graphics.LEFT);

		//画选择框
		graphics.setColor(colorSelect);
		graphics.drawRect(25, rowY - 2 + menuCursor * 15, 78, 15);
	}

	/**
	 * Each call builds a Random seeded from the clock. 90 rolls in 100 find 1-3 of one of items
	 * 0-5; the rest pick one of three mishaps. Except after the fall, one time slot passes and the
	 * treasure menu returns.
	 */
	private void performSearch(Graphics g) {
		Random jr = new Random();
		jr.setSeed(System.currentTimeMillis());
		if (Math.abs(jr.nextInt()) % 100 < 90) {
			int itemId = Math.abs(jr.nextInt()) % 6;
			int count = Math.abs(jr.nextInt()) % 3 + 1;
			playerStats.itemCounts[itemId] += count;
			showMessage("哈哈,找到" + itemNames[itemId] + count + "个.");
		}
		else {
			int whichOne = Math.abs(jr.nextInt()) % 3;
			if (whichOne == 0) {
				showMessage("~~啊~~!!有骷髅,真倒霉!!!!");
				playerStats.health -= 5;
			}
			else if (whichOne == 1) {
				showMessage("~~啊~~!!无耻小人,竟敢偷袭本大爷.有种出来明枪明刀的和老子打.");
				playerStats.health -= 5;
				// Loses 5% of money with integer division: 1000 becomes 950, 19 becomes 18.
				playerStats.money = playerStats.money * 95 / 100;
			}
			else if (whichOne == 2) {
				showMessage("啊哟!摔跤了!!疼死我了,赶快回家休息吧.真倒霉,明天不能出门了.");
				// jump to the start of the day after tomorrow
				gameProgress.timeSlot = gameProgress.timeSlot / 7 * 7 + 14;
				return;
			}
		}
		gameProgress.timeSlot++; // time passes
		setState(stateTreasureMenu);
	}

	/**
	 * Two rows 15 px apart from y 82; keyPressed toggles menuCursor between 0 and 1.
	 */
	private void drawTreasureMenu(Graphics g) {
		Graphics graphics = g;

		if (needsRedraw) {
			try {
				// shrink heap before loading image
				if (hillImage == null) {
					Runtime.getRuntime().gc();
					hillImage = Image.createImage("/pics/houshan.png");
				}
			}
			catch (Exception x) {;
			}
			graphics.drawImage(hillImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			needsRedraw = false;
		}
		graphics.setColor(colorPanel);
		graphics.fillRect(0, 78, 128, 50);
		graphics.setFont(fontSmall);
		graphics.setColor(0);
		graphics.drawString("搜寻宝物", 38, 82, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("怕怕退出", 38, 97, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(colorSelect);
		graphics.drawRect(25, 80 + menuCursor * 15, 78, 15);
	}

	/**
	 * Shows items 12-18 as seven rows 13 px apart; row r shows itemNames[r + 12] and its count,
	 * matching useItem(menuCursor + 12) in keyPressed. The header is drawn only when needsRedraw
	 * is set, while the rows are redrawn every paint so the red box can move.
	 */
	private void drawItemList(Graphics g) {
		Graphics graphics = g;
		if (needsRedraw) {
			needsRedraw = false;
			graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(15329769);
			graphics.fillRect(10, 8, 108, 15);
			graphics.setColor(0);
			graphics.drawRect(10, 8, 108, 15);
			graphics.drawLine(77, 8, 77, 23);
			graphics.setFont(fontSmall);
			graphics.drawString("物   品", 18, 11, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("数 量", 81, 11, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(10, 23, 110, 94);
		graphics.setFont(fontSmall);
		for (int i = 12; i < 19; i++) {
			graphics.setColor(15329769);
			graphics.fillRect(10, 23 + (i - 12) * 13, 108, 14);
			graphics.setColor(0);
			graphics.drawRect(10, 23 + (i - 12) * 13, 67, 14);
			graphics.drawRect(77, 23 + (i - 12) * 13, 41, 14);
			graphics.drawString(itemNames[i], 12, 24 + (i - 12) * 13, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("" + playerStats.itemCounts[i] + "", 83, 24 + (i - 12) * 13, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setColor(16711680); // red selection box
		graphics.drawRect(10, 23 + menuCursor * 13, 108, 13);
	}

	/**
	 * Four rows 17 px apart from y 30; keyPressed maps cursor 0-3 to going out, using an item,
	 * viewing status and returning to the start menu.
	 */
	private void drawOutingMenu(Graphics g) {
		Graphics graphics = g;

		if (needsRedraw) {
			graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			needsRedraw = false;
		}
		graphics.setFont(fontSmall);
		graphics.setClip(20, 25, 88, 78);
		graphics.setColor(6436906);
		graphics.fillRect(20, 25, 88, 78);
		graphics.setColor(10654056);
		graphics.fillRect(22, 27, 84, 74);
		graphics.setColor(15838894);

		graphics.setColor(0);
		graphics.drawString("外出办事", 38, 30, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("使用物品", 38, 47, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("查看状态", 38, 64, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("回到菜单", 38, 81, Graphics.TOP | Graphics.LEFT);

		graphics.setColor(colorSelect);
		graphics.drawRect(25, 28 + menuCursor * 17, 78, 15);
	}

	/**
	 * Reads record 1 of each store, opened without creating them, so a missing store throws and
	 * sets dbLoadFailed. Field order must match saveGame exactly: nine stat ints, three ignored
	 * ints and twenty item counts (32 ints, 128 bytes), then the progress record. Fields read
	 * before a failure keep their new values.
	 */
	public void loadGame() {
		String roleStore = "jpm_role";
		String senseStore = "jpm_sense";
		try {
			RecordStore rs1 = RecordStore.openRecordStore(roleStore, false);
			RecordStore rs2 = RecordStore.openRecordStore(senseStore, false);
			byte[] rawArray1 = rs1.getRecord(1);
			ByteArrayInputStream baos1 = new ByteArrayInputStream(rawArray1);
			DataInputStream dos1 = new DataInputStream(baos1);
			playerStats.money = dos1.readInt();
			playerStats.health = dos1.readInt();
			playerStats.fame = dos1.readInt();
			playerStats.looks = dos1.readInt();
			playerStats.affection = dos1.readInt();
			playerStats.level = dos1.readInt();
			playerStats.meetingSlot = dos1.readInt();
			playerStats.meetings = dos1.readInt();
			playerStats.awayUntil = dos1.readInt();
			// three reserved values
			dos1.readInt();
			dos1.readInt();
			dos1.readInt();


			// itemCounts needs at least 20 entries to take every saved count.
			for (int j = 0; j < 20; j++) {
				playerStats.itemCounts[j] = dos1.readInt();
			}
			rs1.closeRecordStore();


			byte[] rawArray2 = rs2.getRecord(1);
			ByteArrayInputStream baos2 = new ByteArrayInputStream(rawArray2);
			DataInputStream dos2 = new DataInputStream(baos2);
			// The second record holds 6 ints (24 bytes): value, casinoOpen (1/0), teaHouseOpen (1/0),
			// timeSlot, sound, wuDalangVisits.
			gameProgress.value = dos2.readInt();
			// Any value other than 1 leaves the flag as it already was.
			int tmpTag = dos2.readInt();
			if (tmpTag == 1) {
				gameProgress.casinoOpen = true;
			}
			tmpTag = dos2.readInt();
			if (tmpTag == 1) {
				gameProgress.teaHouseOpen = true;
			}


			gameProgress.timeSlot = dos2.readInt();
			gameProgress.sound = dos2.readInt();
			gameProgress.wuDalangVisits = dos2.readInt();
			dos2.close();
			baos2.close();
			rs2.closeRecordStore();

		}
		catch (Exception x) {
			dbLoadFailed = true;
		}
	}

	/**
	 * Clamps the stats, then writes the layouts loadGame reads, opening both stores with creation
	 * allowed. Exceptions are swallowed, so callers never learn whether the save happened.
	 */
	public void saveGame() {
		clampStats();
		String roleStore = "jpm_role";
		String senseStore = "jpm_sense";
		try {
			RecordStore rs1 = RecordStore.openRecordStore(roleStore, true);
			RecordStore rs2 = RecordStore.openRecordStore(senseStore, true);

			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			DataOutputStream dos1 = new DataOutputStream(baos1);
			dos1.writeInt(playerStats.money);
			dos1.writeInt(playerStats.health);
			dos1.writeInt(playerStats.fame);
			dos1.writeInt(playerStats.looks);
			dos1.writeInt(playerStats.affection);
			dos1.writeInt(playerStats.level);
			dos1.writeInt(playerStats.meetingSlot);
			dos1.writeInt(playerStats.meetings);
			dos1.writeInt(playerStats.awayUntil);
			dos1.writeInt(0);
			dos1.writeInt(0);
			dos1.writeInt(0);


			for (int j = 0; j < 20; j++) {
				dos1.writeInt(playerStats.itemCounts[j]);
			}


			byte[] data = baos1.toByteArray();
			// A new store numbers its first added record 1, so the first save creates id 1 and
			// later saves overwrite that same record.
			if (rs1.getNumRecords() != 0) {
				rs1.setRecord(1, data, 0, data.length);
			}
			else {
				rs1.addRecord(data, 0, data.length);
			}
			dos1.close();
			baos1.close();
			rs1.closeRecordStore();

			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			DataOutputStream dos2 = new DataOutputStream(baos2);
			dos2.writeInt(gameProgress.value);
			// Booleans are stored as 1 or 0, since loadGame only tests for 1.
			if (gameProgress.casinoOpen) {
				dos2.writeInt(1);
			}
			else {
				dos2.writeInt(0);
			}
			if (gameProgress.teaHouseOpen) {
				dos2.writeInt(1);
			}
			else {
				dos2.writeInt(0);
			}
			dos2.writeInt(gameProgress.timeSlot);
			dos2.writeInt(gameProgress.sound);
			dos2.writeInt(gameProgress.wuDalangVisits);


			byte[] data2 = baos2.toByteArray();
			if (rs2.getNumRecords() != 0) {
				rs2.setRecord(1, data2, 0, data2.length);
			}
			else {
				rs2.addRecord(data2, 0, data2.length);
			}
			dos2.close();
			baos2.close();
			rs2.closeRecordStore();
		}
		catch (Exception x) { // 如果严重错误存储则什么也不发生
			;
		}
	}

	/**
	 * loadAction chooses the screen to build (1 title, 2-4 shops, 7 outing, 8 start game). ticks is
	 * the number of ticks to 100% and must be positive.
	 */
	public void startLoading(int action, int ticks) {
		// paint then draws the bar each frame, and setting keepRendering makes run repaint
		// continuously so the bar advances one tick per paint; keyPressed ignores keys in this
		// state.
		setState(stateLoading);
		loadAction = action;
		progressTicks = 0;
		loadTarget = ticks;
		repaint();
		keepRendering = true;
	}

	private void startGame() {

		// Drops every shared reference before calling gc so the old objects can be reclaimed
		// before fresh ones are allocated.
		MIDlet_Main.instance.playerStats = null;
		MIDlet_Main.instance.gameProgress = null;
		playerStats = null;
		gameProgress = null;
		titleScreen = null;
		shopScreen = null;
		eventScreen = null;
		teaHouseScreen = null;
		bakeryScreen = null;
		helpScreen = null;
		Runtime.getRuntime().gc();
		MIDlet_Main.instance.playerStats = new PlayerStats2();
		MIDlet_Main.instance.gameProgress = new PlayerStats();
		playerStats = MIDlet_Main.instance.playerStats;
		gameProgress = MIDlet_Main.instance.gameProgress;
		// Overlays the saved game onto the fresh objects; on failure only dbLoadFailed tells the
		// difference.
		loadGame();
		showHud = true;
		// Matching totalDays to the loaded day keeps drawHud from starting a new-day transition at
		// once.
		totalDays = gameProgress.timeSlot / 7 + 1;
		// 从这里进入游戏
		if (dbLoadFailed) {
			// With no readable save, loading restarts towards the title screen and the partly
			// filled objects are replaced by fresh ones.
			startLoading(1, 20);
			MIDlet_Main.instance.playerStats = null;
			MIDlet_Main.instance.gameProgress = null;
			MIDlet_Main.instance.playerStats = new PlayerStats2();
			MIDlet_Main.instance.gameProgress = new PlayerStats();
			playerStats = MIDlet_Main.instance.playerStats;
			gameProgress = MIDlet_Main.instance.gameProgress;
		}
		else {
			if (gameProgress.sound == 1) {
				startSound();
			}
			setState(stateOutingMenu);
			menuCursor = 0;
			// For example, timeSlot 21 is day index 3, giving 57 days left.
			showMessage("离赌约期限还有" + (60 - gameProgress.timeSlot / 7) + "天,加油啊!");
		}
		gameStarted = true;
	}

	// key codes: -1 up, -2 down, -5/-6 confirm, -7 back
	protected void keyPressed(int keyCode) {
		// Keys are dropped while busy or loading, and a showing message absorbs the next key.
		// After the per-state dispatch, the star key opens the status panel, and needsRepaint asks
		// run for one repaint.
		if (busy) {
			return;
		}
		if (currentState == stateLoading) {
			return;
		}

		if (message != null) {
			// 刷新
			message = null;
			needsRepaint = true;
			needsRedraw = true;
			return;
		}
		switch (currentState) {

			case stateTitle:
				titleScreen.advance(keyCode);
				break;

			case stateGoOut: // 外出页面
				if (goOutScreen == null) {
					goOutScreen = new RandomEvent(this);
				}
				if (goOutScreen.bgImage == null) {
					try {
						goOutScreen.bgImage = Image.createImage("/pics/jie.png");
					}
					catch (Exception x) {;
					}
				}
				goOutScreen.tick(keyCode);
				break;

			// Any key leaves the splash, and the start image is released because the splash is
			// never shown again.
			case stateNone:
				setState(stateStartMenu);
				startImage = null;
				Runtime.getRuntime().gc();
				break;

			case stateOutingMenu: // 选择菜单画面
				if (keyCode == -2) {
					menuCursor++;
					if (menuCursor == 4) {
						menuCursor = 0;
					}
				}
				else if (keyCode == -1) {
					menuCursor--;
					if (menuCursor == -1) {
						menuCursor = 3;
					}
				}
				else if (keyCode == -6 || keyCode == -5) {
					if (menuCursor == 0) {
						setState(stateActionMenu);
						menuCursor = 0;
					}
					else if (menuCursor == 1) { // 使用物品
						menuCursor = 0;
						setState(stateItemList);
					}

					else if (menuCursor == 2) {
						// An existing helpScreen is reused, so it keeps whatever mode it was first
						// created with.
						if (helpScreen == null) {
							helpScreen = new OverlayPanel(this, OverlayPanel.MODE_STATUS);
						}
						setState(stateOptionsView);
					}
					else if (menuCursor == 3) {
						setState(stateStartMenu);
						menuCursor = 1;
					}

				}
				break;
			case stateActionMenu:
				if (keyCode == -2) {
					menuCursor++;
					if (menuCursor == 6) {
						menuCursor = 0;
					}
					// Cursor 0-5 wraps around. Entry 3 is skipped unless teaHouseOpen is set, and
					// entry 4 unless casinoOpen is set. The up branch checks in reverse order, so both
					// hidden entries can be skipped in one press. For example, 5 goes to 2 when
					// neither is set.
					if (menuCursor == 3 && !gameProgress.teaHouseOpen) {
						menuCursor = 4;
					}
					if (menuCursor == 4 && !gameProgress.casinoOpen) {
						menuCursor = 5;
					}
				}
				else if (keyCode == -1) {
					menuCursor--;
					if (menuCursor == -1) {
						menuCursor = 5;
					}
					if (menuCursor == 4 && !gameProgress.casinoOpen) {
						menuCursor = 3;
					}
					if (menuCursor == 3 && !gameProgress.teaHouseOpen) {
						menuCursor = 2;
					}
				}
				else if (keyCode == -6 || keyCode == -5) {
					switch (menuCursor) {
						case 0:
							setState(stateTreasureMenu);
							menuCursor = 0;
							break;
						case 1:
							// Shop loads in 20 ticks, bakery and tea house in 25.
							startLoading(2, 20);
							break;
						case 2:
							startLoading(3, 25);
							break;
						case 3:
							startLoading(4, 25);
							break;
						case 5:
							setState(stateGoOut);
							if (goOutScreen == null) {
								goOutScreen = new RandomEvent(this);
							}
							if (goOutScreen.bgImage == null) {
								try {
									goOutScreen.bgImage = Image.createImage("/pics/jie.png");
								}
								catch (Exception x) {;
								}
							}
							break;
					}
				}
				else if (keyCode == -7) {
					setState(stateOutingMenu);
					menuCursor = 0;
				}
				break;
			case stateShop:
				if (shopScreen == null) {
					shopScreen = new ShopScreen(this);
				}
				shopScreen.handleKey(keyCode);
				break;

			case stateTeaHouse:
				if (teaHouseScreen == null) {
					teaHouseScreen = new DialogScene(this);
				}
				teaHouseScreen.advance(keyCode);
				break;
			case stateItemList:
				if (keyCode == -2) {
					menuCursor++;
					if (menuCursor == 7) {
						menuCursor = 0;
					}

				}
				else if (keyCode == -1) {
					menuCursor--;
					if (menuCursor == -1) {
						menuCursor = 6;
					}
				}
				else if (keyCode == -6 || keyCode == -5) {
					// Rows 0-6 map to item indices 12-18.
					useItem(menuCursor + 12);
				}
				else if (keyCode == -7) {
					setState(stateOutingMenu);
					menuCursor = 0;
				}
				break;
			case stateEventView: // 事件页面 按键事件
				try {
					eventScreen.advance(keyCode);
				}
				catch (Exception x) { ;
				}
				break;
			case stateOptionsView:
				try {
					helpScreen.handleKey(keyCode);
				}
				catch (Exception x) {;
				}
				break;
			case stateBakery:
				if (bakeryScreen == null) {
					bakeryScreen = new GiftDialog(this);
				}
				bakeryScreen.onKey(keyCode);
				break;
			case stateTreasureMenu:
				if (keyCode == -2 || keyCode == -1) {
					// Up and down both toggle between the two rows.
					menuCursor = 1 - menuCursor;
				}
				else if (keyCode == -6 || keyCode == -5) {
					if (menuCursor == 0) { // 搜寻
						setState(stateSearch);
					}
					else { // 退出
						// Only the exit row releases the hill image; the back key keeps it for the
						// next visit.
						hillImage = null;
						setState(stateActionMenu);
						menuCursor = 0;
					}
				}
				else if (keyCode == -7) { // 返回
					setState(stateActionMenu);
					menuCursor = 0;
				}
				break;

			case stateStartMenu: // 开始菜单时
				handleStartMenuKey(keyCode);
				break;

		}
		// * 符号调用帮助界面
		if (keyCode == KEY_STAR && playerStats != null) {
			if (helpScreen == null) {
				helpScreen = new OverlayPanel(this, OverlayPanel.MODE_STATUS);
			}
			setState(stateOptionsView);
		}
		needsRepaint = true;

	}

	/**
	 * Keeps health, fame, looks and affection within 0-100. Money has only a lower bound of 0.
	 */
	public void clampStats() {
		// saveGame calls this before writing, so stored stats stay inside these bounds.
		if (playerStats.health > 100) {
			playerStats.health = 100;
		}
		if (playerStats.fame > 100) {
			playerStats.fame = 100;
		}
		if (playerStats.looks > 100) {
			playerStats.looks = 100;
		}
		if (playerStats.affection > 100) {
			playerStats.affection = 100;
		}
		if (playerStats.money < 0) {
			playerStats.money = 0;
		}
		if (playerStats.health < 0) {
			playerStats.health = 0;
		}
		if (playerStats.fame < 0) {
			playerStats.fame = 0;
		}
		if (playerStats.looks < 0) {
			playerStats.looks = 0;
		}
		if (playerStats.affection < 0) {
			playerStats.affection = 0;
		}
	}

	/**
	 * Refuses when the count is 0 or less; otherwise spends one and applies that item's random
	 * effect. Results are not clamped here; clampStats runs at the next save. Example: item 13
	 * with amount3 = 2 lowers fame by 12 and raises health by 7.
	 */
	private void useItem(int itemIndex) {
		Random r = new Random();
		if (playerStats.itemCounts[itemIndex] <= 0) {
			showMessage("该物品已用完。");
			return;
		}
		playerStats.itemCounts[itemIndex]--;

		switch (itemIndex) {
			case 12:
				// Item 12: fame rises by 8-12 and health falls by 4-6.
				int amount1 = Math.abs(r.nextInt()) % 5;
				playerStats.fame += 8 + amount1;
				int amount2 = Math.abs(r.nextInt()) % 3;
				playerStats.health -= 4 + amount2;
				break;
			case 13:
				int amount3 = Math.abs(r.nextInt()) % 6;
				playerStats.fame -= 10 + amount3;
				playerStats.health += 5 + amount3;
				break;
			case 14:
				int amount4 = Math.abs(r.nextInt()) % 16;
				playerStats.fame -= 15 + amount4;
				int amount5 = Math.abs(r.nextInt()) % 6;
				playerStats.health += 15 + amount5;
				break;
			case 15:
				int amount6 = Math.abs(r.nextInt()) % 4;
				playerStats.fame += 3 + amount6;
				int amount7 = Math.abs(r.nextInt()) % 11;
				playerStats.looks += 10 + amount7;
				break;
			case 16:
				int amount8 = Math.abs(r.nextInt()) % 3;
				playerStats.fame += 1 + amount8;
				int amount9 = Math.abs(r.nextInt()) % 6;
				playerStats.looks += 3 + amount9;
				break;
			case 17:
				int amount10 = Math.abs(r.nextInt()) % 9;
				playerStats.fame += 10 + amount10;
				int amount11 = Math.abs(r.nextInt()) % 2;
				playerStats.looks -= 5 + amount11;
				break;
			case 18:
				int amount12 = Math.abs(r.nextInt()) % 31;
				playerStats.fame += 30 + amount12;
				// Integer halving: health 7 becomes 3.
				playerStats.health /= 2;
				int amount13 = Math.abs(r.nextInt()) % 21;
				// The subtracted value is 10 minus 0-20, so looks changes by -10 to +10. For
				// example, amount13 = 15 raises looks by 5.
				playerStats.looks -= 10 - amount13;
				break;
		}
		showMessage("已经使用 " + itemNames[itemIndex]);
	}

	/**
	 * Rows 0-4 are new game, continue, help, service and quit; the back key returns to the outing
	 * menu only once a game is running.
	 */
	public void handleStartMenuKey(int key) {
		if (key != -6 && key != -5) {
			if (key == -7) { // 左软键 返回
				if (gameStarted) {
					try {
						setState(stateOutingMenu);
					}
					catch (Exception x) {;
					}
					menuCursor = 0;
				}
			}
			else if (key == -2) { // 下
				if (++menuCursor == 5) {
					menuCursor = 0;
				}
			}
			else if (key == -1 && --menuCursor == -1) { // 上
				menuCursor = 4;
			}
		}
		else { // 确认
			switch (menuCursor) {
				case 0:
					// Assigns currentState directly, bypassing setState, so previousState and
					// needsRedraw stay unchanged; paint's stateNewGame case draws the background
					// itself.
					currentState = stateNewGame;
					menuCursor = 0;
					break;
				case 1:
					// Continue with no readable save starts a new game instead.
					if (dbLoadFailed) {
						currentState = stateNewGame;
						menuCursor = 0;
						break;
					}
					// The first continue loads from storage; later ones just return to the outing
					// menu.
					if (!gameStarted) {
						startGame();
						break;
					}
					menuCursor = 0;
					setState(stateOutingMenu);
					break;
				case 2:
					if (helpScreen == null) {
						helpScreen = new OverlayPanel(this, OverlayPanel.MODE_HELP);
					}
					setState(stateOptionsView);
					break;
				case 3:
					if (helpScreen == null) {
						helpScreen = new OverlayPanel(this, OverlayPanel.MODE_SERVICE);
					}
					// Set by hand, like setState but without flagging a redraw.
					previousState = currentState;
					currentState = stateOptionsView;
					break;
				case 4:
					MIDlet_Main.quit();
					break;
			}
		}
	}

	/**
	 * Rows are 15 px apart from y 23. tmp counts hidden entries (0, -1 or -2) and shifts the
	 * casino and outing rows up by 15 px each, so the list stays without gaps.
	 */
	private void drawMapMenu(Graphics g) {
		Graphics graphics = g;
		graphics.setClip(0, 0, 176, 208);
		if (needsRedraw) {
			graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			needsRedraw = false;
		}
		graphics.setFont(fontSmall);
		graphics.setClip(20, 15, 88, 98);
		graphics.setColor(6436906);
		graphics.fillRect(20, 15, 88, 98);
		graphics.setColor(10654056);
		graphics.fillRect(22, 17, 84, 94);
		graphics.setColor(15838894);
		graphics.setColor(0);
		try {
			// number of hidden entries above the last rows
			int tmp = 0;
			graphics.drawString("后山寻宝", 38, 23, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("春  风  斋", 38, 38, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("烧  饼  铺", 38, 53, Graphics.TOP | Graphics.LEFT);
			if (gameProgress.teaHouseOpen) {
				graphics.drawString("王婆茶馆", 38, 69, Graphics.TOP | Graphics.LEFT);
			}
			else {
				tmp--;
			}
			if (gameProgress.casinoOpen) {
				graphics.drawString("赌      场", 38, 135 + tmp * 15 - 52, Graphics.TOP | Graphics.LEFT);
			}
			else {
				tmp--;
			}
			graphics.drawString("上街逛逛", 38, 150 + tmp * 15 - 52, Graphics.TOP | Graphics.LEFT);
			// Maps the logical cursor to a visible row. For example, with both entries hidden,
			// cursor 5 draws at row 3 (y 66). Cursor 4 moves up one row when the tea house is hidden.
			int adj = menuCursor;
			if (menuCursor == 4 && tmp < 0) {
				adj--;
			}
			if (menuCursor == 5) {
				adj += tmp;
			}
			graphics.setColor(colorSelect);
			graphics.drawRect(25, 21 + adj * 15, 78, 15);
		}
		catch (Exception x) { ;
		}
	}

	/**
	 * Before drawing, checks for a day rollover: once the day from timeSlot exceeds totalDays, it
	 * drops all dialog screens, collects garbage and switches to stateNewDay, which the following
	 * paints animate. For example, timeSlot 14 with totalDays 2 gives day 3.
	 */
	public void drawHud(Graphics g) {
		if (gameProgress == null || currentState == stateNone || playerStats == null || !showHud) {
			return;
		}
		if (gameProgress.timeSlot / 7 + 1 > totalDays) {
			// end of day.
			shopScreen = null;
			bakeryScreen = null;
			teaHouseScreen = null;
			helpScreen = null;
			goOutScreen = null;
			titleScreen = null;
			eventScreen = null;
			Runtime.getRuntime().gc();
			frameDelay = 80;
			setState(stateNewDay);
			return;
		}
		Graphics graphics = g;
		// Draws the time-of-day name in a box at the left and the day number in a box at the right
		// of the top strip.
		graphics.setClip(0, 0, 128, 18);
		graphics.setFont(fontSmall);
		graphics.setColor(15365975);
		graphics.fillRect(0, 0, 15, 15);
		graphics.setColor(8074002);
		graphics.drawRect(0, 0, 15, 15);
		graphics.setColor(12959124);
		graphics.fillRect(88, 0, 40, 15);
		graphics.setColor(10572103);
		graphics.drawRect(88, 0, 39, 15);
		graphics.setColor(0);
		graphics.drawString("第     天", 90, 1, Graphics.TOP | Graphics.LEFT);
		// There are 7 slots per day, one per name in hours. For example, timeSlot 15 is day 3, slot 1.
		int hour = gameProgress.timeSlot % 7;
		String[] hours = new String[] { "辰", "巳", "午", "未", "申", "酉", "戌" };
		graphics.setColor(0);
		graphics.setFont(fontSmall);
		graphics.drawString(hours[hour], 1, 1, Graphics.TOP | Graphics.LEFT);
		graphics.setFont(fontSmall);
		int day = gameProgress.timeSlot / 7 + 1;
		graphics.drawString("" + day + "", 105, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The same reset as startGame but without reading storage; totalDays returns to 1 and loading
	 * action 1 leads to the title screen.
	 */
	private void newGame() {
		MIDlet_Main.instance.playerStats = null;
		MIDlet_Main.instance.gameProgress = null;
		playerStats = null;
		gameProgress = null;
		titleScreen = null;
		shopScreen = null;
		eventScreen = null;
		teaHouseScreen = null;
		bakeryScreen = null;
		helpScreen = null;
		totalDays = 1;
		Runtime.getRuntime().gc();
		MIDlet_Main.instance.playerStats = new PlayerStats2();
		MIDlet_Main.instance.gameProgress = new PlayerStats();
		playerStats = MIDlet_Main.instance.playerStats;
		gameProgress = MIDlet_Main.instance.gameProgress;
		gameStarted = true;
		startLoading(1, 20);
	}

	/**
	 * Every transition made through here flags a full background redraw and remembers the old
	 * state; direct assignments to currentState skip both.
	 */
	public void setState(int state) {
		needsRedraw = true;
		previousState = currentState;
		currentState = state;
	}

	/**
	 * Places one character per cell: the cell width is the width of "aa", the line height is font
	 * height + 3, and it wraps every maxChars characters. With maxChars 8, character 10 lands in
	 * column 2 of row 1. With delay set, each character waits 70 ms on the calling thread. A null
	 * string throws inside the try and draws nothing.
	 */
	public void drawTypewriterText(Graphics g, String s, boolean delay,
								   Font font, int maxChars, int startX, int startY) {
		g.setFont(font);
		g.setColor(0); // black
		int fontHeight = font.getHeight() + 3;
		int tabW = font.stringWidth("aa");
		try {
			for (int i = 0; i < s.length(); i++) {
				g.drawString(s.substring(i, i + 1), startX + tabW * (i % maxChars), startY + i / maxChars * fontHeight,
							 Graphics.TOP | Graphics.LEFT);
				if (delay) {
					Thread.sleep(70);
				}
			}
		}
		catch (Exception ex) {;
		}
	}

	// 画按钮的函数
	private void drawButtons(Graphics g) {
		// Draws ok at the bottom left and cancel at the bottom right only when showButtons is set
		// and both images loaded.
		g.setClip(0, 110, 128, 18);
		if (!showButtons || okImage == null || cancelImage == null) {
			return;
		}
		g.drawImage(okImage, 1, 119, Graphics.TOP | Graphics.LEFT);
		g.drawImage(cancelImage, 113, 119, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Drops five dialog screens before the loading bar builds a new one; eventScreen and
	 * helpScreen are kept.
	 */
	void clearScreens() {
		titleScreen = null;
		bakeryScreen = null;
		teaHouseScreen = null;
		goOutScreen = null;
		shopScreen = null;
	}


}
