import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{

    public static int endCode = -6;

    public static int idleCode = -7;

    public static final int[] colorTable;

    public static final int[] cellOffsets;

    public static final int[] cellSizes;

    public static final byte[] levelBytes;

    public static final byte[] rowBytes;

    public static final byte[] heightBytes;

    public static final byte[] tileBytes;

    /**
     * Entity records, nine ints each
     */
    public static int[] entityData;

    public static int[] particleData;

    public static int counter;

    public static int offsetX;

    public static int offsetY;

    public static final int[] lowerBounds;

    public static final int[] upperBounds;

    /**
     * Index 6 holds the current score
     */
    public static final int[] defaultPaths;

    public static int gameMode;

    public static final Image[] images;

    public static int frameCounter;

    public static boolean exitRequested;

    public static boolean darkMode2;

    public static boolean leaveMenu;

    public static boolean bannerActive;

    /**
     * the menu cursor position
     */
    public static int selectedIndex;

    public static int bannerIndex;

    /**
     * Choice on the exit prompt, 0 or -1
     */
    public static int exitChoice;

    public static boolean bannerShow;

    public static byte[][] menuRows;

    public static final String[] highScoreNames;

    public static final String[] highScoreScores;

    /**
     * Name being typed for a new high score
     */
    public static StringBuffer nameBuffer;

    public static char currentChar;

    public static int cursorPos;

    public static int heldKeys;

    public static boolean autoPlay2;

    public static final byte[][] bitmapData;

    public static final int[] chunkLengths;

    public static final byte[] packetBuf;

    public static int spawnFlags;

    public static byte[][] endData;

    public static int creditsScroll;

    public static int creditsScrollEnd;

    public static String[] aboutLines;

    public static int visibleLines;

    public static int scrollOffset;

    public static String[] optionItems;

    public static boolean flagEnd;

    /**
     * Has all of the lines used in the final credits
     */
    public static String[] creditLines;

    public static boolean creditsDone;

    private static void handleMenuInput() {
        if (!bannerActive) {
            return;
        }
        switch (MainMidlet.keyPressed) {
            case 1: // Up
            case 4: // Left
                resetKeys();
                // The cursor wraps at both ends. The last item is menuRows.length - 2 while
                // bannerShow is set, and one fewer otherwise.
                selectedIndex = selectedIndex <= 0 ? menuRows.length - (bannerShow ? 2 : 3) : selectedIndex - 1;
                return;

            case 2: // Down
            case 8: // Right
                resetKeys();
                selectedIndex = selectedIndex >= menuRows.length - (bannerShow ? 2 : 3) ? 0 : selectedIndex + 1;
                return;

            case 16: // Fire
                resetKeys();
                MainMidlet.keyPressed = 0;
                MainMidlet.keyEvent = 0;
                // Without the banner the index is shifted by one, so case 0 is only reachable
                // while bannerShow is set.
                switch (selectedIndex + (bannerShow ? 0 : 1)) {
                    case 0:
                        resetKeys();
                        selectedIndex = 0;
                        bannerActive = false;
                        leaveMenu = true;
                        flagEnd = true;
                        if (SoundManager.soundOption == 1) {
                            if (bannerShow && gameMode != 0) {
                                // Chooses between "game.0" and "game.1"; gameMode 3 picks
                                // "game.1".
                                SoundManager.playMusic(new StringBuffer("game.").append(gameMode % 2).toString());
                            } else {
                                SoundManager.playMusic("menu");
                            }
                        } else {
                            SoundManager.stopMusic();
                        }
                        return;
                    case 3: // sound option
                        // Steps the option downward, wrapping from below 0 to maxOption.
                        SoundManager.setSoundOption(--SoundManager.soundOption >= 0 ? SoundManager.soundOption : SoundManager.maxOption);
                        applyPalettes();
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
                        autoPlay2 = false;
                        return;
                }
                return;
            case 32: // Back
                resetKeys();
                // Back closes the menu only while the banner is shown; otherwise it sets
                // bannerIndex 3.
                if (bannerShow) {
                    bannerActive = false;
                    leaveMenu = true;
                    selectedIndex = 0;
                    flagEnd = true;
                } else {
                    bannerIndex = 3;
                }
        }
    }

    private static void moveMainCursor() {
        switch (MainMidlet.keyPressed) {
            case 1: // scroll up
            case 4: // scroll up
                if (scrollOffset > 0) {
                    scrollOffset--;
                    // The key is cleared only when the view actually moves, so at a limit it stays
                    // pending.
                    resetKeys();
                }
                return;
            case 2: // scroll down
            case 8: // scroll down
                // Scrolling stops once the last line is visible. With 10 lines and 4 visible, the
                // offset never exceeds 6.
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

    private static void moveSubCursor() {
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
                if (scrollOffset + visibleLines < optionItems.length) {
                    scrollOffset++;
                    resetKeys();
                }
                return;
            case 32: // Back
                resetKeys();
                bannerIndex = 0;
        }
    }

    private static void toggleBlink() {
        switch (MainMidlet.keyPressed) {
            case 1: // switch between the two choices
            case 2:
            case 4:
            case 8:
                resetKeys();
                // XOR with all ones flips the choice between 0 and -1.
                exitChoice ^= 0xffffffff;
                return;
            case 16: // confirm
                // Only 0 confirms the exit. Fire on -1 or Back resets the choice to -1 and returns
                // to bannerIndex 0.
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

    /**
     * Reads records "score0" to "score4", each three name bytes and a big-endian 32-bit score;
     * bytes 0,0,1,44 give 300. Any exception, such as a missing or short record, rewrites all five
     * slots with defaults, including any already read.
     */
    private static void loadScores() {
        try {
            int i2 = 5;
            while (true) {
                i2--;
                if (i2 < 0) {
                    return;
                }
                byte[] ary = RecordStorage.getValue(new StringBuffer("score").append(i2).toString());
                highScoreNames[i2] = new String(ary, 0, 3);
                highScoreScores[i2] = String.valueOf(((ary[3] & 255) << 24) | ((ary[4] & 255) << 16) | ((ary[5] & 255) << 8) | (ary[6] & 255));
            }
        } catch (Exception e) {
            // No stored table yet: write a default one
            int i3 = 5;
            while (true) {
                i3--;
                if (i3 < 0) {
                    break;
                }
                // Always 0, so a fresh table is five "AAA" entries scoring 0.
                int hsScore = (i3 + 1) * 0;
                String defName = "AAA";
                byte[] tmpArr = new byte[(defName.length() + 4)];
                int i4 = defName.length();
                while (true) {
                    i4--;
                    if (i4 < 0) {
                        break;
                    }
                    tmpArr[i4] = (byte) defName.charAt(i4);
                }
                tmpArr[3] = (byte) (hsScore >> 24);
                tmpArr[4] = (byte) (hsScore >> 16);
                tmpArr[5] = (byte) (hsScore >> 8);
                tmpArr[6] = (byte) (hsScore >> 0);
                RecordStorage.putValue(new StringBuffer("score").append(i3).toString(), tmpArr);
                highScoreNames[i3] = defName;
                highScoreScores[i3] = String.valueOf(hsScore);
            }
            RecordStorage.saveRecords();
        }
    }

    private static void startNameEntry() {
        // Slot 0 holds the lowest score, because insertScore climbs from index 0, so beating it is
        // enough to enter the table.
        bannerIndex = defaultPaths[6] > Integer.parseInt(highScoreScores[0]) ? 8 : 4;
        // An existing buffer is kept, so returning to entry resumes the name typed so far.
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
                // Letters wrap, so stepping back from A gives Z.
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
                // Stepping forward from Z wraps to A.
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
                    // The buffer may hold the blink space here, so the real letter is restored
                    // before leaving the position.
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
                // Restores the letter in case the blink space is showing, then stores the finished
                // name.
                nameBuffer.setCharAt(cursorPos, currentChar);
                insertScore(nameBuffer.toString(), defaultPaths[6]);
                nameBuffer = null;
                bannerIndex = 4;
                return;
            default:
        }
    }

    /**
     * Moves the new entry up the table, lowest score first, then stores the table
     */
    private static void insertScore(String name, int eScore) {
        // Each step the entry swaps past a lower score, which moves down one slot. With
        // 0,10,20,30,40 and a new 25 the table becomes 10,20,25,30,40 and the old lowest drops
        // out. A slot whose score fails to parse is skipped.
        int i = 0;
        while (true) {
            try {
                if (i >= 5) {
                    break;
                } else if (eScore > Integer.parseInt(highScoreScores[i])) {
                    if (i > 0) {
                        highScoreNames[i - 1] = highScoreNames[i];
                        highScoreScores[i - 1] = highScoreScores[i];
                    }
                    highScoreNames[i] = name;
                    highScoreScores[i] = String.valueOf(eScore);
                    i++;
                } else {
                    break;
                }
            } catch (Exception e) {
                i++;
            }
        }
        int i4 = 5;
        while (true) {
            i4--;
            if (i4 >= 0) {
                // Writes the same seven-byte layout loadScores reads: name bytes at 0..2, score
                // big-endian at 3..6.
                byte[] ary = new byte[(highScoreNames[i4].length() + 4)];
                int i5 = highScoreNames[i4].length();
                while (true) {
                    i5--;
                    if (i5 < 0) {
                        break;
                    }
                    ary[i5] = (byte) highScoreNames[i4].charAt(i5);
                }
                int i6 = Integer.parseInt(highScoreScores[i4]);
                ary[3] = (byte) (i6 >> 24);
                ary[4] = (byte) (i6 >> 16);
                ary[5] = (byte) (i6 >> 8);
                ary[6] = (byte) (i6 >> 0);
                RecordStorage.putValue(new StringBuffer("score").append(i4).toString(), ary);
            } else {
                RecordStorage.saveRecords();
                return;
            }
        }
    }

    /**
     * Appends the id and then the first chunkLengths[id] bytes of packetBuf to bitmapData[2]
     */
    private static void appendFrameBytes(int chunk) {
        // The array grows on every call by one id byte plus the chunk. With 10 bytes stored and a
        // chunk length of 4 it becomes 15 bytes, with the id at 10 and the data at 11..14.
        byte[] ary = new byte[(bitmapData[2].length + chunkLengths[chunk] + 1)];
        System.arraycopy(bitmapData[2], 0, ary, 0, bitmapData[2].length);
        int i = 0;
        int offset = bitmapData[2].length;
        ary[offset] = (byte) chunk;
        while (i < chunkLengths[chunk]) {
            ary[offset + 1 + i] = packetBuf[i];
            i++;
        }
        bitmapData[2] = ary;
    }

    private static void updateSpawns(int spawnMode, int scrollX, int scrollfactor) {
        boolean jmpState;

        // Spawning runs unless autoPlay2 is set, and then only while heldKeys has bit 4 or 8.
        if (autoPlay2) {
            jmpState = false;
        } else {
            jmpState = true;
        }
        if (autoPlay2 && (heldKeys & 12) != 0) {
            jmpState = true;
        }
        switch (spawnMode) {
            case 0: // particles
                if (jmpState) {
                    // Spawns on roughly one call in four.
                    int particleChance = nextRandom() & 3;
                    if (particleChance == 0) {
                        placeEntityAt(scrollX, scrollfactor);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                switch (gameMode) {
                    case 4:
                        if (!jmpState) {
                            return;
                        }
                        // Bit 0 of spawnFlags makes the column appear only once per run of this
                        // mode.
                        if (scrollX > 420 && (spawnFlags & 1) == 0) {
                            spawnFlags |= 1;
                            spawnColumn(scrollX + 88);
                        }
                        // Fires on every 64th frame between 430 and 1050.
                        if (scrollX > 430 && scrollX < 1050 && (frameCounter & 63) == 0) {
                            spawnRandom(scrollX);
                        }
                        if (scrollX > 1050 && (frameCounter & 63) == 0) {
                            // Masking the sign bit keeps both remainders non-negative. x falls on
                            // 1050 minus 0..7 steps of 22, so 896..1050, and y falls in 0..159.
                            placeEntityAt(1050 - ((nextRandom() & Integer.MAX_VALUE) % 8 * 22), (nextRandom() & Integer.MAX_VALUE) % 160);
                        }
                        return;
                }
        }
    }

    /**
     * Places eight entities down one column at y 140, 120, ... 0.
     */
    private static void spawnColumn(int fsx) {
        for (int h = 140; h >= 0; h -= 20) {
            placeEntityAt(fsx, h);
        }
    }

    /**
     * Tries up to eight random spots until one entity is placed
     */
    private static void spawnRandom(int i) {
        int i2 = 8;
        do {
            i2--;
            if (i2 < 0) {
                return;
            }
        } while (!placeEntityAt((nextRandom() % 8) * 22 + i, (nextRandom() & Integer.MAX_VALUE) % 160));
    }

    /**
     * The first call starts the credits. It plays the music, loads the end data and updates every
     * record whose field 5 is positive. creditsScroll then falls toward creditsScrollEnd, and
     * creditsDone is set once it arrives.
     */
    private static void paintCredits(Graphics g) {
        if (endData == null) {
            SoundManager.playMusic("titles");
            MainMidlet.selectFont(0);
            endData = MainMidlet.splitPath("end");
            creditsScroll = 0;
            // A third of the text height: 30 lines at a 12-pixel font give -120.
            creditsScrollEnd = -(creditLines.length * SoundManager.font.getHeight() / 3);
            // 1125 is 125 records of nine ints, visited from the last one down.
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
            // Recomputed every frame from the current font height.
            creditsScrollEnd = -(creditLines.length * SoundManager.font.getHeight() / 3);
        }
        if (creditsScroll > creditsScrollEnd) {
            creditsScroll--;
            if (bannerActive) {
                // While bannerActive is set the scroll moves 4 per frame instead of 1.
                creditsScroll -= 3;
            }
            // Four effects per frame, scattered up to seven steps of 22 either side of
            // entityData[1134], with y in 0..207.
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
        // The narrow clip shows only a 160x73 window of images[64], shifted left by 472.
        g.setClip(8, 5, 160, 73);
        g.drawImage(images[64], -472, 5, 0);
        MainMidlet.selectFont(0);
        i = -1;
        g.setColor(16777215);

        // The full-screen clip is restored so the text is not cut to the picture window.
        g.setClip(0, 0, 176, 208);
        while (true) {
            i++;
            if (i < creditLines.length) {
                // Anchor 1|16 is horizontal centre and top, so each line is centred on x 89, one
                // font height apart.
                g.drawString(creditLines[i], 89, 89 + (i * SoundManager.font.getHeight()), 1 | 16);
            } else {
                // On endCode the menu returns with bannerShow cleared, which hides its first row
                // and shifts the item numbering by one.
                if (MainMidlet.keyEvent == endCode) {
                    MainMidlet.resetKeys();
                    autoPlay2 = false;
                    darkMode2 = true;
                    creditsDone = false;
                    bannerActive = true;
                    bannerIndex = 7;
                    flagEnd = false;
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
        // A null text gives null, and an empty text gives an empty array.
        String[] utilStrings = (String[]) null;
        if (text != null) {
            // The lowercase copy is used only for its length. Widths and substrings come from
            // text, so the case is kept.
            char[] charAry = text.toLowerCase().toCharArray();
            short lineWidth = 0;
            byte line = 0;
            int offset = 0;
            String[] temp = new String[400];
            for (short pos = 0; pos < charAry.length; pos = (short) (pos + 1)) {
                lineWidth += font.charWidth(text.charAt(pos));
                // The '^' itself is dropped from the output.
                if (text.charAt(pos) == '^') {
                    byte line2 = line;
                    line = (byte) (line2 + 1);
                    temp[line2] = text.substring(offset, pos);
                    offset = pos + 1;
                    lineWidth = 0;
                } else if (lineWidth > width) {
                    byte line3 = line;
                    line = (byte) (line3 + 1);
                    temp[line3] = text.substring(offset, pos);
                    offset = pos;
                    lineWidth = 0;
                    lineWidth = (short) (lineWidth + font.charWidth(text.charAt(pos)));
                } else if (pos == charAry.length - 1 && lineWidth > 0) {
                    byte line4 = line;
                    line = (byte) (line4 + 1);
                    temp[line4] = text.substring(offset, charAry.length);
                }
            }
            utilStrings = new String[line];
            // Copying stops at the first empty slot or after 50 lines.
            for (byte i = 0; i < 50 && temp[i] != null; i = (byte) (i + 1)) {
                utilStrings[i] = temp[i];
            }
        }
        return utilStrings;
    }
}
