/*
 * Keeps every image, sprite data and music id the game draws in static fields, and moves them in
 * and out of memory as the player switches screens. Each screen loader first sets the slots of the
 * screens it replaces to null, so the garbage collector can reclaim them. It then fills only the
 * slots that are still null, which makes a repeated call cheap and lets a failed image be retried
 * on the next call. Images come through loadImage() and sprite data through loadBytes(), and block
 * graphics are keyed by the world type in GameCanvas.selectedWorld.
 */
package Peldavo;

import javax.microedition.lcdui.Image;
import unnamed.ImageSet;
import unnamed.ResourceLoader;
import unnamed.SoundBank;
import unnamed.SpriteData;
import unnamed.SpriteView;

public final class ImageBank {

    /** Reset to false after each resource switch. */
    public static boolean loadPending;

    public static Image background = null;
    public static Image titleBanner = null;
    /**
     * This class never assigns playerSprite or playerSpriteView; loadMainMenuResources() clears
     * both together.
     */
    public static SpriteData playerSprite;
    public static SpriteView playerSpriteView;
    public static SpriteData blockBreakData;
    /**
     * Holds three tiles per world, read from block_T<type><index>.png; loadBlockTiles() fills a
     * slot only while it is null.
     */
    public static Image[] blockTiles = new Image[3];
    /**
     * Four rows of two, read from Hard_<row><column>.png; these names carry no world type, so
     * every world uses the same files.
     */
    public static Image hardBlockTiles[][] = {new Image[2], new Image[2], new Image[2], new Image[2]};
    public static SpriteData coinData;
    /**
     * Each button array has a ...Selected array of the same length, loaded from the same file name
     * with an extra S prefix; several loops index both arrays of a pair with one counter, so their
     * lengths must stay equal.
     */
    public static Image[] mainMenuButtons = new Image[5];
    public static Image[] settingButtons = new Image[4];
    public static Image[] shopButtons = new Image[2];
    public static Image[] mainMenuSelected = new Image[5];
    public static Image[] settingSelected = new Image[4];
    public static Image[] shopSelected = new Image[2];
    public static Image[] pauseButtons = new Image[4];
    public static Image[] pauseSelected = new Image[4];
    public static Image[] languageButtons = new Image[5];
    public static Image[] languageSelected = new Image[5];
    public static Image[] soundButtons = new Image[2];
    public static Image[] soundSelected = new Image[2];
    public static Image menuPanel = null;
    /**
     * Index 0 holds the plain image and index 1 the S-prefixed one. The On pair reads the Sound_0
     * files and the Off pair the Sound_1 files, which are the same files soundButtons uses, but
     * they sit in separate slots so they survive when soundButtons is cleared.
     */
    public static Image[] soundToggleOn = new Image[2];
    public static Image[] soundToggleOff = new Image[2];
    public static Image pauseLabel = null;
    public static Image splashScreen = null;
    public static Image splashTitle = null;
    /**
     * Indexed by world type, so the type passed to loadBlockTiles() or releaseBlockTiles() must be
     * 0 to 3, or the access throws ArrayIndexOutOfBoundsException.
     */
    public static Image[] baseTiles = new Image[4];
    public static Image[] panelFrames = new Image[3];
    public static Image[] resetButtons = new Image[2];
    public static Image[] resetSelected = new Image[2];
    public static Image[] hudIcons = new Image[5];
    public static Image[] shopPanels = new Image[2];
    public static Image[] playerIcons = new Image[3];
    public static Image[] shopBackgrounds = new Image[3];
    public static Image backLabel = null;
    public static Image selectLabel = null;
    public static ImageSet bigFont;
    public static ImageSet mediumFont;
    public static ImageSet smallFont;
    public static Image[] arrowIcons = new Image[2];
    public static Image[] scrollArrows = new Image[2];
    public static Image lockIcon = null;
    /**
     * Assigned only in loadIntroResources() after a language is chosen; until then they keep the
     * default 0.
     */
    public static int mainMenuMusicId;
    public static int gameMusicId;

    /** Loads the in-game resources. */
    public static void loadGameResources() {


        // A slot that already holds an image is kept, so calling this again does no file work for
        // it; this loader does not touch loadPending.
        if (pauseLabel == null) {
            pauseLabel = loadImage("/Peldavo/menu/pause_rsk.png");
        }

        // The block graphics depend on the current GameCanvas.selectedWorld.
        loadBlockTiles(GameCanvas.selectedWorld);

        // Fills hud_0.png to hud_4.png; a slot left null by a failed load is tried again on the
        // next call.
        for (int t = 0; t < hudIcons.length; t++) {
            if (hudIcons[t] == null) {
                hudIcons[t] = loadImage("/Peldavo/game/Hud/hud_" + t + ".png");
            }
        }
        // If loadBytes() gives up after its retries, it returns null, and that null is passed to
        // SpriteData as is.
        if (coinData == null) {
            coinData = new SpriteData(loadBytes("game/coins.ajo"),-1,true);
        }
        // The reset images are loaded for the game screen as well; loadMainMenuResources() frees
        // them on the way back to the menu.
        for (int t = 0; t < resetButtons.length; t++) {
            if (resetButtons[t] == null) {
                resetButtons[t] = loadImage("/Peldavo/menu/Reset_" + t + ".png");
            }
        }


        for (int t = 0; t < resetSelected.length; t++) {
            if (resetSelected[t] == null) {
                resetSelected[t] = loadImage("/Peldavo/menu/SReset_" + t + ".png");
            }
        }
        for (int t = 0; t < pauseButtons.length; t++) {
            if (pauseButtons[t] == null) {
                pauseButtons[t] = loadImage("/Peldavo/menu/Pause/Pause_" + t + ".png");
            }
            if (pauseSelected[t] == null) {
                pauseSelected[t] = loadImage("/Peldavo/menu/Pause/SPause_" + t + ".png");
            }
        }
        // No loader in this class frees these four slots, so after the first load these checks
        // only skip.
        if (soundToggleOn[0] == null) {
            soundToggleOn[0] = loadImage("/Peldavo/menu/Sound/Sound_0.png");
        }
        if (soundToggleOn[1] == null) {
            soundToggleOn[1] = loadImage("/Peldavo/menu/Sound/SSound_0.png");
        }
        if (soundToggleOff[0] == null) {
            soundToggleOff[0] = loadImage("/Peldavo/menu/Sound/Sound_1.png");
        }
        if (soundToggleOff[1] == null) {
            soundToggleOff[1] = loadImage("/Peldavo/menu/Sound/SSound_1.png");
        }
    }

    /**
     * Loads the language picker images, or, once a language is chosen, frees them and loads the
     * sound question images and the music.
     */
    public static void loadIntroResources(boolean languageChosen) {

        // Before a language is chosen, this loads the five language buttons, their selected forms
        // and the panel behind them.
        if (!languageChosen) {
            for (int t = 0; t < languageButtons.length; t++) {
                if (languageButtons[t] == null) {
                    languageButtons[t] = loadImage("/Peldavo/menu/Language/Language_" + t + ".png");
                }
                if (languageSelected[t] == null) {
                    languageSelected[t] = loadImage("/Peldavo/menu/Language/SLanguage_" + t + ".png");
                }
            }
            if (menuPanel == null) {
                menuPanel = loadImage("/Peldavo/menu/menu-panel.png");
            }
        }

        else {
            // The picker images are dropped before the sound images are loaded, so the two sets
            // are not held at the same time.
            for (int t = 0; t < languageButtons.length; t++) {
                if (languageButtons[t] != null) {
                    languageButtons[t] = null;
                }
                if (languageSelected[t] != null) {
                    languageSelected[t] = null;
                }
            }
            for (int t = 0; t < soundButtons.length; t++) {
                if (soundButtons[t] == null) {
                    soundButtons[t] = loadImage("/Peldavo/menu/Sound/Sound_" + t + ".png");
                }
                if (soundSelected[t] == null) {
                    soundSelected[t] = loadImage("/Peldavo/menu/Sound/SSound_" + t + ".png");
                }
            }
            for (int t = 0; t < panelFrames.length; t++) {
                if (panelFrames[t] == null) {
                    panelFrames[t] = loadImage("/Peldavo/menu/Cmenu-panel_" + t + ".png");
                }
            }
            // These are the only assignments of the music ids in this class, so they stay 0 until
            // this branch has run.
            mainMenuMusicId = SoundBank.getInstance().load("mainmenu.mid",0);
            gameMusicId = SoundBank.getInstance().load("game.mid",1);
        }
        // Cleared on both branches.
        loadPending = false;
    }

    /** Frees menu images and loads the splash screen images. */
    public static void loadSplashResources() {
        // Drops the language, sound and panel-frame images that loadIntroResources() may have
        // loaded; menuPanel stays cached.
        for (int j = 0; j < languageButtons.length; j++) {
            if (languageButtons[j] != null) {
                languageButtons[j] = null;
            }
            if (languageSelected[j] != null) {
                languageSelected[j] = null;
            }
        }
        for (int j = 0; j < soundButtons.length; j++) {
            if (soundButtons[j] != null) {
                soundButtons[j] = null;
            }
            if (soundSelected[j] != null) {
                soundSelected[j] = null;
            }
        }
        for (int j = 0; j < panelFrames.length; j++) {
            if (panelFrames[j] != null) {
                panelFrames[j] = null;
            }

        }
        // No loader here frees splashScreen or splashTitle, so loadMainMenuResources() later finds
        // splashTitle already set.
        if (splashScreen == null) {
            splashScreen = loadImage("/Peldavo/menu/splash.png");
        }
        if (splashTitle == null) {
            splashTitle = loadImage("/Peldavo/menu/splash_title.png");
        }
        loadPending = false;
    }

    /** Frees the game resources and loads the main menu images. */
    public static void loadMainMenuResources() {

        // Releases everything the game screen loaded before loading the menu, so game and menu
        // graphics are not held together.
        if (pauseLabel != null) {
            pauseLabel = null;
        }
        // Slot 0 serves as the sign that the array was loaded; the per-slot checks inside still
        // skip any null entry.
        if (blockTiles[0] != null) {
            for (int t = 0; t < blockTiles.length; t++) {
                if (blockTiles[t] != null) {
                    blockTiles[t] = null;
                }
            }
        }
        // Only the base tile for the current block type is freed. If selectedWorld changed since
        // loading, the old base tile stays cached.
        if (baseTiles[GameCanvas.selectedWorld] != null) {
            baseTiles[GameCanvas.selectedWorld] = null;
        }
        // Uses the same slot-0 check as blockTiles, here on the first row's first column.
        if (hardBlockTiles[0][0] != null) {
            for (int t = 0; t < hardBlockTiles.length; t++) {
                for (int k = 0; k < hardBlockTiles[t].length; k++) {
                    if (hardBlockTiles[t][k] != null) {
                        hardBlockTiles[t][k] = null;
                    }
                }
            }
        }
        if (hudIcons[0] != null) {
            for (int t = 0; t < hudIcons.length; t++) {
                if (hudIcons[t] != null) {
                    hudIcons[t] = null;
                }
            }
        }
        // coinData, the break sprite, the background and the player sprite are released only by
        // dropping the reference.
        if (coinData != null) {
            coinData = null;
        }

        if (blockBreakData != null) {
            blockBreakData = null;
        }
        if (background != null) {
            background = null;
        }


        if (playerSprite != null) {

            playerSprite = null;
            playerSpriteView = null;
        }
        if (resetButtons[0] != null) {
            for (int t = 0; t < resetButtons.length; t++) {
                if (resetButtons[t] != null) {
                    resetButtons[t] = null;
                }
            }
        }
        if (resetSelected[0] != null) {
            for (int t = 0; t < resetSelected.length; t++) {
                if (resetSelected[t] != null) {
                    resetSelected[t] = null;
                }
            }
        }
        if (pauseButtons[0] != null) {
            for (int t = 0; t < pauseButtons.length; t++) {
                if (pauseButtons[t] != null) {
                    pauseButtons[t] = null;
                }
                if (pauseSelected[t] != null) {
                    pauseSelected[t] = null;
                }
            }
        }
        // Also drops the intro, shop menu and settings images, whichever of them are held; the
        // shop page images (panels, lock, player icons, arrows, backgrounds) are not freed here.
        for (int j = 0; j < languageButtons.length; j++) {
            if (languageButtons[j] != null) {
                languageButtons[j] = null;
            }
            if (languageSelected[j] != null) {
                languageSelected[j] = null;
            }
        }
        for (int j = 0; j < soundButtons.length; j++) {
            if (soundButtons[j] != null) {
                soundButtons[j] = null;
            }
            if (soundSelected[j] != null) {
                soundSelected[j] = null;
            }
        }
        for (int j = 0; j < panelFrames.length; j++) {
            if (panelFrames[j] != null) {
                panelFrames[j] = null;
            }

        }
        for (int j = 0; j < shopButtons.length; j++) {
            if (shopButtons[j] != null) {
                shopButtons[j] = null;
            }
            if (shopSelected[j] != null) {
                shopSelected[j] = null;
            }
        }
        for (int t = 0; t < settingButtons.length; t++) {
            if (settingButtons[t] != null) {
                settingButtons[t] = null;
            }
            if (settingSelected[t] != null) {
                settingSelected[t] = null;
            }
        }
        for (int t = 0; t < resetButtons.length; t++) {
            if (resetButtons[t] != null) {
                resetButtons[t] = null;
            }
        }
        for (int t = 0; t < resetSelected.length; t++) {
            if (resetSelected[t] != null) {
                resetSelected[t] = null;
            }
        }
        if (soundToggleOn[0] == null) {
            soundToggleOn[0] = loadImage("/Peldavo/menu/Sound/Sound_0.png");
        }
        if (soundToggleOn[1] == null) {
            soundToggleOn[1] = loadImage("/Peldavo/menu/Sound/SSound_0.png");
        }
        if (soundToggleOff[0] == null) {
            soundToggleOff[0] = loadImage("/Peldavo/menu/Sound/Sound_1.png");
        }
        if (soundToggleOff[1] == null) {
            soundToggleOff[1] = loadImage("/Peldavo/menu/Sound/SSound_1.png");
        }

        // Loads MainMenu_0 to MainMenu_4 and their S-prefixed selected forms.
        for (int t = 0; t < mainMenuButtons.length; t++) {
            if (mainMenuButtons[t] == null) {
                mainMenuButtons[t] = loadImage("/Peldavo/menu/MainMenu/MainMenu_" + t + ".png");
            }
            if (mainMenuSelected[t] == null) {
                mainMenuSelected[t] = loadImage("/Peldavo/menu/MainMenu/SMainMenu_" + t + ".png");
            }
        }
        // menuPanel and splashTitle are loaded only when no earlier screen left them cached.
        if (menuPanel == null) {
            menuPanel = loadImage("/Peldavo/menu/menu-panel.png");
        }
        if (splashTitle == null) {
            splashTitle = loadImage("/Peldavo/menu/splash_title.png");
        }
        loadPending = false;
    }

    /** Frees main menu images and loads the settings images. */
    public static void loadSettingsResources() {
        // Frees the main menu buttons, plus any language, reset and panel-frame images still held,
        // before loading the settings buttons.
        for (int t = 0; t < mainMenuButtons.length; t++) {
            if (mainMenuButtons[t] != null) {
                mainMenuButtons[t] = null;
            }
            if (mainMenuSelected[t] != null) {
                mainMenuSelected[t] = null;
            }
        }
        for (int j = 0; j < languageButtons.length; j++) {
            if (languageButtons[j] != null) {
                languageButtons[j] = null;
            }
            if (languageSelected[j] != null) {
                languageSelected[j] = null;
            }
        }

        for (int t = 0; t < resetButtons.length; t++) {
            if (resetButtons[t] != null) {
                resetButtons[t] = null;
            }
        }
        for (int t = 0; t < resetSelected.length; t++) {
            if (resetSelected[t] != null) {
                resetSelected[t] = null;
            }
        }
        for (int j = 0; j < panelFrames.length; j++) {
            if (panelFrames[j] != null) {
                panelFrames[j] = null;
            }

        }
        for (int t = 0; t < settingButtons.length; t++) {
            if (settingButtons[t] == null) {
                settingButtons[t] = loadImage("/Peldavo/menu/Setting/Setting_" + t + ".png");
            }
            if (settingSelected[t] == null) {
                settingSelected[t] = loadImage("/Peldavo/menu/Setting/SSetting_" + t + ".png");
            }
        }
        loadPending = false;
    }

    /** Frees main menu and shop page images and loads the shop menu images. */
    public static void loadShopResources() {
        // Frees the main menu images and the images of both shop page loaders, so the same call
        // serves entry from the main menu and return from either page.
        for (int t = 0; t < mainMenuButtons.length; t++) {
            if (mainMenuButtons[t] != null) {
                mainMenuButtons[t] = null;
            }
            if (mainMenuSelected[t] != null) {
                mainMenuSelected[t] = null;
            }
        }
        for (int j = 0; j < shopPanels.length; j++) {
            if (shopPanels[j] != null) {
                shopPanels[j] = null;
            }
        }
        if (lockIcon != null) {
            lockIcon = null;
        }
        for (int j = 0; j < shopBackgrounds.length; j++) {
            if (shopBackgrounds[j] != null) {
                shopBackgrounds[j] = null;
            }
        }
        for (int j = 0; j < playerIcons.length; j++) {
            if (playerIcons[j] != null) {
                playerIcons[j] = null;
            }
        }
        for (int j = 0; j < arrowIcons.length; j++) {
            if (arrowIcons[j] != null) {
                arrowIcons[j] = null;
            }
        }

        // Loads Shop_0 and Shop_1 and their S-prefixed selected forms.
        for (int t = 0; t < shopButtons.length; t++) {
            if (shopButtons[t] == null) {
                shopButtons[t] = loadImage("/Peldavo/menu/Shop/Shop_" + t + ".png");
            }
            if (shopSelected[t] == null) {
                shopSelected[t] = loadImage("/Peldavo/menu/Shop/SShop_" + t + ".png");
            }
        }
        loadPending = false;
    }

    /** Frees main menu images and loads the reset images. */
    public static void loadResetFromMainMenu() {
        // Reset images use flat names under /menu (Reset_0, Reset_1, SReset_0, SReset_1), shared
        // with loadGameResources() and loadResetFromSettings().
        for (int t = 0; t < mainMenuButtons.length; t++) {
            if (mainMenuButtons[t] != null) {
                mainMenuButtons[t] = null;
            }
            if (mainMenuSelected[t] != null) {
                mainMenuSelected[t] = null;
            }
        }


        for (int t = 0; t < resetButtons.length; t++) {
            if (resetButtons[t] == null) {
                resetButtons[t] = loadImage("/Peldavo/menu/Reset_" + t + ".png");
            }
        }
        for (int t = 0; t < resetSelected.length; t++) {
            if (resetSelected[t] == null) {
                resetSelected[t] = loadImage("/Peldavo/menu/SReset_" + t + ".png");
            }
        }
        loadPending = false;
    }

    /**
     * Frees settings images and loads the language images.
     */
    public static void loadLanguageResources() {
        // Frees the four settings buttons and their selected forms before the language picker is
        // loaded.
        for (int t = 0; t < settingButtons.length; t++) {
            if (settingButtons[t] != null) {
                settingButtons[t] = null;
            }
            if (settingSelected[t] != null) {
                settingSelected[t] = null;
            }
        }
        for (int t = 0; t < languageButtons.length; t++) {
            if (languageButtons[t] == null) {
                languageButtons[t] = loadImage("/Peldavo/menu/Language/Language_" + t + ".png");
            }
            if (languageSelected[t] == null) {
                languageSelected[t] = loadImage("/Peldavo/menu/Language/SLanguage_" + t + ".png");
            }
        }
        loadPending = false;
    }

    /**
     * Frees settings images and loads the reset images.
     */
    public static void loadResetFromSettings() {
        for (int t = 0; t < settingButtons.length; t++) {
            if (settingButtons[t] != null) {
                settingButtons[t] = null;
            }
            if (settingSelected[t] != null) {
                settingSelected[t] = null;
            }
        }
        for (int t = 0; t < resetButtons.length; t++) {
            if (resetButtons[t] == null) {
                resetButtons[t] = loadImage("/Peldavo/menu/Reset_" + t + ".png");
            }
        }
        for (int t = 0; t < resetSelected.length; t++) {
            if (resetSelected[t] == null) {
                resetSelected[t] = loadImage("/Peldavo/menu/SReset_" + t + ".png");
            }
        }
        loadPending = false;
    }

    /**
     * Frees shop menu images and loads the player shop page.
     */
    public static void loadPlayerShopResources() {
        // The player and background pages share shopPanels, lockIcon and arrowIcons; only
        // playerIcons belongs to this page. Neither page loader frees the other's images;
        // loadShopResources() frees both.
        for (int j = 0; j < shopButtons.length; j++) {
            if (shopButtons[j] != null) {
                shopButtons[j] = null;
            }
            if (shopSelected[j] != null) {
                shopSelected[j] = null;
            }
        }
        for (int t = 0; t < shopPanels.length; t++) {
            if (shopPanels[t] == null) {
                shopPanels[t] = loadImage("/Peldavo/menu/Shop/shop_panel" + t + ".png");
            }
        }
        if (lockIcon == null) {
            lockIcon = loadImage("/Peldavo/menu/Shop/lock.png");
        }
        for (int t = 0; t < playerIcons.length; t++) {
            if (playerIcons[t] == null) {
                playerIcons[t] = loadImage("/Peldavo/menu/Shop/Player_" + t + ".png");
            }
        }
        for (int t = 0; t < arrowIcons.length; t++) {
            if (arrowIcons[t] == null) {
                arrowIcons[t] = loadImage("/Peldavo/menu/Shop/arrow_" + t + ".png");
            }
        }
        loadPending = false;
    }

    /**
     * Frees shop menu images and loads the background shop page.
     */
    public static void loadBackgroundShopResources() {
        // Works like loadPlayerShopResources(), except it loads bg0 to bg2 into shopBackgrounds
        // instead of the player icons.
        for (int t = 0; t < shopButtons.length; t++) {
            if (shopButtons[t] != null) {
                shopButtons[t] = null;
            }
            if (shopSelected[t] != null) {
                shopSelected[t] = null;
            }
        }
        for (int t = 0; t < shopPanels.length; t++) {
            if (shopPanels[t] == null) {
                shopPanels[t] = loadImage("/Peldavo/menu/Shop/shop_panel" + t + ".png");
            }
        }
        if (lockIcon == null) {
            lockIcon = loadImage("/Peldavo/menu/Shop/lock.png");
        }
        for (int t = 0; t < shopBackgrounds.length; t++) {
            if (shopBackgrounds[t] == null) {
                shopBackgrounds[t] = loadImage("/Peldavo/menu/Shop/bg" + t + ".png");
            }
        }
        for (int t = 0; t < arrowIcons.length; t++) {
            if (arrowIcons[t] == null) {
                arrowIcons[t] = loadImage("/Peldavo/menu/Shop/arrow_" + t + ".png");
            }
        }
        loadPending = false;
    }

    /**
     * Loads an image
     *
     * @return the image
     */
    public final static Image loadImage(String name) {
        // Throwable is caught, so a missing file and an OutOfMemoryError both give null after a
        // console line; callers store that null and try again on their next call.
        Image im = null;
        try {
            im = Image.createImage(name);
            System.out.println("loaded image " + name);

        }

        catch (Throwable ex) {
            System.out.println("*** exception loading image " + name);

        }
        return im;
    }

    /**
     * Loads a resource file bytes.
     *
     * @param fileName file to load
     */
    public final static byte[] loadBytes(String fileName) {
        byte data[] = null;
        int retries = 0;
        // Makes up to ten attempts, and only an Error causes a retry; any other throwable
        // propagates. Example: two Errors and then a success return the data on the third pass,
        // while ten Errors in a row return null.
        while (retries < 10) {
            try {
                data = ResourceLoader.getInstance().load(fileName);
                break;
            }

            catch (Error e) {
                retries++;

            }
        }
        return data;
    }

    /**
     * Releases block graphics.
     *
     * @param type block images to free
     */
    public static void releaseBlockTiles(int type) {
        // Every block and hard-block tile and the break sprite are freed, but only the base tile
        // of the given type.
        if (blockBreakData != null) {
            // The type must match the one given to loadBlockTiles(), because only that base tile
            // is cleared.
            blockBreakData = null;
        }
        for (int t = 0; t < blockTiles.length; t++) {
            if (blockTiles[t] != null) {
                blockTiles[t] = null;
            }
        }
        if (baseTiles[type] != null) {
            baseTiles[type] = null;
        }
        for (int t = 0; t < hardBlockTiles.length; t++) {
            for (int k = 0; k < hardBlockTiles[t].length; k++) {
                if (hardBlockTiles[t][k] != null) {
                    hardBlockTiles[t][k] = null;
                }
            }
        }
    }

    /**
     * loads embedded block images
     *
     * @param type block images to load
     */
    public static void loadBlockTiles(int type) {
        // The break sprite is loaded only while its slot is null; releaseBlockTiles() and
        // loadMainMenuResources() clear it.
        if (blockBreakData == null) {
            // The break sprite file counts worlds from 1, while the image names count from 0: type
            // 0 reads game/block1_break.ajo but block_T00.png to block_T02.png and base_T0.png.
            blockBreakData = new SpriteData(loadBytes("game/block" + (type + 1) + "_break.ajo"),-1,true);
        }
        // Only null slots are filled, so loading another type needs releaseBlockTiles() first;
        // otherwise the previous type's tiles and break sprite stay in place.
        for (int t = 0; t < blockTiles.length; t++) {
            if (blockTiles[t] == null) {
                // type and t are appended as text, not added: type 1 with t 2 gives block_T12.png.
                blockTiles[t] = loadImage("/Peldavo/game/block_T" + type + t + ".png");
            }
        }
        if (baseTiles[type] == null) {
            baseTiles[type] = loadImage("/Peldavo/game/base_T" + type + ".png");
        }
        for (int t = 0; t < hardBlockTiles.length; t++) {
            for (int k = 0; k < hardBlockTiles[t].length; k++) {
                if (hardBlockTiles[t][k] == null) {
                    // Uses the same text concatenation: row 2, column 1 gives Hard_21.png.
                    hardBlockTiles[t][k] = loadImage("/Peldavo/game/Hard_" + t + k + ".png");
                }
            }
        }
    }

}
