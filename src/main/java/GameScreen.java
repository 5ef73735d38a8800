/*
 * Runs a full-screen LCDUI game on its own thread. run steps screenState through the logo,
 * language, sound, loading and start screens, then loops at about 30 ms per frame, calling
 * updateFrame for the game logic and paintScreen for drawing. The world is a grid 128 cells wide
 * with 22x20 px cells, addressed as row << 7 | column. It is held in parallel static byte grids
 * (tileMap, entityMap, shotMap, itemMap, blowMap) that point into flat record tables: entityData
 * with 9 ints per unit, shotData with 4 ints per shot, plus item, blow and effect slots. The key
 * callbacks set bit flags in MainMidlet.keyPressed, and the game and menu handlers read them and
 * clear them with resetKeys. Menus are drawn by drawScreen according to bannerIndex, levels are
 * read from numbered .map resources by loadLevel, and progress and scores are kept through
 * RecordStorage.
 */
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Extends GameCanvas with key events left on and runs as its own Runnable, started by the
 * constructor. Nearly every field is static, so all game, menu and drawing state is shared across
 * the class and is read and written directly by the static update and paint methods below.
 */
public final class GameScreen
extends GameCanvas
implements Runnable {

    public static boolean initialized;
    public static boolean paused;
    public static boolean redrawNeeded;
    /**
     * Raw key code that keyPressed turns into fire bit 16 while showPlay is false. Several screens
     * also compare MainMidlet.keyEvent with it to confirm or to open the pause menu, and releasing
     * it clears every key bit.
     */
    public static int leftSoftKey = -6;
    /**
     * Raw key code that keyPressed turns into bit 32, which the menu handlers read as back, but
     * only while showPlay is false. During play it falls through to the game-action switch
     * instead.
     */
    public static int rightSoftKey = -7;
    
    public static int slotCount;
    public static int slotLimit;
    
    public static int[] slotTimers;
    public static int slotIndex;
    public static int slotState;
    public static int slotCursor;
    public static int[] activeTriggers;
    public static int scrollX;
    public static int scrollY;
    
    public static int stepIndex;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean fullScreen;
    public static Image bufferImage;
    public static int bufferWidth;
    public static int bufferHeight;
    public static Image tileImage;
    public static int tileWidth;
    public static int tileHeight;
    public static byte[][] mapData;
    public static int mapLayer;
    public static Image foregroundImage;
    public static int backgroundOffset;
    public static int[] fontOffsets;
    public static int logoX;
    public static int logoY;
    public static int logoWidth;
    public static int logoHeight;
    public static Image titleImage;
    public static int titleX;
    public static int titleY;
    public static boolean titleShown;
    public static Image cursorImage;
    public static int cursorX;
    public static int cursorY;
    public static int cursorFrame;
    public static int cursorTimer;
    public static int cursorState;
    
    public static boolean gameOver;
    public static int score;
    public static int highScore;
    public static int level;
    public static int stage;
    public static int timeLeft;
    public static int bonus;
    public static int combo;
    public static short[] scoreDigits;
    public static int playerX;
    public static int playerY;
    public static int playerDirection;
    public static int playerSpeed;
    public static int playerTimer;
    public static int playerFrame;
    public static boolean playerDead;
    public static int keyState;
    
    public static int velocityX;
    public static int velocityY;
    public static int accelX;
    public static int accelY;
    public static boolean onGround;
    public static boolean jumping;
    public static int jumpTimer;
    public static byte[][][] levelData;
    public static byte[] levelHeader;
    public static int levelWidth;
    public static int levelHeight;
    public static int levelCount;
    public static boolean levelLoaded;
    public static boolean levelComplete;
    public static int entityCount;
    public static int enemyCount;
    public static int itemCount;
    public static int particleCount;
    public static byte[][] enemyData;
    public static byte[][] itemData;
    public static int bulletIndex;
    public static int[] bulletData;
    public static byte[] particleX;
    public static byte[] particleY;
    public static byte[] particleDx;
    public static byte[] particleDy;
    public static byte[] particleLife;
    public static byte[] particleType;
    public static int particleIndex;
    public static short[] pathX;
    public static short[] pathY;
    public static byte[] pathFlags;
    public static byte[] pathLengths;
    public static boolean pathActive;
    public static int menuIndex;
    public static int menuCount;
    public static int menuTop;
    public static int menuState;
    public static int menuTimer;
    public static int menuScroll;
    public static String messageText;
    public static boolean messageVisible;
    public static boolean messagePending;
    public static int messageTimer;
    public static byte[][] dialogData;
    public static byte[][] dialogFlags;
    public static byte[][] dialogTargets;
    public static byte[][] dialogOptions;
    public static byte[][] dialogResults;
    public static byte[][] dialogLinks;
    public static StringBuffer textBuffer;
    public static char lastChar;
    public static int textHeight;
    public static boolean textWrapped;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static int currentSound;
    public static byte[][] soundData;
    public static int soundVolume;
    public static int soundTimer;
    public static int soundQueue;
    public static Image splashImage;
    public static int splashX;
    public static int splashY;
    public static int splashTimer;
    public static int splashState;
    public static int creditScroll;
    public static Image arrowUpImage;
    public static Image arrowDownImage;
    public static Image frameImage;
    private static int loadProgress;
    public static Image panelImage;
    public static Image buttonImage;
    public static Image selectedButtonImage;
    public static Image lifeImage;
    public static Image starImage;
    public static Image lockImage;
    public static Image checkImage;
    public static Image crossImage;
    public static Image coinImage;
    public static Image keyImage;
    public static Image doorImage;
    public static Image heartImage;
    public static Image shieldImage;
    public static Image flagImage;
    public static boolean hudVisible;
    public static String[] hudLabels;
    public static int hudCount;
    public static int[] hudValues;
    public static int[] hudX;
    public static int[] hudY;
    public static boolean confirmShown;
    public static int confirmIndex;
    public static int confirmX;
    public static int confirmY;
    public static String[] confirmTexts;
    public static boolean helpShown;
    public static int helpPage;
    public static int helpPageCount;
    public static boolean aboutShown;
    public static String[] helpTexts;
    public static String versionText;
    public static String[] levelNames;
    public static boolean namesLoaded;
    public static String[] tipTexts;
    public static String[] hintTexts;
    public static String titleText;
    public static String[] storyTexts;
    public static String[] endingTexts;
    public static String[] winTexts;
    public static String[] loseTexts;
    public static String[] pauseTexts;
    public static String[] settingsTexts;
    public int tickCount = 0;
    public static int recordScore;
    public static int recordLevel;
    public static String[] recordNames;
    public static boolean recordLoaded;
    public static String statusText;
    public static String[] languageTexts;

/** 游戏画面类，负责搭建游戏的逻辑与渲染的画面效果 */


	public static final int[] shotOffsetX = { 0, 0, -25, 25 };
	/**
	 * Offsets from a unit's position, indexed by facing 0..3 (up, down, left, right, as in
	 * shotDx/shotDy), at which updatePlayer places a new shot. Facing up starts the shot 50 px
	 * above the unit.
	 */
	public static final int[] shotOffsetY = { -50, 0, -26, -26 };
	/**
	 * Offsets by facing that updateShooter adds to its own position before it spawns its type 4
	 * shot. Facing down starts the shot 10 px below the unit.
	 */
	public static final int[] shooterOffsetX = { 0, 0, -25, 25 };
	public static final int[] shooterOffsetY = { -35, 10, -10, -10 };
	// per-facing offsets at which an enemy's shot appears
	public static final int[] dirOffsetX = { 0, 0, -36, 36 };
	public static final int[] dirOffsetY = { -58, 8, -36, -36 };
	/**
	 * Kill target for each level number, copied into killCounter by loadLevel for levels below 8;
	 * level 4 starts at 5, for example. checkExit opens the exit once the count is 0 or less, so a
	 * 0 entry leaves the exit open from the start in story mode.
	 */
	public static final int[] levelKillCounts = { 0, 0, 10, 0, 5, 0, 10, 14 };
	/**
	 * The six tile arrays all have 2048 entries, so an index valid for one is valid for all. The
	 * references are final, but their contents stay writable.
	 * The low 7 bits hold a tile index plus one, and 0 means no tile. Bit 0x80 marks a cell that
	 * blocks movement.
	 */
	public static final byte[] tileMap = new byte[2048];
	/**
	 * Hit points per cell, set by setTile: a tileSolidity value, or -1 for map bytes that already
	 * carry 0x80. tryUnitAction only damages cells above 0, so cells at -1 and 0 never break.
	 */
	public static final byte[] tileHitPoints = new byte[2048];
	// unit number (slot / 9 + 1) standing in each cell, 127 for the player's marker
	public static final byte[] entityMap = new byte[2048];
	/**
	 * Shot marker per cell: shot record offset / 4 + 1, written by spawnShot and updateShots.
	 * updateShots clears the old cell before every move, so a shot marks one cell at a time.
	 */
	public static final byte[] shotMap = new byte[2048];
	/**
	 * Item marker per cell: item slot index + 1, with 0 meaning empty. dropItem sets it, and
	 * clearSlot and the roll check in dropItem clear it.
	 */
	public static final byte[] itemMap = new byte[2048];
	/**
	 * Blow marker per cell: blow index + 1, kept by addBlow and updateBlows while that blow's
	 * timer is 0 or more, and cleared when it runs out.
	 */
	public static final byte[] blowMap = new byte[2048];
	/**
	 * Indexed by the raw map byte when its 0x80 bit is clear, so bytes 0..16 are looked up here.
	 * setTile stores the entry as the cell's hit points and sets the block bit when it is nonzero;
	 * byte 5, for example, gets 2 hit points and is stored as 0x85.
	 */
	public static final byte[] tileSolidity = { 0, -1, -1, -1, -1, 2, 2, 5, 5, -1, 75, 1, 3, -1, -1, -1, 0 };
	/**
	 * Starting timer per effect type, used by addEffect. updateEffects switches on the timer
	 * before each decrement, so a duration of 1 fires its last case on the very next update.
	 */
	public static final byte[] effectDurations = { 0, 1, 7, 9, 7, 7, 1, 7, 12 };
	/**
	 * Effect type added where a tile of the indexed type breaks. tryUnitAction uses effect 5
	 * instead when the breaking shot is of type 3.
	 */
	public static final byte[] breakEffects = { 0, 6, 7, 3, 2, 2, 2, 2, 7, 2, 7, 2, 2, 2, 2, 2, 2 };
	/**
	 * Entity records are 9 ints each, found at (mapValue - 1) * 9. Fields are +0 x, +1 y, +2
	 * direction, +3 type bits, +4 animation counter, +5 hit points, and +6 a state word. Offset
	 * 1134 is record 126 and 1125 is record 125.
	 */
	public static int[] entityData = new int[1143];
	/**
	 * Movement and animation step for each unit kind, indexed by the type bits (field 3 & 7).
	 * Entry 0 is the hero's speed: speed pickups raise it, updateEntities swaps in partnerSpeed
	 * around the partner's update, and tickTimers restores it from defaultSpeeds.
	 */
	public static final int[] typeSpeeds = { 2, 1, 4, 2, 1, 256 };
	/**
	 * It is sized from typeSpeeds (6 entries). The other arrays below that are sized from a base
	 * array's length follow the same rule, so resizing the base array resizes them too.
	 */
	public static final int[] defaultSpeeds = new int[typeSpeeds.length];
	/**
	 * Spawn hit points by sprite type from the spawn request. handleDifficultyKeys picks this
	 * table or normalHitPoints as typeHitPoints, and trySpawnSlot doubles the value for spawned
	 * units in multiplayer.
	 */
	public static final int[] hardHitPoints = { 101, 6, 4, 2, 31 };
	public static final int[] normalHitPoints = { 101, 4, 3, 2, 21 };
	/**
	 * typeHitPoints starts as the same array object as hardHitPoints, not a copy, so writing
	 * typeHitPoints[i] changes hardHitPoints until typeHitPoints is pointed at normalHitPoints.
	 */
	public static int[] typeHitPoints = hardHitPoints;
	/**
	 * Index 6 holds the current score
	 */
	public static final int[] playerState = new int[7];
	/**
	 * It is sized from playerState, so both hold 7 entries, the same count as menuItems.
	 */
	public static final int[] partnerState = new int[playerState.length];
	/**
	 * This copies typeSpeeds[0] (2) when the class loads. typeSpeeds must stay declared above,
	 * because static fields initialize in textual order.
	 */
	public static int partnerSpeed = typeSpeeds[0];
	/**
	 * Pixel gap between the repeated copies of a multi-segment shot in drawMap. A shot with
	 * segment count 3 draws 4 copies 4 px apart, shifted back by 3 * 4 / 2 = 6 px so that they
	 * stay centred.
	 */
	public static int segmentSpacing = 4;
	/**
	 * Pixels a shot moves per tick, by shot type, along shotDx/shotDy. The move only starts once
	 * the shot's launch delay has run down in updateShots.
	 */
	public static final int[] shotSpeeds = { 6, 12, 8, 5, 3, 4, 5, 5, 5 };
	/**
	 * This is built once from typeSpeeds[0] = 2, giving { 4, 2, 8, 1 }. Changing typeSpeeds[0]
	 * later does not update these steps.
	 */
	public static final int[] attackSpeeds = { typeSpeeds[0] << 1, typeSpeeds[0], typeSpeeds[0] << 2,
			typeSpeeds[0] >> 1 };
	/**
	 * Lifetime in ticks by shot type, placed in the low byte of the shot's info word. updateShots
	 * frees the shot when that byte reaches 0, so a type 0 shot lives 25 ticks.
	 */
	public static final int[] shotRanges = { 25, 15, 15, 30, 30, 50, 30, 15, 15 };
	/**
	 * With shotDy, index 0 to 3 moves up, down, left, right, counting y downward as LCDUI
	 * screens do.
	 */
	public static final int[] shotDx = { 0, 0, -1, 1 };
	public static final int[] shotDy = { -1, 1, 0, 0 };
	/**
	 * Damage by shot type. Hits multiply it by the shot's remaining segment count plus one, so
	 * type 1 with 2 segments left deals 2 * 3 = 6. Pickups and the partner swap in updateEntities
	 * change entries, and baseShotDamage restores them.
	 */
	public static final int[] shotDamage = { 1, 2, 10, 30, 0, 0, 1, 1, 1 };
	/**
	 * Copies of shotDamage and shotRanges made in the constructor. tickTimers restores both tables
	 * from them when shotResetTimer runs out, and updateEntities adds the partner bonuses to them.
	 */
	public static final int[] baseShotDamage = new int[shotDamage.length];
	public static final int[] baseShotRanges = new int[shotDamage.length];
	/**
	 * Damage written into a hit unit's field 7: entry 0 for chaser bites, entry 1 for web shots
	 * (type 4) and entry 3 for type 5 shots.
	 */
	public static final int[] attackDamage = { 17, 4, 0, 31 };
	/**
	 * This equals 26, the negation of shotOffsetY[3] (-26), fixed when the class loads.
	 */
	public static final int mapOffsetY = -shotOffsetY[3];
	/**
	 * 32 shot records of four ints each. A first word of 0 marks a record free, and record offset
	 * s appears in shotMap as s / 4 + 1.
	 */
	public static final int[] shotData = new int[128];
	/**
	 * 32 item records, with 0 marking a free slot. dropItem describes the packed layout, and
	 * tickTimers, applyPickup and drawMap decode it.
	 */
	public static final int[] itemSlots = new int[32];
	/**
	 * Cell index of each item slot, so that clearSlot can empty the itemMap cell and place its
	 * pickup flash without a search.
	 */
	public static final int[] itemTiles = new int[32];
	/**
	 * Per-pickup values filled in by the constructor. Entry 0 is the score a coin adds, and
	 * entries 5..7 are the weapon numbers that pickups 5..7 select.
	 */
	public static final int[] itemValues = new int[9];
	public static final int[] killScores = { 0, 5, 20, 1, 200 };
	/**
	 * Item kind passed to dropItem when a tile of the indexed type breaks. A kind of 8 rolls an
	 * item type from 0 to 8, and a kind of 4 rolls one from 0 to 4.
	 */
	public static final byte[] breakDrops = { 0, 0, 0, 0, 8, 4, 4, 8, 8, 8, 4, 4, 0, 0, 0, 0 };
	/**
	 * The four facingAfter tables give the new facing (field 2) after a step in that direction,
	 * indexed by the old facing. moveDown from facing 0 sets facing 3, for example, and from
	 * facing 1 keeps 1.
	 */
	public static final int[] facingAfterUp = { 0, 2, 0, 0 };
	public static final int[] facingAfterDown = { 3, 1, 1, 1 };
	public static final int[] facingAfterLeft = { 2, 2, 2, 1 };
	public static final int[] facingAfterRight = { 3, 3, 1, 3 };
	/**
	 * Swaps up and down (0 and 1) and left and right (2 and 3). It flips a unit during knockback
	 * and turns a shot's direction into the knockback direction of the unit it hits.
	 */
	public static final int[] oppositeFacing = { 1, 0, 3, 2 };
	/**
	 * Value that updateControls loads into cooldownTimer while any direction bit is held. Once no
	 * key is pressed, the timer has to run below 0 before the hero's idle animation starts.
	 */
	public static int cooldownReset = 4;
	/**
	 * Swings per reload by weapon number. updatePlayer decrements the count after each swing and
	 * starts the 8-tick reload only when it reaches exactly 0, so weapons 0 and 1, which start at
	 * 0, count below 0 and never reload.
	 */
	public static final int[] shotsPerReload = { 0, 0, 2, 2 };
	/**
	 * Item sprites by item type. loadResources reads their frame sizes and draw offsets from
	 * prize.N.png and prize.N.dat.
	 */
	public static final Image[] prizeImages = new Image[10];
	public static final int[] prizeFrameWidths = new int[prizeImages.length];
	public static final int[] prizeFrameHeights = new int[prizeImages.length];
	public static final int[] prizeOffsetX = new int[prizeImages.length];
	public static final int[] prizeOffsetY = new int[prizeImages.length];
	/**
	 * Shot sprites by shot type, loaded as sheets four frames across and four rows down, so widths
	 * and heights are quarters of the image. Entry 5 keeps the full width.
	 */
	public static final Image[] fireImages = new Image[6];
	public static final int[] fireWidths = new int[fireImages.length];
	public static final int[] fireHeights = new int[fireImages.length];
	/**
	 * Blow sprites by blow type, each four frames across. drawMap picks frame timer ^ 3.
	 */
	public static final Image[] blowImages = new Image[3];
	public static final int[] blowWidths = new int[blowImages.length];
	public static final int[] blowHeights = new int[blowImages.length];
	/**
	 * Land tiles. Entries 0..15 are the base images and 16..31 the alternates loaded from the
	 * matching 'a' files, so tile byte t draws landImages[t - 1].
	 */
	public static final Image[] landImages = new Image[32];
	public static final int[] landWidths = new int[landImages.length];
	/**
	 * This field is not final and can be reassigned. Any replacement needs 32 entries to match the
	 * other land arrays.
	 */
	public static int[] landHeights = new int[landImages.length];
	public static final int[] landFrameCounts = new int[landImages.length];
	public static final int[] landOffsetX = new int[landImages.length];
	public static final int[] landOffsetY = new int[landImages.length];
	public static final int[] landDrawHeights = new int[landImages.length];
	/**
	 * Unit sprites indexed by the sprite type that drawMap computes from a unit's type bits and
	 * facing. loadResources fills 0..31 (plain), 32..63 (attack), 64..95 and 128..159 (spawn) and
	 * 256..259 (idle).
	 */
	public static final Image[] modelImages = new Image[260];
	public static final int[] modelFrameWidths = new int[modelImages.length];
	public static final int[] modelFrameHeights = new int[modelImages.length];
	public static final int[] modelOffsetX = new int[modelImages.length];
	public static final int[] modelOffsetY = new int[modelImages.length];
	/**
	 * Set by handleExitKeys on a confirmed exit. The run loop then ends and calls
	 * MainMidlet.exitApp.
	 */
	public static boolean exitRequested = false;
	/**
	 * 256 random ints drawn once in the constructor. nextRandom walks through them in order.
	 */
	private static final int[] randomTable = new int[256];
	/**
	 * With stepDy, index 0 to 3 moves up, left, right, down, and index 4 gives { 0, 0 }, meaning
	 * no move. This order differs from shotDx/shotDy, so an index from one pair does not mean
	 * the same direction in the other.
	 */
	public static final int[] stepDx = { 0, -1, 1, 0, 0 };
	public static final int[] stepDy = { -1, 0, 0, 1, 0 };
	/**
	 * Set by checkExit when the hero reaches the open exit. It stops unit updates and keeps
	 * drawLevelClear on screen until the banner slides off.
	 */
	public static boolean levelClear = false;
	public static final int[] spawnItemTypes = { 10, 11 };
	/**
	 * This is always 2, the length of spawnItemTypes. The array's values can change, but its length
	 * cannot.
	 */
	public static final int spawnItemTypeCount = spawnItemTypes.length;
	/**
	 * typeSpeeds[4] is 1, so this is 1 << 2 = 4.
	 */
	public static final int fireDelay = (typeSpeeds[4] << 2);
	/**
	 * typeSpeeds[3] is 2, so this is 2 << 2 = 8.
	 */
	public static final int fireFrame = (typeSpeeds[3] << 2);
	/**
	 * Turns a facing 0..3 into the direction bit the chaser keeps in its state word: 1 up, 2 down,
	 * 4 left, 8 right.
	 */
	public static final int[] facingMoveBits = { 1, 2, 4, 8 };
	/**
	 * Set while the hero is dying or dead. updateFrame then skips player input, and paintScene
	 * shows paintGameOver.
	 */
	public static boolean playerDown = false;
	/**
	 * 24 blow slots. A timer of -1 marks a slot free; clearBlows sets it, and updateBlows reaches
	 * it when a blow ends.
	 */
	public static final byte[] blowTypes = new byte[24];
	public static final int[] blowXs = new int[24];
	public static final int[] blowYs = new int[24];
	public static final byte[] blowTimers = new byte[24];
	/**
	 * 24 effect slots. A timer of 0 marks a slot free, and each live effect schedules blows and
	 * damage passes in updateEffects.
	 */
	public static final int[] effectX = new int[24];
	public static final int[] effectY = new int[24];
	public static final byte[] effectTimers = new byte[24];
	public static final byte[] effectTypes = new byte[24];
	/**
	 * Ticks added to a speed boost timer by pickup 3. tickTimers counts those timers once every 4
	 * frames, so 64 lasts 256 frames.
	 */
	public static int powerupDuration = 64;
	/**
	 * True while a level is running. paintScene and updateFrame test it together with bannerActive
	 * to tell play from menus.
	 */
	public static boolean inGame = false;
	/**
	 * Horizontal slide position of the level-clear and game-over banners. Each sliding frame adds
	 * 8, and the banner is drawn at 352 - bannerX.
	 */
	public static int bannerX = 137;
	/**
	 * Vertical offset used to place banner parts in the menus. loadResources recomputes it from
	 * menuRowHeight as 7.
	 */
	public static int bannerY = 18;
	/**
	 * True while a menu or banner screen owns the input. updateFrame skips play updates while it
	 * is set.
	 */
	public static boolean bannerActive = true;
	/**
	 * the menu cursor position
	 */
	public static int selectedIndex = 0;
	/**
	 * Choice on the exit prompt, 0 or -1
	 */
	public static int exitChoice = -1;
	/**
	 * Toggled between 0 and -1 by ~ in handleModeKeys; 0 highlights and picks the first mode
	 * entry.
	 */
	public static int modeChoice = 0;
	/**
	 * Toggled between -1 and 0 by ~ in handleDifficultyKeys. The starting -1 highlights the second
	 * entry and picks hardHitPoints.
	 */
	public static int difficultyChoice = -1;
	/**
	 * Zero-based level chosen in the level select. paintMessage loads level selectedLevel + 1
	 * unless keepLevel is set.
	 */
	public static int selectedLevel = 0;
	public static String levelSelectTitle = "选择关卡";
	/**
	 * Set when the menu is opened from a running game. The main menu then shows one more row, the
	 * resume entry, and back returns to play.
	 */
	public static boolean bannerShow = false;
	/**
	 * Number of levels listed in the level select, read from the stored level record.
	 * drawLevelClear stores the next level number there.
	 */
	public static int levelNumber = 3;
	/**
	 * Five name and score strings. Index 0 holds the lowest score, insertScore shifts lower ones
	 * toward 0, and the high score screen lists index 4 first.
	 */
	public static final String[] highScoreNames = new String[5];
	public static final String[] highScoreScores = new String[5];
	/**
	 * Outgoing packet buffers. appendPacket only grows packetData[2].
	 */
	public static final byte[][] packetData = new byte[5][];
	/**
	 * Payload length in bytes for each packet id passed to appendPacket; id 6, for example,
	 * carries 6 bytes from packetBuf.
	 */
	public static final int[] chunkLengths = { 1, 2, 2, 3, 3, 3, 6, 0, 2 };
	/**
	 * Scratch payload that callers fill before appendPacket copies its first chunkLengths[id]
	 * bytes.
	 */
	public static final byte[] packetBuf = new byte[7];
	public static int logoStep = 0;
	public static Image birthImage = null;
	/**
	 * Level names for the level select, one per level number. drawScreen lists the first
	 * levelNumber of them.
	 */
	public static String[] menuItems = { "关卡一", "关卡二", "关卡三", "关卡四", "关卡五", "关卡六", "关卡七" };
	public static int animTicks = 0;
	private static int logoFrame = 0;
	public static boolean menuOpen = false;
	public static String[] helpLines = null;
	public static int speedMode = 0;
	/**
	 * Frame tables indexed by a unit's animation counter: cycleFrames loops 0..3 over eight steps,
	 * pairedFrames holds each frame for two steps, and singleFrames maps 0..3 straight through.
	 */
	public static int[] cycleFrames = { 0, 1, 2, 3, 0, 1, 2, 3 };
	public static int[] pairedFrames = { 0, 0, 1, 1, 2, 2, 3, 3 };
	public static int[] singleFrames = { 0, 1, 2, 3 };
	public static boolean scrollDone = false;
	public static int scrollCounter = 0;
	/**
	 * Last attack counter written by updateEnemy. drawMap uses it to animate sprite types
	 * 0x30..0x33.
	 */
	public static int animTick = 0;
	public static int menuCounter = 0;
	public static String[] bannerLines = { "请为下一", "关做好准", "备按确定", "键进入" };
	public static boolean animating = false;
	public static int visibleLines = 3;
	/**
	 * Bombs in stock, raised by pickups up to 5 and spent by throwBomb. bombRequested is set by
	 * the '*' key and consumed during the hero's update in updateEntities.
	 */
	public static int bombCount = 1;
	public static boolean bombRequested = false;
	/**
	 * Entry 0 is the heading for paintMessage, and entry gameMode (1..7) is the hint shown before
	 * that level.
	 */
	public static String[] storyHints = { "剧情提示",
			"天使卡多娅为了夺回信仰与家园毅然拿起武器迎向恶势力，贪婪的瑞尔因恶魔们疯狂地用红色能量改造着自己。摆在卡多娅面前的是未知的凶险，一切的谜题都待解答。",
			"那些丧尸原本也是卡多亚人，但现在却变成没有灵魂的行尸走肉。不要犹豫，铲除这些阻碍。请在本关击杀10个僵尸。",
			"那些箱子中有许多有用的补给品，好好利用它们。",
			"小心那些蜘蛛，不要被它们网住！在被消灭之前消灭它们！请在本关击杀5个蜘蛛。",
			"这座看似被荒废的城市里其实隐藏着很多机关，注意小细节，那些可能是关键的线索。",
			"从怪物中还能辨认出一些熟悉的脸庞。但现在他们只是敌人，必须消灭他们！在本关消灭15只怪物",
			"开始剧情：这是邪恶生物最后的抵抗，不要给他们任何机会，胜利就在眼前。消灭本关所有怪物方可通关。" };
	/**
	 * Latest wrapped copies of the level hint and the survival message, rebuilt by paintMessage on
	 * every call.
	 */
	public static String[] wrappedLevelText = null;
	public static String message = "耐力大考验，挑战你的生存极限，请尽可能长时间保存生命力";
	public static String[] messageLines = null;
	/**
	 * Set when a level is cleared, so that paintMessage loads the already advanced gameMode
	 * instead of selectedLevel + 1.
	 */
	public static boolean keepLevel = false;

	/**
	 * Main menu entries. The last one is the title, index 3 is replaced with the current sound
	 * label, and the row for menu action a shows entry 6 - a.
	 */
	public static String[] mainMenuItems = { 
	"退出游戏", "关于游戏","游戏帮助","",	"高分排行","单人游戏",
	"继续游戏","选项"};
	//菜单名称
	
	public static String[] controlLines = {
		" (操作方式)", " 左软键/中间键", "/5键:确定", 
		" 左软键:菜单", " 右软键:", " 返回/退出",
		" 导航键/", " 2.4.6.8键:", " 移动",
		" 中间键/5键:", " 开火", " *键：功能键", "", "",
		"回复药剂，", "回复自身", "一定血量", "", "",
		"速度药剂，", "增加移动速度，", "效果持续", "一定时间", "", "",
		"爆炸药剂，", "获得爆炸药剂，", "按*号键可攻",
		"击周围敌人", "", "", "小水晶块，", "非常重要资源" };
	//手机操作方法菜单名称
	
	public static String storyText = 
	"原本斯卡萨星是一颗资源贫瘠的小行星，爱好和平的卡多亚族群利用星球上的资源生产出纯净并且稳定的蓝色能量来维持整个族群的补给以及运作。" +
	"然而其中有一部份贪婪的卡多亚人却为了获取更多更强的能量，背着族群高层进行了大量邪恶的实验。当高层们发现他们的阴谋之后，一切都为时已晚，" +
	"整个星球都在发生着异变。那些贪婪的卡多亚人舍弃了原本的称号，改为瑞尔因（意为统治），并在蓝色能量中加入宇宙放射物质，使其变成极其不稳定的红色能量。" +
	"那些带有强腐蚀性的能量使得星球上一些原本性情温和的生物产生异变，带有很强的攻击性，最终它们摧毁了卡多亚族群。幸存的一些的卡多亚人流亡到了荒凉的山里，" +
	"剩余的能量只能维持一个人的战斗。其中有一位女孩勇敢地站了出来，她化身天使卡多娅，毅然决然地拿起了武器，为了夺回他们的信仰与家园她上了复仇的不归路。";
	//背景故事分行后的文本
	public static String[] storyLines = wrapText(storyText, SoundManager.font, 146);
	
	/**
	 * Entry 0 is the title; entries 1 and 2 are the choices.
	 */
	public static String[] modeMenu = { "新的游戏" , "剧情模式" , "生存模式" };
	//游戏模式菜单
	public static String[] difficultyMenu = { "游戏难度","普通","困难"};
	//游戏难度菜单

	public static String[] aboutLines = { "示例互动娱乐", "工作室",
		"游戏版本：", "v1.0", "客服电话：", "4000000000",
		"客服EMAIL:", "support", "@mail.example" };
	
	/**
	 * Entries 0 and 1 are the two choices on the exit prompt; entry 2 is its question.
	 */
	public static String[] exitLabels = {"确定", "返回","确定退出？" };
	
	/**
	 * Lines of the name-entry screen. drawScreen case 8 draws all but the last one.
	 */
	public static String[] nameEntryLines = {
		"恭喜您", "进入排行榜!", "请输入", "您的名字", " ", " "};//排行榜显示信息
		
	public static boolean endShown = false;
		
	/**
	 * Splash image that drawScreen keeps between frames. paintMessage sets it to null, so the next
	 * menu frame loads it again.
	 */
	public static Image cachedImage = null;
		
	public static String endingText = 
		"瑞尔因尝到了自己种下的恶果，而卡多娅也为此牺牲。卡多亚族群回到故土重新建立家园，" +
		"并在城市的中央立像名为“卡多娅女神”";

	/**
	 * Has all of the lines used in the final credits
	 * This wraps endingText while the class loads, so endingText must stay declared above.
	 * SoundManager.font is read at that moment, which initializes SoundManager first.
	 */
	public static String[] creditLines = wrapText(endingText, SoundManager.font, 156);
	/**
	 * Set by paintCredits when the scroll ends. paintScene then draws paintCreditLines until the
	 * left soft key leaves it.
	 */
	public static boolean creditsDone = false;

	// 未使用的数据表
	static {
		int[] dxTable = { 0, 0, -1, 1 };
		int[] dyTable = { -1, 1, 0, 0 };
		int[] animInit = { 0, 4, 3, 9 };
		byte[] sideOrder = { 1, 3, 0, 2 };
		int[] pairFrames = { 1, 2 };
		String[] pickupTexts = { "获得战利\u547f", "获得复原药水", "",
				"增强速度", "增强体力", "获得短枪",
				"获得手枪", "获得飞弹", "获得火箭\u703f " };
		String[] game1 = {"请注意地图", "预览,消灭敌人", 
				"找到出口", "你准备好了吗？", "点击确定键开始"};
		String[] game2 = {"耐力大考验", "挑战你的", "生存极限", 
				"请尽可能长", "时间的保持", "生命力", ""};
		String[] menuLabels3 = {"", "","" };
		String[] roomPrompt = {
				"输入您要创建的主机房", "间名或者输入您要进入", "的主机房间名。您也", "可以直接进入由服务器", "随机选择的房间。", "" };	//输入房间提示语
	}


  /**
   * Health shown on the HUD. paintHud eases it toward entityData[1139] - 1 and caps it at 100.
   */
  public static int displayedHealth;
  /**
   * Level number being played: 1..7 in story mode and 8 for survival. drawLevelClear increments it
   * on a clear, and some values switch on special rules in the unit and spawn code.
   */
  public static int gameMode;
  /**
   * Read from the details record. When set, resetTileFlag leaves a broken-tile image; otherwise it
   * clears the cell.
   */
  public static boolean showDetails;
  /**
   * Image for the sky sprites, two frames across, so beamWidth is half its width and beamOffsetY
   * half its height.
   */
  public static Image beamImage;
  public static int beamWidth;
  public static int beamOffsetY;
  /**
   * HUD background image. loadResources derives backgroundHeight, lineBottom and clockY from its
   * height.
   */
  public static Image backgroundImage;
  public static int lineBottom;
  public static int clockY;
  public static byte[][] prizeTexts;
  public static int backgroundHeight;
  public static Image clockImage;
  public static Image barImage;
  public static int barHeight;
  public static Image webImage;
  public static int webOffsetX;
  public static int webOffsetY;
  /**
   * Ground strip that drawMap tiles twice across the screen.
   */
  public static int groundY;
  public static Image groundImage;
  /**
   * Phase driven by run and paintScreen: 4 logos, 2 language screen, 3 sound menu, 5 and 6 splash,
   * 7 game, and 1 the loading overlay drawn by redrawLoadingScreen.
   */
  public static int screenState;
  /**
   * Loading strip with four frames across. It is reloaded on every loading draw and released right
   * afterwards.
   */
  public static Image loadingImage;
  public static int loadingFrameWidth;
  public static int loadingHeight;
  public static int loadingX;
  public static int loadingY;
  public static int loadingFrame;
  /**
   * Position in randomTable; only its low 8 bits matter.
   */
  public static int randomIndex;
  /**
   * False for the extra catch-up update that run makes after a late frame. paintScene draws
   * nothing while it is false.
   */
  public static boolean frameOnTime;
  /**
   * Positions in cameraSin for the horizontal and vertical glides; 0 means that glide is at rest.
   */
  public static int glideStepX;
  public static int glideStepY;
  /**
   * Cumulative glide curve read from camera.sin. updateCamera moves the camera by the difference
   * between neighbouring entries, so each glide speeds up and then slows down; cameraSinMax is the
   * last index.
   */
  public static short[] cameraSin;
  public static int cameraSinMax;
  /**
   * Screen width used to wrap the help text, less 4 px.
   */
  public static int textWidth = 176;
  /**
   * Height in pixels of each menu row. It also sizes the banner strip clips in drawScreen.
   */
  public static int menuRowHeight = 20;
  public static byte[][] readyTexts;
  public static byte[][] gameOverTexts;
  public static byte[][] gameOverMultiTexts;
  public static byte[][] menuTexts;
  public static byte[][] onOffTexts;
  public static byte[][] aboutTexts;
  public static byte[][] exitTexts;
  public static byte[][] detailsTexts;
  public static byte[][] multiTypeTexts;
  /**
   * Multiplayer role bits. Mask 0xc lets this side spawn units and items and fire shooter webs,
   * mask 5 blocks the exit and the level clear, and mask 10 changes the damage and HUD rules.
   * resetLevelData clears it.
   */
  public static int inputFlags;
  /**
   * True in a linked game. It changes spawning, damage and item drops, and it makes many actions
   * add packets through appendPacket.
   */
  public static boolean multiplayer;
  /**
   * Count of intro frames shown by run's fourth loop.
   */
  public static int introCount;
  /**
   * Frame size and anchor offsets used for the kind 4 spawn sprite in modelImages.
   */
  public static int birthOffsetX;
  public static int birthOffsetY;
  public static int birthWidth;
  public static int birthHeight;
  public static Image monternetImage;
  public static Image mboxImage;
  public static Image logoImage;
  public static Image bannerTop;
  public static Image bannerBottom;
  public static Image bannerMiddle;
  public static Image helpIconImage;
  public static Image exitImage;
  public static Image backImage;
  public static Image heroImage;
  public static Image heroHurtImage;
  public static Image barFrameImage;
  public static Image barFillImage;
  public static Image bombImage;
  public static Image bombNumImage;
  public static Image menuImage;
  public static Image upArrowImage;
  public static Image downArrowImage;
  public static Image closeImage;
  /**
   * Count of held direction and fire game-action keys. keyPressed raises it and keyReleased lowers
   * it without going below 0.
   */
  public static int directionKeysHeld;
  /**
   * When set, run counts the frames that finished inside the 30 ms budget in idleFrames.
   */
  public static boolean idleCounting;
  public static int idleFrames;
  /**
   * True while play is shown. Soft keys then reach the game-action switch in keyPressed instead of
   * setting bits 16 and 32.
   */
  public static boolean showPlay;

  /**
   * Thread body. It steps through the start-up phases, loads resources, waits for fire, then runs
   * the game loop at about 30 ms per frame until exitRequested is set. Any exception also ends the
   * loop, and MainMidlet.exitApp runs either way.
   */
  public final void run() {
  try {
  // Short pause before the first paint. Each phase loop below repaints until paintScreen moves
  // screenState on.
  Thread.sleep(30);
  setFullScreenMode(true);
  screenState = 4;
  // paintScreen moves from 4 (logos) to 2 after 150 frames, then to 3 and to 5 as the language and
  // sound screens report that they are done.
  while (screenState == 4) {
  paintScreen(getGraphics());
  Thread.sleep(30);
  }
  while (screenState == 2) {
  paintScreen(getGraphics());
  Thread.sleep(30);
  }
  while (screenState == 3) {
  paintScreen(getGraphics());
  Thread.sleep(30);
  }
  SoundManager.playMusic("intro");
  // Runs only if screenState is still 4 at this point; each pass holds one frame for 2 s, at most
  // five times.
  while (screenState == 4 && introCount < 5) {
  introCount++;
  Thread.sleep(30);
  paintScreen(getGraphics());
  Thread.sleep(2000);
  }
  // State 5 shows the splash while loadResources blocks this thread. State 6 adds
  // SoundManager.fireImage and waits for fire.
  screenState = 5;
  paintScreen(getGraphics());
  loadResources();
  screenState = 6;
  paintScreen(getGraphics());
  // Polls until keyPressed is exactly 16, so fire held together with any other bit does not start
  // the game.
  while (MainMidlet.keyPressed != 16) {
  Thread.sleep(30);
  }
  // Clears the fire press so it is not also read as the first in-game input.
  resetKeys();
  screenState = 7;
  while (!exitRequested) {
  // Start time of the frame; the sleep below pads the frame out to 30 ms.
  long s = System.currentTimeMillis();
  frameOnTime = true;
  // updateFrame runs only in the game state; the other states just repaint.
  if (screenState == 7) {
  updateFrame();
  }
  if (animating) {
  ++animTicks;
  }
  paintScreen(getGraphics());
  // Milliseconds spent on the update and the paint, cut to an int.
  int t = (int) (System.currentTimeMillis() - s);
  if (t < 30) {
  Thread.sleep(30 - t);
  // Counts only frames that ran inside the budget.
  if (idleCounting) {
  idleFrames++;
  }
  } else {
  // frame ran late: run an extra update to catch up
  if (screenState == 7 && t >= 60) {
  frameOnTime = false;
  updateFrame();
  }
  // Gives other threads a turn when no sleep took place.
  Thread.yield();
  }
  }
  } catch (Exception ex) {
  ex.printStackTrace();
  }
  // Reached when the loop ends or when an exception escapes it.
  MainMidlet.exitApp();
  }

  /**
   * Shows the loading overlay; the argument is not read.
   */
  public static void openScreen(String who) {
  redrawLoadingScreen();
  }

  /**
   * Paints the loading overlay (state 1) synchronously on the shared canvas, then restores the
   * previous state so that the caller's phase carries on.
   */
  private static void redrawLoadingScreen() {
  int oldScreenState = screenState;
  screenState = 1;
  MainMidlet.gameCanvas.paintScreen(MainMidlet.gameCanvas.getGraphics());
  screenState = oldScreenState;
  }

  /**
   * Draws one frame for the current screenState and flushes it. An exception is printed and that
   * frame is dropped.
   */
  private void paintScreen(Graphics g) {
  try {
  setFullScreenMode(true);
  g.setFont(SoundManager.font);
  switch (screenState) {
  case 4:
  // The logo images load on the first frame. Each of the three shows for 50 frames, about 1.5 s at
  // 30 ms per frame.
  if (logoFrame == 0) {
  monternetImage = Image.createImage("/monternet.png");
  logoImage = Image.createImage("/logo.png");
  mboxImage = Image.createImage("/Mbox.png");
  }
  if (logoFrame < 50) {
  g.setClip(0, 0, 176, 208);
  g.setColor(0xffffff);
  g.fillRect(0, 0, 176, 208);
  // Anchor 3 is HCENTER | VCENTER, which centres the image on the 176x208 screen.
  g.drawImage(monternetImage, 88, 104, 3);
  }
  if (logoFrame >= 50 && logoFrame < 100) {
  g.setClip(0, 0, 176, 208);
  g.setColor(0xffffff);
  g.fillRect(0, 0, 176, 208);
  g.drawImage(mboxImage, 88, 104, 3);
  }
  if (logoFrame >= 100 && logoFrame < 150) {
  g.setClip(0, 0, 176, 208);
  g.setColor(0xffffff);
  g.fillRect(0, 0, 176, 208);
  g.drawImage(logoImage, 88, 104, 3);
  }
  if (logoFrame < 150) {
  logoFrame++;
  } else {
  monternetImage = null;
  mboxImage = null;
  logoImage = null;
  screenState = 2;
  }
  break;
  case 2:
  g.setClip(0, 0, 176, 208);
  // MainMidlet.updateLangScreen returns true once the language choice is made.
  if (MainMidlet.updateLangScreen(g)) {
  screenState = 3;
  }
  break;
  case 3:
  g.setClip(0, 0, 176, 208);
  // Moves on to the splash when the sound menu reports that it is done.
  if (SoundManager.drawSoundMenu(g)) {
  screenState = 5;
  }
  break;
  case 6:
  case 5:
  // The splash is loaded again on every paint of states 5 and 6.
  final Image splash = Image.createImage("/splash.png");
  g.setClip(0, 0, 176, 208);
  // Anchor 40 is BOTTOM | RIGHT, so the image's bottom-right corner sits on the screen's corner.
  g.drawImage(splash, 176, 208, 40);
  System.gc();
  if (screenState == 6) {
  // Anchor 36 is BOTTOM | LEFT, which puts SoundManager.fireImage in the lower-left corner once
  // loading has finished.
  g.drawImage(SoundManager.fireImage, 0, 208, 36);
  }
  break;
  case 7:
  paintScene(g);
  break;

  case 1:
  if (loadingImage == null) {
  loadingImage = Image.createImage("/loading.png");
  // The sheet is four frames across, so one frame is a quarter of the width.
  loadingFrameWidth = (loadingImage.getWidth() >> 2);
  loadingHeight = loadingImage.getHeight();
  // Centred horizontally, because the shift binds after the subtraction, and placed 1 px above the
  // bottom edge.
  loadingX = (176 - loadingFrameWidth >> 1);
  loadingY = (208 - loadingHeight) - 1;
  }
  g.setClip(loadingX, loadingY, loadingFrameWidth, loadingHeight);
  // The clip shows one frame; moving the image left by (frame & 3) frame widths steps through the
  // four frames on successive calls.
  g.drawImage(loadingImage, loadingX - (loadingFrame++ & 3) * loadingFrameWidth, loadingY, 0);
  g.setClip(0, 0, 176, 208);
  g.setColor(0xffffff);
  g.drawString("\u8bfb\u53d6\u4e2d\u2026\u2026", 88, loadingY - loadingHeight - 5, Graphics.HCENTER|Graphics.TOP);
  // Released after each draw, so the next call loads it again.
  loadingImage = null;
  break;
  }
  // GameCanvas draws into an off-screen buffer until flushGraphics copies it to the display.
  flushGraphics();
  } catch (Exception ex) {
  ex.printStackTrace();
  }
  }

  public final void keyPressed(int k) {
  // keyPressed bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 rightSoftKey. leftSoftKey and rightSoftKey
  // only set their bits while showPlay is false.
  MainMidlet.keyEvent = k;
  if (!showPlay && k == leftSoftKey) {
  MainMidlet.keyPressed |= 16;
  return;
  }
  if (!showPlay && k == rightSoftKey) {
  MainMidlet.keyPressed |= 32;
  return;
  }
  // Code -10 is ignored. The game-action lookup below is wrapped because getGameAction throws on
  // codes it does not know.
  if (k == -10) {
  return;
  }
  try {
  // Game actions come first, so digit keys that the handset maps to actions take this path and
  // count in directionKeysHeld.
  switch (getGameAction(k)) {
  // Support arrow keys
  case UP:
  MainMidlet.keyPressed |= 1;
  directionKeysHeld++;
  return;
  case LEFT:
  MainMidlet.keyPressed |= 4;
  directionKeysHeld++;
  return;
  case RIGHT:
  MainMidlet.keyPressed |= 8;
  directionKeysHeld++;
  return;
  case DOWN:
  MainMidlet.keyPressed |= 2;
  directionKeysHeld++;
  return;

  // fire!
  case FIRE:
  MainMidlet.keyPressed |= 16;
  return;
  }
  } catch (Exception e) {
  // Do nothing
  }
  // Fallback for codes with no game action. The digit codes are the Canvas KEY_NUM values ('2' is
  // 50), and they set bits without touching directionKeysHeld.
  switch (k) {
  case -10:
  return;

  // support move up
  case 50:
  MainMidlet.keyPressed |= 1;
  return;

  // support move left
  case 52:
  MainMidlet.keyPressed |= 4;
  return;

  // support fire
  case 53:
  MainMidlet.keyPressed |= 16;
  return;

  // support move right
  case 54:
  MainMidlet.keyPressed |= 8;
  return;

  // support move down
  case 56:
  MainMidlet.keyPressed |= 2;
  return;
  }
  }

  /**
   * Clears the bit that keyPressed set for the released key and lowers directionKeysHeld. keyEvent
   * is cleared on every release.
   */
  public final void keyReleased(int k) {
  // Releasing leftSoftKey clears every key bit and the last key event, not only fire.
  if (k == leftSoftKey) {
  MainMidlet.keyPressed &= ~16;
  MainMidlet.keyPressed = 0;
  MainMidlet.keyEvent = 0;
  return;
  }
  MainMidlet.keyEvent = 0;
  try {
  // Each game-action release here lowers directionKeysHeld when it is above 0, including the fire
  // release.
  switch (getGameAction(k)) {
  case UP:
  MainMidlet.keyPressed &= ~1;
  if (directionKeysHeld > 0) {
  directionKeysHeld--;
  return;
  }
  directionKeysHeld = 0;
  return;

  case DOWN:
  MainMidlet.keyPressed &= ~2;
  if (directionKeysHeld > 0) {
  directionKeysHeld--;
  return;
  }
  directionKeysHeld = 0;
  return;

  case LEFT:
  MainMidlet.keyPressed &= ~4;
  if (directionKeysHeld > 0) {
  directionKeysHeld--;
  return;
  }
  directionKeysHeld = 0;
  return;

  case RIGHT:
  MainMidlet.keyPressed &= ~8;
  if (directionKeysHeld > 0) {
  directionKeysHeld--;
  return;
  }
  directionKeysHeld = 0;
  return;

  case FIRE:
  MainMidlet.keyPressed &= ~16;
  if (directionKeysHeld > 0) {
  directionKeysHeld--;
  return;
  }
  directionKeysHeld = 0;
  return;

  case 42:
  MainMidlet.keyEvent = 0;
  bombRequested = false;
  return;
  }
  } catch (Exception e) {
  // Do nothing
  }
  switch (k) {
  // soft and special keys on various handsets
  case -203:
  case -202:
  case -23:
  case -22:
  case -21:
  case -20:
  case -8:
  case -7:
  case -4:
  case -1:
  case 21:
  case 22:
  case 23:
  case 48:
  case 57345:
  case 57346:
  case 524288:
  case 1769472:
  // Releasing any of these soft or special keys clears only the rightSoftKey bit.
  MainMidlet.keyPressed &= ~32;
  return;
  // Digit fallbacks clear the same bits that their presses set.
  case 50:
  MainMidlet.keyPressed &= ~1;
  return;
  case 52:
  MainMidlet.keyPressed &= ~4;
  return;
  case 53:
  MainMidlet.keyPressed &= ~16;
  return;
  case 54:
  MainMidlet.keyPressed &= ~8;
  return;
  case 56:
  MainMidlet.keyPressed &= ~2;
  return;
  }
  }

  /**
   * Empty: a held key keeps its bit until keyReleased clears it, so repeat events add nothing.
   */
  public final void keyRepeated(int k) {
  }

  /**
   * Clears the held-key bits and the last raw key. Menu handlers call it after acting so that one
   * press acts once; a key still held down is not seen again until it is pressed anew.
   */
  public static void resetKeys() {
  MainMidlet.keyPressed = 0;
  MainMidlet.keyEvent = 0;
  }

  /**
   * Sets up the per-run tables, seeds the random table, switches to full screen and starts the
   * loop thread, so the instance is live as soon as it is constructed.
   */
  public GameScreen() {
  // false keeps the regular keyPressed and keyReleased callbacks that the input code relies on.
  super(false);
  int i;
  // defaultSpeeds and the shot bases start as copies of their source tables, and the constructor
  // writes the initial values into them.
  for (i = defaultSpeeds.length; --i >= 0;) {
  defaultSpeeds[i] = typeSpeeds[i];
  }
  // Field 5 of record 126 (offset 1134) holds the hero's hit points; it is 100 here, while
  // resetLevelData uses 101.
  entityData[1139] = 100;
  displayedHealth = 100;
  for (i = shotDamage.length; --i >= 0;) {
  baseShotDamage[i] = shotDamage[i];
  baseShotRanges[i] = shotRanges[i];
  }
  itemValues[0] = 1;
  itemValues[5] = 0;
  itemValues[6] = 1;
  itemValues[7] = 2;
  // Seeded with the current time, so each run gets a different table, which nextRandom then
  // replays in order.
  Random random = new Random(System.currentTimeMillis());
  i = 0x100;
  while (--i >= 0) {
  randomTable[i] = random.nextInt();
  }
  setFullScreenMode(true);
  new Thread(this).start();
  }

  /**
   * Pre-increments the index and masks it to 0..255, so the sequence repeats every 256 calls.
   * Callers mask the result or take a remainder, and the raw value may be negative.
   */
  private static int nextRandom() {
  return randomTable[++randomIndex & 0xff];
  }

  /**
   * Clears both heroes' stat arrays and restores the bombs, hero health and multiplayer flags
   * before a new game.
   */
  private static void resetLevelData() {
  int i;
  for (i = playerState.length; --i >= 0;) {
  playerState[i] = 0;
  partnerState[i] = 0;
  }
  bombCount = 1;
  // entityData[1139] and displayedHealth are always set together, here to 101 and to 100 in the
  // constructor.
  entityData[1139] = 101;
  // paintHud shows entityData[1139] - 1, so 101 is displayed as 100, and tickTimers drains any
  // value above 101.
  displayedHealth = 101;
  inputFlags = 0;
  multiplayer = false;
  }

  /**
   * Loads the stored settings, the high score table, all text tables and every sprite set, filling
   * the parallel size and offset arrays. Each sprite header is six bytes: x and y offsets as
   * signed big-endian shorts, then frame columns and rows. A failure shows a warning alert, but
   * helpLines is still built.
   */
  private static void loadResources() {
  try {
  System.gc();
  // 1x1 image used as a blank sprite in model and land slots that have no art.
  Image background = Image.createImage(1, 1);
  {
  byte[] data = RecordStorage.getValue("details");
  // With no stored record, details default to on; only a stored first byte of 0 turns showDetails
  // off.
  showDetails = data == null || data[0] != 0;

  data = RecordStorage.getValue("level");
  // Defaults to 1 unlocked level when no level record exists.
  levelNumber = data != null ? data[0] : 1;

  loadScores();
  }
  birthImage = Image.createImage("/fired.png");

  bannerTop = Image.createImage("/images/tipsUp.png");
  bannerBottom = Image.createImage("/images/tipsDown.png");
  bannerMiddle = Image.createImage("/images/tipsMiddle.png");
  birthOffsetX = -25;
  birthOffsetY = -52;
  birthWidth = 51;
  birthHeight = 52;
  helpIconImage = Image.createImage("/images/helpIcon.png");
  exitImage = Image.createImage("/images/exit.png");
  backImage = Image.createImage("/images/back.png");

  heroImage = Image.createImage("/images/hero.png");
  heroHurtImage = Image.createImage("/images/hero1.png");
  barFrameImage = Image.createImage("/images/tiao.png");
  barFillImage = Image.createImage("/images/blood.png");
  closeImage = Image.createImage("/images/uipize.png");
  bombImage = Image.createImage("/images/zhadan.png");
  bombNumImage = Image.createImage("/images/zhadannum.png");
  Image.createImage("/images/yes.png");
  Image.createImage("/images/no.png");
  menuImage = Image.createImage("/images/menu.png");
  upArrowImage = Image.createImage("/images/uparrow.png");
  downArrowImage = Image.createImage("/images/downarrow.png");

  MainMidlet.selectFont(0);
  // The shift binds after the subtraction: (20 - 8) >> 1 = 6, plus 1 gives 7.
  bannerY = (menuRowHeight - 8 >> 1) + 1;
  beamImage = MainMidlet.loadImage("fly.png");
  beamWidth = beamImage.getWidth() >> 1;
  beamOffsetY = beamImage.getHeight() >> 1;
  MainMidlet.selectFont(0);
  readyTexts = MainMidlet.splitPath("ready");
  // Decodes the last ready text; the result is not kept.
  MainMidlet.decodeString(readyTexts[readyTexts.length - 1]).toString();

  MainMidlet.splitPath("coop");
  MainMidlet.splitPath("vs");
  menuTexts = MainMidlet.splitPath("menu");
  onOffTexts = MainMidlet.splitPath("onoff");
  MainMidlet.wrapText(MainMidlet.lookupText("help"), textWidth - 4);
  exitTexts = MainMidlet.splitPath("exit");
  aboutTexts = MainMidlet.splitPath("about");
  // Appends a space and the app version, with its dots replaced by colons, to the fourth about
  // line.
  aboutTexts[3] = MainMidlet.encodeString(MainMidlet.decodeString(aboutTexts[3]).append(' ').append(MainMidlet.appVersion.replace('.', ':')).toString());
  detailsTexts = MainMidlet.splitPath("details");
  MainMidlet.lookupText("high");
  MainMidlet.splitPath("new");
  MainMidlet.splitPath("type");
  MainMidlet.splitPath("multi");
  MainMidlet.splitPath("conn");
  MainMidlet.splitPath("oconn");
  MainMidlet.splitPath("mode");
  MainMidlet.splitPath("pause");
  MainMidlet.splitPath("left");
  MainMidlet.splitPath("problem");
  MainMidlet.lookupText("wait");
  multiTypeTexts = MainMidlet.splitPath("mtype");
  MainMidlet.splitPath("room");

  // Needs menuTexts, onOffTexts and detailsTexts, which are loaded above.
  applySettings();
  {
  // keep only the first and third multiplayer type entries
  byte[][] selectedTypes = new byte[2][];
  selectedTypes[0] = multiTypeTexts[0];
  selectedTypes[1] = multiTypeTexts[2];
  multiTypeTexts = selectedTypes;

  gameOverTexts = MainMidlet.splitPath("gameover");
  gameOverMultiTexts = MainMidlet.splitPath("gameovermulti");
  MainMidlet.splitPath("win");
  MainMidlet.splitPath("fall");
  MainMidlet.splitPath("complete");
  MainMidlet.splitPath("score");
  prizeTexts = MainMidlet.splitPath("prize");
  MainMidlet.readShortArray("tree.x.dat");
  MainMidlet.readShortArray("tree.y.dat");
  backgroundImage = MainMidlet.loadImage("s.line.png");
  // Half the height of the HUD line image, plus 4.
  backgroundHeight = 4 + (backgroundImage.getHeight() >> 1);
  backgroundImage.getWidth();
  clockImage = MainMidlet.loadImage("s.clock.png");
  clockImage.getWidth();
  lineBottom = 4 + backgroundImage.getHeight();
  barImage = MainMidlet.loadImage("s.weapon.png");
  // The weapon bar image holds three rows, and paintHud shows row playerState[0].
  barHeight = barImage.getHeight() / 3;
  MainMidlet.selectFont(3);
  // Centres the font on the clock image, (clock height - font height) >> 1 with the shift after
  // the subtraction, below lineBottom.
  clockY = lineBottom + (clockImage.getHeight() - MainMidlet.fontHeight >> 1);
  MainMidlet.selectFont(4);
  }
  groundImage = MainMidlet.loadImage("ground.png");
  groundY = 200;
  cameraSin = MainMidlet.readShortArray("camera.sin");
  cameraSinMax = cameraSin.length - 1;
  glideStepX = 0;
  glideStepY = 0;
  int kind = 0;
  // Plain sprites: 8 kinds by 4 facings stored at kind * 4 + facing, so 0..31. Each slot has its
  // own try, so a missing file leaves that slot null and the rest still load.
  do {
  int i = 0;
  do {
  try {
  final int j = (kind << 2) + i;
  modelImages[j] = MainMidlet.loadImage("model." + kind + "." + i + ".png");
  final byte[] bytes = MainMidlet.readResource("model." + kind + "." + i + ".dat");
  // Signed big-endian short: the high byte keeps its sign and the low byte is masked, so bytes
  // 0xFF, 0xF0 give -16.
  modelOffsetX[j] = bytes[0] << 8 | bytes[1] & 0xff;
  modelOffsetY[j] = bytes[2] << 8 | bytes[3] & 0xff;
  // Bytes 4 and 5 are the frame columns and rows; a frame is the image size divided by them.
  modelFrameWidths[j] = modelImages[j].getWidth() / bytes[4];
  modelFrameHeights[j] = modelImages[j].getHeight() / bytes[5];
  } catch (Exception e) {}
  } while (++i < 4);
  } while (++kind < 8);

  kind = 0;
  do {
  int i = 0;
  do {
  try {
  // Attack sprites at 32 + kind * 4 + facing, so 32..63. The unit routines select them by setting
  // type bit 0x20.
  final int j = 32 + (kind << 2) + i;
  modelImages[j] = MainMidlet.loadImage("model.fire." + kind + "." + i + ".png");
  final byte[] bytes = MainMidlet.readResource("model.fire." + kind + "." + i + ".dat");
  modelOffsetX[j] = bytes[0] << 8 | bytes[1] & 0xff;
  modelOffsetY[j] = bytes[2] << 8 | bytes[3] & 0xff;
  modelFrameWidths[j] = modelImages[j].getWidth() / bytes[4];
  modelFrameHeights[j] = modelImages[j].getHeight() / bytes[5];
  } catch (Exception e) {}
  } while (++i < 4);
  } while (++kind < 8);

  kind = 0;
  do {
  // Spawn sprites: only facing 0 of each kind (128 + kind * 4) is loaded, and it is copied to 64 +
  // kind * 4, the slot that type bit 0x40 selects.
  int i = kind << 2;
  try {
  // Kind 4 uses fired.png with the fixed offsets set above.
  if (kind == 4) {
  modelImages[128 + i] = birthImage;
  modelOffsetX[128 + i] = birthOffsetX;
  modelOffsetY[128 + i] = birthOffsetY;
  modelFrameWidths[128 + i] = birthWidth;
  modelFrameHeights[128 + i] = birthHeight;
  } else {
  modelImages[128 + i] = MainMidlet.loadImage("model.birth." + kind + ".png");
  byte[] bytes = MainMidlet.readResource("model.birth." + kind + ".dat");
  modelOffsetX[128 + i] = bytes[0] << 8 | bytes[1] & 0xff;
  modelOffsetY[128 + i] = bytes[2] << 8 | bytes[3] & 0xff;
  modelFrameWidths[128 + i] = modelImages[128 + i].getWidth() / bytes[4];
  modelFrameHeights[128 + i] = modelImages[128 + i].getHeight() / bytes[5];
  }
  modelImages[64 + i] = modelImages[128 + i];
  modelOffsetX[64 + i] = modelOffsetX[128 + i];
  modelOffsetY[64 + i] = modelOffsetY[128 + i];
  modelFrameWidths[64 + i] = modelFrameWidths[128 + i];
  modelFrameHeights[64 + i] = modelFrameHeights[128 + i];
  } catch (Exception e) {}
  } while (++kind < 8);

  // After the copies, slots 128..131 are replaced with the blank image, so type bits 0x80 on a
  // kind 0 unit draw nothing; updatePlayer uses that to blink a recovering hero. Slot 64 keeps the
  // image loaded above.
  modelImages[128] = background;
  modelImages[129] = modelImages[128];
  modelImages[130] = modelImages[128];
  modelImages[131] = modelImages[128];

  // Idle sprites at 256..259, one per facing, chosen when a unit's type bits are 256. There is no
  // per-slot try here, so a missing file goes to the outer catch.
  kind = 0;
  do {
  final int i = 0x100 + kind;
  modelImages[i] = MainMidlet.loadImage("model.stay." + kind + ".png");
  final byte[] bytes = MainMidlet.readResource("model.stay." + kind + ".dat");
  modelOffsetX[i] = bytes[0] << 8 | bytes[1] & 0xff;
  modelOffsetY[i] = bytes[2] << 8 | bytes[3] & 0xff;
  modelFrameWidths[i] = modelImages[i].getWidth() / bytes[4];
  modelFrameHeights[i] = modelImages[i].getHeight() / bytes[5];
  } while (++kind < 4);

  // Shot sheets are four frames across and four rows down. drawMap picks the column by launch
  // frame and the row by direction.
  kind = fireImages.length;
  while (--kind >= 0) {
  try {
  fireImages[kind] = MainMidlet.loadImage("fire." + kind + ".png");
  fireWidths[kind] = fireImages[kind].getWidth() >> 2;
  fireHeights[kind] = fireImages[kind].getHeight() >> 2;
  } catch (Exception e) {}
  }
  // Type 5 is drawn as a single column, so its frame width is the whole image.
  fireWidths[5] = fireImages[5].getWidth();

  // Skipped when the images are already loaded, so a repeat call keeps the blow images.
  if (blowImages[0] == null) {
  kind = blowImages.length;
  while (--kind >= 0) {
  blowImages[kind] = MainMidlet.loadImage("blow." + kind + ".png");
  blowWidths[kind] = blowImages[kind].getWidth() >> 2;
  blowHeights[kind] = blowImages[kind].getHeight();
  }
  }

  kind = 16;
  while (--kind >= 0) {
  try {
  landImages[kind] = MainMidlet.loadImage("land." + kind + ".png");
  byte[] bytes = MainMidlet.readResource("land." + kind + ".dat");
  landOffsetX[kind] = bytes[0] << 8 | bytes[1] & 0xff;
  landOffsetY[kind] = bytes[2] << 8 | bytes[3] & 0xff;
  // landDrawHeights holds the negated Y offset of each land entry.
  landDrawHeights[kind] = -landOffsetY[kind];
  landWidths[kind] = landImages[kind].getWidth() / bytes[4];
  // Frame height; applySettings later points landHeights at landDrawHeights instead.
  landHeights[kind] = landImages[kind].getHeight() / bytes[5];

  // placeholder in case the alternate frame is missing
  landImages[kind + 16] = background;
  landOffsetX[kind + 16] = landOffsetY[kind + 16] = landDrawHeights[kind + 16] = 0;
  landWidths[kind + 16] = 1;
  // Height 0 gives an empty clip, so the blank placeholder draws nothing.
  landHeights[kind + 16] = 0;

  landImages[kind + 16] = MainMidlet.loadImage("land." + kind + "a.png");
  bytes = MainMidlet.readResource("land." + kind + "a.dat");
  landOffsetX[kind + 16] = bytes[0] << 8 | bytes[1] & 0xff;
  landOffsetY[kind + 16] = bytes[2] << 8 | bytes[3] & 0xff;
  landDrawHeights[kind + 16] = -landOffsetY[kind + 16];
  landWidths[kind + 16] = landImages[kind + 16].getWidth() / bytes[4];
  landHeights[kind + 16] = landImages[kind + 16].getHeight() / bytes[5];
  } catch (Exception ex) {}
  }

  // Item sprites have no per-slot try, so a missing file aborts the rest of loading.
  kind = prizeImages.length;
  while (--kind >= 0) {
  prizeImages[kind] = MainMidlet.loadImage("prize." + kind + ".png");
  final byte[] bytes = MainMidlet.readResource("prize." + kind + ".dat");
  prizeOffsetX[kind] = bytes[0] << 8 | bytes[1] & 0xff;
  prizeOffsetY[kind] = bytes[2] << 8 | bytes[3] & 0xff;
  prizeFrameWidths[kind] = prizeImages[kind].getWidth() / bytes[4];
  prizeFrameHeights[kind] = prizeImages[kind].getHeight() / bytes[5];
  }
  webImage = MainMidlet.loadImage("web.png");
  // Centred horizontally on the unit's anchor and placed above it by the image's full height.
  webOffsetX = -(webImage.getWidth() >> 1);
  webOffsetY = -webImage.getHeight();

  // Set only when every step above has succeeded.
  gameMode = 1;
  } catch (Exception e) {
  Alert b;
  // Shows the exception message until it is dismissed, then returns to the screen that was
  // current.
  b = new Alert(null, e.getMessage(), null, AlertType.WARNING);
  b.setTimeout(Alert.FOREVER);
  Display.getDisplay(MainMidlet.instance).setCurrent(b, Display.getDisplay(MainMidlet.instance).getCurrent());
  e.printStackTrace();
  }
  // Runs even when loading failed: storyLines first, then controlLines.
  helpLines = new String[storyLines.length + controlLines.length];
  int i;
  for (i = 0; i < storyLines.length; i++) {
  helpLines[i] = storyLines[i];
  }
  for (int j = 0; j < controlLines.length; j++) {
  helpLines[i + j] = controlLines[j];
  }
  }

// Game screen: per-frame update logic, camera follow logic, map and sprite drawing
// and entity movement helpers.

    public static boolean storyRunning;
    // when set, a unit standing on the player's marker cell sends the player home
    public static boolean heroWebbed;
    /**
     * Map size in cells, from the level file's first two bytes. Grid rows stay 128 cells wide
     * whatever mapWidth is.
     */
    public static int mapWidth;
    public static int mapRows;
    /**
     * Pairs of ints from the level file. The first word is a trigger: 0 spawns at load, and 1
     * spawns in spawnScripted once the hero is within 5 columns, after which it is set to 0. The
     * second packs column, row << 8 and sprite type << 16. Entries 0 and 2 place the heroes, and
     * entry 1 doubles as scratch for placeEntityAt and spawnAmbient.
     */
    public static int[] spawnScript;
    /**
     * Kill goal counter. In story play each kill subtracts 1 and checkExit opens the exit at 0; in
     * other play kills add 1.
     */
    public static int killCounter;
    /**
     * Idle countdown for the hero, reloaded with cooldownReset while a direction is held.
     */
    public static int cooldownTimer;
    public static int mapDrawCount;
    public static int frameCounter;
    /**
     * Camera position in world pixels. drawMap turns world x into screen x by adding 120 -
     * cameraX.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Position the camera glides toward. updateCamera clamps it to 0..2750 across and 0..20 *
     * mapRows down.
     */
    public static int targetX;
    public static int targetY;
    /**
     * Hero position at the last settled camera update.
     */
    public static int lastPlayerX;
    public static int lastPlayerY;
    /**
     * Glide states: 4 and 8 glide left and right, 1 and 2 glide down and up, and 0 follows the
     * hero directly.
     */
    public static int cameraStateX;
    public static int cameraStateY;
    /**
     * Offset of the last entity record that trySpawnSlot tried; its search goes downward by 9 from
     * here.
     */
    public static int spawnCursor;
    /**
     * Hero position saved when a web hits. The move helpers send the hero back here while
     * heroWebbed is set.
     */
    public static int playerHomeX;
    public static int playerHomeY;
    /**
     * Ticks left on the hero's and the partner's web. webTimer starts at 64, and drawMap draws the
     * web while it is above 0.
     */
    public static int webTimer;
    public static int partnerWebTimer;
    /**
     * Camera x saved when the pause menu opens or the game over ends; loadLevel resets it to 0.
     */
    public static int savedCameraX;
    /**
     * Size of the sky sprite arrays built by loadSectors: 32, or twice the largest sector cell
     * count when that is larger.
     */
    public static int cacheSize;
    public static int[] spriteXs;
    public static byte[] spriteStyles;
    public static byte[] spriteDirections;
    public static byte[] spriteStates;
    /**
     * Length of the cache arrays that drawMap walks, set equal to cacheSize by loadSectors.
     */
    public static int cacheCapacity;
    public static short[] cacheXs;
    public static short[] cacheYs;
    public static byte[] cacheTileTypes;
    public static byte[] cacheVisible;
    /**
     * Selects the drawScreen case: 0 main menu, 1 about, 2 help, 3 exit prompt, 4 high scores, 5
     * mode, 6 difficulty, 7 level select, 8 name entry and 18 level intro. -1 and 17 draw only the
     * background.
     */
    public static int bannerIndex;
    /**
     * True for the story mode picked in handleModeKeys; survival play loads level 8.
     */
    public static boolean storyMode;
    /**
     * When set, paintScene draws one menu frame over play and returns. drawLevelClear also checks
     * it in multiplayer.
     */
    public static boolean screenPending;
    /**
     * Offset of the last spawned type 4 unit; killCell leaves this unit alone.
     */
    public static int trackedEntity;

    /**
     * One simulation tick. Player input, pickups, spawning and unit updates run only during active
     * play, while shots, blows, timers and effects run on every tick, so they finish even under a
     * banner. Any exception ends only this tick.
     */
    private static void updateFrame()
    {
        try
        {
            frameCounter++;
            if(inGame && !bannerActive && !levelClear)
            {
                if(!playerDown)
                {
                    updateControls();
                    pickUpItem();
                    if(storyRunning)
                    {
                        checkExit();
                    }
                }
                // Level-specific spawning keyed to the hero's position.
                updateSpawns(1, entityData[1134], entityData[1135]);
                if(multiplayer && (inputFlags & 0xc) != 0)
                {
                    // On a side with spawn rights, the partner's position drives the same checks.
                    updateSpawns(1, entityData[1125], entityData[1126]);
                }
                if(!multiplayer)
                {
                    // Story levels spawn from the level script; survival uses timed random waves.
                    if(storyMode && storyRunning)
                    {
                        spawnScripted();
                    } else
                    {
                    try{
                        spawnAmbient();
                        }
                        catch(RuntimeException e){e.printStackTrace();}
                    }
                }
                updateEntities();
            }
            updateShots();
            updateBlows();
            tickTimers();
            updateEffects();
            //da aki pra baixo é pra controlar quando o jogo acaba
            if(MainMidlet.keyEvent == leftSoftKey && !bannerActive && inGame && !playerDown && !levelClear && !creditsDone)
            {
                // Left soft key during play opens the pause menu: bannerShow adds the resume row,
                // and savedCameraX keeps the view.
                resetKeys();
                MainMidlet.keyPressed = 0;
                MainMidlet.keyEvent = 0;
                bannerIndex = 0;
                selectedIndex = 0;
                bannerShow = true;
                bannerActive = true;
                inGame = false;
                savedCameraX = cameraX;
                showPlay = false;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    /**
     * Draws the game state: a pending menu frame, the menus, the level intro, or the map with its
     * overlays. Nothing is drawn on catch-up frames.
     */
    private static void paintScene(Graphics graphics)
    {
        {
            byte gameData[];
            // Refreshes the unlocked level count from storage on every paint.
            levelNumber = (gameData = RecordStorage.getValue("level")) == null ? 1 : gameData[0];
        }
        if(!playerDown && screenPending)
        {
            // Forces bannerActive on so that drawScreen paints, then restores it.
            boolean prevBannerActive = bannerActive;
            bannerActive = true;
            if(bannerIndex != 17)
            {
                drawScreen(graphics);
            }
            screenPending = false;
            bannerActive = prevBannerActive;
            // A back press while this frame is pending draws bannerIndex -1, which is only the
            // background.
            if(MainMidlet.keyPressed == 32)
            {

                bannerActive = true;
                bannerIndex = -1;
                drawScreen(graphics);
            }
            return;
        }
        if(frameOnTime)
        {
            if(!showPlay)
            {
                drawScreen(graphics);
            } else
            if(keepLevel)
            {
                paintMessage(graphics);
            } else
            {
                // Camera first, then the map, the HUD and the overlays in that order, so each
                // later one draws on top.
                updateCamera();
                drawMap(graphics);
                paintHud(graphics);
                if(playerDown)
                {
                    paintGameOver(graphics);
                }
                // Chooses name entry (8) when the score beats index 0, the lowest stored score,
                // and otherwise the high score table (4). It is called on every frame.
                startNameEntry();
                if(levelClear && gameMode != 9)
                {
                    drawLevelClear(graphics);
                }
                if(gameMode == 7 && !creditsDone && killCounter == 0)
                {
                    paintCredits(graphics);
                }
                if(creditsDone)
                {
                    paintCreditLines(graphics);
                    playerDown = false;
                    startNameEntry();
                }
                int i = 0;
                if(!bannerActive && inGame && !playerDown && !levelClear && !creditsDone)
                {
                    graphics.setClip(i, i, 176, 208);
                    // The menu image is shown only during active play.
                    graphics.drawImage(menuImage, i, 208, 36);
                }
                if(playerDown)
                {
                    graphics.setClip(i, i, 176, 208);
                    graphics.drawImage(SoundManager.fireImage, i, 208, 36);
                }
            }
        }
    }
	/**
	 * Reads the held keys into the hero's record at offset 1134: fire starts a swing, directions
	 * move, and '*' requests a bomb. Input is taken only while the hero's state word (offset 1140)
	 * is 0, so hits, swings and death all block it.
	 */
	private static void updateControls()
	{
		if(entityData[1140] == 0)
		{
			// Field 3 type bits 0 select the walking sprites.
			entityData[1137] = 0;
			if(MainMidlet.keyEvent == 16 || MainMidlet.keyEvent == 53 || (MainMidlet.keyPressed & 0x10) != 0)
			{
				// Bit 0x80 starts a swing, which updatePlayer plays out; the animation counter
				// restarts at 0.
				entityData[1140] |= 0x80;
				entityData[1138] = 0;
			} else
			{
				// Each held direction moves on its own, so two bits give one step on each axis.
				if((MainMidlet.keyPressed & 1) != 0)
				{
					moveUp(1134);
				}
				if((MainMidlet.keyPressed & 2) != 0)
				{
					moveDown(1134);
				}
				if((MainMidlet.keyPressed & 4) != 0)
				{
					moveLeft(1134);
				}
				if((MainMidlet.keyPressed & 8) != 0)
				{
					moveRight(1134);
				}
			}
			// Code 42 is the '*' key (Canvas.KEY_STAR); the request waits for updateEntities.
			if(MainMidlet.keyEvent == 42 && bombCount > 0)
			{
				bombRequested = true;
				MainMidlet.keyEvent = 0;
			}
		}
		if((MainMidlet.keyPressed & 0xf) != 0)
		{
			cooldownTimer = cooldownReset;
		}
		// Once cooldownTimer drops below 0 with no key held, the counter advances by the current
		// kind's speed modulo 32, and type bits 256 make drawMap pick idle sprite 256 + facing.
		if(MainMidlet.keyPressed == 0 && entityData[1140] == 0 && --cooldownTimer < 0)
		{
			entityData[1138] = entityData[1138] + typeSpeeds[entityData[1137] & 7] & 0x1f;
			entityData[1137] = 256;
		}
	}

    /**
     * Draws the visible slice of the 128-column map one row at a time: land tiles, items, units,
     * shots and blows for each of 16 rows, then the cached land pieces and the sky sprites. Rows
     * go top to bottom, so lower rows overlap the ones above.
     */
    private static void drawMap(Graphics graphics)
    {
        graphics.setClip(0, 0, 176, 208);
        // The ground image is tiled twice at a shift of (cameraX + 176) % 176, so it scrolls with
        // the camera.
        int scrollX = cameraX + 176;
        mapDrawCount++;
        int bgX;
        graphics.drawImage(groundImage, bgX = -(scrollX % 176), 0, 0);
        graphics.drawImage(groundImage, bgX + 176, 0, 0);
        // Matching their names, these bound columns: eight either side of the camera column, clamped
        // to 0..127.
        int minColumn = cameraX / 22 - 8;
        int maxColumn = cameraX / 22 + 8;
        if(minColumn < 0)
        {
            minColumn = 0;
        }
        if(maxColumn >= 128)
        {
            maxColumn = 127;
        }
        // Screen x of world x 0; the camera's world x lands 120 px from the left edge.
        int originX = 120 - cameraX;
        int line = 0;
        do
        {
            // Start of the row in the grid, which is 128 cells wide.
            int row = line << 7;
            int tileCol = maxColumn;
            int rowStartX = originX + tileCol * 22;
            int rowY = 0 + line * 20;
            int tileX = rowStartX;
            // background tiles, right to left
            do
            {
                int tile;
                if((tile = tileMap[row + tileCol] & 0x7f) != 0)
                {
                    // Tile byte t, masked to 7 bits, draws land image t - 1 at its offset within
                    // the 22x20 cell.
                    int landX = landOffsetX[--tile] + tileX;
                    int landY = landOffsetY[tile] + rowY;
                    graphics.setClip(landX, landY, landWidths[tile], landHeights[tile]);
                    graphics.drawImage(landImages[tile], landX, landY, 0);
                }
                tileX -= 22;
            } while(--tileCol >= minColumn);
            int prizeX = rowStartX;
            int prizeCol = maxColumn;
            // items, right to left
            do
            {
                int prize;
                if((prize = itemMap[row + prizeCol]) != 0)
                {
                    int prizeSlot;
                    // itemSlots packs the type in the low byte and the frame in bits 16..23.
                    // Frames 4..7 map to 3..0 via ^7.
                    int prizeFrame = (prizeSlot = itemSlots[--prize]) >> 16 & 0xff;
                    int prizeType;
                    int clipX;
                    int clipY;
                    int frameWidth;
                    graphics.setClip(clipX = prizeOffsetX[prizeType = prizeSlot & 0xff] + prizeX, clipY = prizeOffsetY[prizeType] + rowY, frameWidth = prizeFrameWidths[prizeType], 208);
                    // Item types 4 and 8 are not drawn.
                    if(prizeType != 4 && prizeType != 8)
                    {
                        // Frames 0..7 ping-pong: 4..7 become 3..0 through ^ 7.
                        graphics.drawImage(prizeImages[prizeType], clipX - (prizeFrame >= 4 ? prizeFrame ^ 7 : prizeFrame) * frameWidth, clipY, 0);
                    }
                }
                prizeX -= 22;
            } while(--prizeCol >= minColumn);
			int entityCol=minColumn;
            // entities, left to right
            do
            {
                byte entry;
                if((entry = entityMap[row + entityCol]) != 0)
                {
                    int ent;
                    int typeBits;
					// Sprite type = type bits without their low 3 + facing + kind * 4. A kind 1
					// unit with attack bit 0x20 facing 3 gives 32 + 3 + 4 = 39, for example, and
					// type bits 256 give idle sprite 256 + facing. The branches below choose a
					// frame table by sprite type.
					int spriteType = ((typeBits = entityData[(ent = (entry - 1) * 9) + 3]) & ~7) + entityData[ent + 2] + ((typeBits & 7) << 2);
                    int spriteX = entityData[ent + 0];
                    int spriteY = entityData[ent + 1];
                    if
                    (

                        spriteType < 256
                        && spriteType != 8
                        && spriteType != 9
                        && spriteType != 10
                        && spriteType != 11
                        && spriteType != 0x20
                        && spriteType != 33
                        && spriteType != 34
                        && spriteType != 35
                        && spriteType != 36
                        && spriteType != 37
                        && spriteType != 38
                        && spriteType != 39
                        && spriteType != 40
                        && spriteType != 41
                        && spriteType != 42
                        && spriteType != 43
                        && spriteType != 48
                        && spriteType != 49
                        && spriteType != 50
                        && spriteType != 51
                        && spriteType != 0x40							
						&& spriteType != 0x84
					)
                    {
                        int frameWidth;
                        // Clips to one frame at the sprite's offset, drawn 10 px higher; shifting
                        // the image left by frame * width shows that frame.
                        graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
                        // pairedFrames holds each frame for two counter steps of 8.
                        graphics.drawImage(modelImages[spriteType], spriteX - pairedFrames[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);
                    }
                    if(spriteType == 8 || spriteType == 9 || spriteType == 10 || spriteType == 11)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
                        graphics.drawImage(modelImages[spriteType], spriteX - cycleFrames[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);
                    }
					if(spriteType == 0x28 || spriteType == 0x29 || spriteType == 0x2a || spriteType == 0x2b)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
                        graphics.drawImage(modelImages[spriteType], spriteX - cycleFrames[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);
                    }
					
					if(spriteType == 0x24 || spriteType == 0x25 || spriteType == 0x26 || spriteType == 0x27)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
                        graphics.drawImage(modelImages[spriteType], spriteX - cycleFrames[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);
                    }
					
					if(spriteType == 0x84)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
                        // Sprite 0x84 advances one frame every 16 counter steps.
                        graphics.drawImage(modelImages[spriteType], spriteX - singleFrames[entityData[ent + 4] >> 4 & 3] * frameWidth, spriteY, 0);
                    }
					
					if(spriteType >= 0x100)
					{
                        int frameWidth;
						graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
						graphics.drawImage(modelImages[spriteType], spriteX - cycleFrames[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);							
					}
                    if(spriteType == 0x20 || spriteType == 0x21 || spriteType == 0x22 || spriteType == 0x23)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
                        graphics.drawImage(modelImages[spriteType], spriteX - pairedFrames[entityData[ent + 4] >> 3 & 1] * frameWidth, spriteY, 0);
                    }
                    if(spriteType == 0x30 || spriteType == 0x31 || spriteType == 0x32 || spriteType == 0x33)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
                        // These four use the shared animTick, not the unit's own counter.
                        graphics.drawImage(modelImages[spriteType], spriteX - singleFrames[(animTick >> 1) % 4] * frameWidth, spriteY, 0);
                    }
					
                    if(spriteType == 0x40)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += modelOffsetX[spriteType] + originX, spriteY += modelOffsetY[spriteType] - 10, frameWidth = modelFrameWidths[spriteType], 208);
                        graphics.drawImage(modelImages[spriteType], spriteX - singleFrames[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);                            
                    }
					
                    // The spriteX and spriteY used here were shifted by the sprite offset above,
                    // so subtracting it puts the web back on the unit's anchor.
                    if(ent == 1134 && webTimer > 0 || ent == 1125 && partnerWebTimer > 0)
                    {
                        graphics.setClip(0, 0, 176, 208);
                        graphics.drawImage(webImage, spriteX - modelOffsetX[spriteType] + webOffsetX, spriteY - modelOffsetY[spriteType] + webOffsetY, 0);
                    }
                }
            } while(++entityCol <= maxColumn);
            int shotCol = minColumn;
            // shots, left to right
            do
            {
                byte shot;
                if((shot = shotMap[row + shotCol]) != 0)
                {
                    int base;
                    int attrs;
                    // Shot records are 4 ints: attributes (frame in bits 8..15, index in 16..23,
                    // direction in 24..31), x, y, and a segment count in the low byte.
                    int shotType = (attrs = shotData[(base = (shot - 1) * 4) + 0]) >> 16 & 0xff;
                    int shotX = shotData[base + 1];
                    int shotY = shotData[base + 2];
                    int width;
                    // Shots are centred on their x and y and drawn 10 px higher, like units.
                    int left = shotX + (originX - ((width = fireWidths[shotType]) >> 1));
                    int height;
                    int top = shotY + (-10 - ((height = fireHeights[shotType]) >> 1));
                    int nDir = attrs >> 24 & 0xff;
                    int segmentCount = shotData[base + 3] & 0xff;
                    // Only types 0..3 draw one copy per remaining segment plus one; other types
                    // draw a single copy.
                    int remaining = shotType >= 4 ? 0 : segmentCount;
                    // While the hero is webbed, type 4 shots are hidden.
                    if(webTimer <= 0 || webTimer > 0 && shotType != 4)
                    {
                        switch(nDir)
                        {
                        case 0: // '\0'
                        case 1: // '\001'
                            {
                                int clipX;
                                // Vertical shots spread their copies along x, centred on the shot.
                                int imageX = clipX = left - (segmentCount * segmentSpacing >> 1);
                                if(shotType != 5)
                                {
                                    // Column 4 minus the launch frame, so the image steps through
                                    // its columns as the launch frame counts down, then 6 px right
                                    // or 5 px left by direction.
                                    imageX = clipX - width * (4 - (attrs >> 8 & 0xff));
                                    if(nDir == 0)
                                    {
                                        imageX += 6;
                                    } else
                                    {
                                        imageX -= 5;
                                    }
                                }
                                // The sheet's row equals the direction.
                                int imageY = top - height * nDir;
                                while(remaining-- >= 0)
                                {
                                    graphics.setClip(clipX, top, width, height);
                                    graphics.drawImage(fireImages[shotType], imageX, imageY, 0);
                                    clipX += segmentSpacing;
                                    imageX += segmentSpacing;
                                }
                                break;
                            }

                        case 2: // '\002'
                        case 3: // '\003'
                            {
                                int clipY;
                                // Horizontal shots spread their copies along y.
                                int imageY = (clipY = top - (segmentCount * segmentSpacing >> 1)) - height * nDir;
                                int imageX = left;
                                if(shotType != 5)
                                {
                                    imageX = left - width * (4 - (attrs >> 8 & 0xff));
                                }
                                while(remaining-- >= 0)
                                {
                                    graphics.setClip(left, clipY, width, height);
                                    graphics.drawImage(fireImages[shotType], imageX, imageY, 0);
                                    clipY += segmentSpacing;
                                    imageY += segmentSpacing;
                                }
                                break;
                            }

                        default:
                            break;
                        }
                    }
                }
            } while(++shotCol <= maxColumn);
            int blowCol = minColumn;
            // blow effects, left to right
            do
            {
                int blow;
                if((blow = blowMap[row + blowCol]) != 0)
                {
                    byte blowType = blowTypes[--blow];
                    int blowX = blowXs[blow];
                    int blowY = blowYs[blow];
                    int blowWidth;
                    int clipX;
                    int clipY;
                    graphics.setClip(clipX = blowX + (-((blowWidth = blowWidths[blowType]) >> 1) + originX), clipY = blowY + (-(blowHeights[blowType] >> 1) - 10), blowWidth,
                            208);
                    // Timer 3 shows frame 0 and timer 0 shows frame 3.
                    graphics.drawImage(blowImages[blowType], clipX - blowWidth * (blowTimers[blow] ^ 3), clipY, 0);
                }
            } while(++blowCol <= maxColumn);
        } while(++line < 16);
        int leftEdge = cameraX - 176;
        int rightEdge = cameraX + 176;
        int cacheIndex = cacheCapacity;
        while(--cacheIndex >= 0)
        {
            short cacheX;
            // Cached land pieces within one screen width either side of the camera, each clipped
            // to its tile's negated y offset as the height.
            if(cacheVisible[cacheIndex] != 0 && (cacheX = cacheXs[cacheIndex]) >= leftEdge && cacheX <= rightEdge)
            {
                short cacheY = cacheYs[cacheIndex];
                byte tileType;
                int drawX = cacheX + (originX + landOffsetX[tileType = cacheTileTypes[cacheIndex]]);
                int drawY;
                graphics.setClip(drawX, drawY = cacheY + 0, 176, -landOffsetY[tileType]);
                graphics.drawImage(landImages[tileType], drawX, drawY, 0);
            }
        }
        int itemIndex = cacheSize;
        while(--itemIndex >= 0)
        {
			int cacheParams;
            if(spriteDirections[itemIndex] != 0 && (cacheParams = spriteXs[itemIndex]) >= leftEdge && cacheParams <= rightEdge)
            {
                byte itemState = spriteStates[itemIndex];
                // Bob height: the low 4 bits of the state, with 15 folded to 0, added to 24.
                int beamY = 24 + ((itemState & 0xf) > 14 ? itemState & 0xf ^ 0xf : itemState & 0xf);
                int itemX = cacheParams + originX;
                byte itemTile;
                if((itemTile = spriteStyles[itemIndex]) >= 0)
                {
                    int tileDrawX = itemX + landOffsetX[itemTile];
                    int tileDrawY = beamY + beamOffsetY;
                    graphics.setClip(tileDrawX, tileDrawY, 176, -landOffsetY[itemTile]);
                    graphics.drawImage(landImages[itemTile], tileDrawX, tileDrawY, 0);
                }
                int beamX;
                graphics.setClip(beamX = itemX - (beamWidth >> 1), beamY, beamWidth, 3);
                // State bit 0 alternates between the two beam frames.
                graphics.drawImage(beamImage, beamX - (itemState & 1) * beamWidth, beamY, 0);
            }
        }
    }

    /**
     * Moves the camera toward targetX and targetY. A gap over 10 px starts an eased glide through
     * cameraSin; smaller gaps snap x to hero x + 33 and move y by as much as the hero moved
     * vertically.
     */
    private static void updateCamera()
    {
        int playerY = entityData[1135];
        int playerX = entityData[1134];
        if(targetX < 0)
        {
            targetX = 0;
        }
        if(targetY < 0)
        {
            targetY = 0;
        }
        // 2750 is 128 * 22 - 66, the largest camera x.
        if(targetX > 2750)
        {
            targetX = 2750;
        }
        if(targetY > 20 * mapRows)
        {
            targetY = 20 * mapRows;
        }
        short speedX = cameraSin[glideStepX];
        short speedY = cameraSin[glideStepY];
        switch(cameraStateX)
        {
        case 4: // '\004'
            // While the remaining gap exceeds the current step, the glide speeds up, to the end of
            // the table at most; otherwise it slows down.
            if(speedX < cameraX - targetX)
            {
                if(glideStepX < cameraSinMax)
                {
                    // The step is the difference between neighbouring cameraSin entries.
                    cameraX -= cameraSin[++glideStepX] - speedX;
                } else
                {
                    cameraX -= speedX - cameraSin[--glideStepX];
                }
            } else
            {
                // At step 0 the glide ends, and x goes back to following the hero.
                if(--glideStepX <= 0)
                {
                    glideStepX = 0;
                    cameraStateX = 0;
                    lastPlayerX = playerX;
                }
                cameraX -= speedX - cameraSin[glideStepX];
            }
            break;

        case 8: // '\b'
            if(speedX < targetX - cameraX)
            {
                if(glideStepX < cameraSinMax)
                {
                    cameraX += cameraSin[++glideStepX] - speedX;
                } else
                {
                    cameraX += speedX - cameraSin[--glideStepX];
                }
            } else
            {
                if(--glideStepX <= 0)
                {
                    glideStepX = 0;
                    cameraStateX = 0;
                    lastPlayerX = playerX;
                }
                cameraX += speedX - cameraSin[glideStepX];
            }
            break;

        default:
            {
                int high;
                int low;
                if(cameraX <= targetX)
                {
                    high = targetX;
                    low = cameraX;
                } else
                {
                    high = cameraX;
                    low = targetX;
                }
                if(high - low > 10)
                {
                    cameraStateX = cameraX < targetX ? 8 : 4;
                } else
                {
                    // Follow mode keeps the camera 33 px right of the hero, which puts the hero at
                    // screen x 87, about mid-screen; it is clamped to 66..2750.
                    cameraX = playerX + 0x21;
                    targetX = cameraX;
                    if(cameraX < 66)
                    {
                        cameraX = 66;
                        targetX = 66;
                    }
                    if(cameraX > 2750)
                    {
                        cameraX = 2750;
                        targetX = 2750;
                    }
                    lastPlayerX = playerX;
                }
                break;
            }
        }
        switch(cameraStateY)
        {
        case 1: // '\001'
            if(speedY < targetY - cameraY)
            {
                cameraY += cameraSin[++glideStepY] - speedY;
            } else
            {
                if(--glideStepY <= 0)
                {
                    glideStepY = 0;
                    cameraStateY = 0;
                    lastPlayerY = playerY;
                }
                cameraY += speedY - cameraSin[glideStepY];
            }
            break;

        case 2: // '\002'
            if(speedY < cameraY - targetY)
            {
                cameraY -= cameraSin[++glideStepY] - speedY;
            } else
            {
                if(--glideStepY <= 0)
                {
                    glideStepY = 0;
                    cameraStateY = 0;
                    lastPlayerY = playerY;
                }
                cameraY -= speedY - cameraSin[glideStepY];
            }
            break;

        default:
            {
                int high;
                int low;
                if(cameraY <= targetY)
                {
                    high = targetY;
                    low = cameraY;
                } else
                {
                    high = cameraY;
                    low = targetY;
                }
                if(high - low > 10)
                {
                    cameraStateY = cameraY >= targetY ? 2 : 1;
                } else
                {
                    // Follow mode moves y by as much as the hero moved vertically since the last
                    // update.
                    int shift = lastPlayerY - playerY;
                    cameraY -= shift;
                    targetY -= shift;
                    if(cameraY < 0)
                    {
                        cameraY = 0;
                        targetY = 0;
                    }
                    if(cameraY > 20 * mapRows)
                    {
                        cameraY = 20 * mapRows;
                        targetY = cameraY;
                    }
                    lastPlayerY = playerY;
                }
                break;
            }
        }
    }

    /**
     * Requests a kind 1 unit at a pixel position through spawnScript[1] and trySpawnSlot(0); (50,
     * 45), for example, packs column 2 and row 2 into 0x10202. In multiplayer a successful spawn
     * is sent as packet 3.
     */
    private static boolean placeEntityAt(int pixelX, int pixelY)
    {
        int request = pixelX / 22 | pixelY / 20 << 8 | 0x10000;
        spawnScript[1] = request;
        boolean flag;
        if((flag = trySpawnSlot(0)) && multiplayer)
        {
			packetBuf[0] = (byte)request;
			packetBuf[1] = (byte)(request >> 8);
			packetBuf[2] = (byte)(request >> 16);					

			appendPacket(3);
        }
        return flag;
    }

    /**
     * Spawns the unit described by spawnScript[slot + 1]. It needs a cell inside the border
     * (column 1..mapWidth-3, row 4..mapRows-2), a free cell at or next to it and a free record,
     * and returns false if any of them is missing.
     */
    private static boolean trySpawnSlot(int slot)
    {
        int tilePos;
        int tileX = (tilePos = spawnScript[slot + 1]) & 0xff;
        int tileY = tilePos >> 8 & 0xff;
        if(tileX <= 0 || tileX >= mapWidth - 2 || tileY <= 3 || tileY > mapRows - 2)
        {
            return false;
        }
        // look for a free neighbouring cell
        int i = stepDx.length;
        while(--i >= 0)
        {
            try
            {
                int cell = (tileY + stepDy[i] << 7) + (tileX + stepDx[i]);
                if(entityMap[cell] != 0 || tileMap[cell] != 0)
                {
                    continue;
                }
                tileX += stepDx[i];
                tileY += stepDy[i];
                break;
            }
            catch(Exception exception) { }
        }

        if(i < 0)
        {
            return false;
        }
        // Sprite type from bits 16..23, which also picks the hit points.
        int spriteType = tilePos >> 16 & 0xff;
        int slotsLeft = 127;
        // look for a free entity slot
        do
        {
            // At most 127 records are tried.
            if(--slotsLeft < 0)
            {
                return false;
            }
            // loadLevel sets spawnCursor to 1143, so after loading the first spawn lands in record
            // 126 (the hero) and the second in record 125 (the partner).
            if((spawnCursor -= 9) < 0)
            {
                // Wrapping restarts the search below the fixed records: slot 125 (offset 1125) is
                // still reachable in single play, but with multiplayer the wrap lands at slot 124,
                // so records 1125 and 1134 are never reused as spawn slots.
                spawnCursor = (127 - (multiplayer ? 3 : 2)) * 9;
            }
        } while(entityData[spawnCursor + 5] != 0);

        // Records hold pixel positions, starting at the cell's top-left corner.
        entityData[spawnCursor + 0] = tileX * 22;
        entityData[spawnCursor + 1] = tileY * 20;
        entityData[spawnCursor + 3] = spriteType;
        entityData[spawnCursor + 2] = 0;
        entityData[spawnCursor + 4] = 0;
        entityData[spawnCursor + 5] = typeHitPoints[spriteType];
        // State 256 is the spawn animation bit, which each unit routine plays first.
        entityData[spawnCursor + 6] = 256;
        // With multiplayer, spawned records get twice the hit points; the two fixed records are
        // excluded.
        if(multiplayer && spawnCursor != 1134 && spawnCursor != 1125)
        {
            entityData[spawnCursor + 5] <<= 1;
        }
        if(spriteType == 1)
        {
            // Kind 1 starts at the cell centre, where x + 11 is a multiple of 22; updateChaser
            // needs that to choose headings.
            entityData[spawnCursor + 0] += 11;
            entityData[spawnCursor + 1] += 10;
        }
        // The marker is the record number + 1.
        entityMap[(tileY << 7) + tileX] = (byte)(spawnCursor / 9 + 1);
        if(spriteType == 4)
        {
            trackedEntity = spawnCursor;
        }
        return true;
    }

    /**
     * Moves unit i up by its speed. It returns false when clamped at y 30 or blocked by a unit or
     * by a blocking tile under its left (x + 5) or right (x + 17) edge. The animation counter
     * advances even when blocked, at half rate in speedMode 2.
     */
    private static boolean moveUp(int i)
    {
        boolean flag = true;
        int j = entityData[i + 0];
        int k = entityData[i + 1];
        entityData[i + 2] = facingAfterUp[entityData[i + 2]];
        int l = typeSpeeds[entityData[i + 3] & 7];
        // Value 0x7f in the entity's own cell, when heroWebbed is set, sends record 1134 back to the
        // checkpoint whatever record i is.
        if(entityMap[(k / 20 << 7) + j / 22] == 0x7f && heroWebbed)
        {
            entityData[1134] = playerHomeX;
            entityData[1135] = playerHomeY;
            return false;
        }
        // The old marker is cleared before the move and written again at the final cell, so an
        // undone move restores it.
        entityMap[(k / 20 << 7) + j / 22] = 0;
        int newY;
        if((newY = k - l) < 30)
        {
            newY = 30;
            flag = false;
        } else
        {
            if(entityMap[(newY / 20 << 7) + j / 22] != 0 || (tileMap[(newY / 20 << 7) + (j + 5) / 22] & 0x80) != 0 ||
                    (tileMap[(newY / 20 << 7) + (j + 17) / 22] & 0x80) != 0)
            {
                // Blocked: the step is undone.
                newY += l;
                flag = false;
            }
            if(speedMode == 2)
            {
                entityData[i + 4] += (l + 2) / 2;
            } else
            {
                entityData[i + 4] += l + 2;
            }
        }
        entityData[i + 1] = newY;
        entityMap[(newY / 20 << 7) + j / 22] = (byte)(i / 9 + 1);
        return flag;
    }

// Game screen: unit movement on the tile grid, enemy behaviour, spawning,
// level loading and the level-clear banner.

    public static int scriptEnd;
    /**
     * Script index where the load-time spawns stopped; spawnScripted scans from here to scriptEnd.
     */
    public static int scriptPos;
    public static int scriptTimer;
    /**
     * Added to the partner's weapon damage and range while partnerBonusTimer runs.
     */
    public static int partnerDamageBonus;
    public static int partnerRangeBonus;
    public static int comboCount;
    /**
     * Cell of the exit tile found by findExit.
     */
    public static int exitColumn;
    public static int exitRow;
    public static int exitTile;
    /**
     * Ticks of survival play. From 8192 on, spawnAmbient doubles its wave rate.
     */
    public static int survivalTicks;
    /**
     * Set once a confirm starts a banner sliding out, so it keeps sliding without the key held.
     */
    public static boolean keyConfirmed;
    public static int bannerTextOffset;
    public static int partnerTimer;

    /**
     * Moves a unit one step down by its speed and keeps its entityMap cell current; returns false
     * when clamped or blocked. Cells are 22 px wide and 20 px tall, so x=50, y=45 is cell (2,2) at
     * index 2*128+2 = 258.
     */
    private static boolean moveDown(int slot) {
        boolean moved = true;
        int entityX = entityData[slot + 0];
        int entityY = entityData[slot + 1];
        entityData[slot + 2] = facingAfterDown[entityData[slot + 2]];
        int speed = typeSpeeds[entityData[slot + 3] & 7];
        if (entityMap[(entityY / 20 << 7) + entityX / 22] == 127 && heroWebbed) {
            entityData[1134] = playerHomeX;
            entityData[1135] = playerHomeY;
            return false;
        }
        entityMap[(entityY / 20 << 7) + entityX / 22] = 0;
        int newY;
        // The last row is never entered: with mapRows 12, y is held at 20*12-21 = 219.
        if ((newY = entityY + speed) >= 20 * mapRows - 20 - 1) {
            newY = 20 * mapRows - 20 - 1;
            moved = false;
        } else {
            // The same tests as moveUp, on the new row under both edges.
            if (entityMap[(newY / 20 << 7) + entityX / 22] != 0
                    || (tileMap[(newY / 20 << 7) + (entityX + 5) / 22] & 0x80) != 0
                    || (tileMap[(newY / 20 << 7) + (entityX + 17) / 22] & 0x80) != 0
                    || (tileMap[(newY / 20 << 7) + (entityX + 5) / 22] & 0x80) == 5
                            && (tileMap[(newY / 20 << 7) + (entityX + 5) / 44] & 0x80) != 0) {
                newY -= speed;
                moved = false;
            }
            if (speedMode == 2) {
                entityData[slot + 4] += (speed + 2) / 2;
            } else {
                entityData[slot + 4] += speed + 2;
            }
        }
        entityData[slot + 1] = newY;
        entityMap[(newY / 20 << 7) + entityX / 22] = (byte) (slot / 9 + 1);
        return moved;
    }

    /**
     * Moves a unit left by its speed. It returns false when clamped at x 22 or blocked, and only
     * the leading edge (x + 5) is tested for blocking tiles.
     */
    private static boolean moveLeft(int slot) {
        boolean moved = true;
        int entityX = entityData[slot + 0];
        int rowOffset = entityData[slot + 1] / 20 << 7;
        entityData[slot + 2] = facingAfterLeft[entityData[slot + 2]];
        int speed = typeSpeeds[entityData[slot + 3] & 7];
        if (entityMap[rowOffset + entityX / 22] == 127 && heroWebbed) {
            entityData[1134] = playerHomeX;
            entityData[1135] = playerHomeY;
            return false;
        }
        entityMap[rowOffset + entityX / 22] = 0;
        int newX;
        // x 22 keeps the unit out of column 0.
        if ((newX = entityX - speed) < 22) {
            newX = 22;
            moved = false;
        } else {
            if (entityMap[rowOffset + newX / 22] != 0 || (tileMap[rowOffset + (newX + 5) / 22] & 0x80) != 0) {
                newX += speed;
                moved = false;
            }
            if (speedMode == 2) {
                entityData[slot + 4] += (speed + 2) / 2;
            } else {
                entityData[slot + 4] += speed + 2;
            }
        }
        entityData[slot + 0] = newX;
        entityMap[rowOffset + newX / 22] = (byte) (slot / 9 + 1);
        return moved;
    }

    /**
     * Moves a unit right by its speed. It returns false when clamped at 22 * mapWidth - 22, the
     * last column's left edge, or blocked; the leading edge is x + 17.
     */
    private static boolean moveRight(int slot) {
        boolean moved = true;
        int entityX = entityData[slot + 0];
        int rowOffset = entityData[slot + 1] / 20 << 7;
        entityData[slot + 2] = facingAfterRight[entityData[slot + 2]];
        int speed = typeSpeeds[entityData[slot + 3] & 7];
        if (entityMap[rowOffset + entityX / 22] == 127 && heroWebbed) {
            entityData[1134] = playerHomeX;
            entityData[1135] = playerHomeY;
            return false;
        }
        entityMap[rowOffset + entityX / 22] = 0;
        int newX;
        if ((newX = entityX + speed) >= 22 * mapWidth - 22) {
            newX = 22 * mapWidth - 22;
            moved = false;
        } else {
            if (entityMap[rowOffset + newX / 22] != 0 || (tileMap[rowOffset + (newX + 17) / 22] & 0x80) != 0) {
                newX -= speed;
                moved = false;
            }
            if (speedMode == 2) {
                entityData[slot + 4] += (speed + 2) / 2;
            } else {
                entityData[slot + 4] += speed + 2;
            }
        }
        entityData[slot + 0] = newX;
        entityMap[rowOffset + newX / 22] = (byte) (slot / 9 + 1);
        return moved;
    }

    /**
     * Resets every grid and unit, parses the map file and places the heroes. An exception is
     * printed and leaves inGame untouched, since it is only set once loading completes.
     */
    private static void loadLevel(int newLevel) {
        try {
            if (newLevel != 0) {
                // Odd and even levels play the two game tracks.
                SoundManager.playMusic("game.".concat(String.valueOf(newLevel % 2)));
            }
            gameMode = newLevel;
            spawnScript = null;
            System.gc();
            // The first spawns fill records 126 and 125, the hero and the partner.
            spawnCursor = 1143;
            // All six grids share one length, so a single loop clears them.
            int length = tileMap.length;
            while (--length >= 0) {
                tileMap[length] = 0;
                tileHitPoints[length] = 0;
                entityMap[length] = 0;
                shotMap[length] = 0;
                itemMap[length] = 0;
                blowMap[length] = 0;
            }
            int entityLength = entityData.length;
            while (--entityLength >= 0) {
                entityData[entityLength] = 0;
            }
            int statsLength = shotData.length;
            while (--statsLength >= 0) {
                shotData[statsLength] = 0;
            }
            int flagsLength = itemSlots.length;
            while (--flagsLength >= 0) {
                itemSlots[flagsLength] = 0;
            }
            clearBlows();
            // map file: width, height, one byte per tile, then the spawn script
            byte[] mapData = MainMidlet.readResource(new StringBuffer().append(newLevel).append(".map").toString());
            mapWidth = mapData[0] & 0xff;
            mapRows = mapData[1] & 0xff;
            int tileCount = mapWidth * mapRows;
            int row = 0;
            do {
                int column = 0;
                do {
                    // Tile bytes start after the two size bytes, row by row.
                    setTile(column, row, mapData[row * mapWidth + column + 2]);
                    column++;
                } while (column < mapWidth);
                row++;
            } while (row < mapRows);
            // Two-byte big-endian entry count, two ints per entry; bytes 0 and 5 give 10 ints.
            spawnScript = new int[((mapData[tileCount + 2] & 0xff) << 8 | (mapData[tileCount + 3] & 0xff) << 0) * 2];
            int scriptLength = spawnScript.length;
            int entry = 0;
            // The pre-increments start reading at tileCount + 4, and each entry takes 7 bytes.
            int pos = tileCount + 3;
            // each entry: a big-endian int followed by a 3-byte little-endian value
            do {
                spawnScript[entry] = (mapData[++pos] & 0xff) << 24 | (mapData[++pos] & 0xff) << 16
                        | (mapData[++pos] & 0xff) << 8 | (mapData[++pos] & 0xff) << 0;
                entry++;
                spawnScript[entry] = (mapData[++pos] & 0xff) << 0 | (mapData[++pos] & 0xff) << 8
                        | (mapData[++pos] & 0xff) << 16;
            } while (++entry < scriptLength);
            // Sector data starts after the last script byte.
            pos++;
            loadSectors(mapData, pos);
            if (multiplayer) {
                // The order in which entries 0 and 2 are spawned depends on inputFlags bits 0x4 and
                // 0x8.
                if ((inputFlags & 0xc) != 0) {
                    trySpawnSlot(0);
                    trySpawnSlot(2);
                } else {
                    trySpawnSlot(2);
                    trySpawnSlot(0);
                }
                // One downward step sets the partner's facing through facingAfterDown and writes
                // its number into entityMap.
                moveDown(1125);
                // The partner gets a full swing count for its weapon.
                partnerState[1] = shotsPerReload[partnerState[0]];
                // Record 125 gets type bits 256 (idle sprite) and state 0.
                entityData[1128] = 256;
                entityData[1131] = 0;
                partnerState[2] = 0;
            } else {
                trySpawnSlot(0);
            }
            // One step down sets the hero's facing and writes its marker.
            moveDown(1134);
            // Hero type bits 256 (idle) and state 0, which clears the spawn state.
            entityData[1137] = 256;
            entityData[1140] = 0;
            playerDown = false;
            playerState[1] = shotsPerReload[playerState[0]];
            killCounter = newLevel >= 8 ? 0 : levelKillCounts[newLevel];
            scriptPos = 4;
            scriptEnd = spawnScript.length;
            scriptTimer = 0;
            playerState[2] = 0;
            // Entries from 4 onward with trigger 0 spawn now; later triggers wait for
            // spawnScripted.
            while (scriptPos < spawnScript.length && spawnScript[scriptPos] == 0) {
                trySpawnSlot(scriptPos);
                scriptPos += 2;
            }
            int slot = 1143;
            while (true) {
                // Every living unit is turned to face down with state 0, skipping the spawn
                // animation.
                slot -= 9;
                if (slot < 0) {
                    clearBlows();
                    findExit();
                    inGame = true;
                    savedCameraX = 0;
                    // savedCameraX was just set to 0, so the camera and its follow state all start
                    // at 0.
                    int score = savedCameraX;
                    lastPlayerX = score;
                    targetX = score;
                    cameraX = score;
                    lastPlayerY = 0;
                    targetY = 0;
                    cameraY = 0;
                    glideStepX = 0;
                    glideStepY = 0;
                    cameraStateX = 0;
                    cameraStateY = 0;
                    webTimer = 0;
                    partnerWebTimer = 0;
                    comboCount = 0;
                    levelClear = false;
                    survivalTicks = 0;
                    partnerTimer = 0;
                    return;
                }
                if (entityData[slot + 5] > 0) {
                    entityData[slot + 2] = 1;
                    entityData[slot + 6] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    // finds the exit tile (low bits == 1), clears its flag and remembers its cell
    private static void findExit() {
        // Scans downward, so if several cells hold tile 1 the lowest index is kept.
        int index = 2048;
        while (--index >= 0) {
            if ((tileMap[index] & 0x7f) == 1) {
                tileMap[index] &= 0x7f;
                exitTile = index;
                exitColumn = index % 128;
                exitRow = index / 128;
            }
        }
    }

    /**
     * Once the timer has run out and storyMode is set the exit shows tile 17; standing in the exit
     * column or the one left of it on the exit row clears the level, but never in partner mode
     * with inputFlags bit 0x1 or 0x4.
     */
    private static void checkExit() {
        if (killCounter <= 0 && storyMode) {
            // Tile 17 without the block bit is passable and draws land image 16.
            tileMap[exitTile] = 17;
            killCounter = 0;
            if ((entityData[1134] / 22 == exitColumn && entityData[1135] / 20 == exitRow
                    || entityData[1134] / 22 == exitColumn - 1 && entityData[1135] / 20 == exitRow)
                    && (!multiplayer || (inputFlags & 5) == 0)) {
                levelClear = true;
            }
        }
    }

    private static void drawLevelClear(Graphics graphics) {
        if (!levelClear) {
            return;
        }
        if (gameMode == 7) {
            return;
        }
        bannerShow = false;
        // The banner starts 8 px below the HUD background.
        int top = 8 + backgroundImage.getHeight();
        int slideX;
        // The shift binds after the subtraction: a 120 px banner slides until slideX is
        // (176-120)>>2 = 14 or less.
        if ((slideX = 352 - bannerX) > 176 - bannerTop.getWidth() >> 2) {
            // banner still sliding in
            keyConfirmed = false;
            // Each frame moves the banner 8 px left, since it is drawn at 352 - bannerX.
            bannerX += 8;
        } else if ((!multiplayer || (inputFlags & 5) == 0 || screenPending)
                && (MainMidlet.keyPressed == 16 || keyConfirmed || multiplayer || MainMidlet.keyEvent == leftSoftKey)) {
            resetKeys();
            bannerIndex = -1;
            keyConfirmed = true;
            bannerActive = true;
            bannerX += 8;
            // At 880, slideX is 352-880 = -528, fully off screen. The level stored is the next one,
            // which the level select then offers.
            if (bannerX >= 880) {
                levelClear = false;
                bannerActive = false;
                inGame = false;
                // Stores the next level number as the unlocked count, then advances gameMode;
                // keepLevel makes paintMessage load that level.
                RecordStorage.putValue("level", new byte[]{(byte) (gameMode + 1)});
                RecordStorage.saveRecords();
                gameMode++;
                keepLevel = true;
                screenPending = false;
            }
        }
        int titleY = top + bannerTextOffset;
        graphics.setClip(0, top, 176, bannerTop.getHeight());
        graphics.drawImage(bannerTop, slideX - 11, top, 0);
        int rowY = top + bannerTop.getHeight();
        // Middle strips: one per banner line, plus six.
        int rows = bannerLines.length + 6;
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(16762725);
        graphics.drawString("\u606d\u559c\u8fc7\u5173", slideX + bannerTop.getWidth() / 2, titleY + 6, 17);
        bannerTop.getHeight();
        int lineY = rowY;
        while (--rows >= 0) {
            graphics.setClip(0, rowY, 176, bannerMiddle.getHeight());
            graphics.drawImage(bannerMiddle, slideX + 4, rowY, 0);
            rowY += bannerMiddle.getHeight();
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.setFont(SoundManager.font);
        for (int line = 0; line < bannerLines.length; line++) {
            graphics.setColor(16777215);
            graphics.drawString(bannerLines[line], slideX + bannerTop.getWidth() / 2,
                    lineY += SoundManager.font.getHeight() + 2, 17);
        }
        graphics.setClip(0, rowY, 176, bannerBottom.getHeight());
        graphics.drawImage(bannerBottom, slideX - 11, rowY, 0);
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
    }

    /**
     * Stores a map byte and derives its hit points: bytes with 0x80 already set get -1, and others
     * take tileSolidity and gain the block bit when it is nonzero. Byte 5, for example, becomes
     * 0x85 with 2 hit points.
     */
    private static void setTile(int column, int row, byte tile) {
        int index = (row << 7) + column;
        tileMap[index] = tile;
        byte flags;
        tileHitPoints[index] = flags = (tile & 0x80) == 0 ? tileSolidity[tile] : (byte) -1;
        if (flags != 0) {
            tileMap[index] |= 0x80;
        }
    }

    // random item drops and waves around the player; waves come twice as often after 8192 ticks
    private static void spawnAmbient() {
        try {
            // After 8192 ticks the wave masks below are halved, which doubles the rate.
            int shift = ++survivalTicks >= 8192 ? 1 : 0;
            if ((frameCounter & 0x3f) == 0) {
                int column;
                int row;
                do {
                    // Random free cell in columns 0..mapWidth-5 and rows 0..15; the loop repeats
                    // until the cell is empty.
                    column = (nextRandom() & 0xffff) % (mapWidth - 4);
                    row = (nextRandom() & 0xffff) % 16;
                } while (tileMap[(row << 7) + column] != 0);
                spawnSprite(column, row, spawnItemTypes[(nextRandom() & 0xffff) % spawnItemTypeCount]);
            }
            // The shift binds before &, giving frameCounter & (127 >> shift): a kind 1 wave every
            // 128 frames, or every 64, placed 8 columns left or right of the hero on a random row.
            if ((frameCounter & 127 >> shift) == 0) {
                spawnScript[1] = entityData[1134] / 22 + ((nextRandom() & 1) == 0 ? 8 : -8) | (nextRandom() & 0xf) << 8 | 0x10000;
                trySpawnSlot(0);
            }
            // A kind 2 wave every 512 frames, or every 256.
            if ((frameCounter & 511 >> shift) == 0) {
                spawnScript[1] = entityData[1134] / 22 + ((nextRandom() & 1) == 0 ? 8 : -8) | (nextRandom() & 0xf) << 8 | 0x20000;
                trySpawnSlot(0);
            }
            // A kind 4 wave every 4096 frames, or every 2048.
            if ((frameCounter & 4095 >> shift) == 0) {
                spawnScript[1] = entityData[1134] / 22 + ((nextRandom() & 1) == 0 ? 8 : -8) | (nextRandom() & 0xf) << 8 | 0x40000;
                trySpawnSlot(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // spawns script entries within 5 columns of the player, plus random item drops
    private static void spawnScripted() {
        // Script triggers are checked every 16 frames.
        if ((frameCounter & 0xf) == 0) {
            int index = scriptPos;
            int playerColumn = entityData[1134] / 22;
            for (; index < scriptEnd; index += 2) {
                if (spawnScript[index] == 1) {
                    int column = spawnScript[index + 1] & 0xff;
                    int distance = column > playerColumn ? column - playerColumn : playerColumn - column;
                    if (distance <= 5 && trySpawnSlot(index)) {
                        // A spawned entry is cleared so that it fires only once.
                        spawnScript[index] = 0;
                    }
                }
            }
        }
        // An item drop every 128 frames.
        if ((frameCounter & 0x7f) == 0) {
            int column;
            int row;
            do {
                column = (nextRandom() & 0xffff) % (mapWidth - 4);
                row = (nextRandom() & 0xffff) % 16;
            } while (tileMap[(row << 7) + column] != 0);
            spawnSprite(column, row, spawnItemTypes[(nextRandom() & 0xffff) % spawnItemTypeCount]);
        }
    }

    /**
     * Updates the living units from record 126 down to 0 according to their kind (type bits & 7).
     * Kind 3 ends the pass, so the records below it wait until the next tick.
     */
    private static void updateEntities() {
        int slot = 1143;
        while (true) {
            slot -= 9;
            if (slot < 0) {
                return;
            }
            if (entityData[slot + 5] <= 0) {
                continue;
            }
            switch (entityData[slot + 3] & 7) {
                case 0:
                    {
                        if (slot == 1134) {
                            updatePlayer(slot);
                            if (bombRequested && bombCount > 0) {
                                throwBomb(slot);
                                bombRequested = false;
                            }
                            continue;
                        }
                        // the partner uses the player's routine with its own speed and bonuses
                        int savedSpeed = typeSpeeds[0];
                        typeSpeeds[0] = partnerSpeed;
                        int weapon = partnerState[0];
                        int savedDamage = shotDamage[weapon];
                        int savedRange = shotRanges[weapon];
                        shotDamage[weapon] = baseShotDamage[weapon] + partnerDamageBonus;
                        shotRanges[weapon] = baseShotRanges[weapon] + partnerRangeBonus;
                        updatePlayer(slot);
                        if (bombRequested && bombCount > 0) {
                            throwBomb(slot);
                            bombRequested = false;
                        }
                        // Restored in reverse order, so the shared tables are back in place for
                        // the next unit.
                        shotRanges[weapon] = savedRange;
                        shotDamage[weapon] = savedDamage;
                        typeSpeeds[0] = savedSpeed;
                        continue;
                    }
                case 1:
                    updateChaser(slot);
                    continue;
                case 2:
                    updateShooter(slot);
                    continue;
                case 3:
                    return;
                case 4:
                    updateEnemy(slot);
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Kind 4 unit. Its state word keeps direction bits in the low byte, a step count in bits
     * 16..23 and a timer in the top byte, with flags 0x100 spawn, 0x400 knockback, 0x800 attack
     * and 0x1000 cooldown.
     */
    private static void updateEnemy(int slot) {
        int state;
        // 0x17000800, an attack with timer 23, is treated as a plain attack with no wind-up.
        if ((state = entityData[slot + 6]) == 385878016) {
            state = 2048;
        }
        int targetX = entityData[1134];
        int targetY = entityData[1135];
        int selfX = entityData[slot + 0];
        int selfY = entityData[slot + 1];
        if (multiplayer) {
            // chase whichever hero is closer
            int partnerX = entityData[1125];
            int partnerY = entityData[1126];
            int playerDistance = (selfX <= targetX ? targetX - selfX : selfX - targetX)
                    + (selfY <= targetY ? targetY - selfY : selfY - targetY);
            int partnerDistance = (selfX <= partnerX ? partnerX - selfX : selfX - partnerX)
                    + (selfY <= partnerY ? partnerY - selfY : selfY - partnerY);
            if (partnerDistance < playerDistance) {
                targetX = partnerX;
                targetY = partnerY;
            }
        }
        if ((state & 0x100) != 0) {
            // Spawn: type bit 0x40 shows the spawn sprite until the counter reaches 24 (3 << 3);
            // then the unit resets, facing down.
            entityData[slot + 3] = entityData[slot + 3] & 7 | 0x40;
            entityData[slot + 4] += typeSpeeds[entityData[slot + 3] & 7] << 0;
            if (entityData[slot + 4] >> 3 >= 3) {
                entityData[slot + 6] = 0;
                entityData[slot + 3] &= 7;
                entityData[slot + 4] = 0;
                entityData[slot + 2] = 1;
                entityData[slot + 8] = 0;
            }
            return;
        }
        if ((state & 0x400) != 0) {
            // Knockback becomes 0x20001000, the cooldown flag with timer 32.
            entityData[slot + 6] = 536875008;
            entityData[slot + 3] &= 7;
        }
        if ((state & 0x800) != 0) {
            // attacking: wind up, then fire once the counter reaches the delay
            if ((state & ~0xffffff) > 0) {
                entityData[slot + 6] -= 16777216;
                entityData[slot + 3] |= 0x20;
                // During the wind-up the frame alternates between 0 and 1 every two ticks,
                // following timer bit 25.
                entityData[slot + 4] = (state >> 25 & 1) << 3;
                return;
            }
            int counter = entityData[slot + 4] + typeSpeeds[entityData[slot + 3] & 7];
            entityData[slot + 4] = counter;
            animTick = counter;
            // Exact match: at speed 1 the counter reaches 4 on the fourth tick and fires a type 5
            // shot, and then the unit walks up for 32 steps (0x200001).
            if (counter == fireDelay) {
                int facing = entityData[slot + 2];
                spawnShot(selfX + dirOffsetX[facing], selfY + dirOffsetY[facing], entityData[slot + 2], 5, 0);
                entityData[slot + 6] = 2097153;
                entityData[slot + 3] &= 7;
            }
            return;
        }
        if ((state & 0x1000) != 0) {
            if ((state & ~0xffffff) > 0) {
                entityData[slot + 6] -= 16777216;
            } else {
                entityData[slot + 6] &= ~0x1000;
            }
        }
        if ((state & ~0xffffff) == 0) {
            // Each step spends one count from bits 16..23. At 0 the state clears, and a new
            // heading is chosen on the next tick.
            if (((entityData[slot + 6] -= 65536) & 0xff0000) == 0) {
                entityData[slot + 6] = 0;
                return;
            }
            if ((state & 0xff) != 0 && (state & 0xff) != 3) {
                int currentY = entityData[slot + 1];
                int currentX = entityData[slot + 0];
                int distanceY = currentY <= targetY ? targetY - currentY : currentY - targetY;
                int distanceX = currentX <= targetX ? targetX - currentX : currentX - targetX;
                // Within 88 px Manhattan distance and in the same row or column, the unit faces
                // the target and starts an attack with a wait of 32.
                if (distanceY + distanceX < 88) {
                    // target in the same row or column: turn and start an attack
                    if (currentY / 20 == targetY / 20) {
                        entityData[slot + 6] = 2048;
                        entityData[slot + 7] = 32;
                        entityData[slot + 4] = 0;
                        entityData[slot + 3] |= 0x20;
                        entityData[slot + 2] = currentX <= targetX ? 3 : 2;
                        return;
                    }
                    if (currentX / 22 == targetX / 22) {
                        entityData[slot + 6] = 2048;
                        entityData[slot + 7] = 32;
                        entityData[slot + 4] = 0;
                        entityData[slot + 3] |= 0x20;
                        entityData[slot + 2] = currentY <= targetY ? 1 : 0;
                        return;
                    }
                }
                switch (state & 0xff) {
                    case 1:
                        {
                            moveUp(slot);
                            return;
                        }
                    case 2:
                        {
                            moveDown(slot);
                            return;
                        }
                    case 3:
                        return;
                    case 4:
                        {
                            moveLeft(slot);
                            return;
                        }
                    case 8:
                        {
                            moveRight(slot);
                            return;
                        }
                    default:
                        return;
                }
            }
            // choose a new walking direction along the longer axis towards the target
            int currentY = entityData[slot + 1];
            int distanceY = currentY <= targetY ? targetY - currentY : currentY - targetY;
            int currentX = entityData[slot + 0];
            int distanceX = currentX <= targetX ? targetX - currentX : currentX - targetX;
            // The longer axis wins and ties go vertical: 30 px across and 40 down gives 2 (down).
            // The walk then lasts 32 steps.
            int direction = distanceX <= distanceY ? currentY <= targetY ? 2 : 1 : currentX <= targetX ? 8 : 4;
            entityData[slot + 6] = 0x200000 | direction;
            return;
        }
        // The timer is still running, so one tick is spent.
        entityData[slot + 6] -= 16777216;
    }



	/**
	 * Kind 2 unit, with the state layout of updateEnemy. It drops in from above and walks toward
	 * the nearer hero; within 66 px and in a shared row or column it stops to fire a type 4 shot,
	 * the web.
	 */
	private static void updateShooter(int base) {
		int state = entityData[base + 6];
		// 0x20001 is promoted to 0x200001, 32 steps upward.
		if (entityData[base + 6] == 131073) {
			entityData[base + 6] = 2097153;
		}
		int targetX = entityData[1134];
		int targetY = entityData[1135];

		if (multiplayer) {
			// aim at whichever of the two players is nearer
			int selfX = entityData[base + 0];
			int selfY = entityData[base + 1];
			int otherX = entityData[1125];
			int otherY = entityData[1126];
			int mainDist = (selfX > targetX ? selfX - targetX : targetX - selfX)
					+ (selfY > targetY ? selfY - targetY : targetY - selfY);
			int otherDist = (selfX > otherX ? selfX - otherX : otherX - selfX)
					+ (selfY > otherY ? selfY - otherY : otherY - selfY);
			if (otherDist < mainDist) {
				targetX = otherX;
				targetY = otherY;
			}
		}
		// Flag 0x200 is death: hit points go to 0, the marker is cleared and a kind 0 item may
		// drop.
		if ((state & 0x200) != 0) {
			// entityMap marks a cell with the entity index plus one, so 0 means empty.
			int tileType = base / 9 + 1;
			entityData[base + 5] = 0;

			try {
				int idx = (entityData[base + 1] / 20 << 7) + entityData[base + 0] / 22;
				if (entityMap[idx] == tileType) {
					entityMap[idx] = 0;
					GameScreen.dropItem(0, false, entityData[base + 0],
							entityData[base + 1], 0);
					// Story play counts kills down toward the exit; other play counts them up.
					killCounter += storyRunning ? -1 : 1;

					if (multiplayer) {
						packetBuf[0] = (byte) (base / 9);
						GameScreen.appendPacket(0);
					}
					return;
				}
			} catch (Exception e) {
			}

			// fall back to scanning the whole column for this enemy's mark
			int idx = entityData[base + 0] / 22;

			for (int i = 16; --i >= 0;) {
				if (entityMap[idx] == tileType) {
					entityMap[idx] = 0;
					killCounter += storyRunning ? -1 : 1;
					break;
				}
				idx += 128;
			}
			if (multiplayer) {
				packetBuf[0] = (byte) (base / 9);
				GameScreen.appendPacket(0);
			}
		} else if ((state & 0x100) != 0) {
			if ((state & -16777216) == 0) {
				// First tick of the drop-in: the top byte keeps y + 1, and field 4 starts 208 px
				// above and climbs 10 px per tick until it reaches y. From y 100, field 4 starts
				// at -108 and passes 100 on the 21st tick.
				int rowMark = entityData[base + 1] + 1;
				state |= rowMark << 24;
				entityData[base + 4] = entityData[base + 1] - 208;
				entityData[base + 6] = state;
				entityData[base + 2] = 1;
			}
			if ((entityData[base + 4] += 10) >= entityData[base + 1]) {
				entityData[base + 6] = 0;
			}
		} else if ((state & 0x400) != 0) {
			// Knockback: the unit faces the stored direction while the timer runs.
			entityData[base + 2] = state & 255;
			if (((entityData[base + 6] -= 16777216) & -16777216) == 0) {
				entityData[base + 6] = 0;
			}
		} else if ((state & 2048) != 0) {
			// Field 7 is the wait before the attack animation starts.
			if (entityData[base + 7] > 0) {
				--entityData[base + 7];
				return;
			}

			int frame = entityData[base + 4] += typeSpeeds[entityData[base + 3] & 7];
			// At kind 2 speed 4 the counter goes 4, 8, 12: the shot leaves at 12 (fireFrame + 4),
			// and at 16 the attack ends with a 64-tick rest.
			if (frame == fireFrame + 4) {
				if (!multiplayer || (inputFlags & 12) != 0) {
					int dir = entityData[base + 2];
					int shotX = entityData[base + 0] + shooterOffsetX[dir];
					int shotY = entityData[base + 1] + shooterOffsetY[dir];
					spawnShot(shotX, shotY, dir, 4, 0);
					if (multiplayer) {
						packetBuf[0] = (byte) shotX;
						packetBuf[1] = (byte) (shotX >> 8);
						packetBuf[2] = (byte) shotY;
						packetBuf[3] = (byte) (shotY >> 8);
						packetBuf[4] = (byte) dir;
						packetBuf[5] = 4;
						GameScreen.appendPacket(6);
					}
				}
			} else if (frame >= 16) {
				entityData[base + 6] = 1073741824;
				entityData[base + 4] = 0;
			}
		} else if ((state & -16777216) != 0) {
			entityData[base + 6] -= 16777216;
		} else if (((entityData[base + 6] -= 65536) & 16711680) == 0) {
			entityData[base + 6] = 0;
		} else {
			int selfY = entityData[base + 1];
			int selfX = entityData[base + 0];
			int yy = selfY > targetY ? selfY - targetY : targetY - selfY;
			int xx = selfX > targetX ? selfX - targetX : targetX - selfX;
			if ((state & 255) == 0) {
				// pick a heading along the longer axis towards the target
				int dir;
				if (xx <= yy) {
					dir = selfY <= targetY ? 2 : 1;
				} else {
					dir = selfX <= targetX ? 8 : 4;
				}

				entityData[base + 6] = 2097152 | dir;
				return;
			}
			if (yy + xx < 66) {
				if (selfY / 20 == targetY / 20) {
					entityData[base + 6] = 2048;
					entityData[base + 7] = 32;
					entityData[base + 4] = 0;
					entityData[base + 3] |= 32;
					entityData[base + 2] = selfX > targetX ? 2 : 3;
					return;
				}

				if (selfX / 22 == targetX / 22) {
					entityData[base + 6] = 2048;
					entityData[base + 7] = 32;
					entityData[base + 4] = 0;
					entityData[base + 3] |= 32;
					entityData[base + 2] = selfY > targetY ? 0 : 1;
					return;
				}
			}

			switch (state & 255) {
			case 1:
				moveUp(base);
				break;
			case 2:
				moveDown(base);
				break;
			case 3:
			case 5:
			case 6:
			case 7:
			default:
				break;
			case 4:
				moveLeft(base);
				break;
			case 8:
				moveRight(base);
			}
		}

	}

	/**
	 * Kind 1 unit. It walks cell to cell toward the nearer hero, choosing headings at cell
	 * centres, and bites when the hero is within one cell ahead, which knocks the hero back.
	 */
	private static void updateChaser(int base) {
		int state = entityData[base + 6];
		int targetX = entityData[1134];
		int targetY = entityData[1135];
		int targetBase = 1134;

		if (multiplayer) {
			// chase whichever of the two players is nearer
			int selfX = entityData[base + 0];
			int selfY = entityData[base + 1];
			int otherX = entityData[1125];
			int otherY = entityData[1126];
			int mainDist = (selfX > targetX ? selfX - targetX : targetX - selfX)
					+ (selfY > targetY ? selfY - targetY : targetY - selfY);
			int otherDist = (selfX > otherX ? selfX - otherX : otherX - selfX)
					+ (selfY > otherY ? selfY - otherY : otherY - selfY);
			if (otherDist < mainDist) {
				targetX = otherX;
				targetY = otherY;
				targetBase = 1125;
			}
		}

		int attackHit = 0;
		// Death: the counter, set to 63 by a kill, drops by speed * 4 per tick; at speed 1 it
		// turns negative after 16 ticks, and then the unit is removed and may drop an item.
		if ((state & 512) != 0) {
			entityData[base + 2] = 0;
			entityData[base + 3] = entityData[base + 3] & 7 | 64;
			int speed = typeSpeeds[entityData[base + 3] & 7];
			entityData[base + 4] -= speed << 2;
			if (entityData[base + 4] >> 3 >= 0 && speed != 0) {
				return;
			}

			entityData[base + 5] = 0;
			entityMap[(entityData[base + 1] / 20 << 7)
					+ entityData[base + 0] / 22] = 0;
			dropItem(8, false, entityData[base + 0],
					entityData[base + 1], 0);
			if (gameMode != 4) {
				killCounter += storyRunning ? -1 : 1;
			}

			if (multiplayer) {
				packetBuf[0] = (byte) (base / 9);
				GameScreen.appendPacket(0);
			}

			// Survival level 5 past 50 kills spawns two more units in the top four rows on each
			// death.
			if (gameMode == 5 && killCounter > 50) {
				if (!multiplayer) {
					for (int i = 2; --i >= 0;) {
						int column = (nextRandom() & Integer.MAX_VALUE) % mapWidth;
						int row = (nextRandom() & Integer.MAX_VALUE) % 4;
						spawnScript[1] = column | row << 8 | 65536;
						trySpawnSlot(0);
					}
				} else if ((inputFlags & 12) != 0) {
					for (int i = 0; i < 2; ++i) {
						int spawnX = (nextRandom() & Integer.MAX_VALUE) % mapWidth
								* 22;
						int spawnY = (nextRandom() & Integer.MAX_VALUE) % 4
								* 20;
						placeEntityAt(spawnX, spawnY);
					}
				}
			}
		} else if ((state & 256) != 0) {
			entityData[base + 3] = entityData[base + 3] & 7 | 128;
			// Spawn: type bit 0x80 shows the spawn sprite until the counter reaches 64, which
			// takes 32 ticks at speed 1.
			entityData[base + 4] += typeSpeeds[entityData[base + 3] & 7] << 1;
			if (entityData[base + 4] >> 3 < 8) {
				return;
			}

			entityData[base + 6] = 0;
			entityData[base + 3] &= 7;
			entityData[base + 4] = 0;
			entityData[base + 2] = 1;
		} else if ((state & 1024) != 0) {
			// When the knockback timer ends, walking resumes in the direction the unit faces.
			if (((entityData[base + 6] -= 16777216) & -16777216) == 0) {
				entityData[base + 6] = facingMoveBits[entityData[base + 2]];
			}
		} else {
			// choose a new heading only when centred on a tile
			if ((entityData[base + 0] + 11) % 22 == 0
					&& (entityData[base + 1] + 10) % 20 == 0) {
				// Field 8 holds a forced heading set after a blocked step; it is used once and
				// then cleared.
				int dir = entityData[base + 8];
				if (dir == 0) {
					// In multiplayer the roll is 1, so only the 11 px test can pick vertical, and
					// both sides choose the same heading.
					int roll = multiplayer ? 1 : nextRandom();
					int dx = targetX - entityData[base + 0];
					// One time in four, or when within 11 px across, the unit goes vertical;
					// otherwise it goes horizontal.
					if ((roll & 3) == 0
							|| dx > -11 && dx < 11) {
						dir = entityData[base + 1] > targetY ? 1 : 2;
					} else {
						dir = entityData[base + 0] > targetX ? 4 : 8;
					}
				} else {
					entityData[base + 8] = 0;
				}

				// Keeps the high nibble flags, such as attack bit 16, and sets the new direction.
				state = entityData[base + 6] = entityData[base + 6] & 240 | dir;
			}

			int resetBase;
			if ((state & 16) != 0) {
				int frame;
				// Attack: the bite lands at frame 2 if the target is neither recovering (0x40) nor
				// dying (0x200); from frame 4 the attack ends.
				if ((frame = (entityData[base + 4] += typeSpeeds[entityData[base + 3] & 7]) >> 3) == 2
						&& (entityData[targetBase + 6] & 576) == 0) {
					attackHit = 1;
				} else {
					if (frame < 4) {
						return;
					}

					entityData[base + 6] &= 15;
					entityData[base + 3] &= 7;
					entityData[base + 4] = 0;
				}
			}

			int dx = entityData[base + 0] - targetX;
			int dy = entityData[base + 1] - targetY;
			switch (entityData[base + 6] & 15) {
			case 1:
				// Target within one cell above: dy from 0 to 20 and |dx| under 23.
				if (dy >= 0 && dy < 21 && dx > -23
						&& dx < 23) {
					if (attackHit != 0) {
						// State 96, the hit bit 0x20 with recovery 0x40, and knockback direction 0
						// (up); the damage goes in field 7.
						entityData[targetBase + 6] = 96;
						entityData[targetBase + 7] = attackDamage[0];
						resetBase = targetBase;
					} else {
						entityData[base + 3] |= 32;
						entityData[base + 6] |= 16;
						resetBase = base;
					}

					entityData[resetBase + 4] = 0;
				}

				// A blocked step turns the unit around and forces its next heading to 8, right.
				if (attackHit == 0 && !moveUp(base)) {
					entityData[base + 6] = entityData[base + 6]
							& 240 | 2;
					entityData[base + 8] = 8;
				}
				break;
			case 2:
				if (dy <= 0 && dy > -21 && dx > -23
						&& dx < 23) {
					if (attackHit != 0) {
						entityData[targetBase + 6] = 97;
						entityData[targetBase + 7] = attackDamage[0];
						resetBase = targetBase;
					} else {
						entityData[base + 3] |= 32;
						entityData[base + 6] |= 16;
						resetBase = base;
					}

					entityData[resetBase + 4] = 0;
				}

				if (attackHit == 0 && !moveDown(base)) {
					entityData[base + 6] = entityData[base + 6]
							& 240 | 1;
					entityData[base + 8] = 4;
				}
				break;
			case 8:
				if (dx <= 0 && dx > -23 && dy > -21 && dy < 21) {
					if (attackHit != 0) {
						entityData[targetBase + 6] = 99;
						entityData[targetBase + 7] = attackDamage[0];
						resetBase = targetBase;
					} else {
						entityData[base + 3] |= 32;
						entityData[base + 6] |= 16;
						resetBase = base;
					}

					entityData[resetBase + 4] = 0;
				}

				if (attackHit == 0 && !moveRight(base)) {
					entityData[base + 6] = entityData[base + 6]
							& 240 | 4;
					entityData[base + 8] = 2;
				}
				return;
			case 4:
				if (dx >= 0 && dx < 23 && dy > -21 && dy < 21) {
					if (attackHit != 0) {
						entityData[targetBase + 6] = 98;
						entityData[targetBase + 7] = attackDamage[0];
						resetBase = targetBase;
					} else {
						entityData[base + 3] |= 32;
						entityData[base + 6] |= 16;
						resetBase = base;
					}

					entityData[resetBase + 4] = 0;
				}

				if (attackHit == 0 && !moveLeft(base)) {
					entityData[base + 6] = entityData[base + 6]
							& 240 | 8;
					entityData[base + 8] = 1;
				}
				break;
			case 3:
			case 5:
			case 6:
			case 7:
			default:
			}
		}

	}

	/**
	 * Tick for the hero or the partner. It runs death, hit, recovery, reload and swing in that
	 * order; hit and recovery mark the tick active, and a state with no phase running is cleared
	 * at the end.
	 */
	private static void updatePlayer(int base) {
		int[] weaponStats = playerState;
		if (multiplayer && base == 1125) {
			weaponStats = partnerState;
		}

		if (webTimer > 0 && base == 1134) {
			--webTimer;
		} else {
			heroWebbed = false;
		}

		int state = entityData[base + 6];
		int active = 0;
		if ((state & 512) != 0) {
			// Only the main hero's death ends play.
			if (!multiplayer || multiplayer && base != 1125) {
				playerDown = true;
			}

			entityData[base + 2] = 0;
			entityData[base + 3] = 64;
			// deathAnim cycles through 0..63, and frames 4..7 fold back to 3..0 with ^ 7.
			deathAnim += typeSpeeds[entityData[base + 3] & 7];
			if (deathAnim >> 3 >= 8) {
				deathAnim = 0;
			}

			entityData[base + 4] = deathAnim >> 3 >= 4 ? (deathAnim >> 3 ^ 7) << 3
					: deathAnim;
			// The body rises 1 px per tick; at -160 its markers in the first eight rows of its
			// column are cleared.
			if (--entityData[base + 1] < -160) {
				entityData[base + 1] = -160;
				int mark = base / 9 + 1;
				int idx = entityData[base + 0] / 22;
				int rows = 8;

				while (--rows >= 0) {
					if (entityMap[idx] == mark) {
						entityMap[idx] = 0;
					}

					idx += 128;
				}
			}
			return;
		}

		if ((state & 32) != 0) {
			// Second and later ticks of a hit: two knockback steps per tick while the frame is
			// below 4.
			if (hitHandled) {
				active = 1;
				weaponStats[2] = 0;
				entityData[base + 3] &= 7;
				if ((entityData[base + 4] >> 3 & 7) < 4) {
					// knockback: two steps in the stored direction
					switch (entityData[base + 6] & 15) {
					case 0:
						moveUp(base);
						moveUp(base);
						break;
					case 1:
						moveDown(base);
						moveDown(base);
						break;
					case 2:
						moveLeft(base);
						moveLeft(base);
						break;
					case 3:
						moveRight(base);
						moveRight(base);
					}

					entityData[base + 2] = oppositeFacing[entityData[base + 2]];
				}
			} else {
				// The first tick of a hit applies the damage once.
				hitHandled = true;
				if (multiplayer && base == 1125) {
					entityData[base + 6] |= 64;
				} else if ((entityData[base + 5] -= entityData[base + 7]) > 1) {
					entityData[base + 6] |= 64;
				} else {
					entityData[base + 6] |= 512;
					entityData[base + 5] = 1;
					deathAnim = 0;
					if (base != 1125) {
						SoundManager.playMusic("intro");
						if (multiplayer) {
							packetBuf[0] = 125;
							GameScreen.appendPacket(0);
						}
					}
				}

				entityData[base + 4] = 0;
				// Every hit lowers the weapon level by one.
				if (weaponStats[4] > 0) {
					--weaponStats[4];
				}

				return;
			}
		}

		if ((state & 64) != 0) {
			active = 1;
			// Bit 24 flips each tick, switching between type bits 128, the blank sprite, and the
			// normal one, so the hero blinks.
			if ((state & 16777216) != 0) {
				entityData[base + 3] = 128;
			} else {
				entityData[base + 3] = 0;
			}

			// The top byte rises by 1 per tick; after eight rises it passes 8 and the state
			// clears.
			if (state > 134217728) {
				entityData[base + 6] = 0;
				cooldownTimer = 0;
				hitHandled = false;
			} else {
				entityData[base + 6] += 16777216;
			}
		}

		// While reloading no swing runs, and the count refills when the timer reaches 0.
		if (weaponStats[3] > 0) {
			if (--weaponStats[3] == 0) {
				weaponStats[1] = shotsPerReload[weaponStats[0]];
			}

		} else {
			if ((state & 128) != 0) {
				active = 1;
				entityData[base + 3] = 32;
				// Weapon 0 adds 4 per tick: the shot leaves at counter 16 (frame 2) and the swing
				// ends at 32 (frame 4), eight ticks in all.
				entityData[base + 4] += attackSpeeds[weaponStats[0]];
				int frame;
				if ((frame = entityData[base + 4] >> 3) == 2
						&& weaponStats[2] == 0) {
					weaponStats[2] = 1;
					int dir = entityData[base + 2];
					// Partner shots set bit 8 of the flags word, which the multiplayer hit checks
					// read.
					spawnShot(entityData[base + 0] + shotOffsetX[dir],
							entityData[base + 1] + shotOffsetY[dir],
							dir, weaponStats[0],
							weaponStats[4] | (base != 1125 ? 0 : 256));
				}

				if (frame > 3) {
					// weaponStats[1] counts the swings left. At zero an 8-tick reload starts,
					// which refills it from shotsPerReload.
					if (--weaponStats[1] == 0) {
						weaponStats[3] = 8;
					}

					weaponStats[2] = 0;
					entityData[base + 6] = 0;
					entityData[base + 4] = 0;
				}
			}

			if (active == 0) {
				entityData[base + 6] = 0;
			}

		}
	}

	/**
	 * Claims a free shot slot and places a shot there, returning the slot offset or -1. The first
	 * step moves the shot one cell against dir and tests it there; direction -1 skips that step.
	 */
	private static int spawnShot(int x, int y, int dir,
			int type, int flags) {
		// shotData holds 32 slots of four ints: info, x, y and flags. Type 5 may only use the
		// lowest three slots.
		int slot = 128;
		if (type == 5) {
			slot = 12;
		}

		try {
			do {
				slot -= 4;
				if (slot < 0) {
					return -1;
				}
			} while (shotData[slot + 0] != 0);

			// The row comes from y + 26 (mapOffsetY) and the column from x / 22.
			int cell = ((y + mapOffsetY) / 20 << 7) + x / 22;
			shotData[slot + 1] = x;
			shotData[slot + 2] = y;
			// Info packs direction in bits 24-31, type in 16-23 and a delay of 4 in bits 8-15. The
			// low bits from shotRanges[type] are counted down each tick as the lifetime.
			shotData[slot + 0] = dir << 24 | type << 16 | 1024
					| shotRanges[type];
			shotData[slot + 3] = flags;
			// step one tile back toward the shooter, undo the step if it is blocked
			switch (dir) {
			case 0:
				// Direction 0 (up) first tests the cell below.
				cell += 128;
				shotData[slot + 2] += 20;
				if (!tryUnitAction(cell, slot, type, true, false)) {
					cell -= 128;
					shotData[slot + 2] -= 20;
				}
				break;
			case 1:
				cell -= 128;
				shotData[slot + 2] -= 20;
				if (!tryUnitAction(cell, slot, type, true, false)) {
					cell += 128;
					shotData[slot + 2] += 20;
				}
				break;
			case 2:
				cell += 1;
				shotData[slot + 1] += 22;
				if (!tryUnitAction(cell, slot, type, true, false)) {
					cell -= 1;
					shotData[slot + 1] -= 22;
				}
				break;
			case 3:
				cell -= 1;
				shotData[slot + 1] -= 22;
				if (!tryUnitAction(cell, slot, type, true, false)) {
					cell += 1;
					shotData[slot + 1] += 22;
				}
				break;
			default:
				break;
			}

			// Only a slot still live after the first step is written into shotMap, as slot / 4
			// + 1, where 0 means empty.
			if (shotData[slot + 0] != 0) {
				shotMap[cell] = (byte) ((slot / 4) + 1);
				return slot;
			}
		} catch (Exception e) {
			// A grid index out of range frees the slot.
			shotData[slot + 0] = 0;
			return -1;
		}

		return -1;
	}

	/**
	 * Moves each live shot one tick, from slot 31 down: it clears the old marker, spends a
	 * lifetime tick, waits out the launch delay or moves by its speed, then marks the new cell and
	 * tests for hits there.
	 */
	private static void updateShots() {
		int slot = 128;

		while (true) {
			if ((slot -= 4) >= 0) {
				if (shotData[slot + 0] != 0) {
					try {
						int px = shotData[slot + 1];
						int py = shotData[slot + 2];
						int info = shotData[slot + 0];
						// The old cell is cleared before moving, so shotMap never keeps a
						// stale mark for this slot.
						shotMap[((py + mapOffsetY) / 20 << 7) + px / 22] = 0;
						if ((info & 255) <= 0) {
							shotData[slot + 0] = 0;
							continue;
						}

						--shotData[slot + 0];
						int type = info >> 16 & 255;
						// Launch delay: while above 1 it drops whenever the lifetime is even,
						// about every other tick, and the shot stays still meanwhile.
						if ((info >> 8 & 255) > 1) {
							if ((info & 1) == 0) {
								shotData[slot + 0] -= 256;
							}
						} else {
							int dir = info >> 24 & 255;
							int speed = shotSpeeds[type];
							px += shotDx[dir] * speed;
							py += shotDy[dir] * speed;
						}

						int cell = ((py + mapOffsetY) / 20 << 7) + px / 22;
						shotMap[cell] = (byte) ((slot / 4) + 1);
						shotData[slot + 1] = px;
						shotData[slot + 2] = py;
						tryUnitAction(cell, slot, type, true, false);
					} catch (Exception e) {
						shotData[slot + 0] = 0;
					}
				}
				continue;
			}

			return;
		}
	}
	/**
	 * Set on the first tick of a hit so that the damage applies once; cleared when recovery ends.
	 */
	public static boolean hitHandled;
	/**
	 * Death animation counter shared by both heroes.
	 */
	public static int deathAnim;


	/**
	 * Per-sector cells from loadSectors, 3 bytes each.
	 */
	public static byte[][][] blockData;
	/**
	 * Per-sector delay, ORed into a type 9 item's lifetime byte when the item is first touched.
	 */
	public static byte[] blockDelays;
	public static byte[] spriteColumns;
	public static byte[] spriteRows;
	/**
	 * Per-sector cell count, set by updateBlockCount.
	 */
	public static byte[] blockCount;
	/**
	 * Decremented each time a type 10 tile breaks; hitUnit's gate compares it with -1 and 0.
	 */
	public static int bossGate;

	/**
	 * Applies shot shotSlot of type mode at a cell and returns true if it hit a unit or a blocking
	 * tile. Mode 4 webs the hero, mode 5 hits only the hero, and other modes hit units or damage
	 * tiles. keep lets the heroes be hit too, and effect2 adds an impact effect on a wall that
	 * does not break.
	 */
	private static boolean tryUnitAction(int cell, int shotSlot, int mode, boolean effect2, boolean keep)
	{
		try
		{
			if(mode == 4)
			{
				// Only entity base 1134 with field 6 bits 576 clear can be taken, and only while
				// webTimer is 0.
				if(entityMap[cell] == 0 || webTimer > 0) return false;

				// entityMap stores slot + 1, and each entity spans 9 ints, so base 1134 is slot
				// 126.
				int data = (entityMap[cell] - 1) * 9;
				if(data == 1134 && ((entityData[data + 6] & 576) == 0))
				{
					heroWebbed = true;
					playerHomeX = entityData[data + 0];
					playerHomeY = entityData[data + 1];
					webTimer = 64;
					entityData[data + 6] = 96 | oppositeFacing[entityData[data + 2]];
					entityData[data + 7] = attackDamage[1];
					if(multiplayer)
						appendPacket(7);
				}
				else
				{
					return false;
				}
			}
			else if(mode == 5)
			{
				if(entityMap[cell] == 0) return false;
				int data = (entityMap[cell] - 1) * 9;
				// The hero is hit unless it is recovering or dying; offset 1140 is its state and
				// 1136 its facing.
				if(data == 1134 && ((entityData[1140] & 576) == 0))
				{
					entityData[1140] = 96 | oppositeFacing[entityData[1136]];
					entityData[1141] = attackDamage[3];
					entityData[1138] = 0;
					shotData[shotSlot + 0] = 0;
					// Effect 1 at the hero, 11 px higher.
					addEffect(entityData[data], entityData[data + 1] - 11, 1);
				}
				else
				{
					return false;
				}
			}
			else
			{
				int x = shotData[shotSlot + 1];
				int y = (shotData[shotSlot + 2] + mapOffsetY) / 20 << 7;
				int wallCell = cell;
				// no solid tile under the unit: it hits an entity instead
				if((tileMap[cell] & 128) == 0 && (tileMap[wallCell = y + (x + 11) / 22] & 128) == 0 || tileMap[cell] == -125)
				{
					boolean done = false;
					int target = -1;
					if(multiplayer && (inputFlags & 10) != 0)
						target = (int)((shotData[shotSlot + 3] & 65280) == 0? 1125 : 1134);
					// The top byte of the info word is the direction.
					int counter = shotData[shotSlot + 0] >> 24;
					int c;

					// An entity qualifies if it is the target, or if its field 6 lacks bit 512 and
					// it is not base 1134 (keep lifts that exclusion). Under multiplayer, base 1125
					// qualifies only when keep is set or it is the target.
					if(entityMap[cell] != 0 && ((c = (int)((entityMap[cell] - 1) * 9)) == target || c != (keep?-1:1134) && (entityData[c + 6] & 512) == 0) && (!multiplayer || c != (keep?-1:1125) || c == target))
					{
						hitUnit(shotSlot, c, mode);
						done = true;
					}
					else if(counter <= 1)
					{
						// Vertical shots (direction 0 or 1) also check the right neighbour when
						// that unit sits in the left half of its cell; horizontal shots check the
						// cell below.
						if(entityMap[cell + 1] != 0 && ((c = (int)((entityMap[cell + 1] - 1) * 9)) == target || (c != (keep?-1:1134) && (entityData[c + 6] & 512) == 0 && entityData[c + 0] % 22 < 11)) && (!multiplayer || c != (keep?-1:1125) || c == target))
						{
							hitUnit(shotSlot, c, mode);
							done = true;
						}
					}
					else if(entityMap[cell + 128] != 0 && ((c = (int)((entityMap[cell + 128] - 1) * 9)) == target || (c != ((keep)?-1:1134) && (entityData[c + 6] & 512) == 0)) && (!multiplayer || c != (keep?-1:1125) || c == target))
					{
						hitUnit(shotSlot, c, mode);
						done = true;
					}
					if(!done) return false;
				}
				else
				{
					int y2 = shotData[shotSlot + 3] & 255;
					// Every mode but 1 spends a segment on a wall and stops when none are left.
					if(mode != 1)
					{
						if(y2 <= 0)
							shotData[shotSlot + 0] = 0;
						else
							--shotData[shotSlot + 3];
					}
					int tileX = wallCell % 128 * 22;
					int tileY = wallCell >> 7;
					tileY *= 20;
					if(multiplayer && (shotData[shotSlot + 3] &65280) != 0)
					{
						addEffect(x, (int)shotData[shotSlot + 2], 6);
					}
					else if(tileHitPoints[wallCell] > 0 && (tileHitPoints[wallCell] -= shotDamage[mode] * ++y2) <= 0)
					{
						// Mask 79 (0x4f) drops the block bit and bits 4..5, leaving the type.
						int tileType = tileMap[wallCell] & 79;
						if(tileType == 10)
							--bossGate;
						// Types 5/6 and 7/8 are two-cell pieces: 5 and 7 also break the cell to
						// the right, and 6 and 8 the cell to the left.
						if(tileType == 5 || tileType == 6)
						{
							dropItem(breakDrops[tileType == 5? 6 : 5], false, tileType == 5? tileX + 22 : tileX - 22, tileY, 0);
							addEffect(tileType == 5? x + 22 : x - 22, (int)shotData[shotSlot + 2], mode != 3? (int)breakEffects[tileType == 5? 6 : 5] : 5);
							resetTileFlag(tileType == 5? wallCell + 1 : wallCell - 1);
						}
						if(tileType == 7 || tileType == 8)
						{
							dropItem(breakDrops[tileType == 7? 8 : 7], false, tileType == 7? tileX + 22 : tileX - 22, tileY, 0);
							addEffect(tileType == 7? x + 22 : x - 22, (int)shotData[shotSlot + 2], mode != 3? (int)breakEffects[tileType == 7? 8 : 7] : 5);
							resetTileFlag(tileType == 7? wallCell + 1 : wallCell - 1);
						}
						dropItem(breakDrops[tileType], false, tileX, tileY, 0);
						addEffect(x, (int)shotData[shotSlot + 2], mode != 3? (int)breakEffects[tileType] : 5);
						resetTileFlag(wallCell);
						// A broken tile may release a unit, one time in four, through
						// updateSpawns.
						updateSpawns(0, tileX, tileY);
						if(multiplayer)
						{
							packetBuf[0] = (byte)wallCell;
							packetBuf[1] = (byte)(wallCell >> 8);
							appendPacket(8);
						}
					}
					else if(effect2)
					{
						addEffect((int)x, (int)shotData[shotSlot + 2], mode != 3? 6 : 5);
					}
				}
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	private static void resetTileFlag(int cell)
	{
		int tileType = tileMap[cell] & 79;
		// Mask 79 keeps bits 0-3 and 6, so only types without bit 64 are reset. showDetails subtracts
		// 112 instead of clearing.
		if(tileType <= 15)
		{
			// For a set block bit, subtracting 112 clears 0x80 and adds 16: byte 0x85 becomes 21,
			// which draws land image 20, the alternate of image 4.
			tileMap[cell] = showDetails? (byte)(tileMap[cell] - 112) : (byte)0;
		}
	}

	/**
	 * Damages unit c with a shot. A kill sets state 512 with counter 63 (0 for kind 4), which the
	 * unit routines play out; surviving units other than the hero are knocked back away from the
	 * shot's direction.
	 */
	private static void hitUnit(int shotSlot, int c, int mode)
	{
		// Top byte of the info word: the shot's direction.
		int counter = (shotData[shotSlot + 0] >> 24) & 255;
		int y2 = shotData[shotSlot + 3] & 255;
		
		// With storyMode set and bossGate not -1, an entity whose field 3 is 4 or 36 is hit only
		// in gameMode 6. Other entities are hit only while bossGate is 0 or more.
		if((entityData[c + 3] != 4 && entityData[c + 3] != 36 && bossGate > - 1) || bossGate == -1 || !storyMode || ((entityData[c + 3] == 4 || entityData[c + 3] == 36) && gameMode == 6))
		{

			if(mode != 1)
			{
				// An exhausted count frees the unit but still deals one last hit at twice shotDamage.
				if(y2 <= 0)
				{ //step counter
					shotData[shotSlot + 0] = 0;
					y2 = 1;
				}
				else
					--shotData[shotSlot + 3];
			}
			if(multiplayer && (shotData[shotSlot + 3] & 65280) != 0)
			{
				addEffect((int)shotData[shotSlot + 1], (int)shotData[shotSlot + 2], 1);

				if(c == 1134 && multiplayer && (inputFlags & 10) != 0)
				{
					if((entityData[c + 5] -= shotDamage[mode] * ++y2) <= 1)
					{
						entityData[c + 5] = 1;
						int kind = entityData[c + 3] & 7;
						if(c == 1134)
						{
							playerState[6] += killScores[kind];
						}
						entityData[c + 6] = 512;
						entityData[c + 4] = kind != 4? 63 : 0;
						addEffect((int)shotData[shotSlot + 1], (int)shotData[shotSlot + 2], 6);
						if(multiplayer)
						{
							packetBuf[0] = 125;
							appendPacket(0);
						}
					}
				}
				else if(c < 1125 && (entityData[c + 5] -= shotDamage[mode] * ++y2) <= 1)
				{
					// In multiplayer, partner shots leave other units at no less than 2 hit
					// points.
					entityData[c + 5] = 2;
				}
			}
			else
			{
				int x;
				int y;
				if(mode == 3)
				{
					x = (int)shotData[shotSlot + 1];
					y = (int)shotData[shotSlot + 2];
					// Type 3 deals no direct damage here; effect 5 below brings the blast.
					mode = 5;
				}
				else
				{
					// Base 1125 takes no damage while multiplayer and inputFlags bits 10 are set.
					if(!(c == 1125 && multiplayer && (inputFlags & 10) != 0))
					{
						if(((entityData[c + 5] -= shotDamage[mode] * ++y2)) <= 1)
						{
							entityData[c + 5] = 1;
							int kind = entityData[c + 3] & 7;
							if(c == 1134)
							{
								playerState[6] += killScores[kind];
							}
							entityData[c + 6] = 512;
							entityData[c + 4] = kind != 4? 63 : 0;
							addEffect((int)shotData[shotSlot + 1], (int)shotData[shotSlot + 2], 6);
							if(multiplayer && c == 1134)
							{
								packetBuf[0] = 125;
								appendPacket(0);
							}
							return;
						}
						else if(c != 1134)
						{
							if((entityData[c + 6] & 256) == 0)
							{
								// 0x08000400: knockback flag 0x400, timer 8, and the facing
								// opposite the shot's direction.
								entityData[c + 6] = 134218752 | oppositeFacing[counter];
							}
						}
					}

					x = (int)shotData[shotSlot + 1];
					y = (int)shotData[shotSlot + 2];
					mode = 1;
				}
				addEffect(x, y, mode);
			}
		}
	}

	/**
	 * Marks all 24 blow slots free (-1).
	 */
	private static void clearBlows()
	{
		int i = 24;
		while(--i >= 0)
		{
			blowTimers[i] = -1;
		}
	}

	/**
	 * Claims a free blow slot at a world position and returns its index, or -1 when all are busy
	 * or the cell is off the grid. The slot is claimed only after the map write succeeds.
	 */
	private static int addBlow(int x, int y, int mode)
	{
		int index = 24;
		try
		{
			do
			{
				if(--index < 0)
				{
					return -1;
				}
			}
			while(blowTimers[index] >= 0);
			blowMap[((y + mapOffsetY) / 20 << 7) + x / 22] = (byte)(index + 1);
			blowXs[index] = x;
			blowYs[index] = y;
			blowTypes[index] = (byte)mode;
			// Timer 3 counts down through 0 to -1, four steps.
			blowTimers[index] = 3;
			return index;
		}
		catch(Exception e)
		{
			return -1;
		}
	}

	/**
	 * Ages blows on odd frames only, so each of the four steps lasts two frames.
	 */
	private static void updateBlows()
	{
		if(((frameCounter & 1) == 0))
		{
			return;
		}
		int tx;
		int ty;
		int idx;
		for(int i = 24; --i >= 0;)
		{
			if(blowTimers[i] >= 0)
			{
				tx = blowXs[i];
				ty = (blowYs[i] + mapOffsetY) / 20 << 7;
				idx = ty + (tx / 22);
				--blowTimers[i];
				// At -1 the blow frees its slot and clears its cell.
				blowMap[idx] = (blowTimers[i] >= 0) ? (byte)(i + 1) : (byte) 0;
			}
		}
	}

	/**
	 * Claims the highest free effect slot; when all 24 are busy the effect is dropped.
	 */
	private static void addEffect(int x, int y, int type)
	{
		int slot = 24;
		do
		{
			if(--slot < 0) return;
		}
		while(effectTimers[slot] != 0);

		effectTimers[slot] = effectDurations[type];
		effectX[slot] = x;
		effectY[slot] = y;
		effectTypes[slot] = (byte)type;
	}

	/**
	 * Counts every effect down once per tick and, at set timer values, spawns blows or damage
	 * passes. Each switch reads the timer before the decrement; type 2 (duration 7), for example,
	 * places a vertical pair now, a horizontal pair at 3 and a large blow at 1.
	 */
	private static void updateEffects()
	{
		int idx;
		int timer;
		int x;
		int y;
		int tx;
		int ty;

		for(idx = 24; --idx >= 0;)
		{
			timer = effectTimers[idx];
			if(timer > 0)
			{
				x = effectX[idx];
				y = effectY[idx];
				switch(effectTypes[idx])
				{
				case 1:
					switch(effectTimers[idx]--)
					{
					default:
						break;

					case 1:
						addBlow(x, y, 0);
					}
					break;

				case 2:
					switch(effectTimers[idx]--)
					{
					default:
						break;

					case 1:
						addBlow(x, y, 1);
						break;

					case 3:
						addBlow(x - 22, y, 0);
						addBlow(x + 22, y, 0);
						break;

					case 7:
						addBlow(x, y - 20, 0);
						addBlow(x, y + 20, 0);
					}
					break;

				case 3:
					switch(effectTimers[idx]--)
					{
					default:
						break;

					case 1:
						// Type 3 at 1: a type 0 shot with no direction is the damage source, swept
						// over the 3x3 cells around the point, and each cell is hit up to nine
						// times while hits keep landing.
						timer = spawnShot(x, y, -1, 0, 0);
						tx = ((y + mapOffsetY) / 20 << 7) + (x / 22);
						if(timer <= 0)
						{
							break;
						}
						// sweep the 3x3 cells around the spawn point
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						// The unit's stored position moves with every change of tx, because
						// tryUnitAction works out the row and wall cell from shotData. The walk
						// goes centre, N, NW, W, SW, S, SE, E, NE.
						shotData[timer + 2] -= 20;
						tx -= 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						shotData[timer + 1] -= 22;
						--tx;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						shotData[timer + 2] += 20;
						tx += 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						shotData[timer + 2] += 20;
						tx += 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						shotData[timer + 1] += 22;
						tx += 1;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						shotData[timer + 1] += 22;
						tx += 1;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						shotData[timer + 2] -= 20;
						tx -= 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						shotData[timer + 2] -= 20;
						tx -= 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						// Frees the temporary shot.
						shotData[timer] = 0;
						break;

					case 3:
						addBlow(x - 22, y, 1);
						addBlow(x + 22, y, 1);
						addBlow(x, y - 20, 1);
						addBlow(x, y + 20, 1);
						break;

					case 9:
						addBlow(x - 11, y + 10, 0);
						addBlow(x + 11, y - 10, 0);
						addBlow(x - 11, y - 10, 0);
						addBlow(x + 11, y + 10, 0);
						break;
					}
					break;

				case 5:
					switch(effectTimers[idx]--)
					{
					default:
						break;

					case 1:
						addBlow(x - 22, y, 0);
						addBlow(x + 22, y, 0);
						addBlow(x, y - 20, 0);
						addBlow(x, y + 20, 0);
						break;

					case 6:
						// Type 5 at 6: a single damage pass of mode 6 over the same 3x3 walk.
						timer = spawnShot(x, y, -1, 0, 0);
						tx = (((y + mapOffsetY) / 20) << 7) + (x / 22);
						if(timer < 0)
						{
							break;
						}
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer + 2] -= 20;
						tx -= 128;
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer + 1] -= 22;
						--tx;
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer + 2] += 20;
						tx += 128;
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer + 2] += 20;
						tx += 128;
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer + 1] += 22;
						tx += 1;
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer + 1] += 22;
						tx += 1;
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer + 2] -= 20;
						tx -= 128;
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer + 2] -= 20;
						tx -= 128;
						tryUnitAction(tx, timer, 6, false, false);
						shotData[timer] = 0;
						break;

					case 7:
						addBlow(x, y, 1);
					}
					break;

				case 6:
					switch(effectTimers[idx]--)
					{
					default:
						break;

					case 1:
						addBlow(x, y, 1);
					}
					break;

				case 7:
					switch(effectTimers[idx]--)
					{
					default:
						break;

					case 1:
						// Type 7 builds a rising column at timers 7, 5 and 3, then a crown of
						// three blows 60 px up at 1.
						addBlow(x, y - 60, 0);
						addBlow((x - 22) - 11, y - 40, 0);
						addBlow((x + 22) + 11, y - 40, 0);
						break;

					case 3:
						addBlow(x, y - 40, 0);
						break;

					case 5:
						addBlow(x, y - 20, 0);
						break;

					case 7:
						addBlow(x, y - 0, 0);
					}
					break;

				case 8:
					// Bomb (type 8) centres on the hero's current position on every tick, so it
					// follows the hero: a ring at 8, a wider ring at 4, and at 1 the outer ring
					// plus killArea.
					tx = entityData[1134];
					ty = entityData[1135];
					switch(effectTimers[idx]--)
					{
					default:
						break;

					case 1:
						addBlow(tx - 66 - 5, ty, 0);
						addBlow(tx - 66, ty - 20, 0);
						addBlow(tx - 44, ty - 40, 0);
						addBlow(tx - 22, ty - 60, 0);
						addBlow(tx, ty - 60 - 5, 0);
						addBlow(tx + 22, ty - 60, 0);
						addBlow(tx + 44, ty - 40, 0);
						addBlow(tx + 66, ty - 20, 0);
						addBlow(tx + 66 + 5, ty, 0);
						addBlow(tx - 66, ty + 20, 0);
						addBlow(tx - 44, ty + 40, 0);
						addBlow(tx - 22, ty + 60, 0);
						addBlow(tx, ty + 60 + 5, 0);
						addBlow(tx + 22, ty + 60, 0);
						addBlow(tx + 44, ty + 40, 0);
						addBlow(tx + 66, ty + 20, 0);
						killArea(tx, ty);
						break;

					case 4:
						addBlow(tx - 44, ty, 0);
						addBlow(tx + 44, ty, 0);
						addBlow(tx, ty - 40, 0);
						addBlow(tx, ty + 40, 0);
						addBlow((tx - 44) + 11, ty - 20, 0);
						addBlow(tx - 22, (ty - 20) - 10, 0);
						addBlow((tx + 44) - 11, ty - 20, 0);
						addBlow(tx + 22, (ty - 20) - 10, 0);
						addBlow((tx - 44) + 11, ty + 20, 0);
						addBlow(tx - 22, (ty + 20) + 10, 0);
						addBlow((tx + 44) - 11, ty + 20, 0);
						addBlow(tx + 22, (ty + 20) + 10, 0);
						break;

					case 8:
						addBlow(tx - 22, ty, 0);
						addBlow(tx + 22, ty, 0);
						addBlow(tx, ty - 20, 0);
						addBlow(tx, ty + 20, 0);
						break;

					case 12:
						addBlow((int)(tx - 11), (int)(ty + 10), 0);
						addBlow((int)(tx + 11), (int)(ty - 10), 0);
						addBlow((int)(tx - 11), (int)(ty - 10), 0);
						addBlow((int)(tx + 11), (int)(ty + 10), 0);
					}
					break;
				}
			}
		}
	}

	// resets the entities in a diamond-shaped area around the given point
	private static void killArea(int x, int y)
	{
		// 37 cells: 7 in the centre row, the row above and the row below, 5 two rows up and down,
		// and 3 three rows up and down.
		int idx = ((y / 20) << 7) + (x / 22);
		killCell(idx - 3);
		killCell(idx - 2);
		killCell(idx - 1);
		killCell(idx);
		killCell(idx + 1);
		killCell(idx + 2);
		killCell(idx + 3);
		idx = (int)(idx - 128);
		killCell(idx - 3);
		killCell(idx - 2);
		killCell(idx - 1);
		killCell(idx);
		killCell(idx + 1);
		killCell(idx + 2);
		killCell(idx + 3);
		idx = (int)(idx - 128);
		killCell(idx - 2);
		killCell(idx - 1);
		killCell(idx);
		killCell(idx + 1);
		killCell(idx + 2);
		idx = (int)(idx - 128);
		killCell(idx - 1);
		killCell(idx);
		killCell(idx + 1);
		idx = (int)(idx + 512);
		killCell(idx - 3);
		killCell(idx - 2);
		killCell(idx - 1);
		killCell(idx);
		killCell(idx + 1);
		killCell(idx + 2);
		killCell(idx + 3);
		idx = (int)(idx + 128);
		killCell(idx - 2);
		killCell(idx - 1);
		killCell(idx);
		killCell(idx + 1);
		killCell(idx + 2);
		idx = (int)(idx + 128);
		killCell(idx - 1);
		killCell(idx);
		killCell(idx + 1);
	}

	private static void killCell(int cell)
	{
		// Cells outside 0..2047 are ignored. Base 1134, base 1125 under multiplayer, and trackedEntity
		// are never reset.
		if(cell < 2048 && cell >= 0)
		{
			int c = entityMap[cell];
			if(c != 0)
			{
				c = (int)((c - 1) * 9);
				if(c != 1134 && (!multiplayer || c != 1125))
				{
					if(c != trackedEntity)
					{
						// The same kill state as hitUnit: counter 63, or 0 when field 3 is 4.
						entityData[c + 6] = 512;
						entityData[c + 4] = entityData[c + 3] != 4? 63 : 0;
					}
				}
			}
		}
	}

	/**
	 * Reads the sector table after the spawn script and sizes the sky sprite and cache arrays.
	 * Each sector places a forced type 9 item, owned by its index, at its column and row.
	 */
	private static void loadSectors(byte[] data, int start)
	{
		blockData = null;
		blockDelays = null;
		blockCount = null;

		// The arrays are released before the new sizes are known, so the collector can reclaim
		// them.
		cacheSize = 32;
		spriteXs = null;
		spriteColumns = null;
		spriteRows = null;
		spriteStyles = null;
		spriteDirections = null;
		spriteStates = null;
		cacheCapacity = cacheSize;
		cacheXs = null;
		cacheYs = null;
		cacheTileTypes = null;
		cacheVisible = null;

		System.gc();

		// The layout is a block-count byte, then for each block, filled from the last index down:
		// column, row, one byte for blockDelays, a cell count, and 3 bytes per cell.
		int blocks = (int)(data[start++] & 255);
		blockData = new byte[blocks][][];
		blockDelays = new byte[blocks];
		blockCount = new byte[blocks];

		while(--blocks >= 0)
		{
			dropItem(9, true, (int)(data[start++] & 255) * 22, (int)(data[start++] & 255) * 20, blocks);
			blockDelays[blocks] = data[start++];
			int cells = (int)(data[start++] & 255);
			// A sector with more cells than the current size sets cacheSize to twice its count.
			if(cells > cacheSize)
			{
				cacheSize = cells << 1;
			}
			blockData[blocks] = new byte[cells][3];
			for(int index = 0; index < cells; ++index)
			{
				blockData[blocks][index][0] = data[start++];
				blockData[blocks][index][1] = data[start++];
				blockData[blocks][index][2] = data[start++];
			}
		}


		spriteXs = new int[cacheSize];
		spriteColumns = new byte[cacheSize];
		spriteRows = new byte[cacheSize];
		spriteStyles = new byte[cacheSize];
		spriteDirections = new byte[cacheSize];
		spriteStates = new byte[cacheSize];
		cacheCapacity = cacheSize;
		cacheXs = new short[cacheCapacity];
		cacheYs = new short[cacheCapacity];
		cacheTileTypes = new byte[cacheCapacity];
		cacheVisible = new byte[cacheCapacity];
	}


    /**
     * Copy of storyRunning, set by paintMessage.
     */
    public static boolean storyRunningFlag;

    /**
     * Countdowns, ticked every 4 frames by tickTimers, that end the partner's speed boost and
     * weapon bonus.
     */
    public static int partnerSpeedTimer;
    public static int partnerBonusTimer;
    /**
     * Frames left for the pickup message after pickUpItem.
     */
    public static int pickupMessageTimer;
    public static int lastPickupType;
    /**
     * Countdowns that restore typeSpeeds and the shot tables from their defaults when they reach
     * 0.
     */
    public static int speedResetTimer;
    public static int shotResetTimer;
    public static boolean resultScreenShown;
    /**
     * Set to 3 when a story game starts from the intro screen.
     */
    public static int lives;

    /**
     * Number of hides counted while SoundManager.done is set.
     */
    public int hideCount = 0;

    /**
     * Drops an item near a world position. Unless force is set, three calls in four do nothing,
     * and in multiplayer only a side with bit 4 or 8 drops, apart from sector items (kind 9). The
     * item takes the first free cell at or next to the position and the highest free slot.
     */
    private static void dropItem(int kind, boolean force, int x, int y, int owner) {
        if (!force && (nextRandom() & 3) != 0) return;
        if (kind != 9 && multiplayer && (inputFlags & 12) == 0) return;
        int col = x / 22;
        int row = y / 20;
        int idx = 0;
        int i = stepDx.length;
        while (--i >= 0) {
            try {
                // tile index: row * 128 + column
                idx = ((row + stepDy[i]) << 7) + col + stepDx[i];
                if (itemMap[idx] == 0) break;
            } catch (Exception e) {
                // neighbour outside the map, try the next one
            }
        }
        // Gives up when no cell is free, or when the chosen cell is index 0.
        if (i < 0 || idx == 0) return;
        int slot = 32;
        while (--slot >= 0) {
            if (itemSlots[slot] != 0) continue;
            itemMap[idx] = (byte)(slot + 1);
            itemTiles[slot] = idx;
            // Rolls 0..kind; rolls 4 and 8 release the slot and drop nothing, so kind 8 yields
            // types 0..7 except 4.
            int roll = (nextRandom() & 0x7FFFFFFF) % (kind + 1);
            if (roll == 4 || roll == 8) {
                itemMap[idx] = 0;
                itemTiles[slot] = 0;
                return;
            }
            // Slot state layout: bit 15 marks the slot live and the low byte holds the item type
            // (the roll for positive kinds). For type 9 the top byte holds the owner index.
            // tickTimers and applyPickup decode these same fields.
            itemSlots[slot] = kind == 9 ? 32768 | kind | (owner << 24) :
                32768 | (kind > 0 ? roll : kind);
            break;
        }
        // In multiplayer a dropped item is sent as packet 4 with its cell and the slot's low byte.
        if (multiplayer && kind != 9 && slot >= 0) {
            packetBuf[0] = (byte)idx;
            packetBuf[1] = (byte)(idx >> 8);
            packetBuf[2] = (byte)itemSlots[slot];
            appendPacket(4);
        }
    }

    /**
     * Runs every 4th frame: it ends timed boosts, drains extra health and ages the items.
     */
    private static void tickTimers() {
        if ((frameCounter & 3) != 0) return;
        // When the speed boost is over, the hero's speed returns to the default.
        if (playerState[5] > 0 && --playerState[5] == 0) typeSpeeds[0] = defaultSpeeds[0];
        if (speedResetTimer > 0 && --speedResetTimer == 0) {
            // Index 0 is left to the boost timer above.
            int c = typeSpeeds.length;
            while (--c > 0) typeSpeeds[c] = defaultSpeeds[c];
        }
        if (shotResetTimer > 0 && --shotResetTimer == 0) {
            int c = shotDamage.length;
            while (--c >= 0) {
                shotDamage[c] = baseShotDamage[c];
                shotRanges[c] = baseShotRanges[c];
            }
        }
        if (partnerSpeedTimer > 0 && --partnerSpeedTimer == 0) partnerSpeed = defaultSpeeds[0];
        if (partnerBonusTimer > 0 && --partnerBonusTimer == 0) {
            partnerDamageBonus = 0;
            partnerRangeBonus = 0;
        }
        // 0x473 is offset 1139, the hero's hit points; above 101 they drop by 1 every 8 frames.
        if ((frameCounter & 7) == 0 && entityData[0x473] > 101) entityData[0x473]--;
        int slot = 32;
        while (--slot >= 0) {
            if (itemSlots[slot] == 0) continue;
            int s;
            switch ((s = itemSlots[slot]) & 255) {
                case 9: {
                    // An armed sector item (bit 16 set) whose lifetime byte is not 0xff counts
                    // down.
                    if ((s & 0xFF0000) != 0 && (s & 0xFF00) != 65280) {
                        s -= 256;
                        // At zero only the owner and type bytes remain, so the slot stays taken and
                        // the next contact arms it again through applyPickup.
                        if ((s & 0xFF00) == 0) s &= 0xFF0000FF;
                        itemSlots[slot] = s;
                    }
                } break;
                default: {
                    // Adding 0xff00 is the same as +0x10000 - 0x100, so the frame in bits 16..23
                    // rises by 1 and the lifetime byte drops by 1. Frames wrap at 8, and at
                    // lifetime 0 the slot clears, so a lifetime of 0x80 lasts 128 calls, or 512
                    // frames.
                    itemSlots[slot] += 65280;
                    if ((itemSlots[slot] & 0xFF0000) >= 524288) itemSlots[slot] -= 524288;
                    if ((itemSlots[slot] & 0xFF00) <= 0) clearSlot(slot);
                } break;
            }
        }
    }

    /**
     * Picks up the item under the hero (offsets 0x46E and 0x46F are record 126's x and y): its own
     * cell first, then the cell under its centre, x + 11.
     */
    private static void pickUpItem() {
        // Map rows are 128 tiles wide and tiles are 22 by 20 px, as in dropItem.
        int rowBase = (entityData[0x46F] / 20) << 7;
        int tile = itemMap[rowBase + entityData[0x46E] / 22];
        if (tile == 0) tile = itemMap[rowBase + (entityData[0x46E] + 11) / 22];
        if (tile == 0) return;
        int slot = tile - 1;
        int value = itemSlots[slot] & 255;
        // Shows the pickup message for 64 frames.
        pickupMessageTimer = 64;
        lastPickupType = value;
        applyPickup(playerState, value, slot);
        if (multiplayer) {
            packetBuf[0] = (byte)slot;
            packetBuf[1] = (byte)value;
            appendPacket(1);
        }
    }

    /**
     * Applies item effect to a hero's stat array, then frees the slot for every type but 9.
     */
    private static void applyPickup(int[] state, int effect, int slot) {
        switch (effect) {
            case 0: {
                // Coin: the score rises by itemValues[0], which is 1.
                state[6] += itemValues[effect];
                clearSlot(slot);
            } break;
            case 1: {
                // Only the hero heals, +30 at offset 1139; 90 becomes 120, for example, and
                // tickTimers drains it back to 101.
                if (state != partnerState) entityData[0x473] += 30;
                clearSlot(slot);
            } break;
            case 2: {
                int pos = itemTiles[slot];
                // With a bomb request pending, the pickup sets off a bomb at the item's cell.
                if (bombRequested) addEffect((pos % 128) * 22, (pos >> 7) * 20, 8);
                // The bomb count is capped at 5. The HUD draws 7 px per bomb.
                if (bombCount < 5) bombCount++;
                clearSlot(slot);
            } break;
            case 3: {
                if (state == partnerState) {
                    partnerSpeedTimer += powerupDuration;
                    partnerSpeed++;
                } else {
                    state[5] += powerupDuration;
                    typeSpeeds[0]++;
                }
                clearSlot(slot);
            } break;
            case 5: case 6: case 7: {
                // Picking up the same weapon again raises its level, and a new weapon replaces the
                // old one; either way the swing count refills.
                if (state[0] == itemValues[effect]) state[4]++; else state[0] = itemValues[effect];
                state[1] = shotsPerReload[state[0]];
                clearSlot(slot);
            } break;
            case 9: {
                // Only the first contact arms a type 9 slot. It sets bit 16 and ORs the owner's
                // delay into the lifetime byte. The slot is not cleared here; tickTimers counts
                // it down.
                if ((itemSlots[slot] & 0xFF0000) == 0) {
                    itemSlots[slot] |= 65536 | (blockDelays[(itemSlots[slot] >> 24) & 255] << 8);
                    updateBlockCount((itemSlots[slot] & -16777216) >> 24);
                }
            } break;
            // Other types are freed without an effect.
            default: clearSlot(slot);
        }
    }

    /**
     * Spends a bomb and starts effect 8, which blasts around the hero's current position on each
     * tick rather than the position stored here.
     */
    private static void throwBomb(int i) {
        bombCount--;
        addEffect(entityData[i], entityData[i+1], 8);
    }

    /**
     * Frees an item slot and its cell and places a type 2 blow there.
     */
    private static void clearSlot(int slot) {
        int pos = itemTiles[slot];
        itemSlots[slot] = 0;
        itemMap[pos] = 0;
        addBlow((pos % 128) * 22, (pos >> 7) * 20, 2);
    }

    /**
     * Draws the HUD over the map: the background, the kill counter and clock, the weapon bar, the
     * eased health bar and face, the score, the bombs and the boost icons.
     */
    private static void paintHud(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(backgroundImage, 0, 0, 0);
        g.setClip(100, 21, 7, 7);
        g.drawImage(closeImage, 100, 21, 0);
        try{
        // The kill counter shows only while kills remain, and not on a multiplayer side with bit 2
        // or 8.
        if (killCounter > 0 && (!multiplayer || (inputFlags & 10) == 0)) {
            MainMidlet.selectFont(6);
            MainMidlet.drawTextLeft(String.valueOf(killCounter), 151, clockY - 7, g);
            if (!multiplayer || (inputFlags & 10) == 0) {
                g.setClip(heroImage.getWidth() + 5, barFrameImage.getHeight() + 2 + 5, 176, 208);
                g.drawImage(clockImage, 116, 39, 0);
            }
        }

        }catch(RuntimeException e){
            e.printStackTrace();
        }
        g.setClip(110, 2, barImage.getWidth(), barHeight);
        // Shifts the bar image up so that row playerState[0] shows inside the clip.
        g.drawImage(barImage, 110, 2 - playerState[0] * barHeight, 0);
        // the shown health moves an eighth of the way towards the real value each frame
        int target = entityData[0x473] - 1;
        // Eases by an eighth: from 50 toward a target of 99 it steps 6 to 56. An upward gap under
        // 8 snaps to the target, while a falling gap still steps by -1, because >> rounds down.
        int delta = target - displayedHealth >> 3;
        displayedHealth = delta == 0 ? target : displayedHealth + delta;
        if (displayedHealth >= 100) displayedHealth = 100;
        g.setClip(0, 2, heroImage.getWidth(), heroImage.getHeight());
        // The hurt face shows during play while the health is falling or at 0.
        g.drawImage(!inGame ? heroImage : (delta < 0|| displayedHealth == 0?heroHurtImage: heroImage), 0, 0, 0);
        g.setClip(heroImage.getWidth()+3,2, 80, 15);
        g.drawImage(barFrameImage, 30, 0, 0);
         g.setColor(846346);
         if (displayedHealth >= 100) displayedHealth = 100;
         // The fill width scales the bar's inner width by displayedHealth / 100.
         g.setClip(49, 7, displayedHealth * (barFrameImage.getWidth() -6) / 100, 7);
         g.drawImage(barFillImage, 49, 7, 20);
        g.setColor(16777215);
        MainMidlet.selectFont(3);
        MainMidlet.drawTextRight(String.valueOf(playerState[6]), 126, 21, g);
        g.setClip(40, 18, 18, 9);
        g.drawImage(bombImage, 40, 18, 0);
        if (bombCount > 0) {
            // The clip reveals 7 px of the strip per bomb.
            g.setClip(61, 22, bombCount * 7, 4);
            g.drawImage(bombNumImage, 61, 22, 0);
        }
        MainMidlet.selectFont(0);
        if (pickupMessageTimer > 0) {
            pickupMessageTimer--;
            g.setClip(40, 30, 136, 20);
            g.setColor(0);
            g.setFont(SoundManager.font);
        }
         int cellWidth=prizeFrameWidths[3];
         int x = 175-cellWidth;
         int y=clockY+15;
         int k =typeSpeeds.length-1;
        int i = defaultSpeeds[k] - typeSpeeds[k];
        while (--i >= 0) {
            g.setClip(42, 17,  18, 9);
            g.drawImage(bombImage, 42, 17, 0);
            x-=cellWidth;
        }
        // One icon is drawn per 3 units that shotDamage[0] sits above its base value.
        i= (shotDamage[0]-baseShotDamage[0])/3;
		while(--i>=0){
        g.setClip(x, y, cellWidth, 208);
         g.drawImage(prizeImages[4], x,y, 0);
		 x-=cellWidth;
		}
    }

    /**
     * Level intro screen (bannerIndex 18). It shows the story hint or the survival message and
     * loads the level on confirm.
     */
    private static void paintMessage(Graphics g) {
        if (inGame) return;
        cachedImage = null;
        if (bannerActive) return;
        bannerShow = false;
        backgroundImage.getHeight();
        int delta = 352 - bannerX;
        // After a clear, keepLevel is set, so the advanced gameMode is kept.
        if(!keepLevel)
            GameScreen.gameMode = selectedLevel+1;
        if (MainMidlet.keyPressed == 16||MainMidlet.keyEvent==leftSoftKey) {
            MainMidlet.resetKeys();
            bannerIndex = -1;
            keyConfirmed = true;
            showPlay = true;
            bannerX += 8;
            if(storyMode) {
                if (!keepLevel) {
                    // Story play loads the chosen or advanced level; survival always loads level
                    // 8.
                    loadLevel(GameScreen.gameMode);
                    lives = 3;
                } else
                    loadLevel(GameScreen.gameMode);
            }else
                loadLevel(8);
            inGame = true;
            keepLevel = false;

            if (delta + bannerTextOffset <0) {
                inGame = true;
                bannerX = 0;
                keyConfirmed = false;
            }
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if(storyMode) {
            storyRunningFlag = true;
            storyRunning = true;
            // Level 1 in story play resets the hero's stats, as survival always does.
            if (gameMode == 1) GameScreen.resetLevelData();
            wrappedLevelText = wrapText(storyHints[gameMode], SoundManager.font, 156);
            g.setColor(16777215);
            g.drawString(storyHints[0], 88, 24 - (SoundManager.font.getHeight()+2), Graphics.HCENTER | Graphics.TOP);
            for (int c = 0; c < wrappedLevelText.length; c++) {
                g.setColor(16777215);
                g.drawString(wrappedLevelText[c], 88, 24 + c * (SoundManager.font.getHeight()+2), Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            storyRunningFlag = false;
            storyRunning = false;
            GameScreen.resetLevelData();
            messageLines = wrapText(message, SoundManager.font, 156);
            g.setColor(16777215);
            g.drawString(storyHints[0], 88, 24 - (SoundManager.font.getHeight()+2), Graphics.HCENTER | Graphics.TOP);
            for (int c = 0; c < messageLines.length; c++) {
                g.drawString(messageLines[c], 88, 24 + c * (SoundManager.font.getHeight()+2), Graphics.HCENTER | Graphics.TOP);
            }
        }

        g.drawImage(SoundManager.fireImage, 0, 208, 36);
    }

    /**
     * Game over banner: it slides in, then a single confirm returns to the level select (story) or
     * the main menu (survival). Starting from 137, bannerX takes 16 frames to reach 264, and the
     * first confirm after that ends the banner.
     */
    private static void paintGameOver(Graphics g) {
        if (!playerDown) return;
        resultScreenShown = true;
        bannerShow = false;
        int yPos = 8 + backgroundImage.getHeight();
        int delta = 352 - bannerX;
        if (delta > 88) {
            keyConfirmed = false;
            bannerX += 8;
            resetKeys();
        } else if (MainMidlet.keyPressed == 16||keyConfirmed || MainMidlet.keyEvent == leftSoftKey) {
            resetKeys();
            showPlay = false;
            if (storyMode && storyRunning) bannerIndex = 7;
            else if (!storyMode && !storyRunning) bannerIndex = 0;
            keyConfirmed = true;
            bannerActive = true;
            bannerX += 8;
            // The camera targets the hero's position for the glide after the banner.
            targetX = entityData[0x46E];
            targetY = entityData[0x46F];
            if (bannerX >= 264) {
                bannerX = 0;
                keyConfirmed = false;
                bannerShow = false;
                playerDown = false;
                savedCameraX = cameraX;
                return;
            }
        }
        g.setClip(0,yPos,176,bannerTop.getHeight());
        g.drawImage(bannerTop, 81, yPos, Graphics.HCENTER | Graphics.TOP);
        int top = yPos + bannerTop.getHeight();
        int j = top;
        if (multiplayer && (inputFlags & 10) != 0) {
            g.setClip(0, 0, 176, 208);
            g.drawString("游戏结束", 88, j, Graphics.HCENTER | Graphics.TOP);
        } else {
            // Offsets 0x465, 0x466 and 0x46A are record 125's x, y and hit points.
            if (multiplayer&& (inputFlags & 5) != 0&& entityData[0x46A]>1) {
                targetX = entityData[0x465];
                targetY = entityData[0x466];
                int i = gameOverMultiTexts.length;
                int w = bannerMiddle.getHeight();
                while(--i >= 0) {
                    g.setClip(0, j, 176, w);
                    g.drawImage(bannerMiddle,delta, j, 0);
                    j +=  w;
                }
            } else {
                int i = gameOverTexts.length;
                int w = bannerMiddle.getHeight();
                MainMidlet.selectFont(1);
                g.setClip(0, 0, 176, 208);
                while (--i >= 0) {
                    g.setClip(0, j, 176, w);
                    g.drawImage(bannerMiddle, 88, j, Graphics.HCENTER | Graphics.TOP);
                    j += w;
                }
            }
            g.setClip(0, 0, 176, 208);
            g.drawString("游戏结束", 88, top, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0,j,176,bannerBottom.getHeight());
        g.drawImage(bannerBottom, 81, j, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Resets a sector's count to its full cell total.
     */
    private static void updateBlockCount(int type) {
        blockCount[type] = (byte)blockData[type].length;
    }

    /**
     * Starts a sky sprite in the highest free slot: 176 px left of the map with direction 1 when
     * column x is in the left half, otherwise 176 px past the right edge with direction -1. The
     * column and row are stored with it.
     */
    private static void spawnSprite(int x, int y, int style) {
        int i = cacheSize;
        do {
            if (--i < 0) return;
        } while (spriteDirections[i] != 0);
        if (x < mapWidth >> 1) {
            spriteDirections[i] = 1;
            spriteXs[i] = -176;
        } else {
            spriteDirections[i] = -1;
            spriteXs[i] = 22 * mapWidth + 176;
        }
        spriteColumns[i] = (byte)x;
        spriteRows[i] = (byte)y;
        spriteStyles[i] = (byte)style;
    }

    public final void hideNotify() {
        // When hidden mid-game, this injects key 32 with leftSoftKey, the same event code that
        // paintMessage and paintGameOver accept.
        if (!bannerActive && inGame) {
			 MainMidlet.keyPressed = 32;
             MainMidlet.keyEvent = leftSoftKey;
        }
		if(SoundManager.done)
            hideCount++;
        // Hiding always resets the sound option and the menu index and stops the music.
        SoundManager.soundOption=0;
        bannerIndex=0;
		SoundManager.stopMusic();
    }

    /**
     * After any hide, the sound option and the menu index are reset again.
     */
    public final void showNotify() {
        if (hideCount!=0) {
            SoundManager.soundOption = 0;
            bannerIndex = 0;
        }
    }


    /**
     * Name being typed for a new high score
     */
    public static StringBuffer nameBuffer;
    /**
     * While set, the first back press on the level select only clears it.
     */
    public static boolean backBlocked;
    public static boolean flagDV;
    public static int counterDW;
    /**
     * Lines per about or help page, recomputed from the font height on every draw.
     */
    public static int pageLines;
    public static int scrollOffset;

    // Draws the menu screen selected by bannerIndex and runs its key handler.
    private static void drawScreen(Graphics graphics)
    {
        // Nothing is painted while the banner is inactive and inGame is set.
        if(!bannerActive && inGame)
            return;
        graphics.setColor(0);
        // The whole 176x208 screen is cleared to black, and the splash drawn on it, before the
        // selected screen draws. Cases 9 to 17 draw nothing after this.
        graphics.fillRect(0, 0, 176, 208);
        try
        {
            if(cachedImage == null)
                cachedImage = Image.createImage("/splash.png");
            graphics.drawImage(cachedImage, 176, 208, 40);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        MainMidlet.selectFont(1);
        graphics.setColor(0xffc765);
        switch(bannerIndex)
        {
        case 0:
        {
            handleMenuInput();
            if(!bannerShow && !SoundManager.isPlaying("menu"))
                SoundManager.playMusic("menu");
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerTop.getHeight());
            graphics.drawImage(bannerTop, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerTop.getHeight();
            graphics.setClip(0, 0, 176, 208);
            int count = bannerShow ? mainMenuItems.length - 1 : mainMenuItems.length - 2;
            if(SoundManager.soundOption == 1)
                mainMenuItems[3] = SoundManager.optionLabels[2];
            else
            if(SoundManager.soundOption == 0)
                mainMenuItems[3] = SoundManager.optionLabels[1];
            graphics.drawString(mainMenuItems[mainMenuItems.length - 1], 176 / 2, 0 + bannerY * 2 + bannerTop.getHeight() / 3, 17);
            final int textY = 0 + bannerTop.getHeight();
            // rows+1 strips are drawn, each clipped to menuRowHeight in height. For example, count 5,
            // menuRowHeight 20 and strip height 16 give 100/16 = 6, so 7 strips.
            int rows = bannerShow ? count * menuRowHeight / bannerMiddle.getHeight() + 1 : count * menuRowHeight / bannerMiddle.getHeight();
            for(int row = rows; row >= 0; row--)
            {
                graphics.setClip(0, rowY += bannerMiddle.getHeight(), 176, menuRowHeight);
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
            }

            for(int item = count - 1; item >= 0; item--)
            {
                graphics.setColor(0xffffff);
                graphics.setClip(0, 0, 176, 208);
                graphics.drawString(mainMenuItems[bannerShow ? mainMenuItems.length - 2 - item : mainMenuItems.length - 3 - item], 176 / 2, textY + menuRowHeight + item * menuRowHeight, 17);
                if(selectedIndex == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(mainMenuItems[bannerShow ? mainMenuItems.length - 2 - item : mainMenuItems.length - 3 - item], 176 / 2, textY + menuRowHeight + selectedIndex * menuRowHeight, 17);
                }
            }

            graphics.setClip(0, rowY + bannerMiddle.getHeight(), 176, bannerMiddle.getHeight());
            graphics.drawImage(bannerBottom, 81, rowY + bannerMiddle.getHeight(), 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.drawImage(!bannerShow ? exitImage : backImage, 176, 208, 40);
            break;
        }

        case 1:
        {
            handleAboutKeys();
            if(scrollOffset >= aboutLines.length)
                scrollOffset = aboutLines.length - 1;
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerTop.getHeight());
            graphics.drawImage(bannerTop, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerTop.getHeight();
            graphics.drawString("关于游戏", 176 / 2, rowY - bannerY, 17);
            int textY = rowY + bannerTop.getHeight() / 2;
            pageLines = 104 / (SoundManager.font.getHeight() + 3);
            graphics.setClip(0, 0, 176, 208);
            for(int row = (pageLines * (SoundManager.font.getHeight() + 3)) / bannerMiddle.getHeight(); row >= 0; row--)
            {
                graphics.setClip(0, rowY += bannerMiddle.getHeight(), 176, menuRowHeight);
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, rowY + bannerMiddle.getHeight(), 176, bannerMiddle.getHeight());
            graphics.drawImage(bannerBottom, 81, rowY + bannerMiddle.getHeight(), 17);
            pageLines = 104 / (SoundManager.font.getHeight() + 3) - 1;
            graphics.setClip(0, 0, 176, 208);
            for(int line = scrollOffset; line < aboutLines.length && line < scrollOffset + pageLines; line++)
            {
                graphics.setFont(SoundManager.font);
                graphics.setColor(0xffffff);
                graphics.drawString(aboutLines[line], 176 / 2 + 1, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, 17);
            }

            if(aboutLines.length > pageLines + scrollOffset)
                graphics.drawImage(downArrowImage, 176 / 2, rowY + bannerMiddle.getHeight(), 17);
            if(scrollOffset > 0)
                graphics.drawImage(upArrowImage, 176 / 2, (rowY + bannerMiddle.getHeight()) - 12, 17);
            graphics.drawImage(backImage, 176, 208, 40);
            break;
        }

        case 2:
        {
            handleHelpKeys();
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerTop.getHeight());
            graphics.drawImage(bannerTop, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerTop.getHeight();
            graphics.drawString("游戏帮助", 176 / 2, rowY - bannerY, 17);
            int textY = rowY + bannerTop.getHeight() / 2;
            pageLines = 104 / (SoundManager.font.getHeight() + 3);
            graphics.setClip(0, 0, 176, 208);
            for(int row = (pageLines * (SoundManager.font.getHeight() + 3)) / bannerMiddle.getHeight(); row >= 0; row--)
            {
                graphics.setClip(0, rowY += bannerMiddle.getHeight(), 176, menuRowHeight);
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, rowY + bannerMiddle.getHeight(), 176, bannerMiddle.getHeight());
            graphics.drawImage(bannerBottom, 81, rowY + bannerMiddle.getHeight(), 17);
            pageLines = 104 / (SoundManager.font.getHeight() + 3) - 1;
            // the badge image holds four frames side by side
            int frameWidth = helpIconImage.getWidth() / 4;
            graphics.setClip(0, 0, 176, 208);
            for(int line = scrollOffset; line < helpLines.length && line < scrollOffset + pageLines; line++)
            {
                graphics.setFont(SoundManager.font);
                graphics.setColor(0xffffff);
                graphics.drawString(helpLines[line], 176 / 2 + 1, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, 17);
                if(line == helpLines.length - 4)
                {
                    graphics.setClip(176 / 2 - frameWidth / 2, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, frameWidth, helpIconImage.getHeight());
                    graphics.drawImage(helpIconImage, 176 / 2 - frameWidth / 2 - frameWidth * 3, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, 0);
                    graphics.setClip(0, 0, 176, 208);
                }
                if(line == helpLines.length - 10)
                {
                    graphics.setClip(176 / 2 - frameWidth / 2, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, frameWidth, helpIconImage.getHeight());
                    graphics.drawImage(helpIconImage, 176 / 2 - frameWidth / 2 - frameWidth * 2, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, 0);
                    graphics.setClip(0, 0, 176, 208);
                }
                if(line == helpLines.length - 16)
                {
                    graphics.setClip(176 / 2 - frameWidth / 2, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, frameWidth, helpIconImage.getHeight());
                    graphics.drawImage(helpIconImage, 176 / 2 - frameWidth / 2 - frameWidth, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, 0);
                    graphics.setClip(0, 0, 176, 208);
                }
                if(line == helpLines.length - 21)
                {
                    graphics.setClip(176 / 2 - frameWidth / 2, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, frameWidth, helpIconImage.getHeight());
                    graphics.drawImage(helpIconImage, 176 / 2 - frameWidth / 2, (line - scrollOffset) * (SoundManager.font.getHeight() + 3) + textY + 1, 0);
                    graphics.setClip(0, 0, 176, 208);
                }
            }

            if(helpLines.length > pageLines + scrollOffset)
                graphics.drawImage(downArrowImage, 176 / 2, rowY + bannerMiddle.getHeight(), 17);
            if(scrollOffset > 0)
                graphics.drawImage(upArrowImage, 176 / 2, (rowY + bannerMiddle.getHeight()) - 12, 17);
            graphics.drawImage(backImage, 176, 208, 40);
            break;
        }

        case 3:
        {
            handleExitKeys();
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerTop.getHeight());
            graphics.drawImage(bannerTop, 81, 0 + bannerY * 2, 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0xffc765);
            graphics.drawString(mainMenuItems[0], 176 / 2, 30, 17);
            int rowY = 0 + bannerTop.getHeight();
            int textY = 30 + menuRowHeight;
            MainMidlet.selectFont(0);
            int rows = (exitTexts.length - 1) * menuRowHeight / bannerMiddle.getHeight() + 2;
            while(--rows >= 0)
            {
                graphics.setClip(0, rowY += bannerMiddle.getHeight(), 176, bannerMiddle.getHeight());
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0xffffff);
            graphics.drawString(exitLabels[2], 176 / 2, 30 + bannerY * 2 + bannerTop.getHeight() / 3, 17);
            int itemY = textY + menuRowHeight * 2;
            int highlightY = itemY;
            for(int item = 0; item < exitLabels.length - 1; item++)
            {
                graphics.setColor(0xffffff);
                graphics.drawString(exitLabels[item], 176 / 2, itemY + item * menuRowHeight, 17);
                // Only items 0..length-2 are listed. The highlight follows |exitChoice| % 3.
                if(Math.abs(exitChoice) % 3 == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(exitLabels[item], 176 / 2, highlightY + item * menuRowHeight, 17);
                }
            }

            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.drawImage(backImage, 176, 208, 40);
            graphics.setClip(0, rowY + bannerY * 2, 176, bannerBottom.getHeight());
            graphics.drawImage(bannerBottom, 81, rowY + bannerY * 2, 17);
            break;
        }

        case 4:
        {
            handleAboutKeys();
            int titleY = 0 + bannerY;
            graphics.setClip(0, 0, 176, 40);
            graphics.drawImage(bannerTop, 81, 0, 17);
            int rowY = 0 + bannerTop.getHeight();
            int rows = 12;
            graphics.drawString("高分排行", 176 / 2, titleY + 10, 17);
            int lineY = titleY + (bannerTop.getHeight() >> 1);
            MainMidlet.selectFont(0);
            while(--rows >= 0)
            {
                graphics.setClip(0, rowY, 176, bannerMiddle.getHeight());
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
                rowY += bannerMiddle.getHeight();
            }

            graphics.setClip(0, 0, 176, 208);
            int entry = highScoreScores.length;
            while(--entry >= 0)
            {
                graphics.setFont(SoundManager.font);
                lineY += SoundManager.font.getHeight() + 2;
                MainMidlet.drawTextCentered(new StringBuffer(highScoreNames[entry]).toString(), 88 - 20, lineY, graphics);
                graphics.setClip(0, lineY, 176, SoundManager.font.getHeight());
                graphics.setColor(0xffffff);
                graphics.drawString(highScoreScores[entry], 88 + 20, lineY, 17);
            }
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(bannerBottom, 81, rowY, 17);
            graphics.drawImage(backImage, 176, 208, 40);
            break;
        }

        case 5:
        {
            handleModeKeys();
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerTop.getHeight());
            graphics.drawImage(bannerTop, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerTop.getHeight();
            graphics.drawString(modeMenu[0], 176 / 2, 0 + bannerY * 2 + bannerTop.getHeight() / 3, 17);
            int textY = 0 + bannerTop.getHeight();
            int highlightY = textY;
            MainMidlet.selectFont(0);
            int rows = (modeMenu.length - 1) * menuRowHeight / bannerMiddle.getHeight();
            while(rows-- >= 0)
            {
                graphics.setClip(0, rowY += bannerMiddle.getHeight(), 176, bannerMiddle.getHeight());
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, 0, 176, 208);
            for(int item = 1; item < modeMenu.length; item++)
            {
                graphics.setColor(0xffffff);
                graphics.drawString(modeMenu[item], 176 / 2, textY + item * menuRowHeight, 17);
                // The highlight lands on entry 1 or 2, following the toggle in handleModeKeys.
                if((Math.abs(modeChoice) + 1) % 3 == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(modeMenu[item], 176 / 2, highlightY + item * menuRowHeight, 17);
                }
            }

            graphics.setClip(0, rowY + bannerMiddle.getHeight(), 176, bannerBottom.getHeight());
            graphics.drawImage(bannerBottom, 81, rowY + bannerMiddle.getHeight(), 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.drawImage(backImage, 176, 208, 40);
            break;
        }

        case 6:
        {
            handleDifficultyKeys();
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerTop.getHeight());
            graphics.drawImage(bannerTop, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerTop.getHeight();
            graphics.drawString(difficultyMenu[0], 176 / 2, 0 + bannerY * 2 + bannerTop.getHeight() / 3, 17);
            int textY = 0 + bannerTop.getHeight();
            int highlightY = textY;
            int rows = (difficultyMenu.length - 1) * menuRowHeight / bannerMiddle.getHeight() + 1;
            while(rows-- >= 0)
            {
                graphics.setClip(0, rowY += bannerMiddle.getHeight(), 176, bannerMiddle.getHeight());
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, 0, 176, 208);
            for(int item = 1; item < difficultyMenu.length; item++)
            {
                graphics.setColor(0xffffff);
                graphics.drawString(difficultyMenu[item], 176 / 2, textY + item * menuRowHeight, 17);
                if((Math.abs(difficultyChoice) + 1) % 3 == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(difficultyMenu[item], 176 / 2, highlightY + item * menuRowHeight, 17);
                }
            }

            graphics.setClip(0, rowY + bannerY, 176, bannerBottom.getHeight());
            graphics.drawImage(bannerBottom, 81, rowY + bannerY, 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.drawImage(backImage, 176, 208, 40);
            break;
        }

        case 7:
        {
            if(counterDW > 30)
            {
                counterDW = 0;
                flagDV = false;
            }
            handleLevelSelectKeys();
            int titleY = 0 + bannerY + 5;
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerTop.getHeight());
            graphics.drawImage(bannerTop, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerTop.getHeight();
            int textY = titleY + bannerTop.getHeight();
            int highlightY = textY;
            MainMidlet.selectFont(0);
            for(int row = 0; row <= (levelNumber - 1) * menuRowHeight / bannerMiddle.getHeight() + 2; row++)
            {
                graphics.setClip(0, rowY += bannerMiddle.getHeight(), 176, bannerMiddle.getHeight());
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, 0, 176, 208);
            // menuItems must hold at least levelNumber entries. Item selectedLevel is redrawn in the
            // highlight colour.
            for(int item = 0; item <= levelNumber - 1; item++)
            {
                graphics.setColor(0xffffff);
                graphics.drawString(menuItems[item], 176 / 2, textY + item * menuRowHeight, 17);
                if(selectedLevel == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(menuItems[item], 176 / 2, highlightY + item * menuRowHeight, 17);
                }
            }

            graphics.setClip(0, rowY + bannerY, 176, bannerBottom.getHeight());
            graphics.drawImage(bannerBottom, 81, rowY + bannerY, 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(backImage, 176, 208, 40);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.setColor(0xffc765);
            graphics.drawString(levelSelectTitle, 176 / 2, 0 + bannerY * 2 + bannerTop.getHeight() / 3, 17);
            break;
        }

        case 8:
        {
            // With playerDown set, the name is drawn 528 px further right. With bannerX at 0 it
            // lands at x 616, past the 176-px width.
            int offset = playerDown ? 176 * 3 : 0;
            int titleY = 0 + bannerY;
            int nameX = 88 - bannerX + offset;
            graphics.setClip(0, 0, 176, bannerTop.getHeight());
            graphics.drawImage(bannerTop, 176 / 2 - 8, 0, 17);
            int rowY = 0 + bannerTop.getHeight();
            int row = -1;
            int lineY = titleY + bannerTop.getHeight();
            MainMidlet.selectFont(0);
            while(++row < (nameEntryLines.length - 1) + 9)
            {
                graphics.setClip(0, rowY, 176, bannerMiddle.getHeight());
                graphics.drawImage(bannerMiddle, 176 / 2, rowY, 17);
                rowY += bannerMiddle.getHeight();
            }

            int line = -1;
            while(++line < nameEntryLines.length - 1)
            {
                graphics.setColor(0xffffff);
                graphics.setClip(0, 0, 176, 208);
                graphics.drawString(nameEntryLines[line], 176 / 2, lineY += (SoundManager.font.getHeight() + 1), 17);
            }
            graphics.setClip(0, rowY, 176, bannerBottom.getHeight());
            graphics.drawImage(bannerBottom, 176 / 2 - 8, rowY, 17);

            MainMidlet.drawTextCentered(nameBuffer.toString(), nameX, lineY + menuRowHeight, graphics);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            updateNameEntry();
            break;
        }

        case 9:
            break;
        case 10:
            break;
        case 11:
            break;
        case 14:
            break;
        case 15:
            break;
        case 16:
            break;
        case 17:
            break;
        case 18:
            paintMessage(graphics);
            break;

        default:
            break;
        }
    }


    private static void applySettings()
    {
        // soundOption indexes onOffTexts directly and must lie within its bounds. showDetails picks
        // entry 0 of detailsTexts, and its absence picks entry 1.
        menuTexts[3] = onOffTexts[SoundManager.soundOption];
        menuTexts[4] = detailsTexts[showDetails ? 0 : 1];
        landHeights = landDrawHeights;
        System.gc();
    }

    private static void handleLevelSelectKeys()
    {
        if(!bannerActive)
            return;
        switch(MainMidlet.keyPressed)
        {
        case 1:
        case 4:
            resetKeys();
            selectedLevel--;
            if(selectedLevel < 0)
                selectedLevel = levelNumber - 1;
            break;

        case 2:
        case 8:
            resetKeys();
            // levelNumber must be at least 1. The modulo throws ArithmeticException on 0, and the
            // wrap-around on the other branch would set selectedLevel to -1.
            selectedLevel = (selectedLevel + 1) % levelNumber;
            break;

        case 16:
            resetKeys();
            selectedIndex = 0;
            bannerActive = false;
            inGame = false;
            entityData[1139] = 100;
            playerState[6] = 0;
            bannerIndex = 18;
            break;

        case 32:
            resetKeys();
            // While backBlocked is set, the first back press only clears it and stays on this screen.
            // The next press returns to screen 6.
            if(!backBlocked)
                bannerIndex = 6;
            else
                backBlocked = false;
            break;
        }
    }

    private static void handleDifficultyKeys()
    {
        if(!bannerActive)
            return;
        int i = MainMidlet.keyPressed;
        switch(i)
        {
        default:
            break;

        case 1:
        case 2:
        case 4:
        case 8:
            resetKeys();
            difficultyChoice = ~difficultyChoice;
            break;

        case 16:
            resetKeys();
            // A value of -1 (the second item highlighted) picks hardHitPoints. A value of 0 (the first
            // item) picks normalHitPoints.
            typeHitPoints = difficultyChoice != 0 ? hardHitPoints : normalHitPoints;
            // The branch that skips screen 7 sets the same start state as confirm in
            // handleLevelSelectKeys (entityData[1139], playerState[6], inGame). Keep the two in step.
            bannerIndex = storyMode ? 7 : 18;
            if(storyMode)
            {
                selectedIndex = 0;
            } else
            {
                selectedIndex = 0;
                bannerActive = false;
                entityData[1139] = 100;
                playerState[6] = 0;
                inGame = false;
            }
            break;

        case 32:
            resetKeys();
            bannerIndex = 5;
            break;
        }
    }

    private static void handleModeKeys()
    {
        switch(MainMidlet.keyPressed)
        {
        default:
            break;

        case 1:
        case 2:
        case 4:
        case 8:
            resetKeys();
            modeChoice = ~modeChoice;
            break;

        case 16:
            resetKeys();
            // A value of 0 means the first item is highlighted. That item sets storyMode, which
            // later makes handleDifficultyKeys open screen 7 instead of going straight to 18.
            storyMode = modeChoice == 0;
            bannerIndex = 6;
            break;

        case 32:
            resetKeys();
            bannerIndex = 0;
            break;
        }
    }









    public static char currentChar;

    public static int cursorPos;


    public static int spawnFlags;

    public static byte[][] endData;

    public static int creditsScroll;

    public static int creditsScrollEnd;


    private static void handleMenuInput() {
        if (!bannerActive) {
            return;
        }
        switch (MainMidlet.keyPressed) {
            case 1: // Up
            case 4: // Left
                resetKeys();
                // The cursor wraps at both ends. The last item is menuTexts.length - 2 while
                // bannerShow is set, and one fewer otherwise.
                selectedIndex = selectedIndex <= 0 ? menuTexts.length - (bannerShow ? 2 : 3) : selectedIndex - 1;
                return;

            case 2: // Down
            case 8: // Right
                resetKeys();
                selectedIndex = selectedIndex >= menuTexts.length - (bannerShow ? 2 : 3) ? 0 : selectedIndex + 1;
                return;

            case 16: // Fire
                resetKeys();
                MainMidlet.keyPressed = 0;
                MainMidlet.keyEvent = 0;
                switch (selectedIndex + (bannerShow ? 0 : 1)) {
                    case 0:
                        resetKeys();
                        selectedIndex = 0;
                        bannerActive = false;
                        inGame = true;
                        showPlay = true;
                        if (SoundManager.soundOption == 1) {
                            if (bannerShow && gameMode != 0) {
                                SoundManager.playMusic(new StringBuffer("game.").append(gameMode % 2).toString());
                            } else {
                                SoundManager.playMusic("menu");
                            }
                        } else {
                            SoundManager.stopMusic();
                        }
                        return;
                    case 3: // sound option
                        SoundManager.setSoundOption(--SoundManager.soundOption >= 0 ? SoundManager.soundOption : SoundManager.maxOption);
                        applySettings();
                        if (SoundManager.soundOption == 1) {
                            if (bannerShow && gameMode != 0) {
                                SoundManager.playMusic(new StringBuffer("game.").append(gameMode % 2).toString());
                            } else {
                                SoundManager.playMusic("menu");
                            }
                        } else {
                            SoundManager.stopMusic();
                        }
                        return;
                    case 4:
                        scrollOffset = 0;
                        bannerIndex = 2;
                        return;
                    case 6:
                        bannerIndex = 3;
                        return;
                    case 5:
                        scrollOffset = 0;
                        bannerIndex = 1;
                        return;
                    case 2:
                        bannerIndex = 4;
                        return;
                    case 1:
                        bannerIndex = 5;
                        multiplayer = false;
                        return;
                }
                return;
            case 32: // Back
                resetKeys();
                if (bannerShow) {
                    bannerActive = false;
                    inGame = true;
                    selectedIndex = 0;
                    showPlay = true;
                } else {
                    bannerIndex = 3;
                }
        }
    }

    private static void handleAboutKeys() {
        switch (MainMidlet.keyPressed) {
            case 1: // scroll up
            case 4: // scroll up
                if (scrollOffset > 0) {
                    scrollOffset--;
                    resetKeys();
                }
                return;
            case 2: // scroll down
            case 8: // scroll down
                if (scrollOffset + visibleLines < aboutLines.length) {
                    scrollOffset++;
                    resetKeys();
                }
                return;
            case 32: // Back
                resetKeys();
                bannerIndex = 0;
                return;
        }
    }

    private static void handleHelpKeys() {
        switch (MainMidlet.keyPressed) {
            case 1: // scroll up
            case 4: // scroll up
                if (scrollOffset > 0) {
                    scrollOffset--;
                    resetKeys();
                }
                return;
            case 2: // scroll down
            case 8: // scroll down
                if (scrollOffset + visibleLines < helpLines.length) {
                    scrollOffset++;
                    resetKeys();
                }
                return;
            case 32: // Back
                resetKeys();
                bannerIndex = 0;
        }
    }

    private static void handleExitKeys() {
        switch (MainMidlet.keyPressed) {
            case 1: // switch between the two choices
            case 2:
            case 4:
            case 8:
                resetKeys();
                exitChoice ^= 0xffffffff;
                return;
            case 16: // confirm
                if (exitChoice == 0) {
                    exitRequested = true;
                    return;
                }
                break;
            case 32: // Back
                break;
            default:
                return;
        }
        resetKeys();
        exitChoice = -1;
        bannerIndex = 0;
    }

    private static void loadScores() {
        try {
            int slot = 5;
            while (true) {
                slot--;
                if (slot < 0) {
                    return;
                }
                byte[] record = RecordStorage.getValue(new StringBuffer("score").append(slot).toString());
                highScoreNames[slot] = new String(record, 0, 3);
                highScoreScores[slot] = String.valueOf(((record[3] & 255) << 24) | ((record[4] & 255) << 16) | ((record[5] & 255) << 8) | (record[6] & 255));
            }
        } catch (Exception e) {
            // No stored table yet: write a default one
            int slot = 5;
            while (true) {
                slot--;
                if (slot < 0) {
                    break;
                }
                int score = (slot + 1) * 0;
                String name = "AAA";
                byte[] record = new byte[(name.length() + 4)];
                int c = name.length();
                while (true) {
                    c--;
                    if (c < 0) {
                        break;
                    }
                    record[c] = (byte) name.charAt(c);
                }
                record[3] = (byte) (score >> 24);
                record[4] = (byte) (score >> 16);
                record[5] = (byte) (score >> 8);
                record[6] = (byte) (score >> 0);
                RecordStorage.putValue(new StringBuffer("score").append(slot).toString(), record);
                highScoreNames[slot] = name;
                highScoreScores[slot] = String.valueOf(score);
            }
            RecordStorage.saveRecords();
        }
    }

    private static void startNameEntry() {
        bannerIndex = playerState[6] > Integer.parseInt(highScoreScores[0]) ? 8 : 4;
        if (nameBuffer == null) {
            nameBuffer = new StringBuffer("AAA");
            StringBuffer stringBuffer = nameBuffer;
            cursorPos = 0;
            currentChar = stringBuffer.charAt(0);
        }
    }

    private static void updateNameEntry() {
        char endLetter;
        // Blink the letter under the cursor
        nameBuffer.setCharAt(cursorPos, ((System.currentTimeMillis() & 512L) != 0L ? ' ' : currentChar));
        switch (MainMidlet.keyPressed) {
            case 1: // previous letter
                resetKeys();
                StringBuffer stringBuffer = nameBuffer;
                int i = cursorPos;
                if (currentChar == 'A') {
                    endLetter = 'Z';
                } else {
                    endLetter = (char) (currentChar - 1);
                    currentChar = endLetter;
                }
                currentChar = endLetter;
                stringBuffer.setCharAt(i, currentChar);
                return;
            case 2: // next letter
                resetKeys();
                StringBuffer stringBuffer2 = nameBuffer;
                int i2 = cursorPos;
                if (currentChar == 'Z') {
                    endLetter = 'A';
                } else {
                    endLetter = (char) (currentChar + 1);
                    currentChar = endLetter;
                }
                currentChar = endLetter;
                stringBuffer2.setCharAt(i2, currentChar);
                return;
            case 4: // move left
                if (cursorPos > 0) {
                    resetKeys();
                    nameBuffer.setCharAt(cursorPos, currentChar);
                    int i3 = cursorPos - 1;
                    cursorPos = i3;
                    currentChar = nameBuffer.charAt(i3);
                    return;
                }
                return;
            case 8: // move right
                if (cursorPos < nameBuffer.length() - 1) {
                    resetKeys();
                    nameBuffer.setCharAt(cursorPos, currentChar);
                    int i4 = cursorPos + 1;
                    cursorPos = i4;
                    currentChar = nameBuffer.charAt(i4);
                    return;
                }
                return;
            case 16: // next letter, or finish on the last one
                resetKeys();
                if (cursorPos < nameBuffer.length() - 1) {
                    nameBuffer.setCharAt(cursorPos, currentChar);
                    int i5 = cursorPos + 1;
                    cursorPos = i5;
                    currentChar = nameBuffer.charAt(i5);
                    return;
                }
                nameBuffer.setCharAt(cursorPos, currentChar);
                insertScore(nameBuffer.toString(), playerState[6]);
                nameBuffer = null;
                bannerIndex = 4;
                return;
            default:
        }
    }

    /**
     * Moves the new entry up the table, lowest score first, then stores the table
     */
    private static void insertScore(String name, int newScore) {
        int i = 0;
        while (true) {
            try {
                if (i >= 5) {
                    break;
                } else if (newScore > Integer.parseInt(highScoreScores[i])) {
                    if (i > 0) {
                        highScoreNames[i - 1] = highScoreNames[i];
                        highScoreScores[i - 1] = highScoreScores[i];
                    }
                    highScoreNames[i] = name;
                    highScoreScores[i] = String.valueOf(newScore);
                    i++;
                } else {
                    break;
                }
            } catch (Exception e) {
                i++;
            }
        }
        int slot = 5;
        while (true) {
            slot--;
            if (slot >= 0) {
                byte[] record = new byte[(highScoreNames[slot].length() + 4)];
                int c = highScoreNames[slot].length();
                while (true) {
                    c--;
                    if (c < 0) {
                        break;
                    }
                    record[c] = (byte) highScoreNames[slot].charAt(c);
                }
                int score = Integer.parseInt(highScoreScores[slot]);
                record[3] = (byte) (score >> 24);
                record[4] = (byte) (score >> 16);
                record[5] = (byte) (score >> 8);
                record[6] = (byte) (score >> 0);
                RecordStorage.putValue(new StringBuffer("score").append(slot).toString(), record);
            } else {
                RecordStorage.saveRecords();
                return;
            }
        }
    }

    /**
     * Appends the id and then the first chunkLengths[id] bytes of packetBuf to packetData[2]
     */
    private static void appendPacket(int chunk) {
        byte[] ary = new byte[(packetData[2].length + chunkLengths[chunk] + 1)];
        System.arraycopy(packetData[2], 0, ary, 0, packetData[2].length);
        int i = 0;
        int offset = packetData[2].length;
        ary[offset] = (byte) chunk;
        while (i < chunkLengths[chunk]) {
            ary[offset + 1 + i] = packetBuf[i];
            i++;
        }
        packetData[2] = ary;
    }

    private static void updateSpawns(int spawnMode, int x, int y) {
        boolean mayPlace;

        // Spawning runs unless multiplayer is set, and then only while inputFlags has bit 4 or 8.
        if (multiplayer) {
            mayPlace = false;
        } else {
            mayPlace = true;
        }
        if (multiplayer && (inputFlags & 12) != 0) {
            mayPlace = true;
        }
        switch (spawnMode) {
            case 0: // particles
                if (mayPlace) {
                    int particleChance = nextRandom() & 3;
                    if (particleChance == 0) {
                        placeEntityAt(x, y);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                switch (gameMode) {
                    case 4:
                        if (!mayPlace) {
                            return;
                        }
                        if (x > 420 && (spawnFlags & 1) == 0) {
                            spawnFlags |= 1;
                            spawnColumn(x + 88);
                        }
                        if (x > 430 && x < 1050 && (frameCounter & 63) == 0) {
                            spawnRandom(x);
                        }
                        if (x > 1050 && (frameCounter & 63) == 0) {
                            placeEntityAt(1050 - ((nextRandom() & Integer.MAX_VALUE) % 8 * 22), (nextRandom() & Integer.MAX_VALUE) % 160);
                        }
                        return;
                }
        }
    }

    private static void spawnColumn(int x) {
        for (int h = 140; h >= 0; h -= 20) {
            placeEntityAt(x, h);
        }
    }

    /**
     * Tries up to eight random spots until one entity is placed
     */
    private static void spawnRandom(int x) {
        int tries = 8;
        do {
            tries--;
            if (tries < 0) {
                return;
            }
        } while (!placeEntityAt((nextRandom() % 8) * 22 + x, (nextRandom() & Integer.MAX_VALUE) % 160));
    }

    private static void paintCredits(Graphics g) {
        if (endData == null) {
            SoundManager.playMusic("titles");
            MainMidlet.selectFont(0);
            endData = MainMidlet.splitPath("end");
            creditsScroll = 0;
            creditsScrollEnd = -(creditLines.length * SoundManager.font.getHeight() / 3);
            int i = 1125;
            while (true) {
                i -= 9;
                if (i < 0) {
                    break;
                } else if (entityData[i + 5] > 0) {
                    entityData[i + 6] = 512;
                    entityData[i + 4] = entityData[i + 3] == 4 ? 0 : 63;
                }
            }
        } else {
            creditsScrollEnd = -(creditLines.length * SoundManager.font.getHeight() / 3);
        }
        if (creditsScroll > creditsScrollEnd) {
            creditsScroll--;
            if (bannerActive) {
                creditsScroll -= 3;
            }
            addEffect(entityData[1134] + ((nextRandom() % 8) * 22), (nextRandom() & Integer.MAX_VALUE) % 208, 1);
            addEffect(entityData[1134] + ((nextRandom() % 8) * 22), (nextRandom() & Integer.MAX_VALUE) % 208, 1);
            addEffect(entityData[1134] + ((nextRandom() % 8) * 22), (nextRandom() & Integer.MAX_VALUE) % 208, 1);
            addEffect(entityData[1134] + ((nextRandom() % 8) * 22), (nextRandom() & Integer.MAX_VALUE) % 208, 1);
        } else {
            creditsDone = true;
            creditsScroll = 0;
        }
        g.drawImage(SoundManager.fireImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
    }

    private static void paintCreditLines(Graphics g) {
        int i;
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // The narrow clip shows only a 160x73 window of modelImages[64], shifted left by 472.
        g.setClip(8, 5, 160, 73);
        g.drawImage(modelImages[64], -472, 5, 0);
        MainMidlet.selectFont(0);
        i = -1;
        g.setColor(16777215);

        g.setClip(0, 0, 176, 208);
        while (true) {
            i++;
            if (i < creditLines.length) {
                g.drawString(creditLines[i], 89, 89 + (i * SoundManager.font.getHeight()), 1 | 16);
            } else {
                // On leftSoftKey the menu returns with bannerShow cleared, which hides its first row
                // and shifts the item numbering by one.
                if (MainMidlet.keyEvent == leftSoftKey) {
                    MainMidlet.resetKeys();
                    multiplayer = false;
                    playerDown = true;
                    creditsDone = false;
                    bannerActive = true;
                    bannerIndex = 7;
                    showPlay = false;
                    creditsScrollEnd = -65536;
                    bannerShow = false;
                }
                g.drawImage(SoundManager.fireImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                return;
            }
        }
    }

    /**
     * Splits text into lines no wider than width; '^' forces a line break
     */
    private static String[] wrapText(String text, Font font, int width) {
        String[] lines = null;
        if (text != null) {
            char[] chars = text.toLowerCase().toCharArray();
            short lineWidth = 0;
            byte line = 0;
            int offset = 0;
            String[] buffer = new String[400];
            for (short pos = 0; pos < chars.length; pos = (short) (pos + 1)) {
                lineWidth += font.charWidth(text.charAt(pos));
                if (text.charAt(pos) == '^') {
                    byte line2 = line;
                    line = (byte) (line2 + 1);
                    buffer[line2] = text.substring(offset, pos);
                    offset = pos + 1;
                    lineWidth = 0;
                } else if (lineWidth > width) {
                    byte line3 = line;
                    line = (byte) (line3 + 1);
                    buffer[line3] = text.substring(offset, pos);
                    offset = pos;
                    lineWidth = 0;
                    lineWidth = (short) (lineWidth + font.charWidth(text.charAt(pos)));
                }
                // The last line is kept too when its first character is the text's last.
                if (pos == chars.length - 1 && lineWidth > 0) {
                    byte line4 = line;
                    line = (byte) (line4 + 1);
                    buffer[line4] = text.substring(offset, chars.length);
                }
            }
            lines = new String[line];
            for (byte i = 0; i < 50 && buffer[i] != null; i = (byte) (i + 1)) {
                lines[i] = buffer[i];
            }
        }
        return lines;
    }

	// Names under which the pieces of this class read the tables declared above.
	static {
	}
}
