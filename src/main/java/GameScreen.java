import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Almost all game state here is static, so it belongs to the class rather than to one canvas.
 * Creating a new GameScreen does not reset score, level, maps or flags; anything that must start
 * fresh has to be reassigned explicitly.
 */
public final class GameScreen
extends GameCanvas
implements Runnable {
    /**
     * Static booleans start as false, so the screen starts uninitialized, unpaused and with no
     * redraw requested.
     */
    public static boolean initialized;
    public static boolean paused;
    public static boolean redrawNeeded;
    /**
     * These key codes are non-final so they can be reassigned at run time to suit a device; key
     * handling should compare against these fields, not the literals.
     */
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    /**
     * A static final array is fixed only as a reference; its elements can still be written, and
     * every user of the class sees those writes.
     */
    public static final int[] offsetTableX;
    public static final int[] offsetTableY;
    public static final int[] directionTable;
    public static final int[] neighborTable;
    public static final int[] maskTable;
    public static final int[] cornerTable;
    public static final int[] edgeTable;
    public static final byte[] indexTable;
    public static final byte[] reverseIndexTable;
    public static final byte[] swapTable;
    public static final byte[] linkTable;
    public static final byte[] sideTable;
    public static final byte[] layoutTable;
    public static final byte[] altLayoutTable;
    public static final byte[] tileTypeTable;
    public static final byte[] pairTable;
    public static int slotCount;
    public static int slotLimit;
    /**
     * Non-final array fields like this one are null until assigned, so they must be created before
     * their first use.
     */
    public static int[] slotValues;
    public static int[] slotTimers;
    public static int slotIndex;
    public static int slotState;
    public static int slotCursor;
    public static final int[] spawnData;
    public static final int[] objectData;
    public static final int[] spriteOffsets;
    public static final int[] triggerData;
    public static int[] activeTriggers;
    public static final int[] scoreTable;
    public static final int[] bonusTable;
    public static int cameraX;
    public static int cameraY;
    public static int targetX;
    public static int targetY;
    public static int scrollX;
    public static int scrollY;
    public static final int[] frameStarts;
    public static final int[] frameWidths;
    public static final int[] colorTable;
    public static final int[] shakeOffsets;
    public static final int[] widthTable;
    public static final int[] heightTable;
    public static final int[] animFrames;
    public static final int[] animDelays;
    public static final int[] animFlags;
    /**
     * A blank static final must be assigned exactly once while the class is initialized. Reading
     * it before that assignment yields 0.
     */
    public static final int layerMask;
    public static final int[] rectData;
    public static final int[] soundIds;
    public static final int[] soundLengths;
    public static int stepCount;
    public static int stepIndex;
    public static final int[] sineTable;
    public static final int[] cosineTable;
    public static final byte[] waveTable;
    public static final int[] arcTable;
    public static final int[] menuColumns;
    public static final int[] menuOffsets;
    public static final int[] hudLayout;
    public static final int[] panelLayout;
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
    public static int mapWidth;
    public static int mapHeight;
    public static int mapLayer;
    public static Image backgroundImage;
    public static Image foregroundImage;
    public static int backgroundOffset;
    public static final int[] spriteIds;
    public static final Image[] sprites;
    public static final int[] spriteWidths;
    public static final int[] spriteHeights;
    public static final int[] spriteAnchorsX;
    public static final int[] spriteAnchorsY;
    public static final Image[] effectImages;
    public static final int[] effectWidths;
    public static final int[] effectHeights;
    public static final Image[] iconImages;
    public static final int[] iconWidths;
    public static final int[] iconHeights;
    public static final Image[] fontImages;
    public static final int[] fontWidths;
    /**
     * Unlike the other font tables, this array is not final, so the whole table can be replaced at
     * run time.
     */
    public static int[] fontOffsets;
    public static final int[] glyphWidths;
    public static final int[] glyphHeights;
    public static final int[] glyphOffsetsX;
    public static final int[] glyphOffsetsY;
    public static final Image[] digitImages;
    public static final int[] digitWidths;
    public static final int[] digitHeights;
    public static final int[] digitOffsetsX;
    public static final int[] digitOffsetsY;
    public static Image logoImage;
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
    /**
     * This is the only private table in the class; everything else is reachable from any class in
     * the program.
     */
    private static final int[] cursorFrames;
    public static int frameCounter;
    public static boolean gameOver;
    public static int score;
    public static int highScore;
    public static int lives;
    public static int level;
    public static int stage;
    public static int timeLeft;
    public static int bonus;
    public static int combo;
    public static short[] scoreDigits;
    public static int playerX;
    public static int playerY;
    public static int playerDirection;
    public static final int[] playerFramesX;
    public static final int[] playerFramesY;
    public static int playerSpeed;
    public static int playerState;
    public static int playerTimer;
    public static int playerFrame;
    public static boolean playerDead;
    public static final int[] keyCodes;
    public static final int keyMask;
    public static int keyState;
    /**
     * Like layerMask, these blank finals are assigned once during class initialization and cannot
     * change afterwards.
     */
    public static final int fixedShift;
    public static final int fixedOne;
    public static int velocityX;
    public static int velocityY;
    public static int accelX;
    public static int accelY;
    public static final int[] gravityTable;
    public static boolean onGround;
    public static boolean jumping;
    public static int jumpTimer;
    public static final byte[] enemyTypes;
    public static final int[] enemyHealth;
    public static final int[] enemySpeeds;
    public static final byte[] itemTypes;
    public static final int[] itemValues;
    public static final int[] itemFrames;
    public static final byte[] tileFlags;
    public static final byte[] tileCollisions;
    /**
     * This is indexed as levelData[a][b][c]. Each inner array is a separate object and may have
     * its own length, so index bounds must be checked per row.
     */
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
    public static int bulletCount;
    public static int particleCount;
    public static byte[][] entityData;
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
    public static final String[] menuLabels;
    public static final String[] optionLabels;
    /**
     * CLDC has no StringBuilder, so StringBuffer is the mutable string type used for building
     * text.
     */
    public static StringBuffer textBuffer;
    public static char lastChar;
    public static int textWidth;
    public static int textHeight;
    public static boolean textWrapped;
    public static final byte[][] charWidthTable;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static final int[] soundPriorities;
    public static final byte[] soundLoops;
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
    public static String[] creditLines;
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
    public static Image clockImage;
    public static Image coinImage;
    public static Image keyImage;
    public static Image doorImage;
    public static Image heartImage;
    public static Image shieldImage;
    public static Image bombImage;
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
    public static String[] aboutTexts;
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
    /**
     * This is the only per-instance counter. It starts at 0 for each new GameScreen, while
     * frameCounter is static and is shared across instances.
     */
    public int tickCount = 0;
    public static int recordScore;
    public static int recordLevel;
    public static String[] recordNames;
    public static boolean recordLoaded;
    public static Image loadingImage;
    public static String statusText;
    public static String[] languageTexts;
    /**
     * Like the other static flags, this starts as false and stays set until it is cleared
     * explicitly.
     */
    public static boolean exitRequested;
}
