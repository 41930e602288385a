/*
 * Plays a scripted scene of 31 lines, each paired with a speaker index. Lines are shown one at a
 * time over one of two backgrounds, with the speaker's portrait. The constructor loads the images
 * and the script. paint draws the current line, and each advance call steps to the next one. After
 * the last line, advance switches the canvas to the outing menu and saves the game.
 */
package app.dialog;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;

public class StoryDialog {

	private GameCanvas game = null;

	private Image jieImage = null;
	private Image bingImage = null;
	private Image[] portraits = null;

	private int currentSpeaker = -1;
	private String currentText = "";

	/**
	 * Index of the line on screen, 0..30; only advance changes it.
	 */
	private int lineIndex = 0;

	// speaker of each line: portrait index, -1 for narration
	public int[] speakers = null;
	// Line by line script
	public String[] lines = null;

	public StoryDialog(GameCanvas game) {
		this.game = game;

		loadDialog();
	}


	public void loadDialog() {
		jieImage = loadImage("/pics/jie.png");
		bingImage = loadImage("/pics/bing.png");

		// Portraits array
		portraits = new Image[8];
		
		// Only the first 8 head images are used. The script's speakers are -1 or 0..3.
		for (int i = 0; i < 8; i++) {
			// Copies references from the canvas's head images, so headImages must hold at least 8
			// entries.
			portraits[i] = game.headImages[i];
		}

		// Story
		speakers = new int[31];
		lines = new String[31];

		speakers[0] = -1;
		lines[0] = "您正与好友应伯爵在外闲逛，不远处可以看到一家烧饼店。";

		speakers[1] = 2;
		lines[1] = "应伯爵:西门兄，你看。";

		speakers[2] = 0;
		lines[2] = "西门庆:什么？";

		speakers[3] = 2;
		lines[3] = "应伯爵:那边新开了一家烧饼铺。";

		speakers[4] = 0;
		lines[4] = "西门庆:那有什么好稀奇的？";

		speakers[5] = 2;
		lines[5] = "应伯爵:咱们去看看？";

		speakers[6] = 0;
		lines[6] = "西门庆:莫非你山珍海味吃多了想换换口味？";

		speakers[7] = 2;
		lines[7] = "应伯爵:你不知，这烧饼铺里可有真正的山珍海味。";

		speakers[8] = 0;
		lines[8] = "西门庆:。。。";

		speakers[9] = 2;
		lines[9] = "应伯爵:随我去去便知。";

		speakers[10] = -1;
		lines[10] = "您与应伯爵来到烧饼铺。";

		speakers[11] = 0;
		lines[11] = "西门庆:奇怪，这家店铺怎么没有人看着啊。";

		speakers[12] = 3;
		lines[12] = "武大郎:“咳咳。。。在下正是武氏烧饼料理的老板。”一阵声音从下传来。";

		speakers[13] = 0;
		lines[13] = "西门庆:您应声向下看去。";

		speakers[14] = 0;
		lines[14] = "西门庆:这家店果然神奇，连树桩都会说话。";

		speakers[15] = 2;
		lines[15] = "应伯爵:武兄近来可好，嫂子上次托我带的布料我带来了。";

		speakers[16] = 3;
		lines[16] = "武大郎:多谢多谢，来吃个烧饼吧。";

		speakers[17] = 1;
		lines[17] = "潘金莲:一个美妇人从屋内奔出：应先生把东西给我捎来了？";

		speakers[18] = -1;
		lines[18] = "您两眼发直！！";

		speakers[19] = 2;
		lines[19] = "应伯爵:事情既然办好了，那我们就先告辞了";

		speakers[20] = -1;
		lines[20] = "您和应伯爵来到大街上。";

		speakers[21] = 2;
		lines[21] = "应伯爵:那就是我说的山珍海味——潘金莲。怎么样，不错吧？";

		speakers[22] = 0;
		lines[22] = "西门庆:应兄果然名不虚传，江湖上都给你起了个外号。";

		speakers[23] = 2;
		lines[23] = "应伯爵:什么？";

		speakers[24] = 0;
		lines[24] = "西门庆:江湖人送你外号：小蜜蜂——哪里有花哪有你。";

		speakers[25] = 2;
		lines[25] = "应伯爵:嘿嘿...西门兄过奖，你也是个中高手了.不然咱们来打个赌?";

		speakers[26] = 0;
		lines[26] = "西门庆:怎么赌？";

		speakers[27] = 2;
		lines[27] = "应伯爵:60天内谁泡到她就赢,输的人输掉自己所有财产,怎么样,敢赌吗?";

		speakers[28] = 0;
		lines[28] = "西门庆:好啊,就这么定了。60天后我就才色兼收了。";

		speakers[29] = 2;
		lines[29] = "应伯爵：那可不一定哦。";

		speakers[30] = 0;
		lines[30] = "西门庆：等着瞧吧。";

		// Current line vars
		currentSpeaker = speakers[0];
		// The first line is shown before any key is pressed.
		currentText = lines[0];
	}

	public void paint(Graphics g) {
		// background clear.
		g.setColor(game.colorPanel);
		// Clears the 50-pixel text panel at the bottom each frame.
		g.fillRect(0, 78, 128, 50);

		// Font setting
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		// Background draw
		if (lineIndex <= 9) {
			g.drawImage(jieImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else if (lineIndex <= 19) {
			g.drawImage(bingImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(jieImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		// Draw line
		if (lineIndex >= 0 && lineIndex <= 30) {
			drawSpeech(g, currentSpeaker, currentText, 10, 96);
		}
	}

	public void advance(int currentKey) {
		boolean moreLinesLeft = false;

		if (lineIndex >= 0 && lineIndex < 30) {
			moreLinesLeft = true;

			// Step forward
			lineIndex++;

			setLine(speakers[lineIndex], lines[lineIndex]);
		}

		// script finished: leave the dialog and save
		if ((!moreLinesLeft)) {
			game.setState(game.stateOutingMenu);
			game.menuCursor = 0;
			game.titleScreen = null;
			game.needsGc = true;
			game.saveGame();
		}
	}

	/**
	 * Pauses the calling thread; an interruption is printed rather than thrown.
	 */
	public void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLine(int speaker, String text) {
		currentSpeaker = speaker;
		currentText = text;
	}

	public void drawSpeech(Graphics g, int speaker, String text, int x, int y) {

		// Portraits
		if (speaker != -1) {
			// Speaker 0 is drawn at the left and every other speaker at 128 - x - 30 on the right,
			// 45 pixels above y.
			if (speaker == 0) {
				g.drawImage(portraits[speaker], x, y - 45, Graphics.LEFT
						| Graphics.TOP);
			} else {
				g.drawImage(portraits[speaker], 128 - x - 30, y - 45,
						Graphics.LEFT | Graphics.TOP);
			}
		}

		// Font setting
		g.setColor(0);
		g.setFont(game.fontSmall);

		// Speech, wrapped at 128 pixels
		Font font = g.getFont();
		// Rows are spaced by font height plus 2. With the x 10 and y 96 that paint passes, text
		// starts at 0, 81.
		int fontHeight = font.getHeight() + 2;
		int line = 0;

		int startIndex = 0;
		// The candidate line grows one character at a time. Once it is wider than 128 pixels, the
		// text without its last character is drawn and the next line starts at that character.
		// Setting curIndex to startIndex lets the loop's increment resume one character past it.
		int curIndex = 1;
		String substring = "";
		for (; curIndex <= text.length(); curIndex++) {
			substring = text.substring(startIndex, curIndex);

			if (font.stringWidth(substring) > (128)) {
				String substring1 = text.substring(startIndex, curIndex - 1);

				// Print line
				g.drawString(substring1, x - 10, y - 15 + line * fontHeight,
						Graphics.LEFT | Graphics.TOP);

				startIndex = curIndex - 1;
				curIndex = startIndex;
				line++;
			}
		}

		// After the loop, curIndex is length + 1, so this draws the remainder; empty text draws an
		// empty string.
		substring = text.substring(startIndex, curIndex - 1);

		// Print line
		g.drawString(substring, x - 10, y - 15 + line * fontHeight,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Returns null when the image cannot be created; the exception is printed, not thrown.
	 */
	public Image loadImage(String fileName) {
		Image img = null;
		try {
			img = Image.createImage(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
}
