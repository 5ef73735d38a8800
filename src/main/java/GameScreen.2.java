import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/** 游戏画面类，负责搭建游戏的逻辑与渲染的画面效果 */
public final class GameScreen extends GameCanvas implements Runnable {

	public static int endCode = -6;
	public static final int[] colorTable = { 0, 0, -25, 25 };
	public static final int[] boundY = { -50, 0, -26, -26 };
	public static final int[] angleTable = { 0, 0, -25, 25 };
	public static final int[] layoutOffsets = { -35, 10, -10, -10 };
	public static final int[] cellMarks = { 0, 0, -36, 36 };
	public static final int[] animOffsets = { -58, 8, -36, -36 };
	public static final int[] frameDelays = { 0, 0, 10, 0, 5, 0, 10, 14 };
	/**
	 * The six tile arrays all have 2048 entries, so an index valid for one is valid for all. The
	 * references are final, but their contents stay writable.
	 */
	public static final byte[] tileFlags = new byte[2048];
	public static final byte[] tileExtras = new byte[2048];
	public static final byte[] tileStates = new byte[2048];
	public static final byte[] bitmapBytes = new byte[2048];
	public static final byte[] tileOverlay = new byte[2048];
	public static final byte[] tileMarks = new byte[2048];
	public static final byte[] effectParams = { 0, -1, -1, -1, -1, 2, 2, 5, 5, -1, 75, 1, 3, -1, -1, -1, 0 };
	public static final byte[] animFrameCounts = { 0, 1, 7, 9, 7, 7, 1, 7, 12 };
	public static final byte[] entityKinds = { 0, 6, 7, 3, 2, 2, 2, 2, 7, 2, 7, 2, 2, 2, 2, 2, 2 };
	public static int[] entityData = new int[1143];
	public static final int[] cellOffsets = { 2, 1, 4, 2, 1, 256 };
	/**
	 * It is sized from cellOffsets (6 entries). The other arrays below that are sized from a base
	 * array's length follow the same rule, so resizing the base array resizes them too.
	 */
	public static final int[] cellSizes = new int[cellOffsets.length];
	public static final int[] primaryFrames = { 101, 6, 4, 2, 31 };
	public static final int[] alternateFrames = { 101, 4, 3, 2, 21 };
	/**
	 * activeFrames starts as the same array object as primaryFrames, not a copy, so writing
	 * activeFrames[i] changes primaryFrames until activeFrames is pointed at alternateFrames.
	 */
	public static int[] activeFrames = primaryFrames;
	public static final int[] levelStats = new int[7];
	/**
	 * It is sized from levelStats, so both hold 7 entries, the same count as menuItems.
	 */
	public static final int[] levelBest = new int[levelStats.length];
	/**
	 * This copies cellOffsets[0] (2) when the class loads. cellOffsets must stay declared above,
	 * because static fields initialize in textual order.
	 */
	public static int stepSize = cellOffsets[0];
	public static int stepCount = 4;
	public static final int[] segmentLengths = { 6, 12, 8, 5, 3, 4, 5, 5, 5 };
	/**
	 * This is built once from cellOffsets[0] = 2, giving { 4, 2, 8, 1 }. Changing cellOffsets[0]
	 * later does not update these steps.
	 */
	public static final int[] speedSteps = { cellOffsets[0] << 1, cellOffsets[0], cellOffsets[0] << 2,
			cellOffsets[0] >> 1 };
	public static final int[] unitRanges = { 25, 15, 15, 30, 30, 50, 30, 15, 15 };
	/**
	 * With effectDy, index 0 to 3 moves up, down, left, right, counting y downward as LCDUI
	 * screens do.
	 */
	public static final int[] effectDx = { 0, 0, -1, 1 };
	public static final int[] effectDy = { -1, 1, 0, 0 };
	public static final int[] clipX = { 1, 2, 10, 30, 0, 0, 1, 1, 1 };
	public static final int[] clipBaseX = new int[clipX.length];
	public static final int[] clipBaseY = new int[clipX.length];
	public static final int[] facingFrames = { 17, 4, 0, 31 };
	/**
	 * This equals 26, the negation of boundY[3] (-26), fixed when the class loads.
	 */
	public static final int mapOffsetY = -boundY[3];
	public static final int[] counters = new int[128];
	public static final int[] counters2 = new int[32];
	public static final int[] extraCounters = new int[32];
	public static final int[] phaseCounters = new int[9];
	public static final int[] timerLimits = { 0, 5, 20, 1, 200 };
	public static final byte[] layerDelays = { 0, 0, 0, 0, 8, 4, 4, 8, 8, 8, 4, 4, 0, 0, 0, 0 };
	public static final int[] directionMap = { 0, 2, 0, 0 };
	public static final int[] baseFrames = { 3, 1, 1, 1 };
	public static final int[] sceneFrames = { 2, 2, 2, 1 };
	public static final int[] decorFrames = { 3, 3, 1, 3 };
	public static final int[] colorIndex = { 1, 0, 3, 2 };
	public static int animLayers = 4;
	public static final int[] animTable = { 0, 0, 2, 2 };
	public static final Image[] iconImages = new Image[10];
	public static final int[] iconWidths = new int[iconImages.length];
	public static final int[] iconHeights = new int[iconImages.length];
	public static final int[] iconAnchorX = new int[iconImages.length];
	public static final int[] iconAnchorY = new int[iconImages.length];
	public static final Image[] fireImages = new Image[6];
	public static final int[] decoWidths = new int[fireImages.length];
	public static final int[] decoHeights = new int[fireImages.length];
	public static final Image[] ammoImages = new Image[3];
	public static final int[] ammoWidths = new int[ammoImages.length];
	public static final int[] ammoHeights = new int[ammoImages.length];
	public static final Image[] bulletImages = new Image[32];
	public static final int[] bulletWidths = new int[bulletImages.length];
	/**
	 * This field is not final and can be reassigned. Any replacement needs 32 entries to match the
	 * other bullet arrays.
	 */
	public static int[] bulletHeights = new int[bulletImages.length];
	public static final int[] bulletFrameCounts = new int[bulletImages.length];
	public static final int[] bulletOffsetX = new int[bulletImages.length];
	public static final int[] bulletOffsetY = new int[bulletImages.length];
	public static final int[] defaultPalette = new int[bulletImages.length];
	public static final Image[] spriteImages = new Image[260];
	public static final int[] spriteWidths = new int[spriteImages.length];
	public static final int[] spriteHeights = new int[spriteImages.length];
	public static final int[] spriteAnchorX = new int[spriteImages.length];
	public static final int[] spriteAnchorY = new int[spriteImages.length];
	public static boolean exitRequested = false;
	private static final int[] valueTable = new int[256];
	/**
	 * With stepDy, index 0 to 3 moves up, left, right, down, and index 4 gives { 0, 0 }, meaning
	 * no move. This order differs from effectDx/effectDy, so an index from one pair does not mean
	 * the same direction in the other.
	 */
	public static final int[] stepDx = { 0, -1, 1, 0, 0 };
	public static final int[] stepDy = { -1, 0, 0, 1, 0 };
	public static boolean actionLocked = false;
	public static final int[] specialTiles = { 10, 11 };
	/**
	 * This is always 2, the length of specialTiles. The array's values can change, but its length
	 * cannot.
	 */
	public static final int specialTileCount = specialTiles.length;
	/**
	 * cellOffsets[4] is 1, so this is 1 << 2 = 4.
	 */
	public static final int baseSpan = (cellOffsets[4] << 2);
	/**
	 * cellOffsets[3] is 2, so this is 2 << 2 = 8.
	 */
	public static final int wideSpan = (cellOffsets[3] << 2);
	public static final int[] bitMasks = { 1, 2, 4, 8 };
	public static boolean settingFlag = false;
	public static final byte[] byteTableBX = new byte[24];
	public static final int[] itemTargetX = new int[24];
	public static final int[] itemTargetY = new int[24];
	public static final byte[] itemStates = new byte[24];
	public static final int[] effectX = new int[24];
	public static final int[] effectY = new int[24];
	public static final byte[] itemFlags = new byte[24];
	public static final byte[] itemTimers = new byte[24];
	public static int fadeCounter = 64;
	public static boolean promptShown = false;
	public static int bannerX = 137;
	public static int bannerY = 18;
	public static boolean bannerActive = true;
	public static int selectedIndex = 0;
	public static int focusIndex = -1;
	public static int focusOffset = 0;
	public static int hoverIndex = -1;
	public static int hoverOffset = 0;
	public static String levelSelectTitle = "选择关卡";
	public static boolean bannerShow = false;
	public static int levelNumber = 3;
	/**
	 * Both score arrays hold 5 slots that stay null until filled, so readers must handle null.
	 */
	public static final String[] highScoreNames = new String[5];
	public static final String[] highScoreScores = new String[5];
	/**
	 * The 5 rows start null and get no length here, so each row must be assigned before it is
	 * indexed.
	 */
	public static final byte[][] bitmapData = new byte[5][];
	public static final int[] stageTargets = { 1, 2, 2, 3, 3, 3, 6, 0, 2 };
	public static final byte[] packetBuf = new byte[7];
	public static int logoStep = 0;
	public static Image birthImage = null;
	public static String[] menuItems = { "关卡一", "关卡二", "关卡三", "关卡四", "关卡五", "关卡六", "关卡七" };
	public static int animTicks = 0;
	private static int logoFrame = 0;
	public static boolean menuOpen = false;
	public static String[] allTexts = null;
	public static int pageIndex = 0;
	public static int[] cycleFrames = { 0, 1, 2, 3, 0, 1, 2, 3 };
	public static int[] pairedFrames = { 0, 0, 1, 1, 2, 2, 3, 3 };
	public static int[] logoFrames = { 0, 1, 2, 3 };
	public static boolean scrollDone = false;
	public static int scrollCounter = 0;
	public static int animTick = 0;
	public static int menuCounter = 0;
	public static String[] bannerLines = { "请为下一", "关做好准", "备按确定", "键进入" };
	public static boolean animating = false;
	public static int visibleLines = 3;
	public static int bulletCount = 1;
	public static boolean fireHeld = false;
	public static String[] storyHints = { "剧情提示",
			"天使卡多娅为了夺回信仰与家园毅然拿起武器迎向恶势力，贪婪的瑞尔因恶魔们疯狂地用红色能量改造着自己。摆在卡多娅面前的是未知的凶险，一切的谜题都待解答。",
			"那些丧尸原本也是卡多亚人，但现在却变成没有灵魂的行尸走肉。不要犹豫，铲除这些阻碍。请在本关击杀10个僵尸。",
			"那些箱子中有许多有用的补给品，好好利用它们。",
			"小心那些蜘蛛，不要被它们网住！在被消灭之前消灭它们！请在本关击杀5个蜘蛛。",
			"这座看似被荒废的城市里其实隐藏着很多机关，注意小细节，那些可能是关键的线索。",
			"从怪物中还能辨认出一些熟悉的脸庞。但现在他们只是敌人，必须消灭他们！在本关消灭15只怪物",
			"开始剧情：这是邪恶生物最后的抵抗，不要给他们任何机会，胜利就在眼前。消灭本关所有怪物方可通关。" };
	/**
	 * This stays null until wrapped lines are assigned.
	 */
	public static String[] storyHintLines = null;
	public static String message = "耐力大考验，挑战你的生存极限，请尽可能长时间保存生命力";
	public static String[] messageLines = null;
	public static boolean messageShown = false;

	public static String[] mainMenuItems = { 
	"退出游戏", "关于游戏","游戏帮助","",	"高分排行","单人游戏",
	"继续游戏","选项"};
	//菜单名称
	
	public static String[] menuLabels = {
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
	public static String[] primaryTexts = wrapText(storyText, Resources.font, 146);
	
	public static String[] modeMenu = { "新的游戏" , "剧情模式" , "生存模式" };
	//游戏模式菜单
	public static String[] difficultyMenu = { "游戏难度","普通","困难"};
	//游戏难度菜单

	public static String[] aboutLines = { "示例互动娱乐", "工作室",
		"游戏版本：", "v1.0", "客服电话：", "4000000000",
		"客服EMAIL:", "support", "@mail.example" };
	
	public static String[] menuLabels2 = {"确定", "返回","确定退出？" };
	
	public static String[] creditsLines = {
		"恭喜您", "进入排行榜!", "请输入", "您的名字", " ", " "};//排行榜显示信息
		
	public static String[] optionItems = null;
	public static boolean endShown = false;
		
	public static Image cachedImage = null;
		
	public static String endingText = 
		"瑞尔因尝到了自己种下的恶果，而卡多娅也为此牺牲。卡多亚族群回到故土重新建立家园，" +
		"并在城市的中央立像名为“卡多娅女神”";

	/**
	 * This wraps endingText while the class loads, so endingText must stay declared above.
	 * Resources.font is read at that moment, which initializes Resources first.
	 */
	public static String[] creditLines = wrapText(endingText, Resources.font, 156);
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
}
