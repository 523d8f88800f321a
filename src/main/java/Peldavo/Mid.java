/*
 * Serves as the MIDlet entry point. The first startApp() starts a single game thread, which builds
 * the GameCanvas, shows it and runs its loop. When that loop returns, quit() ends the MIDlet
 * through destroyApp(). The display, thread and canvas are static, so a later startApp() only
 * shows the existing canvas again.
 */
package Peldavo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Mid extends MIDlet implements Runnable {

    public static Mid instance;
    private static Display display;
    private static Thread thread;
    private static GameCanvas gameScreen;

    public static String[] languageCodes = {
        "en",
        "fr",
        "de",
        "it",
        "es"
    };
    /**
     * Current language index in the table.
     */
    public static int languageIndex = -1;

    /** Starts application. */
    public void startApp() {
        // Because instance is set on the first call, a later startApp() does not start a second
        // thread.
        if (instance == null) {
            instance = this;
            display = Display.getDisplay(this);
            thread = new Thread(this);
            thread.start();
        }
        // On the first start the thread may not have built the canvas yet; run() shows it once
        // created.
        if (gameScreen != null) {
            display.setCurrent(gameScreen);
        }
    }
    /** Halts the application.		 */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (!GameCanvas.quitRequested) {
            GameCanvas.quitRequested = true;
        }
        GameCanvas.shutdown();
        notifyDestroyed();
    }

    /** Quits the application.	 */
    protected final void quit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        }
        catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        // With instance cleared, a later startApp() would start a new thread.
        instance = null;
    }

    /** Pause the application.	 */
    public void pauseApp() {
        if (gameScreen != null) {
            gameScreen.hideNotify();
            gameScreen.showNotify();
        }
    }

    /** Executes application loop.	 */
    public void run() {
        // The canvas is created on the game thread, and gameLoop() blocks that thread until the
        // loop ends.
        if (gameScreen == null) {
            gameScreen = new GameCanvas(this);
            display.setCurrent(gameScreen);
        }
        gameScreen.gameLoop();
        // This is reached only when gameLoop() returns, and then it tears the application down.
        quit();
    }
}
