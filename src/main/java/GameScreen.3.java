import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

final public class GameScreen extends GameCanvas implements Runnable {
  public static boolean optionFlag;
  public static int endCode = -6;
  public static int idleCode = -7;
  public static final int[] baseValues;
  public static final int[] stepValues;
  public static final int[] limitValues;
  public static final byte[] deltaBytes;
  public static int[] entityData;
  public static int stateCode;
  public static final int[] cellOffsets;
  public static final int[] cellSizes;
  public static final int[] defaultPaths;
  public static final int[] altPaths;
  public static final int[] clipY;
  public static final int[] clipX;
  public static final int[] clipBaseX;
  public static final int[] clipBaseY;
  public static int gameMode;
  public static final int[] slotValues;
  public static boolean darkMode;
  public static Image beamImage;
  public static int beamWidth;
  public static int beamOffsetY;
  public static Image backgroundImage;
  public static int lineBottom;
  public static int clockY;
  public static byte[][] prizeTexts;
  public static int backgroundHeight;
  public static Image clockImage;
  public static Image barImage;
  public static int barHeight;
  public static final Image[] prizeImages;
  public static final int[] prizeFrameWidths;
  public static final int[] prizeFrameHeights;
  public static final int[] prizeOffsetX;
  public static final int[] prizeOffsetY;
  public static final Image[] fireImages;
  public static final int[] decoWidths;
  public static final int[] decoHeights;
  public static final Image[] ammoImages;
  public static final int[] ammoWidths;
  public static final int[] ammoHeights;
  public static final Image[] bulletImages;
  public static final int[] bulletWidths;
  public static final int[] bulletHeights;
  public static final int[] bulletOffsetX;
  public static final int[] bulletOffsetY;
  public static final int[] defaultPalette;
  public static final Image[] modelImages;
  public static final int[] modelFrameWidths;
  public static final int[] modelFrameHeights;
  public static final int[] modelOffsetX;
  public static final int[] modelOffsetY;
  public static Image highlightImage;
  public static int highlightOffsetX;
  public static int highlightOffsetY;
  public static int groundY;
  public static Image backgroundImage2;
  public static int screenState;
  public static boolean exitRequested;
  public static Image loadingImage;
  public static int loadingFrameWidth;
  public static int loadingHeight;
  public static int loadingX;
  public static int loadingY;
  public static int loadingFrame;
  private static final int[] randomTable;
  public static int randomIndex;
  public static boolean frameOnTime;
  public static int cameraX2;
  public static int cameraY2;
  public static short[] cameraSin;
  public static int cameraSinMax;
  public static int textWidth;
  public static int contentHeight;
  public static int bannerY;
  public static byte[][] readyTexts;
  public static byte[][] gameOverTexts;
  public static byte[][] gameOverMultiTexts;
  public static int levelNumber;
  public static byte[][] menuTexts;
  public static byte[][] onOffTexts;
  public static byte[][] aboutTexts;
  public static byte[][] exitTexts;
  public static byte[][] detailsTexts;
  public static byte[][] multiTypeTexts;
  public static int inputFlags;
  public static boolean autoPlay2;
  public static int introCount;
  public static Image birthImage;
  public static int birthOffsetX;
  public static int birthOffsetY;
  public static int birthWidth;
  public static int birthHeight;
  public static int animTicks;
  public static Image monternetImage;
  public static Image mboxImage;
  public static Image logoImage;
  private static int logoFrame;
  public static Image footerImage;
  public static Image bannerLeft;
  public static Image rowImage;
  public static Image arrowBadgeImage;
  public static Image backImage;
  public static Image backImage2;
  public static Image headerImage;
  public static Image headerAltImage;
  public static Image barFrameImage;
  public static Image barFillImage;
  public static Image bombImage;
  public static Image bombNumImage;
  public static Image menuImage;
  public static Image upArrowImage;
  public static Image downArrowImage;
  public static Image closeImage;
  public static String[] allTexts;
  public static int directionKeysHeld;
  public static boolean idleCounting;
  public static int idleFrames;
  public static boolean animating;
  public static int bulletCount;
  public static boolean fireHeld;
  public static String[] menuLabels;
  public static String[] primaryTexts;
  public static String[] optionItems;
  public static boolean flagEnd;

  public final void run() {
  try {
  Thread.sleep(30);
  setFullScreenMode(true);
  screenState = 4;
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
  while (screenState == 4 && introCount < 5) {
  introCount++;
  Thread.sleep(30);
  paintScreen(getGraphics());
  Thread.sleep(2000);
  }
  screenState = 5;
  paintScreen(getGraphics());
  loadResources();
  screenState = 6;
  paintScreen(getGraphics());
  // Waits for keyPressed to equal exactly 16, so fire held together with a direction (for example
  // 16|1) does not get past this screen.
  while (MainMidlet.keyPressed != 16) {
  Thread.sleep(30);
  }
  resetKeys();
  screenState = 7;
  // Main loop with a 30 ms frame budget; the scene only advances while screenState is 7.
  while (!exitRequested) {
  long s = System.currentTimeMillis();
  frameOnTime = true;
  if (screenState == 7) {
  updateFrame();
  }
  if (animating) {
  ++animTicks;
  }
  paintScreen(getGraphics());
  int t = (int) (System.currentTimeMillis() - s);
  if (t < 30) {
  Thread.sleep(30 - t);
  // idleFrames only counts frames that finished early, so late frames do not add to it.
  if (idleCounting) {
  idleFrames++;
  }
  } else {
  // frame ran late: run an extra update to catch up
  if (screenState == 7 && t >= 60) {
  frameOnTime = false;
  updateFrame();
  }
  Thread.yield();
  }
  }
  } catch (Exception ex) {
  ex.printStackTrace();
  }
  MainMidlet.exitApp();
  }

  public static void openScreen(String who) {
  redrawLoadingScreen();
  }

  private static void redrawLoadingScreen() {
  // Switches to state 1 just long enough to paint the loading frame, then restores the state, so
  // callers keep their screen.
  int oldScreenState = screenState;
  screenState = 1;
  MainMidlet.gameCanvas.paintScreen(MainMidlet.gameCanvas.getGraphics());
  screenState = oldScreenState;
  }

  private void paintScreen(Graphics g) {
  try {
  setFullScreenMode(true);
  g.setFont(SoundManager.font);
  switch (screenState) {
  case 4:
  // Logo images are loaded once, on the first frame. Each logo then shows for 50 frames:
  // monternet, then Mbox, then logo.
  if (logoFrame == 0) {
  monternetImage = Image.createImage("/monternet.png");
  logoImage = Image.createImage("/logo.png");
  mboxImage = Image.createImage("/Mbox.png");
  }
  if (logoFrame < 50) {
  g.setClip(0, 0, 176, 208);
  g.setColor(0xffffff);
  g.fillRect(0, 0, 176, 208);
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
  if (MainMidlet.updateLangScreen(g)) {
  screenState = 3;
  }
  break;
  case 3:
  g.setClip(0, 0, 176, 208);
  if (SoundManager.drawSoundMenu(g)) {
  screenState = 5;
  }
  break;
  case 6:
  case 5:
  // The splash is loaded again on every paint in states 5 and 6, then left to the collector.
  final Image splash = Image.createImage("/splash.png");
  g.setClip(0, 0, 176, 208);
  // Anchor 40 is BOTTOM|RIGHT, so the splash's bottom-right corner sits at the screen's
  // bottom-right corner on the fixed 176x208 screen.
  g.drawImage(splash, 176, 208, 40);
  System.gc();
  if (screenState == 6) {
  // Anchor 36 is BOTTOM|LEFT, so this image is drawn only in state 6, pinned to the bottom-left
  // corner while the game waits for the fire key.
  g.drawImage(SoundManager.fireImage, 0, 208, 36);
  }
  break;
  case 7:
  paintScene(g);
  break;

  case 1:
  if (loadingImage == null) {
  loadingImage = Image.createImage("/loading.png");
  // loading.png holds four frames side by side. For example, a 128-pixel-wide sheet gives 32-pixel
  // frames and loadingX = (176 - 32) >> 1 = 72.
  loadingFrameWidth = (loadingImage.getWidth() >> 2);
  loadingHeight = loadingImage.getHeight();
  loadingX = (176 - loadingFrameWidth >> 1);
  loadingY = (208 - loadingHeight) - 1;
  }
  g.setClip(loadingX, loadingY, loadingFrameWidth, loadingHeight);
  // The clip shows one frame, and shifting the sheet left by (loadingFrame & 3) frame widths
  // cycles through frames 0 to 3.
  g.drawImage(loadingImage, loadingX - (loadingFrame++ & 3) * loadingFrameWidth, loadingY, 0);
  g.setClip(0, 0, 176, 208);
  g.setColor(0xffffff);
  g.drawString("\u8bfb\u53d6\u4e2d\u2026\u2026", 88, loadingY - loadingHeight - 5, Graphics.HCENTER|Graphics.TOP);
  // Cleared after each draw, so the next call reloads the sheet and recomputes its geometry.
  loadingImage = null;
  break;
  }
  flushGraphics();
  } catch (Exception ex) {
  ex.printStackTrace();
  }
  }

  public final void keyPressed(int k) {
  // keyPressed bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 idleCode. endCode and idleCode
  // only set their bits while flagEnd is false.
  MainMidlet.keyEvent = k;
  if (!flagEnd && k == endCode) {
  MainMidlet.keyPressed |= 16;
  return;
  }
  if (!flagEnd && k == idleCode) {
  MainMidlet.keyPressed |= 32;
  return;
  }
  if (k == -10) {
  return;
  }
  try {
  // getGameAction may throw for codes the device does not map. Those codes, and actions not listed
  // here, fall through to the raw key codes below.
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

  public final void keyReleased(int k) {
  // Releasing endCode clears every key bit and the last key event, not only fire.
  if (k == endCode) {
  MainMidlet.keyPressed &= ~16;
  MainMidlet.keyPressed = 0;
  MainMidlet.keyEvent = 0;
  return;
  }
  MainMidlet.keyEvent = 0;
  try {
  switch (getGameAction(k)) {
  case UP:
  MainMidlet.keyPressed &= ~1;
  // directionKeysHeld never goes below zero, even when releases outnumber presses.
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
  fireHeld = false;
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
  // Releasing any of these soft or special keys clears only the idleCode bit.
  MainMidlet.keyPressed &= ~32;
  return;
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

  public final void keyRepeated(int k) {
  }

  public static void resetKeys() {
  MainMidlet.keyPressed = 0;
  MainMidlet.keyEvent = 0;
  }

  public GameScreen() {
  // false leaves key events delivered to keyPressed and keyReleased.
  super(false);
  int i;
  // cellSizes and the clip bases start as copies of their source tables, and the constructor
  // writes the initial values into them.
  for (i = cellSizes.length; --i >= 0;) {
  cellSizes[i] = cellOffsets[i];
  }
  entityData[1139] = 100;
  stateCode = 100;
  for (i = clipX.length; --i >= 0;) {
  clipBaseX[i] = clipX[i];
  clipBaseY[i] = clipY[i];
  }
  slotValues[0] = 1;
  slotValues[5] = 0;
  slotValues[6] = 1;
  slotValues[7] = 2;
  // Seeded from the clock, so each run gets a different 256-entry table.
  Random random = new Random(System.currentTimeMillis());
  i = 0x100;
  while (--i >= 0) {
  randomTable[i] = random.nextInt();
  }
  setFullScreenMode(true);
  // The thread starts last, so run() only sees the fields set above.
  new Thread(this).start();
  }

  private static int nextRandom() {
  // The pre-increment and & 0xff wrap the index over the 256 entries, so the sequence repeats
  // every 256 calls.
  return randomTable[++randomIndex & 0xff];
  }

  private static void resetLevelData() {
  int i;
  for (i = defaultPaths.length; --i >= 0;) {
  defaultPaths[i] = 0;
  altPaths[i] = 0;
  }
  bulletCount = 1;
  // entityData[1139] and stateCode are always set together, here to 101 and to 100 in the
  // constructor.
  entityData[1139] = 101;
  stateCode = 101;
  inputFlags = 0;
  autoPlay2 = false;
  }

  private static void loadResources() {
  try {
  System.gc();
  // 1x1 image used below as a blank placeholder for model and land slots.
  Image background = Image.createImage(1, 1);
  {
  byte[] data = RecordStorage.getValue("details");
  // With no stored record, details default to on; only a stored first byte of 0 turns darkMode
  // off.
  darkMode = data == null || data[0] != 0;

  data = RecordStorage.getValue("level");
  levelNumber = data != null ? data[0] : 1;

  loadScores();
  }
  Image.createImage("/fired.png");

  footerImage = Image.createImage("/images/tipsUp.png");
  bannerLeft = Image.createImage("/images/tipsDown.png");
  rowImage = Image.createImage("/images/tipsMiddle.png");
  birthOffsetX = -25;
  birthOffsetY = -52;
  birthWidth = 51;
  birthHeight = 52;
  arrowBadgeImage = Image.createImage("/images/helpIcon.png");
  backImage = Image.createImage("/images/exit.png");
  backImage2 = Image.createImage("/images/back.png");

  headerImage = Image.createImage("/images/hero.png");
  headerAltImage = Image.createImage("/images/hero1.png");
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
  bannerY = (contentHeight - 8 >> 1) + 1;
  beamImage = MainMidlet.loadImage("fly.png");
  beamWidth = beamImage.getWidth() >> 1;
  beamOffsetY = beamImage.getHeight() >> 1;
  MainMidlet.selectFont(0);
  readyTexts = MainMidlet.splitPath("ready");
  MainMidlet.decodeString(readyTexts[readyTexts.length - 1]).toString();

  MainMidlet.splitPath("coop");
  MainMidlet.splitPath("vs");
  menuTexts = MainMidlet.splitPath("menu");
  onOffTexts = MainMidlet.splitPath("onoff");
  MainMidlet.wrapText(MainMidlet.lookupText("help"), textWidth - 4);
  exitTexts = MainMidlet.splitPath("exit");
  aboutTexts = MainMidlet.splitPath("about");
  // Dots in the version become colons before it is appended to the fourth about entry.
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

  applyPalettes();
  {
  // keep only the first and third multiplayer type entries
  byte[][] selectedTypes = new byte[2][];
  // Needs at least three mtype entries, since index 2 is read.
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
  backgroundHeight = 4 + (backgroundImage.getHeight() >> 1);
  backgroundImage.getWidth();
  clockImage = MainMidlet.loadImage("s.clock.png");
  clockImage.getWidth();
  // backgroundHeight uses half the line image's height and lineBottom uses its full height, each
  // plus 4.
  lineBottom = 4 + backgroundImage.getHeight();
  barImage = MainMidlet.loadImage("s.weapon.png");
  barHeight = barImage.getHeight() / 3;
  MainMidlet.selectFont(3);
  // Vertically centres a line of font 3 on the clock image below the line. For example, a 20-pixel
  // clock and 12-pixel lines give lineBottom + 4.
  clockY = lineBottom + (clockImage.getHeight() - MainMidlet.lineHeight >> 1);
  MainMidlet.selectFont(4);
  }
  backgroundImage2 = MainMidlet.loadImage("ground.png");
  groundY = 200;
  cameraSin = MainMidlet.readShortArray("camera.sin");
  cameraSinMax = cameraSin.length - 1;
  cameraX2 = 0;
  cameraY2 = 0;
  int kind = 0;
  do {
  int i = 0;
  do {
  try {
  // modelImages layout: 0-31 walk models, 32-63 fire models, 64+ and 128+ birth copies, 256-259
  // stay models, with slot = kind * 4 + frame set.
  final int j = (kind << 2) + i;
  modelImages[j] = MainMidlet.loadImage("model." + kind + "." + i + ".png");
  final byte[] bytes = MainMidlet.readResource("model." + kind + "." + i + ".dat");
  // .dat layout: bytes 0-1 and 2-3 give the X and Y offsets, and bytes 4 and 5 give frame columns
  // and rows. For example, a 96-pixel sheet with 4 columns gives 24-pixel frames.
  modelOffsetX[j] = bytes[0] << 8 | bytes[1];
  modelOffsetY[j] = bytes[2] << 8 | bytes[3];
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
  final int j = 32 + (kind << 2) + i;
  modelImages[j] = MainMidlet.loadImage("model.fire." + kind + "." + i + ".png");
  final byte[] bytes = MainMidlet.readResource("model.fire." + kind + "." + i + ".dat");
  modelOffsetX[j] = bytes[0] << 8 | bytes[1];
  modelOffsetY[j] = bytes[2] << 8 | bytes[3];
  modelFrameWidths[j] = modelImages[j].getWidth() / bytes[4];
  modelFrameHeights[j] = modelImages[j].getHeight() / bytes[5];
  } catch (Exception e) {}
  } while (++i < 4);
  } while (++kind < 8);

  kind = 0;
  do {
  int i = kind << 2;
  try {
  if (kind == 4) {
  // Kind 4 takes the birth image and fixed 51x52 geometry set above instead of a resource.
  modelImages[128 + i] = birthImage;
  modelOffsetX[128 + i] = birthOffsetX;
  modelOffsetY[128 + i] = birthOffsetY;
  modelFrameWidths[128 + i] = birthWidth;
  modelFrameHeights[128 + i] = birthHeight;
  } else {
  modelImages[128 + i] = MainMidlet.loadImage("model.birth." + kind + ".png");
  byte[] bytes = MainMidlet.readResource("model.birth." + kind + ".dat");
  modelOffsetX[128 + i] = bytes[0] << 8 | bytes[1];
  modelOffsetY[128 + i] = bytes[2] << 8 | bytes[3];
  modelFrameWidths[128 + i] = modelImages[128 + i].getWidth() / bytes[4];
  modelFrameHeights[128 + i] = modelImages[128 + i].getHeight() / bytes[5];
  }
  // Birth entries are mirrored into the 64+ slots before slots 128-131 are overwritten below, so
  // slot 64 keeps the birth image of kind 0.
  modelImages[64 + i] = modelImages[128 + i];
  modelOffsetX[64 + i] = modelOffsetX[128 + i];
  modelOffsetY[64 + i] = modelOffsetY[128 + i];
  modelFrameWidths[64 + i] = modelFrameWidths[128 + i];
  modelFrameHeights[64 + i] = modelFrameHeights[128 + i];
  } catch (Exception e) {}
  } while (++kind < 8);

  // Slots 128-131 become the blank 1x1 image.
  modelImages[128] = background;
  modelImages[129] = modelImages[128];
  modelImages[130] = modelImages[128];
  modelImages[131] = modelImages[128];

  kind = 0;
  do {
  final int i = 0x100 + kind;
  // These loops have no local catch, so a failure here aborts the rest of loading. The Alert is
  // then shown, and gameMode stays unset by this method.
  modelImages[i] = MainMidlet.loadImage("model.stay." + kind + ".png");
  final byte[] bytes = MainMidlet.readResource("model.stay." + kind + ".dat");
  modelOffsetX[i] = bytes[0] << 8 | bytes[1];
  modelOffsetY[i] = bytes[2] << 8 | bytes[3];
  modelFrameWidths[i] = modelImages[i].getWidth() / bytes[4];
  modelFrameHeights[i] = modelImages[i].getHeight() / bytes[5];
  } while (++kind < 4);

  kind = fireImages.length;
  while (--kind >= 0) {
  try {
  fireImages[kind] = MainMidlet.loadImage("fire." + kind + ".png");
  // Fire sheets are split into a 4x4 grid, except entry 5, which is reset below to its full width.
  decoWidths[kind] = fireImages[kind].getWidth() >> 2;
  decoHeights[kind] = fireImages[kind].getHeight() >> 2;
  } catch (Exception e) {}
  }
  decoWidths[5] = fireImages[5].getWidth();
  decoWidths[2] = decoWidths[2];
  decoHeights[2] = decoHeights[2];

  // Ammo sheets load only once and hold four frames side by side at full height.
  if (ammoImages[0] == null) {
  kind = ammoImages.length;
  while (--kind >= 0) {
  ammoImages[kind] = MainMidlet.loadImage("blow." + kind + ".png");
  ammoWidths[kind] = ammoImages[kind].getWidth() >> 2;
  ammoHeights[kind] = ammoImages[kind].getHeight();
  }
  }

  kind = 16;
  while (--kind >= 0) {
  try {
  bulletImages[kind] = MainMidlet.loadImage("land." + kind + ".png");
  byte[] bytes = MainMidlet.readResource("land." + kind + ".dat");
  bulletOffsetX[kind] = bytes[0] << 8 | bytes[1];
  bulletOffsetY[kind] = bytes[2] << 8 | bytes[3];
  // defaultPalette holds the negated Y offset of each land entry.
  defaultPalette[kind] = -bulletOffsetY[kind];
  bulletWidths[kind] = bulletImages[kind].getWidth() / bytes[4];
  bulletHeights[kind] = bulletImages[kind].getHeight() / bytes[5];

  // placeholder in case the alternate frame is missing
  bulletImages[kind + 16] = background;
  bulletOffsetX[kind + 16] = bulletOffsetY[kind + 16] = defaultPalette[kind + 16] = 0;
  bulletWidths[kind + 16] = 1;
  bulletHeights[kind + 16] = 0;

  bulletImages[kind + 16] = MainMidlet.loadImage("land." + kind + "a.png");
  bytes = MainMidlet.readResource("land." + kind + "a.dat");
  bulletOffsetX[kind + 16] = bytes[0] << 8 | bytes[1];
  bulletOffsetY[kind + 16] = bytes[2] << 8 | bytes[3];
  defaultPalette[kind + 16] = -bulletOffsetY[kind + 16];
  bulletWidths[kind + 16] = bulletImages[kind + 16].getWidth() / bytes[4];
  bulletHeights[kind + 16] = bulletImages[kind + 16].getHeight() / bytes[5];
  } catch (Exception ex) {}
  }

  kind = prizeImages.length;
  while (--kind >= 0) {
  prizeImages[kind] = MainMidlet.loadImage("prize." + kind + ".png");
  final byte[] bytes = MainMidlet.readResource("prize." + kind + ".dat");
  prizeOffsetX[kind] = bytes[0] << 8 | bytes[1];
  prizeOffsetY[kind] = bytes[2] << 8 | bytes[3];
  prizeFrameWidths[kind] = prizeImages[kind].getWidth() / bytes[4];
  prizeFrameHeights[kind] = prizeImages[kind].getHeight() / bytes[5];
  }
  highlightImage = MainMidlet.loadImage("web.png");
  // Offsets anchor the highlight at its bottom centre.
  highlightOffsetX = -(highlightImage.getWidth() >> 1);
  highlightOffsetY = -highlightImage.getHeight();

  gameMode = 1;
  } catch (Exception e) {
  Alert b;
  b = new Alert(null, e.getMessage(), null, AlertType.WARNING);
  // -2 is Alert.FOREVER, so the warning stays until dismissed, then returns to the current screen.
  b.setTimeout(-2);
  Display.getDisplay(MainMidlet.instance).setCurrent(b, Display.getDisplay(MainMidlet.instance).getCurrent());
  e.printStackTrace();
  }
  // Runs even when loading failed: primaryTexts first, then menuLabels.
  allTexts = new String[primaryTexts.length + menuLabels.length];
  int i;
  for (i = 0; i < primaryTexts.length; i++) {
  allTexts[i] = primaryTexts[i];
  }
  for (int j = 0; j < menuLabels.length; j++) {
  allTexts[i + j] = menuLabels[j];
  }
  optionItems = allTexts;
  }
}
