import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Game screen: unit movement on the tile grid, enemy behaviour, spawning,
// level loading and the level-clear banner.
public final class GameScreen extends GameCanvas implements Runnable {
    // when set, a unit standing on the player's marker cell sends the player home
    public static boolean playerCellLocked;
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static final int[] animFrames;
    public static final int[] animDelays;
    public static final int[] hitWidths;
    public static final int[] hitHeights;
    // per-facing offsets at which an enemy's shot appears
    public static final int[] dirOffsetX;
    public static final int[] dirOffsetY;
    public static final int[] levelTimeLimits;
    // 128 cells per row; bit 0x80 marks a solid tile
    public static final byte[] tileMap;
    public static final byte[] tileFlags;
    // unit number (slot / 9 + 1) standing in each cell, 127 for the player's marker
    public static final byte[] occupancy;
    public static final byte[] overlayMap;
    public static final byte[] effectMap;
    public static final byte[] markMap;
    public static final byte[] tileSolidity;
    public static int mapWidth;
    public static int mapHeight;
    // 9 ints per unit: x, y, facing, type/flags, step counter, hit points, state, timer, extra
    public static int[] entities;
    public static int[] spawnScript;
    public static int scriptEnd;
    public static int scriptPos;
    public static int scriptTimer;
    public static final int[] typeSpeeds;
    public static final int[] playerState;
    public static final int[] partnerState;
    public static int partnerSpeed;
    public static int partnerRangeBonus;
    public static int partnerPowerBonus;
    public static final int[] charPower;
    public static final int[] charRange;
    public static final int[] baseRange;
    public static final int[] basePower;
    public static final int[] levelStats;
    public static final int[] levelFlags;
    public static int levelTimer;
    public static int level;
    public static final int[] facingAfterDown;
    public static final int[] facingAfterLeft;
    public static final int[] facingAfterRight;
    public static Image topBar;
    public static int comboCount;
    public static final int[] characterStartFrames;
    public static int frameCount;
    public static int scoreKills;
    public static int scoreHits;
    public static int scoreItems;
    public static int scoreTime;
    public static int scoreBonus;
    public static int scoreCombo;
    public static int shotsFired;
    public static int shotsHit;
    public static int itemsCollected;
    public static int itemsMissed;
    public static int activeSlotLimit;
    public static int exitColumn;
    public static int exitRow;
    public static int exitTile;
    public static boolean levelCleared;
    public static final int[] spawnItemTypes;
    public static final int spawnItemTypeCount;
    public static int survivalTicks;
    public static final int fireDelay;
    public static int playerHomeX;
    public static int playerHomeY;
    public static int pendingScore;
    public static int pendingLives;
    public static boolean playerHit;
    public static boolean levelRunning;
    public static boolean bannerConfirmed;
    public static int startScore;
    public static int bannerTextOffset;
    public static int bannerScroll;
    public static boolean bannerLeaving;
    public static int menuSelection;
    public static boolean pauseEnabled;
    public static boolean exitOpen;
    public static int modeFlags;
    public static boolean partnerActive;
    public static boolean partnerFinished;
    public static int partnerTimer;
    public static Image bannerTop;
    public static Image bannerBottom;
    public static Image bannerMiddle;
    public static int speedMode;
    public static int lastFireCounter;
    public static String[] bannerLines;
    public static int effectCharges;
    public static boolean effectRequested;
    public static boolean levelAdvanced;

    /**
     * Moves a unit one step down by its speed and keeps its occupancy cell current; returns false
     * when clamped or blocked. Cells are 22 px wide and 20 px tall, so x=50, y=45 is cell (2,2) at
     * index 2*128+2 = 258.
     */
    private static boolean moveDown(int slot) {
        boolean moved = true;
        int entityX = entities[slot + 0];
        int entityY = entities[slot + 1];
        entities[slot + 2] = facingAfterDown[entities[slot + 2]];
        int speed = typeSpeeds[entities[slot + 3] & 7];
        // The player's slot 1134 writes 1134/9+1 = 127, so while the lock is set this also fires
        // whenever the player itself tries to move.
        if (occupancy[(entityY / 20 << 7) + entityX / 22] == 127 && playerCellLocked) {
            entities[1134] = playerHomeX;
            entities[1135] = playerHomeY;
            return false;
        }
        // The old cell is cleared before the target test so the unit never blocks itself; every
        // path below writes its number back.
        occupancy[(entityY / 20 << 7) + entityX / 22] = 0;
        int newY;
        // The last row is never entered: with mapHeight 12, y is held at 20*12-21 = 219.
        if ((newY = entityY + speed) >= 20 * mapHeight - 20 - 1) {
            newY = 20 * mapHeight - 20 - 1;
            moved = false;
        } else {
            // x+5 and x+17 sample the unit's left and right edges, so a solid tile under either
            // edge blocks the step.
            if (occupancy[(newY / 20 << 7) + entityX / 22] != 0
                    || (tileMap[(newY / 20 << 7) + (entityX + 5) / 22] & 0x80) != 0
                    || (tileMap[(newY / 20 << 7) + (entityX + 17) / 22] & 0x80) != 0
                    || (tileMap[(newY / 20 << 7) + (entityX + 5) / 22] & 0x80) == 5
                            && (tileMap[(newY / 20 << 7) + (entityX + 5) / 44] & 0x80) != 0) {
                // A blocked step returns to the old y, but the step counter below still advances;
                // only the clamp skips it.
                newY -= speed;
                moved = false;
            }
            // speedMode 2 halves the step counter's advance, e.g. speed 4 adds 3 instead of 6.
            if (speedMode == 2) {
                entities[slot + 4] += (speed + 2) / 2;
            } else {
                entities[slot + 4] += speed + 2;
            }
        }
        entities[slot + 1] = newY;
        occupancy[(newY / 20 << 7) + entityX / 22] = (byte) (slot / 9 + 1);
        return moved;
    }

    private static boolean moveLeft(int slot) {
        boolean moved = true;
        int entityX = entities[slot + 0];
        int rowOffset = entities[slot + 1] / 20 << 7;
        entities[slot + 2] = facingAfterLeft[entities[slot + 2]];
        int speed = typeSpeeds[entities[slot + 3] & 7];
        if (occupancy[rowOffset + entityX / 22] == 127 && playerCellLocked) {
            entities[1134] = playerHomeX;
            entities[1135] = playerHomeY;
            return false;
        }
        occupancy[rowOffset + entityX / 22] = 0;
        int newX;
        // Column 0 is never entered, x stays at 22 or more. Only the left edge x+5 is tested here,
        // as moveRight tests only x+17.
        if ((newX = entityX - speed) < 22) {
            newX = 22;
            moved = false;
        } else {
            if (occupancy[rowOffset + newX / 22] != 0 || (tileMap[rowOffset + (newX + 5) / 22] & 0x80) != 0) {
                newX += speed;
                moved = false;
            }
            if (speedMode == 2) {
                entities[slot + 4] += (speed + 2) / 2;
            } else {
                entities[slot + 4] += speed + 2;
            }
        }
        entities[slot + 0] = newX;
        occupancy[rowOffset + newX / 22] = (byte) (slot / 9 + 1);
        return moved;
    }

    private static boolean moveRight(int slot) {
        boolean moved = true;
        int entityX = entities[slot + 0];
        int rowOffset = entities[slot + 1] / 20 << 7;
        entities[slot + 2] = facingAfterRight[entities[slot + 2]];
        int speed = typeSpeeds[entities[slot + 3] & 7];
        if (occupancy[rowOffset + entityX / 22] == 127 && playerCellLocked) {
            entities[1134] = playerHomeX;
            entities[1135] = playerHomeY;
            return false;
        }
        occupancy[rowOffset + entityX / 22] = 0;
        int newX;
        // The last column is never entered: with mapWidth 20, x is held at 22*20-22 = 418.
        if ((newX = entityX + speed) >= 22 * mapWidth - 22) {
            newX = 22 * mapWidth - 22;
            moved = false;
        } else {
            if (occupancy[rowOffset + newX / 22] != 0 || (tileMap[rowOffset + (newX + 17) / 22] & 0x80) != 0) {
                newX -= speed;
                moved = false;
            }
            if (speedMode == 2) {
                entities[slot + 4] += (speed + 2) / 2;
            } else {
                entities[slot + 4] += speed + 2;
            }
        }
        entities[slot + 0] = newX;
        occupancy[rowOffset + newX / 22] = (byte) (slot / 9 + 1);
        return moved;
    }

    /**
     * Resets every grid and unit, parses the map file and places the heroes. An exception is
     * printed and leaves levelRunning untouched, since it is only set once loading completes.
     */
    private static void loadLevel(int newLevel) {
        try {
            if (newLevel != 0) {
                // Level 0 keeps the current music; other levels alternate game.0 and game.1 by
                // parity.
                Assets.playMusic("game.".concat(String.valueOf(newLevel % 2)));
            }
            level = newLevel;
            // The old script is dropped before collecting so two scripts are never held at once.
            spawnScript = null;
            System.gc();
            // 127 units of 9 ints each.
            activeSlotLimit = 1143;
            int length = tileMap.length;
            while (--length >= 0) {
                tileMap[length] = 0;
                tileFlags[length] = 0;
                occupancy[length] = 0;
                overlayMap[length] = 0;
                effectMap[length] = 0;
                markMap[length] = 0;
            }
            int entityLength = entities.length;
            while (--entityLength >= 0) {
                entities[entityLength] = 0;
            }
            int statsLength = levelStats.length;
            while (--statsLength >= 0) {
                levelStats[statsLength] = 0;
            }
            int flagsLength = levelFlags.length;
            while (--flagsLength >= 0) {
                levelFlags[flagsLength] = 0;
            }
            clearPending();
            // map file: width, height, one byte per tile, then the spawn script
            byte[] mapData = Engine.loadBytes(new StringBuffer().append(newLevel).append(".map").toString());
            mapWidth = mapData[0] & 0xff;
            mapHeight = mapData[1] & 0xff;
            // Grid rows use a stride of 128, so mapWidth must not exceed 128; the do-while loops
            // read at least one row and one column.
            int tileCount = mapWidth * mapHeight;
            int row = 0;
            do {
                int column = 0;
                do {
                    setTile(column, row, mapData[row * mapWidth + column + 2]);
                    column++;
                } while (column < mapWidth);
                row++;
            } while (row < mapHeight);
            // The entry count is a big-endian 16-bit value right after the tiles; each entry fills
            // two ints, so a count of 3 gives 6.
            spawnScript = new int[((mapData[tileCount + 2] & 0xff) << 8 | (mapData[tileCount + 3] & 0xff) << 0) * 2];
            int scriptLength = spawnScript.length;
            int entry = 0;
            // pos is pre-incremented, so the first script byte read is at tileCount+4; each entry
            // consumes 7 bytes.
            int pos = tileCount + 3;
            // each entry: a big-endian int followed by a 3-byte little-endian value
            do {
                spawnScript[entry] = (mapData[++pos] & 0xff) << 24 | (mapData[++pos] & 0xff) << 16
                        | (mapData[++pos] & 0xff) << 8 | (mapData[++pos] & 0xff) << 0;
                entry++;
                spawnScript[entry] = (mapData[++pos] & 0xff) << 0 | (mapData[++pos] & 0xff) << 8
                        | (mapData[++pos] & 0xff) << 16;
            } while (++entry < scriptLength);
            // pos points at the last script byte; the sector data starts one byte on.
            pos++;
            loadSectors(mapData, pos);
            if (partnerActive) {
                // The order in which entries 0 and 2 are spawned depends on modeFlags bits 0x4 and
                // 0x8.
                if ((modeFlags & 0xc) != 0) {
                    trySpawnSlot(0);
                    trySpawnSlot(2);
                } else {
                    trySpawnSlot(2);
                    trySpawnSlot(0);
                }
                // One downward step sets the partner's facing through facingAfterDown and writes
                // its number into occupancy.
                moveDown(1125);
                partnerState[1] = characterStartFrames[partnerState[0]];
                // Slot 1125 is the partner: type/flags word 256 (type 0 with bit 0x100) and state
                // 0.
                entities[1128] = 256;
                entities[1131] = 0;
                partnerState[2] = 0;
            } else {
                trySpawnSlot(0);
            }
            moveDown(1134);
            entities[1137] = 256;
            entities[1140] = 0;
            playerHit = false;
            playerState[1] = characterStartFrames[playerState[0]];
            // Levels 8 and above get a timer of 0.
            levelTimer = newLevel >= 8 ? 0 : levelTimeLimits[newLevel];
            // Indices 0 to 3 hold the two hero entries, so the script proper starts at 4; leading
            // entries flagged 0 spawn at once.
            scriptPos = 4;
            scriptEnd = spawnScript.length;
            scriptTimer = 0;
            playerState[2] = 0;
            while (scriptPos < spawnScript.length && spawnScript[scriptPos] == 0) {
                trySpawnSlot(scriptPos);
                scriptPos += 2;
            }
            // Walks all 127 slots from the player's down; every live unit starts facing 1 with
            // state 0.
            int slot = 1143;
            while (true) {
                slot -= 9;
                if (slot < 0) {
                    clearPending();
                    findExit();
                    levelRunning = true;
                    startScore = 0;
                    int score = startScore;
                    scoreBonus = score;
                    scoreItems = score;
                    scoreKills = score;
                    scoreCombo = 0;
                    scoreTime = 0;
                    scoreHits = 0;
                    shotsFired = 0;
                    shotsHit = 0;
                    itemsCollected = 0;
                    itemsMissed = 0;
                    pendingScore = 0;
                    pendingLives = 0;
                    comboCount = 0;
                    levelCleared = false;
                    survivalTicks = 0;
                    partnerTimer = 0;
                    return;
                }
                if (entities[slot + 5] > 0) {
                    entities[slot + 2] = 1;
                    entities[slot + 6] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    // finds the exit tile (low bits == 1), clears its flag and remembers its cell
    private static void findExit() {
        // Scans the first 16 rows (16*128 = 2048 cells) from the end, so with several exit tiles
        // the lowest index is kept. Clearing 0x80 makes the exit walkable.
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
     * Once the timer has run out and exitOpen is set the exit shows tile 17; standing in the exit
     * column or the one left of it on the exit row clears the level, but never in partner mode
     * with modeFlags bit 0x1 or 0x4.
     */
    private static void checkExit() {
        if (levelTimer <= 0 && exitOpen) {
            tileMap[exitTile] = 17;
            levelTimer = 0;
            if ((entities[1134] / 22 == exitColumn && entities[1135] / 20 == exitRow
                    || entities[1134] / 22 == exitColumn - 1 && entities[1135] / 20 == exitRow)
                    && (!partnerActive || (modeFlags & 5) == 0)) {
                if (level == 1) {}
                levelCleared = true;
            }
        }
    }

    /**
     * Banner on a 176x208 screen: slides in 8 px per frame, waits for confirmation, slides out,
     * then advances the level. Level 7 shows none.
     */
    private static void drawLevelClear(Graphics graphics) {
        if (!levelCleared) {
            return;
        }
        if (level == 7) {
            return;
        }
        pauseEnabled = false;
        int top = 8 + topBar.getHeight();
        int bannerX;
        // The shift binds after the subtraction: a 120 px banner slides until bannerX is
        // (176-120)>>2 = 14 or less.
        if ((bannerX = 352 - bannerScroll) > 176 - bannerTop.getWidth() >> 2) {
            // banner still sliding in
            bannerConfirmed = false;
            bannerScroll += 8;
        } else if ((!partnerActive || (modeFlags & 5) == 0 || partnerFinished)
                && (Engine.keyState == 16 || bannerConfirmed || partnerActive || Engine.lastKey == leftSoftKey)) {
            resetKeys();
            menuSelection = -1;
            // The latch keeps the banner leaving after the key is released.
            bannerConfirmed = true;
            bannerLeaving = true;
            bannerScroll += 8;
            // At 880, bannerX is 352-880 = -528, fully off screen. The level stored is the one
            // just cleared, before the increment.
            if (bannerScroll >= 880) {
                levelCleared = false;
                bannerLeaving = false;
                levelRunning = false;
                Storage.put("level", new byte[]{(byte) level});
                Storage.commit();
                level++;
                levelAdvanced = true;
                partnerFinished = false;
            }
        }
        int titleY = top + bannerTextOffset;
        graphics.setClip(0, top, 176, bannerTop.getHeight());
        graphics.drawImage(bannerTop, bannerX - 11, top, 0);
        int rowY = top + bannerTop.getHeight();
        // Six middle strips beyond one per text line.
        int rows = bannerLines.length + 6;
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(16762725);
        graphics.drawString("\u606d\u559c\u8fc7\u5173", bannerX + bannerTop.getWidth() / 2, titleY + 6, 17);
        bannerTop.getHeight();
        int lineY = rowY;
        while (--rows >= 0) {
            graphics.setClip(0, rowY, 176, bannerMiddle.getHeight());
            graphics.drawImage(bannerMiddle, bannerX + 4, rowY, 0);
            rowY += bannerMiddle.getHeight();
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.setFont(Assets.font);
        // lineY is advanced before each draw, so the first line sits one font height plus 2 px
        // below the top piece.
        for (int line = 0; line < bannerLines.length; line++) {
            graphics.setColor(16777215);
            graphics.drawString(bannerLines[line], bannerX + bannerTop.getWidth() / 2,
                    lineY += Assets.font.getHeight() + 2, 17);
        }
        graphics.setClip(0, rowY, 176, bannerBottom.getHeight());
        graphics.drawImage(bannerBottom, bannerX - 11, rowY, 0);
        graphics.setClip(0, 0, 176, 208);
        // Anchor 36 is BOTTOM|LEFT, pinning the soft-key bar to the bottom edge at y 208.
        graphics.drawImage(Assets.softKeyBar, 0, 208, 36);
    }

    /**
     * Any nonzero solidity sets bit 0x80 in tileMap, which the move routines test. A tile byte
     * with 0x80 already set bypasses the table and gets flags -1.
     */
    private static void setTile(int column, int row, byte tile) {
        int index = (row << 7) + column;
        tileMap[index] = tile;
        byte flags;
        tileFlags[index] = flags = (tile & 0x80) == 0 ? tileSolidity[tile] : (byte) -1;
        if (flags != 0) {
            tileMap[index] |= 0x80;
        }
    }

    // random item drops and waves around the player; waves come twice as often after 8192 ticks
    private static void spawnAmbient() {
        try {
            // 127 >> shift binds before &, so waves come every 128/512/4096 frames, or 64/256/2048
            // once shift is 1.
            int shift = ++survivalTicks >= 8192 ? 1 : 0;
            if ((frameCount & 0x3f) == 0) {
                int column;
                int row;
                do {
                    // & 0xffff keeps the value non-negative before %, giving columns 0..mapWidth-5
                    // and rows 0..15; drawing repeats until the tile byte there is 0.
                    column = (nextRandom() & 0xffff) % (mapWidth - 4);
                    row = (nextRandom() & 0xffff) % 16;
                } while (tileMap[(row << 7) + column] != 0);
                spawnSprite(column, row, spawnItemTypes[(nextRandom() & 0xffff) % spawnItemTypeCount]);
            }
            if ((frameCount & 127 >> shift) == 0) {
                // Entry 0's second int is reused as a scratch spawn: the player's column ±8, a
                // random 0-15 in bits 8-11, and bit 16, 17 or 18 to pick the wave.
                spawnScript[1] = entities[1134] / 22 + ((nextRandom() & 1) == 0 ? 8 : -8) | (nextRandom() & 0xf) << 8 | 0x10000;
                trySpawnSlot(0);
            }
            if ((frameCount & 511 >> shift) == 0) {
                spawnScript[1] = entities[1134] / 22 + ((nextRandom() & 1) == 0 ? 8 : -8) | (nextRandom() & 0xf) << 8 | 0x20000;
                trySpawnSlot(0);
            }
            if ((frameCount & 4095 >> shift) == 0) {
                spawnScript[1] = entities[1134] / 22 + ((nextRandom() & 1) == 0 ? 8 : -8) | (nextRandom() & 0xf) << 8 | 0x40000;
                trySpawnSlot(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // spawns script entries within 5 columns of the player, plus random item drops
    private static void spawnScripted() {
        // Entries flagged 1 are checked every 16 frames; a successful spawn flags them 0 so they
        // never spawn again, a failed one is retried on a later pass.
        if ((frameCount & 0xf) == 0) {
            int index = scriptPos;
            int playerColumn = entities[1134] / 22;
            for (; index < scriptEnd; index += 2) {
                if (spawnScript[index] == 1) {
                    int column = spawnScript[index + 1] & 0xff;
                    // With the player in column 10, entries in columns 5 to 15 qualify.
                    int distance = column > playerColumn ? column - playerColumn : playerColumn - column;
                    if (distance <= 5 && trySpawnSlot(index)) {
                        spawnScript[index] = 0;
                    }
                }
            }
        }
        if ((frameCount & 0x7f) == 0) {
            int column;
            int row;
            do {
                column = (nextRandom() & 0xffff) % (mapWidth - 4);
                row = (nextRandom() & 0xffff) % 16;
            } while (tileMap[(row << 7) + column] != 0);
            spawnSprite(column, row, spawnItemTypes[(nextRandom() & 0xffff) % spawnItemTypeCount]);
        }
    }

    private static void updateEntities() {
        // Slots run from 1134 (player) down by 9; 1125 is the partner. Hit points of 0 or less
        // mean the slot is empty.
        int slot = 1143;
        while (true) {
            slot -= 9;
            if (slot < 0) {
                return;
            }
            if (entities[slot + 5] <= 0) {
                continue;
            }
            switch (entities[slot + 3] & 7) {
                case 0:
                    {
                        if (slot == 1134) {
                            updateHero(slot);
                            // The player's slot is updated first, so while it is live a request
                            // with charges left is spent there.
                            if (effectRequested && effectCharges > 0) {
                                applyEffect(slot);
                                effectRequested = false;
                            }
                            continue;
                        }
                        // the partner uses the player's routine with its own speed and bonuses
                        int savedSpeed = typeSpeeds[0];
                        typeSpeeds[0] = partnerSpeed;
                        int character = partnerState[0];
                        int savedRange = charRange[character];
                        int savedPower = charPower[character];
                        charRange[character] = baseRange[character] + partnerRangeBonus;
                        charPower[character] = basePower[character] + partnerPowerBonus;
                        updateHero(slot);
                        if (effectRequested && effectCharges > 0) {
                            applyEffect(slot);
                            effectRequested = false;
                        }
                        charPower[character] = savedPower;
                        charRange[character] = savedRange;
                        typeSpeeds[0] = savedSpeed;
                        continue;
                    }
                case 1:
                    updateProjectile(slot);
                    continue;
                case 2:
                    updateItem(slot);
                    continue;
                case 3:
                    // Type 3 ends the pass: units in lower slots are not updated this frame.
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
     * State word at slot+6: low byte is the walk direction (1 up, 2 down, 4 left, 8 right), bits
     * 16-23 a walk countdown, the top byte a wait countdown, plus flags 0x100, 0x400, 0x800
     * (attack) and 0x1000.
     */
    private static void updateEnemy(int slot) {
        int state;
        // 385878016 is 0x17000800; it is read as a bare 0x800 so no wind-up runs, while the stored
        // word is left as is.
        if ((state = entities[slot + 6]) == 385878016) {
            state = 2048;
        }
        int targetX = entities[1134];
        int targetY = entities[1135];
        int selfX = entities[slot + 0];
        int selfY = entities[slot + 1];
        if (partnerActive) {
            // chase whichever hero is closer
            int partnerX = entities[1125];
            int partnerY = entities[1126];
            // Manhattan distances in pixels; a tie keeps the player as target.
            int playerDistance = (selfX <= targetX ? targetX - selfX : selfX - targetX)
                    + (selfY <= targetY ? targetY - selfY : selfY - targetY);
            int partnerDistance = (selfX <= partnerX ? partnerX - selfX : selfX - partnerX)
                    + (selfY <= partnerY ? partnerY - selfY : selfY - partnerY);
            if (partnerDistance < playerDistance) {
                targetX = partnerX;
                targetY = partnerY;
            }
        }
        // The step counter rises by the type's speed; at 24 (24>>3 = 3) the unit returns to state
        // 0 facing 1.
        if ((state & 0x100) != 0) {
            entities[slot + 3] = entities[slot + 3] & 7 | 0x40;
            entities[slot + 4] += typeSpeeds[entities[slot + 3] & 7] << 0;
            if (entities[slot + 4] >> 3 >= 3) {
                entities[slot + 6] = 0;
                entities[slot + 3] &= 7;
                entities[slot + 4] = 0;
                entities[slot + 2] = 1;
                entities[slot + 8] = 0;
            }
            return;
        }
        if ((state & 0x400) != 0) {
            // 536875008 is 0x20001000: a wait of 32 in the top byte with flag 0x1000.
            entities[slot + 6] = 536875008;
            entities[slot + 3] &= 7;
        }
        if ((state & 0x800) != 0) {
            // attacking: wind up, then fire once the counter reaches the delay
            if ((state & ~0xffffff) > 0) {
                entities[slot + 6] -= 16777216;
                entities[slot + 3] |= 0x20;
                entities[slot + 4] = (state >> 25 & 1) << 3;
                return;
            }
            int counter = entities[slot + 4] + typeSpeeds[entities[slot + 3] & 7];
            entities[slot + 4] = counter;
            lastFireCounter = counter;
            // Fires only when the counter lands exactly on fireDelay, counting up from 0 by the
            // type's speed.
            if (counter == fireDelay) {
                int facing = entities[slot + 2];
                spawnEffect(selfX + dirOffsetX[facing], selfY + dirOffsetY[facing], entities[slot + 2], 5, 0);
                // 2097153 is 0x200001: walk up for 32 ticks after the shot.
                entities[slot + 6] = 2097153;
                entities[slot + 3] &= 7;
            }
            return;
        }
        // While this flag is set the top byte drops here and again at the end, two per frame, so
        // 0x20 runs out in 16 frames.
        if ((state & 0x1000) != 0) {
            if ((state & ~0xffffff) > 0) {
                entities[slot + 6] -= 16777216;
            } else {
                entities[slot + 6] &= ~0x1000;
            }
        }
        if ((state & ~0xffffff) == 0) {
            // When bits 16-23 reach 0 the state resets and a new direction is chosen next frame. A
            // state of 0 wraps to 0xff here and chooses at once.
            if (((entities[slot + 6] -= 65536) & 0xff0000) == 0) {
                entities[slot + 6] = 0;
                return;
            }
            if ((state & 0xff) != 0 && (state & 0xff) != 3) {
                int currentY = entities[slot + 1];
                int currentX = entities[slot + 0];
                int distanceY = currentY <= targetY ? targetY - currentY : currentY - targetY;
                int distanceX = currentX <= targetX ? targetX - currentX : currentX - targetX;
                // 88 px is four cells across (4*22).
                if (distanceY + distanceX < 88) {
                    // target in the same row or column: turn and start an attack
                    if (currentY / 20 == targetY / 20) {
                        entities[slot + 6] = 2048;
                        entities[slot + 7] = 32;
                        entities[slot + 4] = 0;
                        entities[slot + 3] |= 0x20;
                        // Facing values: 3 right, 2 left, 1 down, 0 up.
                        entities[slot + 2] = currentX <= targetX ? 3 : 2;
                        return;
                    }
                    if (currentX / 22 == targetX / 22) {
                        entities[slot + 6] = 2048;
                        entities[slot + 7] = 32;
                        entities[slot + 4] = 0;
                        entities[slot + 3] |= 0x20;
                        entities[slot + 2] = currentY <= targetY ? 1 : 0;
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
            int currentY = entities[slot + 1];
            int distanceY = currentY <= targetY ? targetY - currentY : currentY - targetY;
            int currentX = entities[slot + 0];
            int distanceX = currentX <= targetX ? targetX - currentX : currentX - targetX;
            // Ties go vertical. Enemy at (100,40), target at (30,60): 70 > 20, so it walks left
            // (4); 0x200000 gives a 32-tick walk.
            int direction = distanceX <= distanceY ? currentY <= targetY ? 2 : 1 : currentX <= targetX ? 8 : 4;
            entities[slot + 6] = 0x200000 | direction;
            return;
        }
        // Reached only while the top byte is nonzero: one tick of waiting.
        entities[slot + 6] -= 16777216;
    }
}
