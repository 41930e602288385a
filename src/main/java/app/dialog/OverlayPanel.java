/*
 * Shows one of four overlays on top of the game, chosen by the mode given to the constructor: a
 * stats summary, a help text, a service text or a sound setting. The constructor prepares that
 * mode's content and hides the HUD. The owner then calls paint each frame and forwards key codes
 * to handleKey. handleKey leaves through close, which restores the canvas's previous state and
 * shows the HUD again.
 */
package app.dialog;

import javax.microedition.lcdui.Graphics;

import sample.GameCanvas;
import sample.MIDlet_Main;

public class OverlayPanel {
	public static final int MODE_STATUS = 0;
	public static final int MODE_HELP = 1;
	public static final int MODE_SERVICE = 2;
	public static final int MODE_SETTINGS = 4;
	public int mode = MODE_STATUS;

	PlayerStats2 player;
	GameCanvas game;
	TextLayout detailView;
	String text;

	/**
	 * Status and settings clamp the player stats before they are displayed. Help and service wrap
	 * their text into a 120 by 120 layout.
	 */
	public OverlayPanel(GameCanvas game, int mode) {
		this.player = MIDlet_Main.instance.playerStats;
		this.game = game;
		this.mode = mode;
		switch (this.mode) {
		case MODE_STATUS:
			MIDlet_Main.instance.mainCanvas.clampStats();
			break;
		case MODE_SETTINGS:
			MIDlet_Main.instance.mainCanvas.clampStats();
			break;
		case MODE_HELP:
			text = this.game.storyText;
			detailView = new TextLayout(text, this.game.fontSmall, 120, 120);
			break;
		case MODE_SERVICE:
			text = this.game.serviceContact;
			detailView = new TextLayout(text, this.game.fontSmall, 120, 120);
			break;
		}
		this.game.showHud = false;
	}

	public void paint(Graphics g) {
		
		switch (mode) {
		case MODE_HELP:
		case MODE_SERVICE:
			g.setColor(0xFFFFFF);
			// The white fill is sized 176 by 208 rather than the 128-pixel area the other modes
			// draw in.
			g.fillRect(0, 0, 176, 208);
			
			detailView.paint(g);
			break;
		case MODE_SETTINGS:
			g.setClip(0, 0, 128, 128);
			g.drawImage(game.backgroundImage, 0, 0, Graphics.TOP
					| Graphics.LEFT);
			g.setFont(game.fontMedium);

			g.setColor(0x62382a);
			g.fillRect(20, 50, 88, 28);
			g.setColor(0xa29168);
			g.fillRect(22, 52, 84, 24);

			g.setColor(0);
			g.setFont(game.fontSmall);
			String msg="声音:关";
			// sound 1 is on, as handleKey sets it, so only then does the label read on.
			if (MIDlet_Main.instance.mainCanvas.gameProgress.sound==1){
				msg="声音:开";
			}
			g.drawString(msg , 38, 55,
					Graphics.TOP | Graphics.LEFT);
			
			break;
		case MODE_STATUS:
			g.setColor(0xe9e9e9);
			g.fillRect(20, 20, 88, 88);
			g.setColor(0);
			g.drawRect(20, 20, 88, 88);
			int x = 27;
			// The five rows sit 15 pixels apart from y 25, at 25, 40, 55, 70 and 85. All of them
			// fall inside the 88-pixel box that spans 20 to 108.
			int lineY = 25;
			g.setFont(game.fontSmall);
			g.drawString("金钱  " + player.money, x, lineY,
					Graphics.TOP | Graphics.LEFT);

			g.drawString("强健   "+player.health+"", x, lineY+15, Graphics.TOP | Graphics.LEFT);
			g.drawString("名声   "+player.fame+"", x, lineY+15*2, Graphics.TOP | Graphics.LEFT);	
			g.drawString("外貌   "+player.looks+"", x, lineY+15*3, Graphics.TOP | Graphics.LEFT);
			g.drawString("亲密度  "+player.affection+"", x, lineY+15*4, Graphics.TOP | Graphics.LEFT);

			break;
		}
		
	}

	// in the settings panel -1 / -2 toggle the sound and -5 / -6 close it
	public void handleKey(int code) {
		if (mode==MODE_SETTINGS){
			if ( code != -1 &&
					code != -2) {
				if (code == -6 ||
						code == -5) {
					close();
				}
			} else if (MIDlet_Main.instance.mainCanvas.gameProgress.sound>0){
				MIDlet_Main.instance.mainCanvas.gameProgress.sound=0;
				MIDlet_Main.instance.mainCanvas.stopSound();
			}else{
				MIDlet_Main.instance.mainCanvas.gameProgress.sound=1;
				MIDlet_Main.instance.mainCanvas.startSound();
			}
		}else{
			// Outside settings, any key closes the overlay.
			close();
		}
		
	}

	/**
	 * Returns to the state the canvas stored before the overlay opened and resets the menu cursor.
	 * Dropping the help screen reference lets the collector run at the end reclaim it.
	 */
	public void close() {
		game.currentState = game.previousState;
		game.menuCursor = 0;
		game.showHud = true;
		game.helpScreen = null;
		game.needsRedraw = true;
		Runtime.getRuntime().gc();
	}
}
