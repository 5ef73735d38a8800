import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    /* fields */
    public static boolean levelPassed;
    public static boolean levelPassedFlag;

    public static int endCode = -6;
    public static int idleCode = -7;

    public static final int[] colorTable;
    public static final int[] valueTable;
    public static final byte[] tileFlags;

    public static final byte[]   spriteBytes;
    public static final byte[]   frameBytes;
    public static final byte[]   bitmapBytes;
    /**
     * This has one entry per map tile, indexed row * 128 + column. It holds slot + 1, or 0 for an
     * empty tile.
     */
    public static final byte[]   tileSlots;
    public static final byte[]   effectBytes;
    public static final byte[]   scrollBytes;

    public static int columns;
    public static int[] entityData;
    public static int displayedHealth;
    public static final int[] currentValues;
    public static final int[] defaultValues;
    public static final int[] playerState;
    public static final int[] opponentState;
    public static int opponentValue;
    public static int opponentTimer;
    public static int bonusScore;
    public static int bonusTimer;
    public static int bonusCount;
    public static final int[] clipY;
    public static final int[] clipX;
    public static final int[] clipBaseX;
    public static final int[] clipBaseY;
    /**
     * There are 32 item slots. A value of 0 marks a free slot.
     */
    public static final int[] slotStates;
    public static final int[] slotTiles;
    public static int hudCounter;
    public static int gameMode;
    public static final int[] itemValues;
    public static Image backgroundImage;
    public static int clockY;
    public static int pickupMessageTimer;
    public static int lastPickupType;
    public static Image clockImage;
    public static Image barImage;
    public static int barHeight;
    public static final int[] animTable;
    public static final Image[] iconImages;
    public static final int[] iconSizes;
    public static int frameCounter;
    public static int cameraX;
    public static int targetX, targetY;
    public static final int[] columnOffsets;
    public static final int[] rowOffsets;
    public static boolean gameOverPending;
    public static byte[][][] blockData;
    public static byte[] ownerDelays;
    public static int powerupDuration;
    public static int statsTimer;
    public static int positionTimer;
    public static boolean inGame;
    public static boolean keyConfirmed;
    public static int savedCameraX;
    public static int scrollOffset;
    public static int bannerX;
    public static byte[][] resultRows;
    public static byte[][] remoteResultRows;
    public static int cacheSize;
    public static int[] cacheKeys;
    public static byte[] spriteColumns, spriteRows, spriteStyles, spriteDirections, blockCount;
    public static boolean bannerActive;
    public static int bannerIndex;
    public static int currentLevel;
    public static boolean bannerShow;
    public static boolean exitReady;
    public static int inputFlags;
    public static boolean multiplayer;
    public static final byte[] packetBuf;
    public static Image bannerLeft, footerImage, rowImage,headerImage,headerAltImage,barFrameImage,barFillImage,
            bombImage,bombNumImage,closeImage;
    public static boolean resultScreenShown;
    public static int lives;
    public static int bulletCount;
    public static boolean fireHeld;
    public static String[] levelTexts;
    public static String[] wrappedLevelText;
    public static String message;
    public static String[] messageLines;
    public static boolean keepLevel;

    public int hideCount = 0;

    public static boolean flagEnd;
    public static Image cachedImage;

    private static void placeBlock(int kind, boolean force, int x, int y, int ownPoxInd) {
        // Unless forced, only one call in four places anything.
        if (!force && (nextRandom() & 3) != 0) return;
        // In multiplayer only type 9 ignores the flags. Other kinds are placed only when bit 4 or
        // 8 of inputFlags is set.
        if (kind != 9 && multiplayer && (inputFlags & 12) == 0) return;
        int col = x / 22;
        int row = y / 20;
        int idx = 0;
        int i = columnOffsets.length;
        // Neighbour offsets are tried from last to first, and the first free tile wins.
        while (--i >= 0) {
            try {
                // tile index: row * 128 + column
                idx = ((row + rowOffsets[i]) << 7) + col + columnOffsets[i];
                if (tileSlots[idx] == 0) break;
            } catch (Exception e) {
                // neighbour outside the map, try the next one
            }
        }
        // With no free neighbour, or with tile 0, nothing is placed. Tile 0 is never used.
        if (i < 0 || idx == 0) return;
        int slot = 32;
        while (--slot >= 0) {
            if (slotStates[slot] != 0) continue;
            // Tiles store slot + 1 so that zero can mean empty.
            tileSlots[idx] = (byte)(slot + 1);
            slotTiles[slot] = idx;
            // The roll lies in 0..kind. Rolls of 4 and 8 cancel the placement, so kinds below 4
            // always place.
            int roll = (nextRandom() & 0x7FFFFFFF) % (kind + 1);
            if (roll == 4 || roll == 8) {
                tileSlots[idx] = 0;
                slotTiles[slot] = 0;
                return;
            }
            // Slot state layout: bit 15 marks the slot live and the low byte holds the item type
            // (the roll for positive kinds). For type 9 the top byte holds the owner index.
            // tickEffects and applyEffect decode these same fields.
            slotStates[slot] = kind == 9 ? 32768 | kind | (ownPoxInd << 24) :
                32768 | (kind > 0 ? roll : kind);
            break;
        }
        if (multiplayer && kind != 9) {
            // Packet layout: the tile index as two little-endian bytes, then the low byte of the
            // slot state.
            packetBuf[0] = (byte)idx;
            packetBuf[1] = (byte)(idx >> 8);
            packetBuf[2] = (byte)slotStates[slot];
            appendFrameBytes(4);
        }
    }

    private static void tickEffects() {
        // This runs on every fourth frame only, so every timer below counts in units of four
        // frames.
        if ((frameCounter & 3) != 0) return;
        if (playerState[5] > 0 && --playerState[5] == 0) currentValues[0] = defaultValues[0];
        if (statsTimer > 0 && --statsTimer == 0) {
            int c = currentValues.length;
            while (--c > 0) currentValues[c] = defaultValues[c];
        }
        if (positionTimer > 0 && --positionTimer == 0) {
            int c = clipX.length;
            while (--c >= 0) {
                clipX[c] = clipBaseX[c];
                clipY[c] = clipBaseY[c];
            }
        }
        if (opponentTimer > 0 && --opponentTimer == 0) opponentValue = defaultValues[0];
        if (bonusTimer > 0 && --bonusTimer == 0) {
            bonusScore = 0;
            bonusCount = 0;
        }
        // Every eighth frame, health above 101 drops by one until it reaches 101.
        if ((frameCounter & 7) == 0 && entityData[0x473] > 101) entityData[0x473]--;
        int slot = 32;
        while (--slot >= 0) {
            if (slotStates[slot] == 0) continue;
            int s;
            switch ((s = slotStates[slot]) & 255) {
                case 9 -> {
                    // A type 9 slot counts down only once it has been armed (bits 16-23 non-zero).
                    // A lifetime byte of 0xFF is held and never counts down.
                    if ((s & 0xFF0000) != 0 && (s & 0xFF00) != 65280) {
                        s -= 256;
                        // At zero only the type byte remains, so the slot stays taken and the next
                        // contact arms it again through applyEffect.
                        if ((s & 0xFF00) == 0) s &= 255;
                        slotStates[slot] = s;
                    }
                }
                default -> {
                    // Adding 0xFF00 lowers the lifetime byte (bits 8-15) by one and raises bits
                    // 16-23 by one through the borrow, e.g. 0x008005 becomes 0x017F05. The
                    // lifetime starts at 0x80, so a plain item lasts 128 ticks, or 512 frames.
                    slotStates[slot] += 65280;
                    // Bits 16-23 cycle through 0 to 7.
                    if ((slotStates[slot] & 0xFF0000) >= 524288) slotStates[slot] -= 524288;
                    if ((slotStates[slot] & 0xFF00) <= 0) clearSlot(slot);
                }
            }
        }
    }

    private static void selectCell() {
        // Map rows are 128 tiles wide and tiles are 22 by 20 px, as in placeBlock.
        int rowBase = (entityData[0x46F] / 20) << 7;
        int tile = tileSlots[rowBase + entityData[0x46E] / 22];
        // When the left edge finds nothing, the tile half a cell (11 px) to the right is tried.
        if (tile == 0) tile = tileSlots[rowBase + (entityData[0x46E] + 11) / 22];
        if (tile == 0) return;
        int slot = tile - 1;
        int value = slotStates[slot] & 255;
        // This counts down once per HUD paint.
        pickupMessageTimer = 64;
        lastPickupType = value;
        applyEffect(playerState, value, slot);
        if (multiplayer) {
            packetBuf[0] = (byte)slot;
            packetBuf[1] = (byte)value;
            appendFrameBytes(1);
        }
    }

    private static void applyEffect(int[] cell, int effect, int slot) {
        switch (effect) {
            case 0 -> {
                cell[6] += itemValues[effect];
                clearSlot(slot);
            }
            case 1 -> {
                if (cell != opponentState) entityData[0x473] += 30;
                clearSlot(slot);
            }
            case 2 -> {
                int pos = slotTiles[slot];
                if (fireHeld) addEffect((pos % 128) * 22, (pos >> 7) * 20, 8);
                // The bullet count is capped at 5. The HUD draws 7 px per bullet.
                if (bulletCount < 5) bulletCount++;
                clearSlot(slot);
            }
            case 3 -> {
                if (cell == opponentState) {
                    opponentTimer += powerupDuration;
                    opponentValue++;
                } else {
                    cell[5] += powerupDuration;
                    currentValues[0]++;
                }
                clearSlot(slot);
            }
            case 5, 6, 7 -> {
                // Picking up the type already held raises cell[4]. A different type replaces it.
                if (cell[0] == itemValues[effect]) cell[4]++; else cell[0] = itemValues[effect];
                cell[1] = animTable[cell[0]];
                clearSlot(slot);
            }
            case 9 -> {
                // Only the first contact arms a type 9 slot. It sets bit 16 and ORs the owner's
                // delay into the lifetime byte. The slot is not cleared here; tickEffects counts
                // it down.
                if ((slotStates[slot] & 0xFF0000) == 0) {
                    slotStates[slot] |= 65536 | (ownerDelays[(slotStates[slot] >> 24) & 255] << 8);
                    updateBlockCount((slotStates[slot] & -16777216) >> 24);
                }
            }
            default -> clearSlot(slot);
        }
    }

    private static void removeHighlight(int i) {
        bulletCount--;
        addEffect(entityData[i], entityData[i+1], 8);
    }

    private static void clearSlot(int slot) {
        int pos = slotTiles[slot];
        slotStates[slot] = 0;
        tileSlots[pos] = 0;
        // Tile index back to pixels: 260 is column 4, row 2, so (88, 40).
        addPending((pos % 128) * 22, (pos >> 7) * 20, 2);
    }

    private static void paintHud(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(backgroundImage, 0, 0, 0);
        g.setClip(100, 21, 7, 7);
        g.drawImage(closeImage, 100, 21, 0);
        try{
        if (hudCounter > 0 && (!multiplayer || (inputFlags & 10) == 0)) {
            UiHelper.selectFont(6);
            UiHelper.drawTextLeft(String.valueOf(hudCounter), 151, clockY - 7, g);
            if (!multiplayer || (inputFlags & 10) == 0) {
                g.setClip(headerImage.getWidth() + 5, barFrameImage.getHeight() + 2 + 5, 176, 208);
                g.drawImage(clockImage, 116, 39, 0);
            }
        }

        }catch(RuntimeException e){
            e.printStackTrace();
        }
        g.setClip(110, 2, barImage.getWidth(), barHeight);
        g.drawImage(barImage, 110, 2 - playerState[0] * barHeight, 0);
        // the shown health moves an eighth of the way towards the real value each frame
        int target = entityData[0x473] - 1;
        // The arithmetic shift rounds down. A rise of under 8 gives 0 and snaps to the target,
        // while a fall always moves at least 1: from 100 towards 90 the step is -2.
        int delta = target - displayedHealth >> 3;
        displayedHealth = delta == 0 ? target : displayedHealth + delta;
        if (displayedHealth >= 100) displayedHealth = 100;
        g.setClip(0, 2, headerImage.getWidth(), headerImage.getHeight());
        // The alternate header is shown while health is falling or at zero.
        g.drawImage(!inGame ? headerImage : (delta < 0|| displayedHealth == 0?headerAltImage: headerImage), 0, 0, 0);
        g.setClip(headerImage.getWidth()+3,2, 80, 15);
        g.drawImage(barFrameImage, 30, 0, 0);
         g.setColor(846346);
         if (displayedHealth >= 100) displayedHealth = 100;
         // The fill width maps 0..100 onto the frame width less 6 px.
         g.setClip(49, 7, displayedHealth * (barFrameImage.getWidth() -6) / 100, 7);
         g.drawImage(barFillImage, 49, 7, 20);
        g.setColor(16777215);
        UiHelper.selectFont(3);
        UiHelper.drawTextRight(String.valueOf(playerState[6]), 126, 21, g);
        g.setClip(40, 18, 18, 9);
        g.drawImage(bombImage, 40, 18, 0);
        if (bulletCount > 0) {
            g.setClip(61, 22, bulletCount * 7, 4);
            g.drawImage(bombNumImage, 61, 22, 0);
        }
        UiHelper.selectFont(0);
        if (pickupMessageTimer > 0) {
            pickupMessageTimer--;
            g.setClip(40, 30, 136, 20);
            g.setColor(0);
            g.setFont(SoundManager.font);
        }
         int cellWidth=iconSizes[3];
         int x = 175-cellWidth;
         int y=clockY+15;
         int k =currentValues.length-1;
        int i = defaultValues[k] - currentValues[k];
        while (--i >= 0) {
            g.setClip(42, 17,  18, 9);
            g.drawImage(bombImage, 42, 17, 0);
            x-=cellWidth;
        }
        // One icon is drawn per 3 units that clipX[0] sits above its base value.
        i= (clipX[0]-clipBaseX[0])/3;
		while(--i>=0){
        g.setClip(x, y, cellWidth, 208);
         g.drawImage(iconImages[4], x,y, 0);
		 x-=cellWidth;
		}
    }

    private static void paintMessage(Graphics g) {
        if (inGame) return;
        cachedImage = null;
        if (bannerActive) return;
        bannerShow = false;
        backgroundImage.getHeight();
        int delta = 352 - bannerX;
        if(!keepLevel)
            GameScreen.gameMode = currentLevel+1;
        if (UiHelper.keyPressed == 16||UiHelper.keyEvent==endCode) {
            UiHelper.reKey();
            bannerIndex = -1;
            keyConfirmed = true;
            flagEnd = true;
            bannerX += 8;
            if(exitReady) {
                if (!keepLevel) {
                    loadLevel(GameScreen.gameMode);
                    // Lives reset to 3 only when the level is not kept.
                    lives = 3;
                } else
                    loadLevel(GameScreen.gameMode);
            }else
                loadLevel(8);
            inGame = true;
            keepLevel = false;

            if (delta + scrollOffset <0) {
                inGame = true;
                bannerX = 0;
                keyConfirmed = false;
            }
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if(exitReady) {
            levelPassedFlag = true;
            levelPassed = true;
            if (gameMode == 1) GameScreen.resetLevelData();
            wrappedLevelText = wrapText(levelTexts[gameMode], SoundManager.font, 156);
            g.setColor(16777215);
            // The title goes one line above y 24. Body lines follow, spaced by the font height +
            // 2.
            g.drawString(levelTexts[0], 88, 24 - (SoundManager.font.getHeight()+2), Graphics.HCENTER | Graphics.TOP);
            for (int c = 0; c < wrappedLevelText.length; c++) {
                g.setColor(16777215);
                g.drawString(wrappedLevelText[c], 88, 24 + c * (SoundManager.font.getHeight()+2), Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            levelPassedFlag = false;
            levelPassed = false;
            GameScreen.resetLevelData();
            messageLines = wrapText(message, SoundManager.font, 156);
            g.setColor(16777215);
            g.drawString(levelTexts[0], 88, 24 - (SoundManager.font.getHeight()+2), Graphics.HCENTER | Graphics.TOP);
            for (int c = 0; c < messageLines.length; c++) {
                g.drawString(messageLines[c], 88, 24 + c * (SoundManager.font.getHeight()+2), Graphics.HCENTER | Graphics.TOP);
            }
        }

        // Anchor 36 is BOTTOM | LEFT, which pins the image to the bottom-left corner.
        g.drawImage(SoundManager.fireImage, 0, 208, 36);
    }

    private static void paintGameOver(Graphics g) {
        if (!gameOverPending) return;
        resultScreenShown = true;
        bannerShow = false;
        int yPos = 8 + backgroundImage.getHeight();
        int delta = 352 - bannerX;
        // While bannerX is below 264 the banner slides in 8 px per frame and key presses are
        // discarded.
        if (delta > 88) {
            keyConfirmed = false;
            bannerX += 8;
            resetKeys();
        } else if (UiHelper.keyPressed == 16||keyConfirmed || UiHelper.keyEvent == endCode) {
            resetKeys();
            flagEnd = false;
            if (exitReady && levelPassed) bannerIndex = 7;
            else if (!exitReady && !levelPassed) bannerIndex = 0;
            keyConfirmed = true;
            bannerActive = true;
            bannerX += 8;
            targetX = entityData[0x46E];
            targetY = entityData[0x46F];
            // Once the banner is fully in, the confirming press ends the screen at once and the
            // camera position is saved.
            if (bannerX >= 264) {
                bannerX = 0;
                keyConfirmed = false;
                bannerShow = false;
                gameOverPending = false;
                savedCameraX = cameraX;
                return;
            }
        }
        g.setClip(0,yPos,176,bannerLeft.getHeight());
        g.drawImage(bannerLeft, 81, yPos, Graphics.HCENTER | Graphics.TOP);
        int top = yPos + bannerLeft.getHeight();
        int j = top;
        if (multiplayer && (inputFlags & 10) != 0) {
            g.setClip(0, 0, 176, 208);
            g.drawString("游戏结束", 88, j, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (multiplayer&& (inputFlags & 5) != 0&& entityData[0x46A]>1) {
                targetX = entityData[0x465];
                targetY = entityData[0x466];
                int i = remoteResultRows.length;
                int w = rowImage.getHeight();
                while(--i >= 0) {
                    g.setClip(0, j, 176, w);
                    // Remote rows are drawn at delta so they slide with the banner.
                    g.drawImage(rowImage,delta, j, 0);
                    j +=  w;
                }
            } else {
                int i = resultRows.length;
                int w = rowImage.getHeight();
                UiHelper.selectFont(1);
                g.setClip(0, 0, 176, 208);
                while (--i >= 0) {
                    g.setClip(0, j, 176, w);
                    g.drawImage(rowImage, 88, j, Graphics.HCENTER | Graphics.TOP);
                    j += w;
                }
            }
            g.setClip(0, 0, 176, 208);
            g.drawString("游戏结束", 88, top, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0,j,176,footerImage.getHeight());
        g.drawImage(footerImage, 81, j, Graphics.HCENTER | Graphics.TOP);
    }

    private static void updateBlockCount(int type) {
        blockCount[type] = (byte)blockData[type].length;
    }

    private static void spawnSprite(int x, int y, int style) {
        int i = cacheSize;
        // A zero direction marks a free entry. With none free, nothing is spawned.
        do {
            if (--i < 0) return;
        } while (spriteDirections[i] != 0);
        // Sprites on the left half of the map start one screen width (176 px) left of it and move
        // right. The others start one screen width past the right edge, at 22 * columns + 176.
        if (x < columns >> 1) {
            spriteDirections[i] = 1;
            cacheKeys[i] = -176;
        } else {
            spriteDirections[i] = -1;
            cacheKeys[i] = 22 * columns + 176;
        }
        spriteColumns[i] = (byte)x;
        spriteRows[i] = (byte)y;
        spriteStyles[i] = (byte)style;
    }

    public final void hideNotify() {
        // When hidden mid-game, this injects key 32 with endCode, the same event code that
        // paintMessage and paintGameOver accept.
        if (!bannerActive && inGame) {
			 UiHelper.keyPressed = 32;
             UiHelper.keyEvent = endCode;
        }
		if(SoundManager.done)
            hideCount++;
        SoundManager.soundOption=0;
        bannerIndex=0;
		SoundManager.stopMusic();
    }

    public final void showNotify() {
        // After any hide, sound stays off and the banner index stays reset when the screen is
        // shown again.
        if (hideCount!=0) {
            SoundManager.soundOption = 0;
            bannerIndex = 0;
        }
    }
}
