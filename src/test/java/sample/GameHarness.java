/*
 * Runs the real MIDlet headless in MicroEmulator within the test JVM. It keeps the canvas in
 * static fields that every test class uses. start() must come first. key() calls keyPressed
 * directly, and paint() calls the game's paint on the test thread. Because paint also moves the
 * game on, bars and fades advance only as tests paint. newGame() and openMapEntry() script common
 * routes, and record() reads a save back as ints.
 */
package sample;

import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator, in this JVM, and plays it as the phone does: keys
 * as the emulator sends them, paints into an off-screen image as the game's own thread asks.
 */
public class GameHarness {
	/**
	 * These are the key codes the emulator sends: negative codes for the arrows, select and the
	 * right soft key, and the code of '*' for STAR.
	 */
	public static final int UP = -1, DOWN = -2, SELECT = -5, RIGHT_SOFT = -7, STAR = 42;

	public static GameCanvas game;
	public static Displayable firstScreen;
	public static int stateAtStart;

	public static synchronized GameCanvas start() throws Exception {
		if (game != null) {
			return game;
		}
		System.setProperty("java.awt.headless", "true");
		// The record stores are kept in memory, and the MIDlet's classes come from the test
		// classpath.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "sample.MIDlet_Main" });
		Display display = Display.getDisplay(MIDlet_Main.instance);
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to 20 s. firstScreen keeps the first non-null screen shown before the
		// canvas.
		while (display.getCurrent() == null || display.getCurrent() != MIDlet_Main.instance.mainCanvas) {
			if (firstScreen == null) {
				firstScreen = display.getCurrent();
			}
			if (System.currentTimeMillis() > end) {
				break;
			}
			Thread.sleep(10);
		}
		assertSame("the game canvas is shown once loaded", MIDlet_Main.instance.mainCanvas, display.getCurrent());
		game = MIDlet_Main.instance.mainCanvas;
		stateAtStart = game.currentState;
		// The emulator paints the shown canvas on its own thread whenever the game asks for a
		// repaint, and paint moves the game on: with a form shown in its place, the tests' own
		// paints are the only ones.
		Form blank = new Form("");
		display.setCurrent(blank);
		while (display.getCurrent() != blank) {
			Thread.sleep(10);
		}
		// Without the emulator's class rewriting the load thread can run before the MIDlet is
		// current, and then its images fail to load: load them again as the game does.
		if (game.startImage == null) {
			game.initGame();
		}
		return game;
	}

	public static void key(int... codes) {
		for (int code : codes) {
			game.keyPressed(code);
		}
	}

	public static Image paint() {
		// 176 × 208 is the screen size the tests paint at.
		Image image = Image.createImage(176, 208);
		game.paint(image.getGraphics());
		return image;
	}

	/** Paints while the game stays in the state, as the run loop does during bars and fades. */
	public static void paintWhile(int state) {
		// The 200 paints bound a state that never changes.
		for (int i = 0; i < 200 && game.currentState == state; i++) {
			paint();
		}
	}

	public static void deleteSaves() {
		String[] stores = { "jpm_role", "jpm_sense" };
		for (int i = 0; i < stores.length; i++) {
			try {
				// A store that does not exist throws, which is ignored here.
				RecordStore.deleteRecordStore(stores[i]);
			}
			catch (Exception e) {
			}
		}
	}

	/** The start menu, as after the title picture. */
	public static void startMenu(int cursor) {
		game.message = null;
		game.busy = false;
		game.setState(game.stateStartMenu);
		game.menuCursor = cursor;
	}

	/** A new game with no save: the start menu's first entry, the bar, the 31 story lines. */
	public static void newGame() {
		deleteSaves();
		startMenu(0);
		key(SELECT);
		paint();
		paintWhile(game.stateLoading);
		// 31 keys pass the story's last line. After them, one more paint settles the outing menu.
		for (int i = 0; i < 31; i++) {
			paint();
			key(SELECT);
		}
		paint();
	}

	/** From the outing menu, opens the map menu's entry at the cursor and waits out its bar. */
	public static void openMapEntry(int cursor) {
		// Entry 0 of the outing menu opens the map menu, and from there the entry at the cursor is
		// opened.
		game.menuCursor = 0;
		key(SELECT);
		paint();
		game.menuCursor = cursor;
		key(SELECT);
		paint();
		paintWhile(game.stateLoading);
	}

	/** The ints of record 1 of a store. */
	public static int[] record(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] bytes = store.getRecord(1);
		store.closeRecordStore();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		// DataInputStream reads big-endian ints, four bytes each. A trailing remainder of fewer
		// than four bytes is skipped.
		int[] ints = new int[bytes.length / 4];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = in.readInt();
		}
		return ints;
	}
}
