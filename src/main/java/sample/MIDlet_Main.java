/*
 * The MIDlet shows a loading screen while a separate thread builds the game canvas, then makes
 * that canvas current. The static instance lets quit() reach the running MIDlet, and destroyApp
 * saves the game before exit.
 */
package sample;

import app.dialog.PlayerStats;
import app.dialog.PlayerStats2;
import app.loading.LoadingScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet_Main extends MIDlet implements Runnable {
    public static final int initialState = 0;

    /**
     * Both tables hold 19 entries, so an index valid in one is valid in the other.
     */
    public static final int[] itemPrices = new int[]{
            300, 100, 500, 200, 800, 1000, 1000, 200,
            5000, 3000, 100, 1288, 500, 500, 3888, 1500, 500, 1500, 2800
    };

    public static final String[] names = new String[]{
            "天山雪莲",
            "鹿茸", "金元宝", "金蟾蜍", "猫眼石", "凤凰羽毛", "银簪", "绣花鞋", "霓裳羽衣",
            "玉镯", "香粉",
            "鸳鸯肚兜", "唐诗三百首", "神我油", "擎天柱", "青春常驻膏", "去斑美容乳",
            "诗经", "论语"
    };

    public PlayerStats2 playerStats;
    public PlayerStats gameProgress;

    public static MIDlet_Main instance;

    public GameCanvas mainCanvas;

    private volatile Thread loadThread = null;

    public LoadingScreen splashScreen;

    public MIDlet_Main() {
        instance = this;


        splashScreen = new LoadingScreen(100, 1, 1, 0, 0, "游戏装载中...");

        loadThread = new Thread(this);

        Display.getDisplay(this).setCurrent(splashScreen);
        splashScreen.start();

        // The canvas is built on this thread, so the splash keeps running meanwhile.
        loadThread.start();
    }

    // 加载主线程
    public void run() {
        mainCanvas = new GameCanvas();

        splashScreen.release();

        // Dropping both references lets the collection below reclaim them.
        loadThread = null;
        splashScreen = null;

        Display.getDisplay(this).setCurrent(mainCanvas);
        Runtime.getRuntime().gc();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // mainCanvas stays null until run finishes; the empty catch absorbs any failure here.
            mainCanvas.saveGame();
        } catch (Exception e) {
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // A second quit() call would throw, since instance is now null.
        instance = null;

        Runtime.getRuntime().gc();
    }
}
