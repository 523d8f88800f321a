/*
 * Runs a whole J2ME game on one full-screen canvas. gameLoop advances a state machine in fixed 80
 * ms logic ticks: boot title, language or sound question, splash, menus, a scroll-in transition,
 * play and a game-over card. paint draws the current state. Whenever ImageBank.loadPending is set,
 * paint shows a loading message and loads that screen's images instead, while logic ticks and key
 * input are skipped. During play a column of rows lives in blockTypes, blockCoins and blockSides,
 * whose last index is the row beside the player. advanceRow shifts the column and draws each new
 * top row from a shrinking weighted bag in generateBlock. Coins, best score and language persist
 * through loadState and saveState.
 */
package Peldavo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.ImageSet;
import unnamed.ResourceLoader;
import unnamed.SoundBank;
import unnamed.SpriteData;
import unnamed.SpriteView;

/**
 * Most fields are static, so menu state, progress and loaded flags are shared by the one canvas
 * instance and the MIDlet, which sets quitRequested and languageIndex.
 */
public final class GameCanvas extends Canvas {

	/**
	 * Shown only during boot; paint drops this reference when the intro's resources start loading.
	 */
	private static Image titleImage;
	/**
	 * Left edge that centres titleImage, computed once in the constructor; with a 240 px screen
	 * and a 100 px image it is 120 - 50 = 70.
	 */
	private static int titleX;
	private static int titleHeight;

	// Language

	public static String[] langStrings = null;

	/**
	 * gameTime at the last advanceStage call; STAGE_WAIT measures its three-second hold from here.
	 */
	private static long savedTime;

	/**
	 * Sub-step of STATE_BOOTUP, moved forward only by advanceStage, so it goes INIT, WAIT, NEXT in
	 * that order.
	 */
	private static int bootStage = 0;
	private static final int STAGE_INIT = 0;
	private static final int STAGE_WAIT = 1;
	private static final int STAGE_NEXT = 2;

	/**
	 * Top-level screen; gameLoop, paint, keyPressed and keyReleased all switch on it.
	 */
	private byte state;
	private static final byte STATE_BOOTUP = 0;
	private static final byte STATE_INTRO = 1;
	private static final byte STATE_SPLASH = 2;
	private static final byte STATE_MENU = 3;
	private static final byte STATE_TRANSITION = 4;
	private static final byte STATE_GAME = 5;
	private static final byte STATE_GAMEOVER = 6;

	/**
	 * False at the start of each run until the first left or right press; until then energy does
	 * not drain, no row checks run and drawEffects draws nothing.
	 */
	private boolean moving;

	/**
	 * Animation index passed to the player sprite's draw; a move key sets it to 1 and a landed
	 * strike resets it to 0.
	 */
	private int movePhase = 0;
	/**
	 * TRANS_MIRROR while the player stands on the right side of the column, TRANS_NONE on the
	 * left.
	 */
	private int playerTransform = Sprite.TRANS_NONE;

	/**
	 * Player draw position: moveX is 27 px inside the column's left or right edge, moveY is the
	 * top of the base tile.
	 */
	private int moveX = 0;
	private int moveY = 0;
	/**
	 * Left edge of the block column, centred on the screen by startGame.
	 */
	private int blockX = 0;

	/**
	 * Values stored in blockSides; side 0 (left) collects a LEFT coin and side 1 (right) a RIGHT
	 * one.
	 */
	private byte EMPTY = -1;
	private byte LEFT = 1;
	private byte RIGHT = 2;

	/**
	 * Block kind per row, 0 to 3 from generateBlock, or -1 once broken. Index 0 is the new top row
	 * and rowCount - 1 the row beside the player.
	 */
	private int[] blockTypes;
	/**
	 * blockCoins 1 marks a row with a coin. blockSides gives the coin's side and is EMPTY when
	 * there is none or it was collected.
	 */
	private byte[] blockCoins;
	private byte[] blockSides;

	/**
	 * Pixel width of the energy bar that drawHud reveals through a clip. A run starts at two
	 * thirds of the bar image. Each move press adds 2 until the bar width is reached, and every
	 * second tick of play removes 2. Zero or less ends the run.
	 */
	private int energy = 0;

	/**
	 * Tick counter used only to drain energy on every other tick; it is set back to 0 once past
	 * 100 so it stays small.
	 */
	private int frameCount = 0;

	/**
	 * Draws left in the current bag of 100 blocks. ratioA to ratioD are the cumulative upper
	 * bounds for types 0 to 3, copied from LookupTables.hardnessThresholds by setLevel and lowered
	 * as blocks are drawn.
	 */
	private int spawnCounter;
	private int ratioA;
	private int ratioB;
	private int ratioC;
	private int ratioD;
	/**
	 * Type returned by the previous generateBlock call; -1 makes the next call return a type 0
	 * without rolling.
	 */
	private int lastSpawn;
	private int nextSpawn;

	/**
	 * Row of hardnessThresholds in use; it rises by one each time a bag of 100 empties, and level
	 * 5 switches to a uniform pick.
	 */
	private byte level = 0;

	/**
	 * Strikes already landed on the bottom hard block, 0 or 1; the second strike breaks it and
	 * returns this to 0.
	 */
	private byte hitStage = 0;

	/**
	 * Vertical shift subtracted from the column, base tile and cracked overlay. A transition sets
	 * it to the screen height and gameLoop lowers it to 0, so the scene scrolls into place.
	 */
	private int scrollOffset = 0;
	/**
	 * Set when the player starts a run from the main menu; paint then skips reloading main menu
	 * images, and resetToMenu clears it.
	 */
	private boolean startRequested;

	/**
	 * Rows cleared in the current run; advanceRow adds one per row.
	 */
	private int score = 0;
	/**
	 * Coins picked up in the current run; they are added to coins only when the run reaches game
	 * over.
	 */
	private int runCoins = 0;

	/**
	 * Highest score so far; it is written to the record store by saveState.
	 */
	private static int bestScore = 0;

	/**
	 * How far the column has slid down since the bottom row broke; gameLoop grows it by half a
	 * block per tick, and advanceRow resets it.
	 */
	private int slideOffset = 0;

	/**
	 * Coin balance spent in the shops; it is loaded and saved with the record store.
	 */
	private static int coins = 0;

	/**
	 * Cursor in the skin shop. currentSkin is the skin whose sprite startGame loads, and it
	 * changes only when an unlocked skin is selected.
	 */
	private static int selectedSkin = 0;

	/**
	 * 1 marks an owned skin, and index 0 is owned from the start. saveState writes none of these
	 * arrays.
	 */
	private static int[] unlockedSkins = new int[] { 1, 0, 0, 0, 0, 0 };

	private static int currentSkin = 0;

	/**
	 * worldCursor is the world shop cursor, unlockedBgs marks owned worlds and selectedWorld picks
	 * the background and base tile used in play.
	 */
	private static int worldCursor = 0;
	private static int[] unlockedBgs = new int[] { 1, 0, 0, 0 };
	public static int selectedWorld = 0;

	/**
	 * Random 0 to 3 chosen per run; it selects the row of hardBlockTiles, where column 0 is drawn
	 * for an unhit hard block and column 1 for one struck once.
	 */
	private static int hardTileSet = 0;

	/**
	 * Rows in the column: screen height over block height plus one, so the column covers the
	 * screen with one row to spare.
	 */
	private static byte rowCount = 0;

	/**
	 * Open record store handle shared by loadState and saveState; saveState sets it back to null
	 * so the next call reopens the store.
	 */
	private static RecordStore recordStore = null;

	/**
	 * Time of the last frame, or -1 before the first one; paint uses it to notice long gaps
	 * between frames.
	 */
	private static long lastPaintTime = -1;
	/**
	 * Cleared at the start of each boot frame and set at its end; STAGE_WAIT waits for it so the
	 * title hold starts only after the title has been drawn.
	 */
	private boolean painting = false;

	private int reserved = 0;

	/**
	 * Green and blue parts of the solid fill colour used by fillBackground; red is always 0.
	 */
	private int bgGreen = 153;
	private int bgBlue = 128;

	/**
	 * Block-break animations in flight; the game branch of paint adds to it and drawEffects draws
	 * entries and removes the finished ones.
	 */
	private static GrowableList effectQueue = new GrowableList();

	private AnimationState activeAnim = null;

	/**
	 * The MIDlet that owns this canvas, used for platformRequest and quit.
	 */
	private Mid midlet;

	/**
	 * Logic clock that gains 80 ms per tick, including ticks spent while resources load.
	 */
	private static long gameTime = 0;

	/**
	 * Logic ticks counted on the splash screen; once more than 30 have passed the menu opens.
	 */
	private static long splashTicks = 0;

	/**
	 * Alternates the coin side for rows of type 0 and 3; advanceRow sets it back to 0 once it
	 * passes 100 so the byte never wraps.
	 */
	private byte sideToggle = 0;

	/**
	 * Created on first use by randomInt.
	 */
	private Random random;

	/**
	 * Wall clock time of the previous gameLoop pass, used to measure elapsed time.
	 */
	private static long lastTickMillis;
	/**
	 * Keeps gameLoop running; shutdown clears it.
	 */
	private static boolean running = false;
	/**
	 * Set when at least one logic tick ran in the current pass, so a repaint is only asked for
	 * after state may have changed.
	 */
	private static boolean tickedFlag = false;
	private static long accumulatedTime = 0L;
	/**
	 * Milliseconds banked toward logic ticks, not a count of ticks; each tick consumes 80.
	 */
	private static int pendingTicks = 0;

	/** The soft key whose press already ran keyReleased, so its release is skipped; 0 for none. */
	private int pressedSoftKey = 0;

	/** Set by Mid.destroyApp when the host ends the MIDlet. */
	public static boolean quitRequested = false;

	/**
	 * Side the player stands on: 0 left, 1 right, -1 before the first move of a run. It is tested
	 * against the bottom row to end the run and collect coins.
	 */
	private byte side = 0;

	/**
	 * Sub-screen shown while state is STATE_MENU.
	 */
	private static byte menuState;
	private static final byte MENU_MAIN = 0;
	private static final byte MENU_SHOP = 1;
	private static final byte MENU_SETTINGS = 2;
	private static final byte MENU_HELP = 3;
	private static final byte MENU_ABOUT = 4;
	private static final byte MENU_EXIT = 5;
	private static final byte MENU_LANGUAGE = 6;
	private static final byte MENU_RESET = 7;
	private static final byte MENU_CREDITS = 8;
	private static final byte MENU_SKIN_SHOP = 9;
	private static final byte MENU_WORLD_SHOP = 10;

	/**
	 * Cursor shared by the intro, every menu, the dialogs and the pause overlay. Each screen sets
	 * it when entered, and it indexes that screen's button and highlight arrays.
	 */
	private static byte menuCursor;
	/**
	 * OVERLAY_PAUSE freezes play and shows the pause dialog; overlaySub picks the main pause
	 * choices or one of the two confirmations.
	 */
	private static byte overlayState;
	private static final byte OVERLAY_NONE = 0;
	private static final byte OVERLAY_PAUSE = 1;
	private static byte overlaySub;
	private static final byte PAUSE_MAIN = 0;
	private static final byte PAUSE_RETRY = 1;
	private static final byte PAUSE_RETURN = 2;
	/**
	 * Whether music plays; chosen at the intro and toggled in settings or the pause menu.
	 */
	public static boolean soundOn;

	/**
	 * Height, in panel frame tiles, of the text reader panel; it also sets how many text lines fit
	 * on a page.
	 */
	private int visibleRows = 6;
	/**
	 * Set when a scroll key is pressed and cleared on release; while set, drawTextPanel moves
	 * textScroll 8 px per frame.
	 */
	private boolean scrollUp;
	private boolean scrollDown;

	private static boolean textOverflow;
	/**
	 * Line breaks for the current text page, built by layoutText and passed to
	 * smallFont.drawLines.
	 */
	private static short[][] textLines;
	/**
	 * Text box origin and width computed by layoutText for the reader panels.
	 */
	private static int textX;
	private static int textY;
	private static int textW;
	private static int textMaxH;
	/**
	 * Pixels the reader text has scrolled; drawTextPanel splits it into whole lines skipped and a
	 * remainder shift.
	 */
	private static int textScroll;
	/**
	 * Whole text lines that fit in the reader box.
	 */
	private static int linesPerPage;

	/**
	 * After a shop selection, showHint puts a status line over a black band; hintTimer counts the
	 * frames it has been shown.
	 */
	private boolean showHint;
	private int hintTimer = 0;

	/**
	 * True once a language has been picked; it is persisted and decides whether the intro asks for
	 * language or for sound.
	 */
	public static boolean languageChosen;

	/**
	 * Sets up the boot screen, restores saved progress and loads the saved language's strings when
	 * one exists.
	 */
	public GameCanvas(Mid midlet) {
		this.midlet = midlet;
		// Full-screen mode is set first so the getWidth and getHeight calls below measure the
		// whole display.
		super.setFullScreenMode(true);
		bootStage = STAGE_INIT;
		titleImage = ImageBank.loadImage("/Peldavo/zed.png");
		titleHeight = titleImage.getHeight();
		titleX = (getWidth() >> 1) - (titleImage.getWidth() >> 1);
		state = STATE_BOOTUP;

		// Fills languageChosen, coins, language and best score. On first run the store does not
		// exist and the defaults stay.
		loadState();

		// When the application property Cheat is "on", every skin and the first three worlds are
		// unlocked for this session.
		if (((MIDlet) Mid.instance).getAppProperty("Cheat") != null
				&& ((MIDlet) Mid.instance).getAppProperty("Cheat").equals("on")) {

			unlockedSkins[0] = 1;
			unlockedSkins[1] = 1;
			unlockedSkins[2] = 1;
			unlockedSkins[3] = 1;
			unlockedSkins[4] = 1;
			unlockedSkins[5] = 1;

			unlockedBgs[0] = 1;
			unlockedBgs[1] = 1;
			unlockedBgs[2] = 1;

		}
		// A saved index other than -1 means a language was chosen before, so its strings load now;
		// setLanguage also saves the record again.
		if (Mid.languageIndex != -1) {

			setLanguage(Mid.languageIndex, true);

		}

	}

	/**
	 * Record 1 holds languageChosen, coins, languageIndex and bestScore in that order, matching
	 * saveState. Any failure, including a missing store, leaves the current values. Always returns
	 * false.
	 */
	private static boolean loadState() {
		try {
			if (recordStore == null) {
				// Opening without create makes a missing store throw into the catch, which leaves
				// every default in place.
				recordStore = RecordStore.openRecordStore("DF", false);
			}

			if (recordStore != null) {

				// Record 1 is the first record ever added, which is the one saveState creates on
				// its first call.
				byte[] record = recordStore.getRecord(1);
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));

				// The reads must match saveState's write order: boolean, then three ints.
				languageChosen = input.readBoolean();
				coins = input.readInt();
				Mid.languageIndex = input.readInt();

				bestScore = input.readInt();
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Writes languageChosen, coins, Mid.languageIndex and bestScore as one record in the order
	 * loadState reads them. The store is created when missing. The first save adds record 1 and
	 * later saves overwrite it. Failures are swallowed, and the handle is set back to null
	 * afterwards so the next call opens the store again.
	 */
	public static void saveState() {
		try {
			if (recordStore == null) {
				// Unlike loadState, this open creates the store, so the first save on a new device
				// succeeds.
				recordStore = RecordStore.openRecordStore("DF", true);
			}

			if (recordStore != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(bytes);

				output.writeBoolean(languageChosen);
				output.writeInt(coins);
				output.writeInt(Mid.languageIndex);

				output.writeInt(bestScore);
				// Flushing before toByteArray makes sure every written int is in the byte array.
				output.flush();

				byte[] data = bytes.toByteArray();

				output.close();

				// A freshly created store has no records, so the first save adds one; every later
				// save rewrites record 1.
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(data, 0, data.length);
				} else {
					recordStore.setRecord(1, data, 0, data.length);
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		recordStore = null;

	}

	/**
	 * Called when the canvas becomes visible again. A running game is put into the pause overlay
	 * rather than resumed under the player, and in the menu the menu music restarts when sound is
	 * on.
	 */
	public final void showNotify() {
		if (state == STATE_GAME && overlayState == OVERLAY_NONE) {
			overlayState = OVERLAY_PAUSE;
		} else if (state == STATE_MENU && soundOn) {
			SoundBank.getInstance().play(ImageBank.mainMenuMusicId, -1);
		}

	}

	/**
	 * Stops music when the canvas is hidden in the menu or during play; other screens play nothing
	 * to stop.
	 */
	public final void hideNotify() {
		if (state == STATE_MENU || state == STATE_GAME) {
			SoundBank.getInstance().stop();
		}

	}

	/**
	 * Draws one frame. While loadPending is set it shows a loading message and runs the current
	 * screen's resource loading instead of drawing it. Otherwise it draws by state, and in play
	 * the player's draw result also resolves a strike on the bottom row.
	 */
	public final void paint(Graphics g) {
		// A gap of more than 6 s between frames is handled as if the canvas had been hidden and
		// shown: music stops, then a running game pauses or menu music restarts. The -1 test skips
		// the first frame.
		if (System.currentTimeMillis() - lastPaintTime > 6000L && lastPaintTime != -1L) {
			hideNotify();
			showNotify();
		}

		lastPaintTime = System.currentTimeMillis();
		if (ImageBank.loadPending) {
			System.out.println("Loading.............." + state);
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			// The translated loading text needs both the medium font and the strings; before both
			// exist the built-in font is used.
			if (ImageBank.mediumFont != null && langStrings != null) {
				ImageBank.mediumFont.drawText(g, langStrings[23], getWidth() / 2, getHeight() / 2,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				g.setColor(0xffcc00);
				g.drawString("Loading...", getWidth() / 3, getHeight() / 2, 0);
			}
			switch (state) {
				case STATE_INTRO:
					// The title image is released and a collection requested before the intro
					// images load, to free memory first.
					titleImage = null;
					System.gc();
					if (ImageBank.backLabel == null) {
						ImageBank.backLabel = ImageBank.loadImage(
								"/Peldavo/menu/Sback.png");
					}

					if (ImageBank.selectLabel == null) {
						ImageBank.selectLabel = ImageBank.loadImage(
								"/Peldavo/menu/SSelect.png");
					}
					ImageBank.loadIntroResources(languageChosen);

					break;
				case STATE_SPLASH:
					ImageBank.loadSplashResources();
					break;
				case STATE_MENU:
					switch (menuState) {
						case MENU_MAIN:
							// After Start the transition follows at once, so main menu images are
							// not reloaded.
							if (!startRequested) {
								ImageBank.loadMainMenuResources();
							}
							break;
						case MENU_SHOP:
							ImageBank.loadShopResources();
							break;
						case MENU_SETTINGS:
							ImageBank.loadSettingsResources();
							break;
						case MENU_HELP:
							// Help, about and credits need only the scroll arrows, so this branch
							// ends the load itself by clearing the flag.
							for (int i = 0; i < ImageBank.scrollArrows.length; ++i) {
								if (ImageBank.scrollArrows[i] == null) {
									ImageBank.scrollArrows[i] = ImageBank
											.loadImage("/Peldavo/menu/arrow"
													+ i + ".png");
								}
							}
							ImageBank.loadPending = false;
							break;
						case MENU_ABOUT:
							for (int i = 0; i < ImageBank.scrollArrows.length; ++i) {
								if (ImageBank.scrollArrows[i] == null) {
									ImageBank.scrollArrows[i] = ImageBank
											.loadImage("/Peldavo/menu/arrow"
													+ i + ".png");
								}
							}
							ImageBank.loadPending = false;
							break;
						case MENU_EXIT:
							ImageBank.loadResetFromMainMenu();
							break;
						case MENU_LANGUAGE:
							ImageBank.loadLanguageResources();
							break;
						case MENU_RESET:
							ImageBank.loadResetFromSettings();
							break;
						case MENU_CREDITS:
							for (int i = 0; i < ImageBank.scrollArrows.length; ++i) {
								if (ImageBank.scrollArrows[i] == null) {
									ImageBank.scrollArrows[i] = ImageBank
											.loadImage("/Peldavo/menu/arrow"
													+ i + ".png");
								}
							}
							ImageBank.loadPending = false;
							break;
						case MENU_SKIN_SHOP:
							ImageBank.loadPlayerShopResources();
							break;
						case MENU_WORLD_SHOP:
							ImageBank.loadBackgroundShopResources();
							break;
					}
					break;
				case STATE_TRANSITION:
					// startGame resets the run and clears loadPending when it finishes.
					startGame();
					break;
			}

		} else {
			switch (state) {
				case STATE_BOOTUP:
					painting = false;
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), getHeight());
					switch (bootStage) {
						case STAGE_INIT:

							g.setColor(0);
							g.fillRect(0, 0, getWidth(), getHeight());
							if (titleImage != null) {
								g.drawImage(titleImage, titleX, getHeight() / 2 - titleImage.getHeight() / 2, 0);
							}
							break;
						case STAGE_WAIT:

							g.drawImage(titleImage, titleX, getHeight() / 2 - titleImage.getHeight() / 2, 0);
							break;
						case STAGE_NEXT:
							g.setColor(0);
							g.fillRect(0, 0, getWidth(), getHeight());
							g.setColor(0xffcc00);
							g.drawString("Loading...", getWidth() / 3, getHeight() / 2, 0);
							break;
					}
					painting = true;
					break;
				case STATE_INTRO:
					// language picker on first launch, sound choice otherwise
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), getHeight());
					System.out.println("languageChosen :::::::" + languageChosen);
					if (!languageChosen) {
						// The first-run picker uses menuCursor as the language index.
						drawButtonRow(g, ImageBank.languageButtons, ImageBank.languageSelected);
						drawCorner(g, ImageBank.selectLabel, (byte) 0);
					} else {
						drawDialog(g, ImageBank.soundButtons, ImageBank.soundSelected, langStrings[0], false);
						drawCorner(g, ImageBank.selectLabel, (byte) 0);
					}
					break;
				case STATE_SPLASH:
					g.drawImage(ImageBank.splashScreen, getWidth() / 2 - ImageBank.splashScreen.getWidth() / 2,
							getHeight() - ImageBank.splashScreen.getHeight(), 0);
					g.drawImage(ImageBank.splashTitle, getWidth() / 2 - ImageBank.splashTitle.getWidth() / 2,
							ImageBank.splashTitle.getHeight() / 2, 0);
					break;
				case STATE_MENU:
					drawMenu(g);
					break;
				case STATE_TRANSITION:
					// no break: the transition renders the full scene too
				case STATE_GAME:
					fillBackground(g, 0);
					drawGround(g, selectedWorld);
					drawBlocks(g);
					drawHud(g);
					// When the player's draw returns a positive value while movePhase is 1, the
					// strike resolves against the bottom row at index rowCount - 1.
					if (ImageBank.playerSprite.draw(g, movePhase, System.currentTimeMillis(),
							moveX, moveY, playerTransform, true) > 0 && movePhase == 1) {
						if (blockTypes[rowCount - 1] == 3) {
							// hard blocks take two hits
							movePhase = 0;
							// The first strike only sets hitStage to 1, which draws the cracked
							// overlay below. The second clears the row and queues the break
							// effect.
							++hitStage;
							if (hitStage == 2) {
								hitStage = 0;
								blockTypes[rowCount - 1] = -1;
								activeAnim = new AnimationState(this,
										new SpriteView(ImageBank.blockBreakData), side, 0);
								effectQueue.add(activeAnim);
							}
						} else {
							movePhase = 0;
							// Any other type breaks on one strike. Setting it to -1 starts the
							// slide in gameLoop, and the queued effect is drawn by drawEffects.
							blockTypes[rowCount - 1] = -1;
							activeAnim = new AnimationState(this, new SpriteView(ImageBank.blockBreakData),
									side, 0);
							effectQueue.add(activeAnim);
						}
					}

					// A type 3 block struck once is overdrawn with the second tile from the same
					// hard tile set.
					if (blockTypes[rowCount - 1] == 3 && hitStage == 1) {
						// The y position is drawBlocks' formula for the bottom row, where rowCount
						// - row is 1, so the cracked tile covers the intact one exactly.
						g.drawImage(ImageBank.hardBlockTiles[hardTileSet][1], blockX,
								getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
										- ImageBank.blockTiles[0].getHeight() - scrollOffset + slideOffset,
								0);
					}

					drawEffects(g);
					drawEffects(g);
					// The pause overlay is drawn over the frozen scene; overlaySub chooses between
					// the main pause buttons and the retry or return confirmation.
					if (overlayState == OVERLAY_PAUSE) {
						switch (overlaySub) {
							case PAUSE_MAIN:
								drawDialog(g, ImageBank.pauseButtons, ImageBank.pauseSelected,
										langStrings[1], false);
								drawCorner(g, ImageBank.selectLabel, (byte) 0);
								break;
							case PAUSE_RETRY:
								drawDialog(g, ImageBank.resetButtons, ImageBank.resetSelected, langStrings[25],
										true);
								break;
							case PAUSE_RETURN:
								drawDialog(g, ImageBank.resetButtons, ImageBank.resetSelected, langStrings[24],
										true);
								break;
						}
					} else {
						drawCorner(g, ImageBank.pauseLabel, (byte) 1);
					}
					break;
				case STATE_GAMEOVER:
					// score card once the player's final animation has finished
					drawGround(g, selectedWorld);
					drawBlocks(g);
					drawHud(g);
					// Animation 2 plays once, because the last argument is false; the score card
					// appears only after it reports finished.
					ImageBank.playerSpriteView.draw(g, 2, System.currentTimeMillis(), moveX, moveY,
							playerTransform, false);
					if (ImageBank.playerSpriteView.isFinished()) {
						// The pause image at index 0 is reused as the retry button on the score
						// card and is loaded on demand.
						if (ImageBank.pauseSelected[0] == null) {
							ImageBank.pauseSelected[0] = ImageBank
									.loadImage("/Peldavo/menu/Pause/SPause_0.png");
						}
						drawPanel(g, 8);
						ImageBank.smallFont.drawText(g, langStrings[3], getWidth() / 2,
								getHeight() / 2 - 4 * ImageBank.panelFrames[0].getHeight() + 8,
								Graphics.TOP | Graphics.HCENTER);
						ImageBank.smallFont.drawText(g, String.valueOf(score),
								getWidth() / 2,
								getHeight() / 2 - 4 * ImageBank.panelFrames[0].getHeight()
										+ 2 * ImageBank.mediumFont.lineHeight + 8,
								Graphics.TOP | Graphics.HCENTER);
						ImageBank.smallFont.drawText(g, langStrings[4], getWidth() / 2,
								getHeight() / 2 - ImageBank.panelFrames[0].getHeight() + 8,
								Graphics.TOP | Graphics.HCENTER);
						ImageBank.smallFont.drawText(g, String.valueOf(bestScore),
								getWidth() / 2,
								getHeight() / 2 - ImageBank.panelFrames[0].getHeight()
										+ 2 * ImageBank.mediumFont.lineHeight + 8,
								Graphics.TOP | Graphics.HCENTER);
						g.drawImage(ImageBank.pauseSelected[0],
								getWidth() / 2 - ImageBank.pauseSelected[0].getWidth() / 2,
								getHeight() / 2 + 4 * ImageBank.mediumFont.lineHeight, 0);
						drawCorner(g, ImageBank.backLabel, (byte) 1);
					}
					break;
			}
		}

	}

	/**
	 * Loads play resources and resets every per-run field. It runs from paint's loading branch
	 * while state is STATE_TRANSITION, so each new run and each retry passes through here before
	 * play begins.
	 */
	private void startGame() {
		try {
			ImageBank.loadGameResources();
			// A skin's sprite is loaded only when playerSprite is null, which selecting a skin in
			// the shop arranges.
			switch (currentSkin) {
				case 0:
					if (ImageBank.playerSprite == null) {
						ImageBank.playerSprite = new SpriteData(
								ImageBank.loadBytes("game/Player/biker.ajo"), -1, true);
						ImageBank.playerSpriteView = new SpriteView(ImageBank.playerSprite);
					}
					break;
				case 1:
					if (ImageBank.playerSprite == null) {
						ImageBank.playerSprite = new SpriteData(
								ImageBank.loadBytes("game/Player/samurai.ajo"), -1, true);
						ImageBank.playerSpriteView = new SpriteView(ImageBank.playerSprite);
					}
					break;
				case 2:
					if (ImageBank.playerSprite == null) {
						ImageBank.playerSprite = new SpriteData(
								ImageBank.loadBytes("game/Player/viking.ajo"), -1, true);
						ImageBank.playerSpriteView = new SpriteView(ImageBank.playerSprite);
					}
					break;
			}
			loadBackground(selectedWorld);
			Thread.sleep(100L);
		} catch (Exception e) {
		}
		// A fresh bag of 100 draws. lastSpawn -1 makes the first generateBlock call return type 0
		// without rolling.
		spawnCounter = 100;
		lastSpawn = -1;
		score = 0;
		runCoins = 0;
		hitStage = 0;
		// Level 1 when languageChosen is set, level 0 otherwise.
		if (!languageChosen) {
			setLevel((byte) 0);
		} else {
			setLevel((byte) 1);
		}

		// randomInt(4, 0) yields 0 to 3, one value for each row of hardBlockTiles.
		hardTileSet = randomInt(4, 0);

		if (state == STATE_TRANSITION) {
			// The transition starts with the whole scene shifted down by one screen height;
			// gameLoop then scrolls it up to 0.
			scrollOffset = getHeight();
		}

		ImageBank.playerSpriteView.animIndex = -1;
		moving = false;
		movePhase = 0;
		playerTransform = Sprite.TRANS_NONE;

		// Centres the column: on a 240 px screen with a 120 px tile, blockX is 60 and the player
		// starts at moveX 87.
		blockX = getWidth() / 2 - ImageBank.blockTiles[0].getWidth() / 2;

		// With a 320 px screen and 64 px blocks this gives 320 / 64 + 1 = 6 rows.
		rowCount = (byte) (getHeight() / ImageBank.blockTiles[0].getHeight() + 1);

		moveX = blockX + 27;
		moveY = getHeight() - ImageBank.baseTiles[selectedWorld].getHeight();

		blockTypes = new int[rowCount];
		blockCoins = new byte[rowCount];
		blockSides = new byte[rowCount];

		side = -1;

		// The bottom row starts as a plain type 0 block, so the first strike may come from either
		// side.
		blockTypes[blockTypes.length - 1] = 0;
		// Two thirds of the bar image: a 90 px bar starts a run with 60 px of energy.
		energy = 2 * ImageBank.hudIcons[1].getWidth() / 3;
		slideOffset = 0;

		// Rows are filled top down from index 0, all without coins; coins appear only on rows that
		// advanceRow creates.
		for (int i = 0; i < blockTypes.length - 1; ++i) {
			blockTypes[i] = generateBlock();
			blockCoins[i] = 0;
			blockSides[i] = EMPTY;
		}

		ImageBank.loadPending = false;

	}

	/**
	 * Copies the four cumulative thresholds of the given level; the level must be a valid row of
	 * hardnessThresholds.
	 */
	private void setLevel(byte newLevel) {
		level = newLevel;
		ratioA = LookupTables.hardnessThresholds[level][0];
		ratioB = LookupTables.hardnessThresholds[level][1];
		ratioC = LookupTables.hardnessThresholds[level][2];
		ratioD = LookupTables.hardnessThresholds[level][3];
	}

	/**
	 * Draws the next block type from a bag of 100. The thresholds split [0, spawnCounter) into
	 * bands for types 0 to 3. For example, with bounds 40, 60, 80 and 100, a roll of 50 gives type
	 * 1. After a draw every bound from that type upward drops by one, so only that type's band
	 * shrinks, as in drawing without replacement.
	 */
	private int generateBlock() {
		if (lastSpawn == -1) {
			lastSpawn = 0;
			--spawnCounter;
			return lastSpawn;
		} else {
			// reroll blocks that would trap the player or come too early
			do {
				// The roll lies in [0, spawnCounter). The loop rerolls a type 1 right after a type
				// 2 or the reverse, while the bag still holds another type. It also rerolls any
				// type 3 in level 0 while more than 80 draws remain, which keeps hard blocks out of
				// roughly the first 20 blocks.
				int roll = randomInt(spawnCounter, 0);
				if (level != 5) {
					if (roll < ratioA) {
						nextSpawn = 0;
					} else if (roll < ratioB) {
						nextSpawn = 1;
					} else if (roll < ratioC) {
						nextSpawn = 2;
					} else {
						nextSpawn = 3;
					}
				} else {
					// Level 5 ignores the bands and picks each of the four types with equal
					// chance.
					nextSpawn = roll % 4;
				}
			} while (lastSpawn == 1 && nextSpawn == 2 && ratioC - ratioB < spawnCounter
					|| lastSpawn == 2 && nextSpawn == 1 && ratioB - ratioA < spawnCounter
					|| nextSpawn == 3 && level == 0 && spawnCounter > 80);

			// At level 5 nothing is decremented, so spawnCounter never reaches 0 again and the
			// level stays at 5.
			if (level != 5) {
				switch (nextSpawn) {
					case 0:
						--spawnCounter;
						--ratioA;
						--ratioB;
						--ratioC;
						--ratioD;
						break;
					// Drawing type 1 leaves ratioA alone, so the type 0 band keeps its width while
					// the type 1 band, ratioB - ratioA, loses one.
					case 1:
						--spawnCounter;
						--ratioB;
						--ratioC;
						--ratioD;
						break;
					case 2:
						--spawnCounter;
						--ratioC;
						--ratioD;
						break;
					case 3:
						--spawnCounter;
						--ratioD;
						break;
				}
			}

			// An empty bag moves to the next level's thresholds and refills to 100 draws.
			if (spawnCounter == 0) {
				setLevel((byte) (level + 1));
				spawnCounter = 100;
			}

			lastSpawn = nextSpawn;
			return lastSpawn;
		}
	}

	/**
	 * Fills the background colour, then draws the world's background image aligned to the bottom
	 * of the screen.
	 */
	private void drawGround(Graphics g, int world) {
		fillBackground(g, 0);
		switch (world) {
			case 0:
				g.drawImage(ImageBank.background, 0, getHeight() - ImageBank.background.getHeight(), 0);
				break;
			case 1:
				g.drawImage(ImageBank.background, 0, getHeight() - ImageBank.background.getHeight(), 0);
				break;
			case 2:
				g.drawImage(ImageBank.background, 0, getHeight() - ImageBank.background.getHeight(), 0);
				break;
			case 3:

				g.drawImage(null,
						0,
						getHeight() - ImageBank.background.getHeight()
								- ((Image) null).getHeight()
								+ LookupTables.defaultThreshold[0],
						0);

				break;
			default:
				break;
		}
	}

	/**
	 * Fills the whole screen with the colour made of 0, bgGreen and bgBlue; the second parameter
	 * is not read.
	 */
	private void fillBackground(Graphics g, int unused) {
		g.setColor(0, bgGreen, bgBlue);
		g.fillRect(0, 0, getWidth(), getHeight());

	}

	/**
	 * Draws each queued break effect centred on the bottom row's tile, mirrored when its side is
	 * 1, and only once the run has started moving. A finished effect is removed; stepping i and
	 * count back by one keeps the loop on the element that moved into its slot.
	 */
	private void drawEffects(Graphics g) {
		if (moving) {
			int count = effectQueue.size();

			for (int i = 0; i < count; ++i) {
				AnimationState anim;
				if ((anim = effectQueue.get(i)).side == 0) {
					anim.sprite.draw(g, anim.animation, System.currentTimeMillis(),
							blockX + (ImageBank.blockTiles[0].getWidth() / 2),
							getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
									+ (ImageBank.blockTiles[0].getHeight() / 2),
							Sprite.TRANS_NONE,
							false);
				} else if (anim.side == 1) {
					anim.sprite.draw(g, anim.animation, System.currentTimeMillis(),
							blockX + (ImageBank.blockTiles[0].getWidth() / 2),
							getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
									+ (ImageBank.blockTiles[0].getHeight() / 2),
							Sprite.TRANS_MIRROR,
							false);
				}

				if (anim.sprite.isFinished()) {
					effectQueue.removeAt(i--);
					--count;
				}
			}
		}
	}

	/**
	 * Draws the column from the bottom row up, each tile plus its coin when blockSides still holds
	 * a side. The top of row r is H - 2 * base - (rowCount - r) * block - scrollOffset +
	 * slideOffset. For example, with H 320, base 40, block 64 and 6 rows, row 5 sits at 176 and
	 * row 0 at -144, partly off the screen.
	 */
	private void drawBlocks(Graphics g) {
		for (int row = rowCount - 1; row >= 0; --row) {
			if (blockTypes[row] == 0) {
				g.drawImage(ImageBank.blockTiles[0], blockX,
						getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
								- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset + slideOffset,
						0);
				if (blockCoins[row] == 1) {
					// A left coin sits 27 px inside the left edge and a right coin 27 px inside
					// the right edge, each offset by frame 3's offset and placed half a block
					// down.
					if (blockSides[row] == LEFT) {
						// left coin
						ImageBank.coinData.draw(g, 0, System.currentTimeMillis(),
								blockX + 27 - ImageBank.coinData.frameOffset(3),
								getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
										- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset
										+ slideOffset + (ImageBank.blockTiles[0].getHeight() / 2),
								0, true);
					} else if (blockSides[row] == RIGHT) {
						// right coin
						ImageBank.coinData.draw(g, 0, System.currentTimeMillis(),
								blockX + ImageBank.blockTiles[0].getWidth() - 27 + ImageBank.coinData.frameOffset(3),
								getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
										- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset
										+ slideOffset + (ImageBank.blockTiles[0].getHeight() / 2),
								0, true);
					}
				}
			}

			if (blockTypes[row] == 1) {

				g.drawImage(ImageBank.blockTiles[1], blockX,
						getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
								- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset + slideOffset,
						0);

				// A type 1 row only ever gets a left coin from advanceRow, so only that side is
				// drawn.
				if (blockCoins[row] == 1 && blockSides[row] == LEFT) {
					// left coin
					ImageBank.coinData.draw(g, 0, System.currentTimeMillis(),
							blockX + 27 - ImageBank.coinData.frameOffset(3),
							getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
									- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset
									+ slideOffset + (ImageBank.blockTiles[0].getHeight() / 2),
							0, true);
				}
			}

			if (blockTypes[row] == 2) {
				g.drawImage(ImageBank.blockTiles[2], blockX,
						getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
								- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset + slideOffset,
						0);
				// A type 2 row only ever gets a right coin, so only that side is drawn.
				if (blockCoins[row] == 1 && blockSides[row] == RIGHT) {
					// right coin
					ImageBank.coinData.draw(g, 0, System.currentTimeMillis(),
							blockX + ImageBank.blockTiles[0].getWidth() - 27 + ImageBank.coinData.frameOffset(3),
							getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
									- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset
									+ slideOffset + (ImageBank.blockTiles[0].getHeight() / 2),
							0, true);
				}
			}

			if (blockTypes[row] == 3) {
				// hardBlock
				g.drawImage(ImageBank.hardBlockTiles[hardTileSet][0], blockX,
						getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight() - (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset + slideOffset,
						0);

				if (blockCoins[row] == 1) {
					if (blockSides[row] == LEFT) {
						// left coin
						ImageBank.coinData.draw(g, 0, System.currentTimeMillis(),
								blockX + 27 - ImageBank.coinData.frameOffset(3),
								getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
										- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset
										+ slideOffset + (ImageBank.blockTiles[0].getHeight() / 2),
								0, true);
					} else if (blockSides[row] == RIGHT) {
						// right coin
						ImageBank.coinData.draw(g, 0, System.currentTimeMillis(),
								blockX + ImageBank.blockTiles[0].getWidth() - 27 + ImageBank.coinData.frameOffset(3),
								getHeight() - 2 * ImageBank.baseTiles[selectedWorld].getHeight()
										- (rowCount - row) * ImageBank.blockTiles[0].getHeight() - scrollOffset
										+ slideOffset + (ImageBank.blockTiles[0].getHeight() / 2),
								0, true);
					}
				}
			}

		}

		// The base tile is drawn last, below the column; it follows scrollOffset but not
		// slideOffset, so it stays put while rows slide onto it.
		g.drawImage(ImageBank.baseTiles[selectedWorld], blockX,
				getHeight() - scrollOffset - 2 * ImageBank.baseTiles[selectedWorld].getHeight(),
				0);

	}

	/**
	 * Draws the score at top centre, the energy bar at top left and the run's coin counter at top
	 * right.
	 */
	private void drawHud(Graphics g) {
		g.setColor(0xffff00);
		// score
		g.drawImage(ImageBank.hudIcons[4], getWidth() / 2 - ImageBank.hudIcons[4].getWidth() / 2, 0, 0);

		ImageBank.mediumFont.drawText(g, String.valueOf(score),
				getWidth() / 2 - 4,
				ImageBank.hudIcons[4].getHeight() / 8 - 3 + 3 * (ImageBank.mediumFont.lineHeight / 2),
				0);
		// energy bar, clipped to the remaining energy

		g.drawImage(ImageBank.hudIcons[0], 0, 4, 0);

		// The clip reveals only the first energy pixels of the bar, so 60 energy shows 60 px. The
		// clip is restored to the full screen right after.
		g.setClip(0, 4 + (ImageBank.hudIcons[0].getHeight() - ImageBank.hudIcons[1].getHeight()) / 2,
				energy, ImageBank.hudIcons[1].getHeight());

		g.drawImage(ImageBank.hudIcons[1], 0, 4 + (ImageBank.hudIcons[0].getHeight() - ImageBank.hudIcons[1].getHeight()) / 2,
				0);

		g.setClip(0, 0, getWidth(), getHeight());

		// coin counter
		g.drawImage(ImageBank.hudIcons[3],
				getWidth() - ImageBank.hudIcons[3].getWidth(),
				4,
				0);
		g.drawImage(ImageBank.hudIcons[2],
				getWidth() - ImageBank.hudIcons[3].getWidth() + (ImageBank.hudIcons[2].getWidth() / 2),
				4 + (ImageBank.hudIcons[3].getHeight() - ImageBank.hudIcons[2].getHeight()) / 2,
				0);

		ImageBank.mediumFont.drawText(g, String.valueOf(runCoins),
				getWidth() - ImageBank.hudIcons[3].getWidth() + 2 * ImageBank.hudIcons[2].getWidth(),
				4 + (ImageBank.hudIcons[3].getHeight() - ImageBank.hudIcons[2].getHeight()) / 2 - 3 + 3 * (ImageBank.mediumFont.lineHeight / 2),
				0);

	}

	/**
	 * Loads the given world's background image only when ImageBank.background is null; an image
	 * already loaded stays whatever world it belongs to.
	 */
	private static void loadBackground(int world) {
		switch (world) {
			case 0:
				if (ImageBank.background == null) {
					ImageBank.background = ImageBank.loadImage(
							"/Peldavo/game/bglayerone_1.png");
				}
				break;
			case 1:
				if (ImageBank.background == null) {
					ImageBank.background = ImageBank.loadImage(
							"/Peldavo/game/bglayerone_2.png");
				}
				break;
			case 2:
				if (ImageBank.background == null) {
					ImageBank.background = ImageBank.loadImage(
							"/Peldavo/game/bglayerone_3.png");
				}
				break;
		}
	}

	/**
	 * Runs once the broken bottom row has slid a full block. It adds one to score and shifts every
	 * row one index toward the bottom. It then fills index 0 with a new block and a coin on a 50%
	 * chance. The coin is placed on a side the player can stand on for that type: left for type 1,
	 * right for type 2, alternating for types 0 and 3.
	 */
	private void advanceRow() {
		++score;

		// Copying from the bottom index upward moves each row down by one without overwriting a
		// value before it is copied.
		for (int i = blockTypes.length - 1; i > 0; --i) {
			blockTypes[i] = blockTypes[i - 1];
			blockCoins[i] = blockCoins[i - 1];
			blockSides[i] = blockSides[i - 1];
		}

		blockTypes[0] = generateBlock();
		// randomInt(2, 0) gives 0 or 1, so about half the new rows carry a coin.
		blockCoins[0] = (byte) randomInt(2, 0);
		if (blockCoins[0] == 1) {
			if (blockTypes[0] == 0) {
				if (sideToggle++ % 2 == 0) {
					blockSides[0] = LEFT;
				} else {
					blockSides[0] = RIGHT;
				}
			} else if (blockTypes[0] == 1) {
				blockSides[0] = LEFT;
			} else if (blockTypes[0] == 2) {
				blockSides[0] = RIGHT;
			} else if (blockTypes[0] == 3) {
				if (sideToggle++ % 2 == 0) {
					blockSides[0] = LEFT;
				} else {
					blockSides[0] = RIGHT;
				}
			}
		} else {
			blockSides[0] = EMPTY;
		}

		if (sideToggle > 100) {
			sideToggle = 0;
		}

		// The column has moved down by one index, so the slide distance starts again from 0.
		slideOffset = 0;
	}

	/**
	 * Returns a value in [0, bound): the remainder of nextInt lies in (-bound, bound), and abs
	 * folds it into range, so -7 % 4 = -3 gives 3. The bound must be positive, because 0 throws
	 * ArithmeticException. The second parameter is not read.
	 */
	private int randomInt(int bound, int unused) {
		if (random == null) {
			random = new Random();
		}

		if (random != null) {
			return Math.abs(random.nextInt() % bound);
		}
		return -1;
	}

	/**
	 * Records the time of the step and moves to the next boot stage; the parameter is not read.
	 */
	private static void advanceStage(int unused) {
		savedTime = gameTime;
		++bootStage;
	}

	/** Ends gameLoop. */
	public static void shutdown() {
		running = false;
	}

	/**
	 * Runs on the caller's thread until shutdown. Each pass adds the elapsed time, capped at 160
	 * ms, to pendingTicks and runs one 80 ms logic tick for every 80 ms banked. For example, 30 ms
	 * banked plus 100 ms elapsed runs one tick and keeps 50. After the ticks it asks for a repaint
	 * only if one ran, then sleeps 10 ms.
	 */
	public final void gameLoop() {
		lastTickMillis = System.currentTimeMillis();
		pendingTicks = 0;
		running = true;
		while (running) {
			tickedFlag = false;
			long pending = pendingTicks;
			long now = System.currentTimeMillis();
			long elapsed = now - lastTickMillis;
			lastTickMillis = now;
			accumulatedTime += elapsed;
			// fixed 80 ms logic ticks, catching up at most 160 ms per pass
			pendingTicks = (int) (pending + (elapsed < 160L ? elapsed : 160L));
			while (pendingTicks >= 80 && running) {
				tickedFlag = true;
				gameTime += 80L;
				// Logic is paused while paint loads resources, but gameTime still advances.
				if (!ImageBank.loadPending) {
					switch (state) {
						case STATE_BOOTUP:
							switch (bootStage) {
								case STAGE_INIT:
									advanceStage(STAGE_WAIT);
									// Fonts load on the first boot tick, so the title is on screen
									// while they are read.
									if (ImageBank.mediumFont == null) {
										ImageBank.mediumFont = new ImageSet(ImageBank.loadBytes("Font/mediumfont.ajo"), -1);
									}
									if (ImageBank.bigFont == null) {
										ImageBank.bigFont = new ImageSet(ImageBank.loadBytes("Font/bigfont.ajo"), -1);
									}
									if (ImageBank.smallFont == null) {
										ImageBank.smallFont = new ImageSet(ImageBank.loadBytes("Font/smallfont.ajo"), -1);
									}
									break;
								case STAGE_WAIT:
									// keep the title up for three seconds once it has been painted
									if (painting && gameTime - savedTime > 3000L) {
										advanceStage(STAGE_WAIT);
									}
									break;
								case STAGE_NEXT:
									state = STATE_INTRO;
									// Setting loadPending makes the next paint load the intro
									// screens' images.
									ImageBank.loadPending = true;
									break;
							}
							break;
						case STATE_SPLASH:
							// Counting ticks, more than 30 at 80 ms each keeps the splash up for
							// about 2.5 s unless a key skips it.
							if (splashTicks++ > 30L) {
								ImageBank.splashScreen = null;
								resetToMenu();
								if (soundOn) {
									SoundBank.getInstance().play(ImageBank.mainMenuMusicId, -1);
								}

								state = STATE_MENU;
								ImageBank.loadPending = true;
							}
							break;
						case STATE_MENU:
							if (startRequested) {
								state = STATE_TRANSITION;
								scrollOffset = getHeight();
								ImageBank.loadPending = true;
							}
							break;
						case STATE_TRANSITION:
							if (scrollOffset > 0) {
								// Each tick scrolls by about a tenth of a screen: at 320 px high,
								// 320 / 32 = 10 px, so the scroll-in takes 32 ticks.
								scrollOffset -= getHeight() / (getHeight() / 10);
								break;
							}
							state = STATE_GAME;
							break;
						case STATE_GAME:
							if (overlayState == OVERLAY_NONE && moving) {
								// Two energy points are lost every second tick while play runs,
								// which is 2 px every 160 ms.
								if (frameCount++ % 2 == 0) {
									energy -= 2;
									frameCount = frameCount > 100 ? 0 : frameCount;
								}

								if (blockTypes[rowCount - 1] == -1) {
									// Half a block per tick: with 64 px blocks the offset goes 32,
									// 64, 96, so advanceRow runs on the third tick because the
									// test is strictly greater.
									slideOffset += ImageBank.blockTiles[0].getHeight() / 2;
									System.out.println("blockDownMove ::" + slideOffset);
									System.out.println(" ImageBank.blockTiles[0].getHeight() ::"
											+ ImageBank.blockTiles[0].getHeight());
									if (slideOffset > ImageBank.blockTiles[0].getHeight()) {
										advanceRow();
									}
								}

								// A type 1 row ends the run when the player is on the right, a
								// type 2 row when on the left; types 0 and 3 are safe on both
								// sides, and empty energy ends it too. The test runs every tick
								// against the current bottom row.
								if (blockTypes[rowCount - 1] == 1 && side == 1
										|| blockTypes[rowCount - 1] == 2 && side == 0 || energy <= 0) {
									state = STATE_GAMEOVER;
									// The run's coins are credited and saved here, once; the best
									// score changes only when the record is beaten.
									coins += runCoins;
									if (score > bestScore) {
										bestScore = score;
									}
									saveState();
									// The view is reset so the game-over animation plays from its
									// start.
									ImageBank.playerSpriteView.reset();
								}

								// A coin on the player's side of the bottom row is taken once;
								// setting the side to EMPTY stops it from being counted again on
								// later ticks.
								if (side == 0 && blockSides[rowCount - 1] == LEFT) {
									blockSides[rowCount - 1] = EMPTY;
									runCoins++;
								}

								if (side == 1 && blockSides[rowCount - 1] == RIGHT) {
									blockSides[rowCount - 1] = EMPTY;
									runCoins++;
								}
							}
							break;
						default:
							break;
					}
				}
				pendingTicks -= 80;
			}
			// No repaint is asked for on passes where no tick ran, so frames follow logic ticks.
			if (tickedFlag && running) {
				repaint();
			}
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Handles most input on key release. Soft keys -6 and -7 arrive here from keyPressed at press
	 * time, and their later real release is skipped through pressedSoftKey. Across the menus -4
	 * acts like 6 and -3 like 4 to move the cursor, and -6, -5 and 5 select; -7 goes back.
	 */
	protected final void keyReleased(int key) {
		if (key == pressedSoftKey) {
			pressedSoftKey = 0;
			return;
		}
		// Input is ignored while the next screen's resources are loading.
		if (ImageBank.loadPending) {
			return;
		}

		switch (state) {
			case STATE_INTRO:
				if (!languageChosen) {
					switch (key) {
						case -6:
						case -5:
						case KEY_NUM5:
							// The cursor position becomes the language index directly.
							switch (menuCursor) {
								case 0:
									Mid.languageIndex = 0;
									break;
								case 1:
									Mid.languageIndex = 1;
									break;
								case 2:
									Mid.languageIndex = 2;
									break;
								case 3:
									Mid.languageIndex = 3;
									break;
								case 4:
									Mid.languageIndex = 4;
									break;
							}
							// setLanguage stores and saves the index, and languageChosen with it,
							// before loading the strings.
							languageChosen = true;
							setLanguage(Mid.languageIndex, true);

							menuCursor = 0;
							ImageBank.loadPending = true;
							break;
						case -4:
						case KEY_NUM6:
							if (menuCursor < ImageBank.languageButtons.length - 1) {
								++menuCursor;
							}
							break;
						case -3:
						case KEY_NUM4:
							if (menuCursor > 0) {
								--menuCursor;
							}
							break;
					}
				} else {
					switch (key) {
						case -6:
						case -5:
						case KEY_NUM5:
							// At the sound question cursor 0 turns music on and 1 turns it off;
							// the splash then loads.
							switch (menuCursor) {
								case 0:
									soundOn = true;
									break;
								case 1:
									soundOn = false;
									break;
							}

							menuCursor = 0;
							state = STATE_SPLASH;
							ImageBank.loadPending = true;
							break;
						case -4:
						case KEY_NUM6:
							if (menuCursor < ImageBank.soundButtons.length - 1) {
								++menuCursor;
							}
							break;
						case -3:
						case KEY_NUM4:
							if (menuCursor > 0) {
								--menuCursor;
							}
							break;
					}
				}
				break;
			case STATE_SPLASH:
				// any key skips the splash
				ImageBank.splashScreen = null;
				resetToMenu();
				if (soundOn) {
					SoundBank.getInstance().play(ImageBank.mainMenuMusicId, -1);
				}
				state = STATE_MENU;
				ImageBank.loadPending = true;
				break;
			case STATE_MENU:
				switch (menuState) {
					case MENU_MAIN:
						switch (key) {
							case -7:
								// -7 on the main menu opens the exit confirmation instead of going
								// back.
								menuState = MENU_EXIT;
								menuCursor = 0;
								break;
							case -6:
							case -5:
							case KEY_NUM5:
								switch (menuCursor) {
									case 0:
										// Start switches straight to the transition, stops menu
										// music and starts game music when sound is on.
										startRequested = true;

										state = STATE_TRANSITION;
										scrollOffset = getHeight();
										overlayState = OVERLAY_NONE;
										SoundBank.getInstance().stop();
										if (soundOn) {
											SoundBank.getInstance().play(ImageBank.gameMusicId, -1);
										}

										ImageBank.loadPending = true;
										break;
									case 1:
										menuState = MENU_SHOP;
										ImageBank.loadPending = true;
										break;
									case 2:
										menuState = MENU_SETTINGS;
										// The settings sound button shows images for the current
										// soundOn value, swapped into slot 2 before the screen
										// loads.
										if (!soundOn) {
											ImageBank.settingButtons[2] = ImageBank.soundToggleOff[0];
											ImageBank.settingSelected[2] = ImageBank.soundToggleOff[1];

										} else {
											ImageBank.settingButtons[2] = ImageBank.soundToggleOn[0];
											ImageBank.settingSelected[2] = ImageBank.soundToggleOn[1];
										}

										ImageBank.loadPending = true;
										break;
									case 3:
										menuState = MENU_HELP;
										// The text is laid out before the screen opens, so
										// textLines and the box sizes are ready for drawTextPanel.
										layoutText(langStrings[20].toCharArray());
										ImageBank.loadPending = true;
										break;
									case 4:
										menuState = MENU_ABOUT;
										layoutText(langStrings[22].toCharArray());
										ImageBank.loadPending = true;
										break;
								}
								menuCursor = 0;
								break;
							case -4:
							case KEY_NUM6:
								if (menuCursor < ImageBank.mainMenuButtons.length - 1) {
									++menuCursor;
								}
								break;
							case -3:
							case KEY_NUM4:
								if (menuCursor > 0) {
									--menuCursor;
								}
								break;
						}
						break;
					case MENU_SHOP:
						switch (key) {
							case -7:
								menuState = MENU_MAIN;
								// Returning to the main menu puts the cursor back on the button
								// that opened the screen: 1 for shop, 2 settings, 3 help, 4 about.
								menuCursor = 1;
								ImageBank.loadPending = true;
								break;
							case -6:
							case -5:
							case KEY_NUM5:
								switch (menuCursor) {
									case 0:
										menuState = MENU_SKIN_SHOP;

										ImageBank.loadPending = true;
										break;
									case 1:
										menuState = MENU_WORLD_SHOP;

										ImageBank.loadPending = true;
										break;
								}
								menuCursor = 0;
								break;
							case -4:
							case KEY_NUM6:
								if (menuCursor < ImageBank.shopButtons.length - 1) {
									++menuCursor;
								}
								break;
							case -3:
							case KEY_NUM4:
								if (menuCursor > 0) {
									--menuCursor;
								}
								break;
						}
						break;
					case MENU_SETTINGS:
						switch (key) {
							case -7:
								menuState = MENU_MAIN;
								menuCursor = 2;
								ImageBank.loadPending = true;
								break;
							case -6:
							case -5:
							case KEY_NUM5:
								switch (menuCursor) {
									case 0:
										menuState = MENU_LANGUAGE;
										menuCursor = 0;
										ImageBank.loadPending = true;
										break;
									case 1:
										menuState = MENU_RESET;
										menuCursor = 0;
										ImageBank.loadPending = true;
										break;
									case 2:
										// The toggle applies at once, starting or stopping music,
										// and swaps the button images in place without a reload.
										if (!soundOn) {
											soundOn = true;
											SoundBank.getInstance().play(ImageBank.mainMenuMusicId, -1);
											System.out.println("Sound On");
											ImageBank.settingButtons[2] = ImageBank.soundToggleOn[0];
											ImageBank.settingSelected[2] = ImageBank.soundToggleOn[1];

										} else {
											soundOn = false;
											SoundBank.getInstance().stop();
											System.out.println("Sound Off");
											ImageBank.settingButtons[2] = ImageBank.soundToggleOff[0];
											ImageBank.settingSelected[2] = ImageBank.soundToggleOff[1];

										}

										break;
									case 3:
										menuState = MENU_CREDITS;
										layoutText(langStrings[21].toCharArray());
										ImageBank.loadPending = true;
										break;
								}
								break;
							case -4:
							case KEY_NUM6:
								if (menuCursor < ImageBank.settingButtons.length - 1) {
									++menuCursor;
								}
								break;
							case -3:
							case KEY_NUM4:
								if (menuCursor > 0) {
									--menuCursor;
								}
								break;
						}
						break;
					case MENU_HELP:
						switch (key) {
							case -7:
								scrollUp = false;
								scrollDown = false;
								textScroll = 0;
								menuState = MENU_MAIN;
								menuCursor = 3;
								ImageBank.loadPending = true;
								break;
							case -2:
							case KEY_NUM8:
								// Releasing a scroll key stops the scrolling that keyPressed
								// started.
								scrollUp = false;
								break;
							case -1:
							case KEY_NUM2:
								scrollDown = false;
								break;
						}
						break;
					case MENU_ABOUT:
						switch (key) {
							case -7:
								scrollUp = false;
								scrollDown = false;
								textScroll = 0;
								menuState = MENU_MAIN;
								menuCursor = 4;
								ImageBank.loadPending = true;
								break;
							case -6:
							case -5:
							case KEY_NUM5:
								// Selecting on the about screen opens the address held in the
								// GMG-URL application property and then quits; any failure is
								// ignored.
								try {
									midlet.platformRequest(Mid.instance.getAppProperty("GMG-URL"));
									midlet.quit();
								} catch (Exception e) {
								}
								break;
							case -2:
							case KEY_NUM8:
								scrollUp = false;
								break;
							case -1:
							case KEY_NUM2:
								scrollDown = false;
								break;
						}
						break;
					case MENU_EXIT:
						// exit confirmation
						switch (key) {
							case -7:
								// -7 here leaves menuState as it is and only asks for the screen's
								// images to load again.
								ImageBank.loadPending = true;
								break;
							case -6:
							case -5:
							case KEY_NUM5:
								switch (menuCursor) {
									// Cursor 0 quits the MIDlet; cursor 1 returns to the main
									// menu.
									case 0:

										midlet.quit();
										break;
									case 1:
										menuState = MENU_MAIN;
										ImageBank.loadPending = true;
										break;
								}
								menuCursor = 0;
								break;
							case -4:
							case KEY_NUM6:
								if (menuCursor < ImageBank.resetButtons.length - 1) {
									++menuCursor;
								}
								break;
							case -3:
							case KEY_NUM4:
								if (menuCursor > 0) {
									--menuCursor;
								}
								break;
						}
						break;
					case MENU_LANGUAGE:
						switch (key) {
							case -6:
							case -5:
							case KEY_NUM5:
								switch (menuCursor) {
									case 0:
										Mid.languageIndex = 0;
										break;
									case 1:
										Mid.languageIndex = 1;
										break;
									case 2:
										Mid.languageIndex = 2;
										break;
									case 3:
										Mid.languageIndex = 3;
										break;
									case 4:
										Mid.languageIndex = 4;
										break;
								}
								setLanguage(Mid.languageIndex, true);

								menuCursor = 0;
								menuState = MENU_SETTINGS;
								ImageBank.loadPending = true;
								break;
							case -4:
							case KEY_NUM6:
								if (menuCursor < ImageBank.languageButtons.length - 1) {
									++menuCursor;
								}
								break;
							case -3:
							case KEY_NUM4:
								if (menuCursor > 0) {
									--menuCursor;
								}
								break;
						}
						break;
					case MENU_RESET:
						// reset progress confirmation
						switch (key) {
							case -7:
								ImageBank.loadPending = true;
								break;
							case -6:
							case -5:
							case KEY_NUM5:
								switch (menuCursor) {
									// Confirming clears coins, best score and purchases, saves,
									// and then falls through so both answers return to settings.
									case 0:
										coins = 0;
										bestScore = 0;
										unlockedSkins[0] = 1;
										unlockedSkins[1] = 0;
										unlockedSkins[2] = 0;
										unlockedSkins[3] = 0;
										unlockedSkins[4] = 0;
										unlockedSkins[5] = 0;

										unlockedBgs[0] = 1;
										unlockedBgs[1] = 0;
										unlockedBgs[2] = 0;
										saveState();
										// fall through
									case 1:
										menuState = MENU_SETTINGS;
										break;
								}
								ImageBank.loadPending = true;
								menuCursor = 1;
								break;
							case -4:
							case KEY_NUM6:
								if (menuCursor < ImageBank.resetButtons.length - 1) {
									++menuCursor;
								}
								break;
							case -3:
							case KEY_NUM4:
								if (menuCursor > 0) {
									--menuCursor;
								}
								break;
						}
						break;
					case MENU_CREDITS:
						switch (key) {
							case -7:
								scrollUp = false;
								scrollDown = false;
								textScroll = 0;
								menuState = MENU_SETTINGS;
								menuCursor = 3;
								ImageBank.loadPending = true;
								break;
							case -2:
							case KEY_NUM8:
								scrollUp = false;
								break;
							case -1:
							case KEY_NUM2:
								scrollDown = false;
								break;

						}
						break;
					case MENU_SKIN_SHOP:
						switch (key) {
							case -7:
								menuState = MENU_SHOP;
								menuCursor = 0;
								showHint = false;
								ImageBank.loadPending = true;
								break;
							case -6:
							case -5:
							case KEY_NUM5:

								// The price is the codeTable entry parsed as an int, and a locked
								// skin is bought only when coins cover it. Choosing an unlocked
								// skin nulls playerSprite so startGame loads the new sprite.
								if (unlockedSkins[selectedSkin] != 1
										&& coins >= Integer.parseInt(LookupTables.codeTable[selectedSkin])) {
									unlockedSkins[selectedSkin] = 1;
									coins = coins - Integer.parseInt(LookupTables.codeTable[selectedSkin]);
								}

								// Selecting an owned skin makes it current. A skin just bought
								// becomes current in the same press. For example, a price of "500"
								// with 620 coins unlocks it and leaves 120.
								if (unlockedSkins[selectedSkin] == 1) {
									ImageBank.playerSprite = null;
									currentSkin = selectedSkin;
								}
								showHint = true;
								hintTimer = 0;
								break;
							case -4:
							case KEY_NUM6:
								if (selectedSkin < ImageBank.playerIcons.length - 1) {
									++selectedSkin;
									showHint = false;
								}
								break;
							case -3:
							case KEY_NUM4:
								if (selectedSkin > 0) {
									--selectedSkin;
									showHint = false;
								}
								break;
						}
						break;
					case MENU_WORLD_SHOP:
						switch (key) {
							case -7:
								menuState = MENU_SHOP;
								menuCursor = 1;
								showHint = false;
								ImageBank.loadPending = true;
								break;
							case -6:
							case -5:
							case KEY_NUM5:

								// Worlds follow the same rule with prices from padCodes; an owned
								// world becomes selectedWorld and its background is loaded.
								if (unlockedBgs[worldCursor] != 1
										&& coins >= Integer.parseInt(LookupTables.padCodes[worldCursor])) {
									unlockedBgs[worldCursor] = 1;
									coins = coins - Integer.parseInt(LookupTables.padCodes[worldCursor]);
								}

								if (unlockedBgs[worldCursor] == 1) {
									ImageBank.loadBlockTiles(selectedWorld);
									loadBackground(selectedWorld = worldCursor);
									ImageBank.releaseBlockTiles(selectedWorld);
								}
								showHint = true;
								hintTimer = 0;
								break;
							case -4:
							case KEY_NUM6:
								if (worldCursor < ImageBank.shopBackgrounds.length - 1) {
									++worldCursor;
									showHint = false;
								}
								break;
							case -3:
							case KEY_NUM4:
								if (worldCursor > 0) {
									--worldCursor;
									showHint = false;
								}
								break;
						}
						break;
				}
				break;
			case STATE_GAME:
				// -7 during play opens the pause overlay, stops music and sets the sound button
				// images to match soundOn; every other key goes to handleGameKey as a release.
				if (overlayState == OVERLAY_NONE && key == -7) {
					overlayState = OVERLAY_PAUSE;
					SoundBank.getInstance().stop();
					if (!soundOn) {
						ImageBank.pauseButtons[2] = ImageBank.soundToggleOff[0];
						ImageBank.pauseSelected[2] = ImageBank.soundToggleOff[1];
					} else {
						ImageBank.pauseButtons[2] = ImageBank.soundToggleOn[0];
						ImageBank.pauseSelected[2] = ImageBank.soundToggleOn[1];
					}
				} else {
					handleGameKey(key, (byte) 1);
				}
				break;
			case STATE_GAMEOVER:
				// Back on the score card works only after the game-over animation has finished.
				if (key == -7 && ImageBank.playerSpriteView.isFinished()) {
					resetToMenu();
					ImageBank.loadPending = true;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Handles key presses: text scrolling in the readers, movement in play and retry on the score
	 * card. Soft keys -6 and -7 are also passed to keyReleased here, so their actions run on
	 * press.
	 */
	protected final void keyPressed(int key) {
		if (ImageBank.loadPending) {
			return;
		}

		switch (state) {
			case STATE_MENU:
				// text readers scroll while the key is held
				switch (menuState) {
					case MENU_HELP:
					case MENU_ABOUT:
					case MENU_CREDITS:
						switch (key) {
							case -2:
							case KEY_NUM8:
								scrollUp = true;
								break;
							case -1:
							case KEY_NUM2:
								scrollDown = true;
								break;
						}
						break;
				}
				break;
			case STATE_GAME:
				handleGameKey(key, (byte) 0);
				break;
			case STATE_GAMEOVER:
				// Retry from the score card restarts through the transition load; game over has
				// already credited this run's coins.
				if ((key == KEY_NUM5 || key == -5) && ImageBank.playerSpriteView.isFinished()) {
					state = STATE_TRANSITION;
					scrollOffset = getHeight();
					ImageBank.loadPending = true;
				}
				break;
			default:
				break;
		}
		// Codes -6 and -7 run the release handler on press, and their own release is skipped.
		if (key == -6 || key == -7) {
			// pressedSoftKey is cleared first so the nested keyReleased does not take its skip
			// path. It is set afterwards so the real release of this key is skipped.
			pressedSoftKey = 0;
			keyReleased(key);
			pressedSoftKey = key;
		}

	}

	/**
	 * Play input: with no overlay, a press of left or right moves the player and starts a strike.
	 * In the pause overlay only releases act, moving the cursor or choosing an option. The
	 * released flag is 0 for a press and 1 for a release.
	 */
	private void handleGameKey(int key, byte released) {
		switch (overlayState) {
			case OVERLAY_NONE:
				if (released == 0) {
					switch (key) {
						case -4:
						case KEY_NUM6:
							// right
							moving = true;
							movePhase = 1;
							playerTransform = Sprite.TRANS_MIRROR;
							// The right-hand position mirrors the left one, 27 px inside the
							// column's right edge.
							moveX = blockX + ImageBank.blockTiles[0].getWidth() - 27;
							side = 1;
							// Each move adds 2 energy while the bar is below full width, so steady
							// play offsets the drain.
							if (energy < ImageBank.hudIcons[1].getWidth()) {
								energy += 2;
							}
							// The view restarts so the strike animation plays from its first
							// frame.
							ImageBank.playerSpriteView.reset();
							break;
						case -3:
						case KEY_NUM4:
							// left
							moving = true;
							movePhase = 1;
							playerTransform = Sprite.TRANS_NONE;
							moveX = blockX + 27;
							side = 0;
							if (energy < ImageBank.hudIcons[1].getWidth()) {
								energy += 2;
							}
							ImageBank.playerSpriteView.reset();
							break;
					}
				}
				break;
			case OVERLAY_PAUSE:
				if (released == 1) {
					switch (overlaySub) {
						case PAUSE_MAIN:
							switch (key) {
								case -7:
									break;
								case -6:
								case -5:
								case KEY_NUM5:
									// Pause choices: 0 resumes, 1 asks to retry, 2 toggles sound,
									// 3 asks to return to the menu.
									switch (menuCursor) {
										case 0:
											// resume
											overlayState = OVERLAY_NONE;
											if (soundOn) {
												SoundBank.getInstance().play(ImageBank.gameMusicId, -1);
											}

											menuCursor = 0;
											break;
										case 1:
											// retry
											overlaySub = PAUSE_RETRY;
											menuCursor = 0;
											break;
										case 2:
											// In the pause menu the toggle changes only the flag
											// and button images; music starts on resume when sound
											// is on.
											if (!soundOn) {
												soundOn = true;
												ImageBank.pauseButtons[2] = ImageBank.soundToggleOn[0];
												ImageBank.pauseSelected[2] = ImageBank.soundToggleOn[1];

											} else {
												soundOn = false;
												ImageBank.pauseButtons[2] = ImageBank.soundToggleOff[0];
												ImageBank.pauseSelected[2] = ImageBank.soundToggleOff[1];

											}

											break;
										case 3:
											overlaySub = PAUSE_RETURN;
											menuCursor = 0;
											break;
									}
									break;
								case -4:
								case KEY_NUM6:
									if (menuCursor < ImageBank.pauseButtons.length - 1) {
										++menuCursor;
									}
									break;
								case -3:
								case KEY_NUM4:
									if (menuCursor > 0) {
										--menuCursor;
									}
									break;
							}
							break;
						case PAUSE_RETRY:
							switch (key) {
								case -7:
									break;
								case -6:
								case -5:
								case KEY_NUM5:
									switch (menuCursor) {
										case 0:
											// YES
											state = STATE_TRANSITION;
											scrollOffset = getHeight();
											overlayState = OVERLAY_NONE;
											ImageBank.loadPending = true;
											if (soundOn) {
												SoundBank.getInstance().play(ImageBank.gameMusicId, -1);
											}
											overlaySub = PAUSE_MAIN;
											menuCursor = 0;
											break;
										case 1:
											// NO
											overlaySub = PAUSE_MAIN;
											// Declining puts the cursor back on the option that
											// opened the dialog, 1 for retry and 3 for return.
											menuCursor = 1;
											break;
									}
									break;
								case -4:
								case KEY_NUM6:
									if (menuCursor < ImageBank.resetButtons.length - 1) {
										++menuCursor;
									}
									break;
								case -3:
								case KEY_NUM4:
									if (menuCursor > 0) {
										--menuCursor;
									}
									break;
							}
							break;
						case PAUSE_RETURN:
							switch (key) {
								case -6:
								case -5:
								case KEY_NUM5:
									switch (menuCursor) {
										case 0:
											// YES
											resetToMenu();
											if (soundOn) {
												SoundBank.getInstance().play(ImageBank.mainMenuMusicId, -1);
											}
											menuCursor = 0;
											ImageBank.loadPending = true;

											break;
										case 1:
											// NO
											overlaySub = PAUSE_MAIN;
											menuCursor = 3;
											break;
									}
									break;
								case -4:
								case KEY_NUM6:
									if (menuCursor < ImageBank.resetButtons.length - 1) {
										++menuCursor;
									}
									break;
								case -3:
								case KEY_NUM4:
									if (menuCursor > 0) {
										--menuCursor;
									}
									break;
							}
							break;
					}
				}
				break;
		}

	}

	/**
	 * Returns to the main menu and clears the flags of a run or transition; callers set
	 * loadPending so the menu's images load.
	 */
	private void resetToMenu() {
		state = STATE_MENU;
		menuState = MENU_MAIN;
		overlaySub = PAUSE_MAIN;
		scrollOffset = 0;
		startRequested = false;
		moving = false;
	}

	/**
	 * Draws the menu background and title, then the current sub-screen. Several sub-screens also
	 * drop references to neighbouring screens' images and load their own when missing, so this
	 * drawing also manages which images stay loaded.
	 */
	private void drawMenu(Graphics g) {

		fillBackground(g, 0);

		g.drawImage(ImageBank.splashTitle, getWidth() / 2 - ImageBank.splashTitle.getWidth() / 2,
				ImageBank.splashTitle.getHeight(),
				0);

		switch (menuState) {
			case MENU_MAIN:
				if (!startRequested) {
					drawButtonRow(g, ImageBank.mainMenuButtons, ImageBank.mainMenuSelected);
					drawCorner(g, ImageBank.selectLabel, (byte) 0);
					drawCorner(g, ImageBank.backLabel, (byte) 1);
				}
				break;
			case MENU_SHOP:

				// The shop drops images of the main menu and the shop sub-screens, then loads its
				// own buttons when missing.
				for (int i = 0; i < ImageBank.mainMenuButtons.length; ++i) {
					if (ImageBank.mainMenuButtons[i] != null) {
						ImageBank.mainMenuButtons[i] = null;
					}

					if (ImageBank.mainMenuSelected[i] != null) {
						ImageBank.mainMenuSelected[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.shopPanels.length; ++i) {
					if (ImageBank.shopPanels[i] != null) {
						ImageBank.shopPanels[i] = null;
					}
				}

				if (ImageBank.lockIcon != null) {
					ImageBank.lockIcon = null;
				}

				for (int i = 0; i < ImageBank.shopBackgrounds.length; ++i) {
					if (ImageBank.shopBackgrounds[i] != null) {
						ImageBank.shopBackgrounds[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.playerIcons.length; ++i) {
					if (ImageBank.playerIcons[i] != null) {
						ImageBank.playerIcons[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.arrowIcons.length; ++i) {
					if (ImageBank.arrowIcons[i] != null) {
						ImageBank.arrowIcons[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.shopButtons.length; ++i) {
					if (ImageBank.shopButtons[i] == null) {
						ImageBank.shopButtons[i] = ImageBank
								.loadImage("/Peldavo/menu/Shop/Shop_" + i
										+ ".png");
					}

					if (ImageBank.shopSelected[i] == null) {
						ImageBank.shopSelected[i] = ImageBank
								.loadImage("/Peldavo/menu/Shop/SShop_" + i
										+ ".png");
					}
				}
				drawButtonRow(g, ImageBank.shopButtons, ImageBank.shopSelected);
				drawCorner(g, ImageBank.selectLabel, (byte) 0);
				drawCorner(g, ImageBank.backLabel, (byte) 1);
				break;
			case MENU_SETTINGS:
				drawButtonRow(g, ImageBank.settingButtons, ImageBank.settingSelected);
				drawCorner(g, ImageBank.selectLabel, (byte) 0);
				drawCorner(g, ImageBank.backLabel, (byte) 1);
				break;
			case MENU_HELP:
				drawTextPanel(g, langStrings[20], langStrings[5]);

				for (int i = 0; i < ImageBank.scrollArrows.length; ++i) {
					if (ImageBank.scrollArrows[i] == null) {
						ImageBank.scrollArrows[i] =
								ImageBank.loadImage(
										"/Peldavo/menu/arrow" + i + ".png");
					}
				}

				if (textScroll > 0) {
					g.drawImage(ImageBank.scrollArrows[0], getWidth() / 2 - ImageBank.scrollArrows[0].getWidth() / 2,
							getHeight() / 2 - (visibleRows / 2)
									* ImageBank.panelFrames[0].getHeight() - ImageBank.scrollArrows[0].getHeight(),
							0);
				}

				// The down arrow shows while more text lies below: the limit is (lines -
				// linesPerPage) * pitch - spacing. With 20 lines, 8 per page, line height 12 and
				// spacing 2, that is 12 * 14 - 2 = 166.
				if (textScroll < (textLines.length - linesPerPage) * (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing)
						- ImageBank.smallFont.spacing) {
					// scroll arrow down
					g.drawImage(ImageBank.scrollArrows[1], getWidth() / 2 - ImageBank.scrollArrows[1].getWidth() / 2,
							getHeight() / 2 + (visibleRows / 2)
									* ImageBank.panelFrames[0].getHeight() + ImageBank.scrollArrows[0].getHeight(),
							0);
				}

				break;
			case MENU_ABOUT:
				drawTextPanel(g, langStrings[22], langStrings[7]);

				for (int i = 0; i < ImageBank.scrollArrows.length; ++i) {
					if (ImageBank.scrollArrows[i] == null) {
						ImageBank.scrollArrows[i] =
								ImageBank.loadImage(
										"/Peldavo/menu/arrow" + i + ".png");
					}
				}

				if (textScroll > 0) {
					g.drawImage(ImageBank.scrollArrows[0], getWidth() / 2 - ImageBank.scrollArrows[0].getWidth() / 2,
							getHeight() / 2 - (visibleRows / 2)
									* ImageBank.panelFrames[0].getHeight() - ImageBank.scrollArrows[0].getHeight(),
							0);
				}

				if (textScroll < (textLines.length - linesPerPage) * (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing)
						- ImageBank.smallFont.spacing) {
					// scroll arrow down
					g.drawImage(ImageBank.scrollArrows[1], getWidth() / 2 - ImageBank.scrollArrows[1].getWidth() / 2,
							getHeight() / 2 + (visibleRows / 2)
									* ImageBank.panelFrames[0].getHeight() + ImageBank.scrollArrows[0].getHeight(),
							0);
				}
				// The about screen adds a select label, since selecting there opens the address
				// from the application properties.
				drawCorner(g, ImageBank.selectLabel, (byte) 0);
				break;
			case MENU_EXIT:

				// The exit confirmation drops main menu images and loads the yes and no buttons
				// when missing.
				for (int i = 0; i < ImageBank.mainMenuButtons.length; ++i) {
					if (ImageBank.mainMenuButtons[i] != null) {
						ImageBank.mainMenuButtons[i] = null;
					}

					if (ImageBank.mainMenuSelected[i] != null) {
						ImageBank.mainMenuSelected[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.resetButtons.length; ++i) {
					if (ImageBank.resetButtons[i] == null) {
						ImageBank.resetButtons[i] =
								ImageBank.loadImage("/Peldavo/menu/Reset_" + i + ".png");
					}
				}

				for (int i = 0; i < ImageBank.resetSelected.length; ++i) {
					if (ImageBank.resetSelected[i] == null) {
						ImageBank.resetSelected[i] =
								ImageBank.loadImage("/Peldavo/menu/SReset_" + i + ".png");
					}
				}
				drawDialog(g, ImageBank.resetButtons, ImageBank.resetSelected, langStrings[2], true);
				break;
			case MENU_LANGUAGE:

				// The language list drops the settings images and loads the language buttons when
				// missing.
				for (int i = 0; i < ImageBank.settingButtons.length; ++i) {
					if (ImageBank.settingButtons[i] != null) {
						ImageBank.settingButtons[i] = null;
					}

					if (ImageBank.settingSelected[i] != null) {
						ImageBank.settingSelected[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.languageButtons.length; ++i) {
					if (ImageBank.languageButtons[i] == null) {
						ImageBank.languageButtons[i] = ImageBank
								.loadImage("/Peldavo/menu/Language/Language_"
										+ i + ".png");
					}

					if (ImageBank.languageSelected[i] == null) {
						ImageBank.languageSelected[i] = ImageBank
								.loadImage(
										"/Peldavo/menu/Language/SLanguage_"
												+ i + ".png");
					}
				}

				drawButtonRow(g, ImageBank.languageButtons, ImageBank.languageSelected);
				drawCorner(g, ImageBank.selectLabel, (byte) 0);
				break;
			// The reset confirmation drops the settings images and loads the same yes and no
			// buttons as the exit dialog.
			case MENU_RESET:
				for (int i = 0; i < ImageBank.settingButtons.length; ++i) {
					if (ImageBank.settingButtons[i] != null) {
						ImageBank.settingButtons[i] = null;
					}

					if (ImageBank.settingSelected[i] != null) {
						ImageBank.settingSelected[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.resetButtons.length; ++i) {
					if (ImageBank.resetButtons[i] == null) {
						ImageBank.resetButtons[i] =
								ImageBank.loadImage("/Peldavo/menu/Reset_" + i + ".png");
					}
				}

				for (int i = 0; i < ImageBank.resetSelected.length; ++i) {
					if (ImageBank.resetSelected[i] == null) {
						ImageBank.resetSelected[i] =
								ImageBank.loadImage("/Peldavo/menu/SReset_" + i + ".png");
					}
				}
				drawDialog(g, ImageBank.resetButtons, ImageBank.resetSelected, langStrings[19], true);
				break;
			case MENU_CREDITS:
				drawTextPanel(g, langStrings[21], langStrings[6]);

				for (int i = 0; i < ImageBank.scrollArrows.length; ++i) {
					if (ImageBank.scrollArrows[i] == null) {
						ImageBank.scrollArrows[i] =
								ImageBank.loadImage(
										"/Peldavo/menu/arrow" + i + ".png");
					}
				}

				if (textScroll > 0) {
					g.drawImage(ImageBank.scrollArrows[0], getWidth() / 2 - ImageBank.scrollArrows[0].getWidth() / 2,
							getHeight() / 2 - (visibleRows / 2)
									* ImageBank.panelFrames[0].getHeight() - ImageBank.scrollArrows[0].getHeight(),
							0);
				}

				if (textScroll < (textLines.length - linesPerPage) * (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing)
						- ImageBank.smallFont.spacing) {
					// scroll arrow down
					g.drawImage(ImageBank.scrollArrows[1], getWidth() / 2 - ImageBank.scrollArrows[1].getWidth() / 2,
							getHeight() / 2 + (visibleRows / 2)
									* ImageBank.panelFrames[0].getHeight() + ImageBank.scrollArrows[0].getHeight(),
							0);
				}
				break;
			// The skin shop drops the shop buttons and loads its panels, lock, player icons,
			// arrows and coin icons when missing.
			case MENU_SKIN_SHOP:

				for (int i = 0; i < ImageBank.shopButtons.length; ++i) {
					if (ImageBank.shopButtons[i] != null) {
						ImageBank.shopButtons[i] = null;
					}

					if (ImageBank.shopSelected[i] != null) {
						ImageBank.shopSelected[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.shopPanels.length; ++i) {
					if (ImageBank.shopPanels[i] == null) {
						ImageBank.shopPanels[i] = ImageBank.loadImage(
								"/Peldavo/menu/Shop/shop_panel" + i
										+ ".png");
					}
				}

				if (ImageBank.lockIcon == null) {
					ImageBank.lockIcon = ImageBank.loadImage(
							"/Peldavo/menu/Shop/lock.png");
				}

				for (int i = 0; i < ImageBank.playerIcons.length; ++i) {
					if (ImageBank.playerIcons[i] == null) {
						ImageBank.playerIcons[i] = ImageBank.loadImage(
								"/Peldavo/menu/Shop/Player_" + i
										+ ".png");
					}
				}

				for (int i = 0; i < ImageBank.arrowIcons.length; ++i) {
					if (ImageBank.arrowIcons[i] == null) {
						ImageBank.arrowIcons[i] = ImageBank.loadImage(
								"/Peldavo/menu/Shop/arrow_" + i
										+ ".png");
					}
				}

				if (ImageBank.hudIcons[3] == null) {
					ImageBank.hudIcons[3] = ImageBank.loadImage("/Peldavo/game/Hud/hud_3.png");
				}

				if (ImageBank.hudIcons[2] == null) {
					ImageBank.hudIcons[2] = ImageBank.loadImage("/Peldavo/game/Hud/hud_2.png");
				}

				fillBackground(g, 0);
				g.drawImage(ImageBank.hudIcons[3],
						getWidth() - ImageBank.hudIcons[3].getWidth(),
						4,
						0);
				// coin icon
				g.drawImage(ImageBank.hudIcons[2],
						getWidth() - ImageBank.hudIcons[3].getWidth() + (ImageBank.hudIcons[2].getWidth() / 2),
						4 + (ImageBank.hudIcons[3].getHeight() - ImageBank.hudIcons[2].getHeight()) / 2,
						0);

				ImageBank.smallFont.drawText(g, String.valueOf(coins),
						getWidth() - ImageBank.hudIcons[3].getWidth() + 2 * ImageBank.hudIcons[2].getWidth() + 5,
						8 + (ImageBank.hudIcons[3].getHeight() - ImageBank.hudIcons[2].getHeight()) / 2 - 2,
						Graphics.TOP | Graphics.HCENTER);

				ImageBank.smallFont.drawText(g, LookupTables.skinLabels[selectedSkin], getWidth() / 2,
						getHeight() / 2 - 3 * ImageBank.shopPanels[0].getHeight()
								+ ImageBank.smallFont.lineHeight,
						Graphics.TOP | Graphics.HCENTER);
				// Character Icon
				g.drawImage(ImageBank.playerIcons[selectedSkin],
						getWidth() / 2 - ImageBank.playerIcons[0].getWidth() / 2,
						getHeight() / 2 - ImageBank.shopPanels[0].getHeight(),
						0);

				// A lock is drawn over a skin the player does not own.
				if (unlockedSkins[selectedSkin] != 1) {
					g.drawImage(ImageBank.lockIcon,
							getWidth() / 2 - ImageBank.lockIcon.getWidth() / 2,
							getHeight() / 2 - ImageBank.lockIcon.getHeight() / 2,
							0);
				}

				// The bottom line shows the price for a locked skin, string 18 for the current
				// skin, and string 27 for an owned skin not in use.
				if (unlockedSkins[selectedSkin] != 1) {

					// coin icon and price
					g.drawImage(ImageBank.hudIcons[2],
							getWidth() / 2 - 2 * ImageBank.hudIcons[2].getWidth(),
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight() + ImageBank.smallFont.lineHeight / 2 + 5,
							0);

					ImageBank.smallFont.drawText(g, LookupTables.codeTable[selectedSkin],
							getWidth() / 2 + ImageBank.hudIcons[2].getWidth(),
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
									+ ImageBank.smallFont.lineHeight + 5,
							Graphics.TOP | Graphics.HCENTER);
				} else if (currentSkin == selectedSkin) {

					ImageBank.smallFont.drawText(g, langStrings[18], getWidth() / 2,
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
									+ ImageBank.smallFont.lineHeight + 5,
							Graphics.TOP | Graphics.HCENTER);
				} else {

					ImageBank.smallFont.drawText(g, langStrings[27], getWidth() / 2,
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
									+ ImageBank.smallFont.lineHeight + 5,
							Graphics.TOP | Graphics.HCENTER);
				}

				// After a selection a black band shows the result: string 18 if owned, 27 if
				// affordable, 26 otherwise. It hides once hintTimer, counted per frame, passes 20.
				if (showHint) {
					g.setColor(0);
					g.fillRect(0, getHeight() / 2
							+ 3 * ImageBank.shopPanels[0].getHeight(), getWidth(),
							5 * ImageBank.shopPanels[0].getHeight());

					if (unlockedSkins[selectedSkin] == 1) {

						ImageBank.smallFont.drawText(g, langStrings[18], getWidth() / 2,
								getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
										+ ImageBank.smallFont.lineHeight + 5,
								Graphics.TOP | Graphics.HCENTER);
					} else if (coins >= Integer.parseInt(LookupTables.codeTable[selectedSkin])) {

						ImageBank.smallFont.drawText(g, langStrings[27], getWidth() / 2,
								getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
										+ ImageBank.smallFont.lineHeight + 5,
								Graphics.TOP | Graphics.HCENTER);
					} else {

						ImageBank.smallFont.drawText(g, langStrings[26], getWidth() / 2,
								getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
										+ ImageBank.smallFont.lineHeight + 5,
								Graphics.TOP | Graphics.HCENTER);
					}

					if (hintTimer++ > 20) {
						showHint = false;
					}
				}

				// Arrows appear only where the cursor can still move in that direction.
				if (selectedSkin > 0) {
					// scroll arrow left
					g.drawImage(ImageBank.arrowIcons[0],
							ImageBank.arrowIcons[0].getWidth(),
							getHeight() / 2,
							0);
				}

				if (selectedSkin < LookupTables.skinLabels.length - 1) {
					// scroll arrow right
					g.drawImage(ImageBank.arrowIcons[1],
							getWidth() - 2 * ImageBank.arrowIcons[1].getWidth(),
							getHeight() / 2,
							0);
				}

				drawCorner(g, ImageBank.selectLabel, (byte) 0);
				drawCorner(g, ImageBank.backLabel, (byte) 1);

				break;
			// The world shop works like the skin shop but uses shopBackgrounds, padCodes for
			// prices and worldPoints for the points line.
			case MENU_WORLD_SHOP:

				for (int i = 0; i < ImageBank.shopButtons.length; ++i) {
					if (ImageBank.shopButtons[i] != null) {
						ImageBank.shopButtons[i] = null;
					}

					if (ImageBank.shopSelected[i] != null) {
						ImageBank.shopSelected[i] = null;
					}
				}

				for (int i = 0; i < ImageBank.shopPanels.length; ++i) {
					if (ImageBank.shopPanels[i] == null) {
						ImageBank.shopPanels[i] = ImageBank.loadImage(
								"/Peldavo/menu/Shop/shop_panel" + i
										+ ".png");
					}
				}

				if (ImageBank.lockIcon == null) {
					ImageBank.lockIcon = ImageBank.loadImage(
							"/Peldavo/menu/Shop/lock.png");
				}

				for (int i = 0; i < ImageBank.shopBackgrounds.length; ++i) {
					if (ImageBank.shopBackgrounds[i] == null) {
						ImageBank.shopBackgrounds[i] =
								ImageBank.loadImage("/Peldavo/menu/Shop/bg" + i + ".png");
					}
				}

				for (int i = 0; i < ImageBank.arrowIcons.length; ++i) {
					if (ImageBank.arrowIcons[i] == null) {
						ImageBank.arrowIcons[i] = ImageBank.loadImage(
								"/Peldavo/menu/Shop/arrow_" + i
										+ ".png");
					}
				}

				if (ImageBank.hudIcons[3] == null) {
					ImageBank.hudIcons[3] = ImageBank.loadImage("/Peldavo/game/Hud/hud_3.png");
				}

				if (ImageBank.hudIcons[2] == null) {
					ImageBank.hudIcons[2] = ImageBank.loadImage("/Peldavo/game/Hud/hud_2.png");
				}

				fillBackground(g, 0);
				g.drawImage(ImageBank.hudIcons[3],
						getWidth() - ImageBank.hudIcons[3].getWidth(),
						4,
						0);
				// coin icon
				g.drawImage(ImageBank.hudIcons[2],
						getWidth() - ImageBank.hudIcons[3].getWidth() + (ImageBank.hudIcons[2].getWidth() / 2),
						4 + (ImageBank.hudIcons[3].getHeight() - ImageBank.hudIcons[2].getHeight()) / 2,
						0);
				g.setColor(0xffff00);
				ImageBank.smallFont.drawText(g, String.valueOf(coins),
						getWidth() - ImageBank.hudIcons[3].getWidth() + 2 * ImageBank.hudIcons[2].getWidth() + 5,
						8 + (ImageBank.hudIcons[3].getHeight() - ImageBank.hudIcons[2].getHeight()) / 2 - 2,
						Graphics.TOP | Graphics.HCENTER);

				ImageBank.smallFont.drawText(g, LookupTables.worldLabels[worldCursor], getWidth() / 2,
						getHeight() / 2 - 3 * ImageBank.shopPanels[0].getHeight()
								+ ImageBank.smallFont.lineHeight,
						Graphics.TOP | Graphics.HCENTER);
				g.drawImage(ImageBank.shopBackgrounds[worldCursor],
						getWidth() / 2 - ImageBank.shopBackgrounds[0].getWidth() / 2,
						getHeight() / 2 - ImageBank.shopPanels[0].getHeight(),
						0);

				if (unlockedBgs[worldCursor] != 1) {

					g.drawImage(ImageBank.lockIcon,
							getWidth() / 2 - ImageBank.lockIcon.getWidth() / 2,
							getHeight() / 2 - ImageBank.lockIcon.getHeight() / 2,
							0);
				}

				if (unlockedBgs[worldCursor] != 1) {
					// coin icon and price
					g.drawImage(ImageBank.hudIcons[2],
							getWidth() / 2 - 2 * ImageBank.hudIcons[2].getWidth() - 4,
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
									+ ImageBank.smallFont.lineHeight / 2,
							0);

					ImageBank.smallFont.drawText(g, LookupTables.padCodes[worldCursor],
							getWidth() / 2 + ImageBank.hudIcons[2].getWidth(),
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
									+ ImageBank.smallFont.lineHeight,
							Graphics.TOP | Graphics.HCENTER);
					ImageBank.smallFont.drawText(g,
							"Pts  " + LookupTables.worldPoints[worldCursor],
							getWidth() / 2,
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
									+ 3 * ImageBank.smallFont.lineHeight - 2,
							Graphics.TOP | Graphics.HCENTER);
				} else if (selectedWorld == worldCursor) {

					ImageBank.smallFont.drawText(g, langStrings[18], getWidth() / 2,
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
									+ ImageBank.smallFont.lineHeight + 5,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					ImageBank.smallFont.drawText(g, langStrings[27], getWidth() / 2,
							getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
									+ ImageBank.smallFont.lineHeight + 5,
							Graphics.TOP | Graphics.HCENTER);
				}

				if (showHint) {
					g.setColor(0);
					g.fillRect(0, getHeight() / 2
							+ 3 * ImageBank.shopPanels[0].getHeight(), getWidth(),
							5 * ImageBank.shopPanels[0].getHeight());

					if (unlockedBgs[worldCursor] == 1) {

						ImageBank.smallFont.drawText(g, langStrings[18], getWidth() / 2,
								getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
										+ ImageBank.smallFont.lineHeight + 5,
								Graphics.TOP | Graphics.HCENTER);
					} else if (coins >= Integer.parseInt(LookupTables.padCodes[worldCursor])) {

						ImageBank.smallFont.drawText(g, langStrings[27], getWidth() / 2,
								getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
										+ ImageBank.smallFont.lineHeight + 5,
								Graphics.TOP | Graphics.HCENTER);
					} else {

						ImageBank.smallFont.drawText(g, langStrings[26], getWidth() / 2,
								getHeight() / 2 + 3 * ImageBank.shopPanels[0].getHeight()
										+ ImageBank.smallFont.lineHeight + 5,
								Graphics.TOP | Graphics.HCENTER);
					}

					if (hintTimer++ > 20) {
						showHint = false;
					}
				}

				if (worldCursor > 0) {
					// scroll arrow left
					g.drawImage(ImageBank.arrowIcons[0],
							ImageBank.arrowIcons[0].getWidth(),
							getHeight() / 2,
							0);
				}

				if (worldCursor < LookupTables.worldLabels.length - 1) {
					// scroll arrow right
					g.drawImage(ImageBank.arrowIcons[1],
							getWidth() - 2 * ImageBank.arrowIcons[1].getWidth(),
							getHeight() / 2,
							0);
				}

				drawCorner(g, ImageBank.selectLabel, (byte) 0);
				drawCorner(g, ImageBank.backLabel, (byte) 1);

				break;
		}

	}

	/**
	 * Draws a row of buttons on the menu panel near the bottom with the cursor's highlight drawn
	 * over its button. The gap comes from the space left by five buttons. For example, a 240 px
	 * screen with 40 px buttons gives a gap of 40 / 5 = 8, and three buttons start at (240 - 120 -
	 * 16) / 2 = 52.
	 */
	private void drawButtonRow(Graphics g, Image[] buttons, Image[] selected) {
		int freeWidth = getWidth() - 5 * buttons[0].getWidth();
		int gap = freeWidth / 5;
		int startX = (getWidth() - buttons.length * buttons[0].getWidth() - gap * (buttons.length - 1)) / 2;
		g.drawImage(ImageBank.menuPanel,
				0,
				getHeight() - 2 * buttons[0].getHeight() - (ImageBank.menuPanel.getHeight() - buttons[0].getHeight()) / 2,
				0);

		for (int i = 0; i < buttons.length; ++i) {
			g.drawImage(buttons[i],
					startX + i * (buttons[0].getWidth() + gap),
					getHeight() - 2 * buttons[0].getHeight(),
					0);
		}

		g.drawImage(selected[menuCursor],
				startX + menuCursor * (buttons[0].getWidth() + gap),
				getHeight() - 2 * buttons[0].getHeight(),
				0);

	}

	/**
	 * Draws a six-row panel with a message and a row of buttons below the screen centre. wrapText
	 * chooses a wrapped box in the small font over one line in the big font. The panel frames load
	 * here when missing.
	 */
	private void drawDialog(Graphics g, Image[] buttons, Image[] selected,
			String text, boolean wrapText) {
		for (int i = 0; i < ImageBank.panelFrames.length; ++i) {
			if (ImageBank.panelFrames[i] == null) {
				ImageBank.panelFrames[i] =
						ImageBank.loadImage("/Peldavo/menu/Cmenu-panel_" + i
								+ ".png");
			}
		}

		int freeWidth = getWidth() - 5 * buttons[0].getWidth();
		int gap = freeWidth / 5;
		int startX = (getWidth() - buttons.length * buttons[0].getWidth() - gap * (buttons.length - 1)) / 2;
		drawPanel(g, 6);

		if (wrapText) {
			ImageBank.smallFont.drawTextBox(g, text, getWidth() / 4, (getHeight() / 2) - (5 * ImageBank.panelFrames[0].getHeight() / 2),
					getWidth() / 2, getHeight() / 4, Graphics.TOP | Graphics.HCENTER);
		} else {
			ImageBank.bigFont.drawText(g, text, getWidth() / 2,
					getHeight() / 2 - 3 * ImageBank.panelFrames[0].getHeight() / 2,
					Graphics.TOP | Graphics.HCENTER);
		}

		for (int i = 0; i < buttons.length; ++i) {
			g.drawImage(buttons[i],
					startX + i
							* (buttons[0].getWidth() + gap),
					getHeight() / 2
							+ ImageBank.panelFrames[0].getHeight() / 2 + 20,
					0);
		}

		g.drawImage(selected[menuCursor], startX + menuCursor * (buttons[0].getWidth() + gap), getHeight() / 2 + ImageBank.panelFrames[0].getHeight()
				/ 2 + 20, 0);

	}

	/**
	 * Draws a reader page: panel, title bar, the visible part of textLines, and the back label.
	 * textScroll is split into whole lines skipped and a remainder shift; with a 14 px pitch, a
	 * scroll of 30 skips 2 lines and shifts up 2 px. One extra line is drawn so the partly
	 * scrolled line fills the gap.
	 */
	private void drawTextPanel(Graphics g, String text, String title) {
		for (int i = 0; i < ImageBank.panelFrames.length; ++i) {
			if (ImageBank.panelFrames[i] == null) {
				ImageBank.panelFrames[i] =
						ImageBank.loadImage("/Peldavo/menu/Cmenu-panel_" + i
								+ ".png");
			}
		}

		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());

		drawPanel(g, visibleRows);

		g.drawImage(ImageBank.panelFrames[0], getWidth() / 2 - ImageBank.panelFrames[1].getWidth() / 2,
				getHeight() / 2 - (visibleRows / 2 + 3) * ImageBank.panelFrames[0].getHeight(),
				0);

		g.drawImage(
				ImageBank.panelFrames[1],
				getWidth() / 2 - ImageBank.panelFrames[1].getWidth() / 2,
				getHeight() / 2 - (visibleRows / 2 + 2) * ImageBank.panelFrames[0].getHeight(),
				0);

		ImageBank.bigFont.drawText(g, title, getWidth() / 2,
				getHeight() / 2 - (visibleRows / 2 + 2) * ImageBank.panelFrames[0].getHeight() - ImageBank.bigFont.lineHeight / 2,
				Graphics.TOP | Graphics.HCENTER);

		ImageBank.smallFont.drawLines(g, text.toCharArray(), textLines, textX,
				textY - textScroll % (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing),
				textW, 0, textScroll / (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing), linesPerPage + 1);

		if (scrollUp) {
			textScroll += 8;
			// Scrolling stops where the last page fits; Math.max keeps the limit at 0 when the
			// whole text fits on one page.
			if (textScroll >= (textLines.length - linesPerPage) * (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing)) {
				textScroll = Math.max(0, (textLines.length - linesPerPage) * (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing));
			}
		}

		if (scrollDown) {
			textScroll -= 8;
			if (textScroll < 0) {
				textScroll = 0;
			}
		}

		drawCorner(g, ImageBank.backLabel, (byte) 1);

	}

	/**
	 * Sets the reader box from the screen and panel frame sizes, wraps the text and resets the
	 * scroll. With 6 visible rows and 20 px frames the box is 80 px high; at a 14 px pitch, 5
	 * lines fit per page. Exceptions are swallowed, leaving the previous layout.
	 */
	private void layoutText(char[] text) {
		try {
			for (int i = 0; i < ImageBank.panelFrames.length; ++i) {
				if (ImageBank.panelFrames[i] == null) {
					ImageBank.panelFrames[i] =
							ImageBank.loadImage("/Peldavo/menu/Cmenu-panel_" + i
									+ ".png");
				}
			}

			textX = getWidth() / 3 - 5;
			textY = getHeight() / 2 - 2 * ImageBank.panelFrames[0].getHeight();
			textW = getWidth() - 3 * ImageBank.panelFrames[0].getHeight();
			textMaxH = (visibleRows - 2) * ImageBank.panelFrames[0].getHeight();
			linesPerPage = textMaxH / (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing);

			textLines = ImageBank.mediumFont.wrapText(text, textW);
			int textHeight = textLines.length * (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing) - ImageBank.smallFont.spacing;
			textScroll = 0;
			if (textHeight > textMaxH) {
				textOverflow = true;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Places a softkey label at the bottom-left corner for 0 or the bottom-right corner for 1;
	 * other values draw nothing.
	 */
	private void drawCorner(Graphics g, Image label, byte corner) {
		if (corner == 0) {
			g.drawImage(label, 0, getHeight() - label.getHeight(), 0);

		} else if (corner == 1) {
			g.drawImage(label, getWidth() - label.getWidth(),
					getHeight() - label.getHeight(),
					0);

		}
	}

	/**
	 * Draws a panel centred on the screen: a top frame, rows - 1 middle frames and a bottom frame.
	 * With 6 rows, 20 px frames and a 320 px screen, the top sits at 100, the middles at 120 to
	 * 200 and the bottom at 220.
	 */
	private void drawPanel(Graphics g, int rows) {
		for (int i = 0; i < ImageBank.panelFrames.length; ++i) {
			if (ImageBank.panelFrames[i] == null) {
				ImageBank.panelFrames[i] =
						ImageBank.loadImage("/Peldavo/menu/Cmenu-panel_" + i
								+ ".png");
			}
		}

		g.drawImage(ImageBank.panelFrames[0], getWidth() / 2 - ImageBank.panelFrames[0].getWidth() / 2,
				getHeight() / 2 - (rows / 2)
						* ImageBank.panelFrames[0].getHeight(),
				0);

		for (int row = 1; row < rows; ++row) {
			g.drawImage(
					ImageBank.panelFrames[1],
					getWidth() / 2 - ImageBank.panelFrames[0].getWidth() / 2,
					getHeight() / 2 - (rows / 2 - row) * ImageBank.panelFrames[0].getHeight(),
					0);
		}

		g.drawImage(ImageBank.panelFrames[2], getWidth() / 2 - ImageBank.panelFrames[0].getWidth() / 2,
				getHeight() / 2 + (rows / 2)
						* ImageBank.panelFrames[0].getHeight(),
				0);

	}

	/**
	 * Replaces every occurrence of target by cutting the text at its first occurrence each pass,
	 * so "a^b^" becomes "a\nb\n". An empty text or empty target returns the text unchanged.
	 */
	private static String replaceAll(String text, String target, String replacement) {
		if (text.length() == 0) {
			return text;
		} else {
			int targetLength;
			if ((targetLength = target.length()) == 0) {
				return text;
			} else {
				StringBuffer result = new StringBuffer();

				int index;
				for (index = text.indexOf(target); index != -1; index = text.indexOf(target)) {
					if (index != 0) {
						result.append(text.substring(0, index)).append(replacement);
					} else {
						result.append(replacement);
					}
					text = text.substring(index + targetLength);
				}

				result.append(text);
				return result.toString();
			}
		}
	}

	/**
	 * Splits a UTF-8 resource into lines at each '\n' byte. Splitting bytes before decoding works
	 * because no multi-byte UTF-8 sequence contains that byte. Bytes after the last '\n' are never
	 * added. Any failure returns null.
	 */
	private static String[] loadStrings(String path) {
		try {
			byte[] data = ResourceLoader.getInstance().read(path);
			Vector lines = new Vector();
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			ByteArrayOutputStream line = new ByteArrayOutputStream();

			int ch;
			while ((ch = input.read()) != -1) {
				if (ch != '\n') {
					line.write(ch);
				}

				if (ch == '\n') {
					lines.addElement(new String(line.toByteArray(), "UTF-8"));
					line.reset();
				}
			}

			String[] strings = new String[lines.size()];

			for (int i = 0; i < lines.size(); ++i) {
				strings[i] = (String) lines.elementAt(i);
				// '^' marks a line break inside an entry
				strings[i] = replaceAll(strings[i], "^", "\n");
				// Lines saved with Windows line ends keep a trailing '\r', which is removed here.
				if (strings[i].endsWith("\r")) {
					strings[i] =
							strings[i].substring(0, strings[i].length()
									- 1);
				}
			}

			return strings;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores and saves the language index, then loads strings from Lang/lang plus the language
	 * code plus .dat. When loadStrings fails it returns null, so langStrings becomes null; an
	 * index outside languageCodes throws into the catch and keeps the old strings. The second
	 * parameter is not read.
	 */
	private static void setLanguage(int index, boolean unused) {
		Mid.languageIndex = index;
		saveState();
		try {
			langStrings =
					loadStrings(
							"Lang/lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");
		} catch (Exception e) {
			return;
		}
	}
}
