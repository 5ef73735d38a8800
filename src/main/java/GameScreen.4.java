import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Game screen: per-frame update logic, camera follow logic, map and sprite drawing
// and entity movement helpers.
public final class GameScreen extends GameCanvas implements Runnable
{
    public static boolean extendedMode;
    public static boolean autoPlay;
    public static int endCode = -6;
    public static int cancelCode = -7;
    public static final int[] intTableOne;
    public static final int[] intTableTwo;
    public static final int[] intTableThree;
    public static final int[] intTableFour;
    public static final int[] intTableFive;
    public static final int[] intTableSix;
    public static final int[] intTableSeven;
    /**
     * The low 7 bits hold a tile index plus one, and 0 means no tile. Bit 0x80 marks a cell that
     * blocks movement.
     */
    public static final byte[] tileFlags;
    public static final byte[] extraLayer;
    /**
     * Maps have a row stride of 128 (index = row << 7 | column). Tiles are 22 px wide and 20 px
     * high.
     */
    public static final byte[] entityMap;
    public static final byte[] bitmapBytes;
    public static final byte[] decorMap;
    public static final byte[] ammoMap;
    public static final byte[] spareLayer;
    public static int columns;
    public static int mapRows;
    /**
     * Entity records are 9 ints each, found at (mapValue - 1) * 9. Fields are +0 x, +1 y, +2
     * direction, +3 type bits, +4 animation counter, +5 active frames, and +6 a state word. Offset
     * 1134 is record 126 and 1125 is record 125.
     */
    public static int[] entityData;
    public static int[] spawnRequests;
    public static final int[] speedTable;
    public static int[] activeFrames;
    public static int segmentSpacing;
    public static final int[] effectData;
    public static final int[] decorData;
    public static int creditsDelay;
    public static int gameMode;
    public static final int[] directionMap;
    public static int cooldownTimer;
    public static int cooldownReset;
    public static Image beamImage;
    public static int beamWidth;
    public static int beamOffsetY;
    public static final Image[] decorImages;
    public static final int[] decorFrameWidths;
    public static final int[] decorOffsetsX;
    public static final int[] decorOffsetsY;
    public static final Image[] fireImages;
    public static final int[] decoWidths;
    public static final int[] decoHeights;
    public static final Image[] ammoImages;
    public static final int[] ammoWidths;
    public static final int[] ammoHeights;
    public static final Image[] bulletImages;
    public static final int[] bulletWidths;
    public static int[] bulletHeights;
    public static final int[] bulletOffsetX;
    public static final int[] bulletOffsetY;
    public static final Image[] spriteImages;
    public static final int[] spriteFrameWidths;
    public static final int[] spriteOffsetsX;
    public static final int[] spriteOffsetsY;
    public static Image highlightImage;
    public static int highlightOffsetX;
    public static int highlightOffsetY;
    public static int mapDrawCount;
    public static Image backgroundImage2;
    public static int frameCounter;
    public static boolean sceneReady;
    public static int cameraX;
    public static int cameraY;
    public static int targetX;
    public static int targetY;
    public static int lastPlayerX;
    public static int lastPlayerY;
    public static int cameraX2;
    public static int cameraY2;
    public static short[] cameraSin;
    public static int cameraSinMax;
    public static int cameraStateX;
    public static int cameraStateY;
    public static final int[] spawnOffsetsX;
    public static final int[] spawnOffsetsY;
    public static int spawnCursor;
    public static boolean levelClear;
    public static int checkpointX;
    public static int checkpointY;
    public static int bossTimerA;
    public static int bossTimerB;
    public static boolean darkMode2;
    public static final byte[] ammoTypes;
    public static final int[] ammoXs;
    public static final int[] ammoYs;
    public static final byte[] ammoFrames;
    public static boolean playing;
    public static int savedCameraX;
    public static int cacheSize;
    public static int[] cacheKeys;
    public static byte[] cacheItemTiles;
    public static byte[] cacheItemActive;
    public static byte[] cacheItemStates;
    public static int cacheCapacity;
    public static short[] cacheXs;
    public static short[] cacheYs;
    public static byte[] cacheTileTypes;
    public static byte[] cacheVisible;
    public static boolean bannerActive;
    public static int selectedIndex;
    public static int bannerIndex;
    public static boolean bannerShow;
    public static boolean exitReady;
    public static int levelNumber;
    public static int inputFlags;
    public static boolean autoPlay2;
    public static boolean screenPending;
    public static final byte[] packetBuf;
    public static Image overlayImage;
    public static int speedMode;
    public static int[] frameOffsetsA;
    public static int[] frameOffsetsB;
    public static int[] frameOffsetsC;
    public static int animTick;
    public static int trackedEntity;
    public static int bulletCount;
    public static boolean fireHeld;
    public static boolean messageShown;
    public static boolean flagEnd;
    public static boolean creditsDone;

    private static void updateFrame()
    {
        try
        {
            frameCounter++;
            if(playing && !bannerActive && !levelClear)
            {
                if(!darkMode2)
                {
                    updateControls();
                    selectCell();
                    if(extendedMode)
                    {
                        checkExit();
                    }
                }
                updateSpawns(1, entityData[1134], entityData[1135]);
                if(autoPlay2 && (inputFlags & 0xc) != 0)
                {
                    updateSpawns(1, entityData[1125], entityData[1126]);
                }
                if(!autoPlay2)
                {
                    if(exitReady && extendedMode)
                    {
                        updateExitState();
                    } else
                    {
                    // Failures in spawnRandom are caught here so the rest of the frame still runs.
                    try{
                        spawnRandom();
                        }
                        catch(RuntimeException e){e.printStackTrace();}
                    }
                }
                updateSprites();
            }
            // Effects update even while paused, a banner shows, or the level is clear.
            updateEffects();
            updatePending();
            tickEffects();
            updateEffects2();
            //da aki pra baixo é pra controlar quando o jogo acaba
            if(MainMidlet.keyEvent == endCode && !bannerActive && playing && !darkMode2 && !levelClear && !creditsDone)
            {
                // Keys are cleared so the same press does not act again on the next frame.
                resetKeys();
                MainMidlet.keyPressed = 0;
                MainMidlet.keyEvent = 0;
                bannerIndex = 0;
                selectedIndex = 0;
                bannerShow = true;
                bannerActive = true;
                playing = false;
                savedCameraX = cameraX;
                flagEnd = false;
            }
        }
        catch(Exception exception)
        {
            // Swallowed so a failing frame does not stop the game loop.
            exception.printStackTrace();
        }
    }
    private static void paintScene(Graphics graphics)
    {
        {
            byte gameData[];
            // The level is read from storage on every paint, and a missing record gives level 1.
            levelNumber = (gameData = RecordStorage.getValue("level")) == null ? 1 : gameData[0];
        }
        if(!darkMode2 && screenPending)
        {
            boolean prevBannerActive = bannerActive;
            // bannerActive is forced on only for this drawScreen call, then restored.
            bannerActive = true;
            if(bannerIndex != 17)
            {
                drawScreen(graphics);
            }
            screenPending = false;
            bannerActive = prevBannerActive;
            // This is an exact match on 32, not a bit test.
            if(MainMidlet.keyPressed == 32)
            {

                bannerActive = true;
                bannerIndex = -1;
                drawScreen(graphics);
            }
            // The map is not painted on frames that show a pending screen.
            return;
        }
        if(sceneReady)
        {
            if(!flagEnd)
            {
                drawScreen(graphics);
            } else
            if(messageShown)
            {
                paintMessage(graphics);
            } else
            {
                // The camera must update before drawMap, which reads cameraX.
                updateCamera();
                drawMap(graphics);
                paintHud(graphics);
                if(darkMode2)
                {
                    paintGameOver(graphics);
                }
                startNameEntry();
                if(levelClear && gameMode != 9)
                {
                    drawLevelClear(graphics);
                }
                if(gameMode == 7 && !creditsDone && creditsDelay == 0)
                {
                    paintCredits(graphics);
                }
                if(creditsDone)
                {
                    paintCreditLines(graphics);
                    darkMode2 = false;
                    startNameEntry();
                }
                int i = 0;
                if(!bannerActive && playing && !darkMode2 && !levelClear && !creditsDone)
                {
                    graphics.setClip(i, i, 176, 208);
                    // Anchor 36 is BOTTOM | LEFT, so the overlay sits on the bottom edge of the
                    // 176x208 screen.
                    graphics.drawImage(overlayImage, i, 208, 36);
                }
                if(darkMode2)
                {
                    graphics.setClip(i, i, 176, 208);
                    graphics.drawImage(SoundManager.fireImage, i, 208, 36);
                }
            }
        }
    }
	private static void updateControls()
	{
		// Offsets 1137..1140 are fields +3, +4 and +6 of record 1134. Input is read only while
		// field +6 is zero.
		if(entityData[1140] == 0)
		{
			entityData[1137] = 0;
			// 53 is the MIDP key code for '5'. Setting bit 0x80 in the state word locks out
			// movement on later frames.
			if(MainMidlet.keyEvent == 16 || MainMidlet.keyEvent == 53 || (MainMidlet.keyPressed & 0x10) != 0)
			{
				entityData[1140] |= 0x80;
				entityData[1138] = 0;
			} else
			{
				if((MainMidlet.keyPressed & 1) != 0)
				{
					moveEntity(1134);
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
			// 42 is the MIDP key code for '*'. Clearing the event stops one press from firing
			// twice.
			if(MainMidlet.keyEvent == 42 && bulletCount > 0)
			{
				fireHeld = true;
				MainMidlet.keyEvent = 0;
			}
		}
		if((MainMidlet.keyPressed & 0xf) != 0)
		{
			cooldownTimer = cooldownReset;
		}
		// cooldownTimer counts down only on frames with no key held, so the idle animation starts
		// after cooldownReset quiet frames.
		if(MainMidlet.keyPressed == 0 && entityData[1140] == 0 && --cooldownTimer < 0)
		{
			// The idle animation advances by the current speed and wraps modulo 32. Setting 256
			// afterwards forces the type bits read on the next idle frame.
			entityData[1138] = entityData[1138] + speedTable[entityData[1137] & 7] & 0x1f;
			entityData[1137] = 256;
		}
	}

    private static void drawMap(Graphics graphics)
    {
        graphics.setClip(0, 0, 176, 208);
        int scrollX = cameraX + 176;
        mapDrawCount++;
        int bgX;
        // The background repeats every 176 px. For example, cameraX 200 gives bgX -24, and the
        // second copy sits at 152.
        graphics.drawImage(backgroundImage2, bgX = -(scrollX % 176), 0, 0);
        graphics.drawImage(backgroundImage2, bgX + 176, 0, 0);
        // Despite the names, these bound columns: eight either side of the camera column, clamped
        // to 0..127.
        int minrow = cameraX / 22 - 8;
        int maxrow = cameraX / 22 + 8;
        if(minrow < 0)
        {
            minrow = 0;
        }
        if(maxrow >= 128)
        {
            maxrow = 127;
        }
        // World x plus originX gives screen x. For example, cameraX 440 puts world x 440 at screen
        // x 120.
        int originX = 120 - cameraX;
        int line = 0;
        // Rows are drawn top to bottom, and each row draws every layer. Lower rows therefore
        // overdraw the rows above them.
        do
        {
            int row = line << 7;
            int tileCol = maxrow;
            int rowStartX = originX + tileCol * 22;
            int rowY = 0 + line * 20;
            int tileX = rowStartX;
            // background tiles, right to left
            do
            {
                int tile;
                if((tile = tileFlags[row + tileCol] & 0x7f) != 0)
                {
                    int l11 = bulletOffsetX[--tile] + tileX;
                    int k12 = bulletOffsetY[tile] + rowY;
                    graphics.setClip(l11, k12, bulletWidths[tile], bulletHeights[tile]);
                    graphics.drawImage(bulletImages[tile], l11, k12, 0);
                }
                tileX -= 22;
            } while(--tileCol >= minrow);
            int decoX = rowStartX;
            int decoCol = maxrow;
            // decorations, right to left
            do
            {
                int deco;
                if((deco = decorMap[row + decoCol]) != 0)
                {
                    int deco2;
                    // decorData packs the type in the low byte and the frame in bits 16..23.
                    // Frames 4..7 map to 3..0 via ^7.
                    int addDir = (deco2 = decorData[--deco]) >> 16 & 0xff;
                    int decoType;
                    int clipX;
                    int clipY;
                    int frameWidth;
                    graphics.setClip(clipX = decorOffsetsX[decoType = deco2 & 0xff] + decoX, clipY = decorOffsetsY[decoType] + rowY, frameWidth = decorFrameWidths[decoType], 208);
                    // Types 4 and 8 set the clip but draw nothing.
                    if(decoType != 4 && decoType != 8)
                    {
                        graphics.drawImage(decorImages[decoType], clipX - (addDir >= 4 ? addDir ^ 7 : addDir) * frameWidth, clipY, 0);
                    }
                }
                decoX -= 22;
            } while(--decoCol >= minrow);
			int l9=minrow;
            // entities, left to right
            do
            {
                byte entry;
                if((entry = entityMap[row + l9]) != 0)
                {
                    int ent;
                    int typeBits;
					// Low 3 type bits choose a block of four directions. For example, typeBits 9
					// and direction 2 give 8 + 4 + 2 = 14.
					int spriteType = ((typeBits = entityData[(ent = (entry - 1) * 9) + 3]) & ~7) + entityData[ent + 2] + ((typeBits & 7) << 2);
                    int spriteX = entityData[ent + 0];
                    int spriteY = entityData[ent + 1];
                    // Types listed here are drawn by the dedicated branches below, each with its
                    // own frame table.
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
                        graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
                        // Sheets are horizontal strips. Shifting the image left by frame * width
                        // inside a one-frame clip shows that frame, and the frame changes every 8
                        // counter ticks.
                        graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsB[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);
                    }
                    if(spriteType == 8 || spriteType == 9 || spriteType == 10 || spriteType == 11)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
                        graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsA[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);
                    }
					if(spriteType == 0x28 || spriteType == 0x29 || spriteType == 0x2a || spriteType == 0x2b)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
                        graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsA[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);
                    }
					
					if(spriteType == 0x24 || spriteType == 0x25 || spriteType == 0x26 || spriteType == 0x27)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
                        graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsA[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);
                    }
					
					if(spriteType == 0x84)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
                        graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsC[entityData[ent + 4] >> 4 & 3] * frameWidth, spriteY, 0);
                    }
					
					if(spriteType >= 0x100)
					{
                        int frameWidth;
						graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
						graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsA[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);							
					}
                    if(spriteType == 0x20 || spriteType == 0x21 || spriteType == 0x22 || spriteType == 0x23)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
                        graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsB[entityData[ent + 4] >> 3 & 1] * frameWidth, spriteY, 0);
                    }
                    if(spriteType == 0x30 || spriteType == 0x31 || spriteType == 0x32 || spriteType == 0x33)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
                        graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsC[(animTick >> 1) % 4] * frameWidth, spriteY, 0);
                    }
					
                    if(spriteType == 0x40)
                    {
                        int frameWidth;
                        graphics.setClip(spriteX += spriteOffsetsX[spriteType] + originX, spriteY += spriteOffsetsY[spriteType] - 10, frameWidth = spriteFrameWidths[spriteType], 208);
                        graphics.drawImage(spriteImages[spriteType], spriteX - frameOffsetsC[entityData[ent + 4] >> 3 & 7] * frameWidth, spriteY, 0);                            
                    }
					
                    if(ent == 1134 && bossTimerA > 0 || ent == 1125 && bossTimerB > 0)
                    {
                        graphics.setClip(0, 0, 176, 208);
                        // Adding back the type's offset recovers the entity's screen position
                        // before the highlight offset is applied.
                        graphics.drawImage(highlightImage, spriteX - spriteOffsetsX[spriteType] + highlightOffsetX, spriteY - spriteOffsetsY[spriteType] + highlightOffsetY, 0);
                    }
                }
            } while(++l9 <= maxrow);
            int effectCol = minrow;
            // effects, left to right
            do
            {
                byte effect;
                if((effect = bitmapBytes[row + effectCol]) != 0)
                {
                    int base;
                    int attrs;
                    // Effect records are 4 ints: attributes (frame in bits 8..15, index in 16..23,
                    // direction in 24..31), x, y, and a segment count in the low byte.
                    int decoIndex = (attrs = effectData[(base = (effect - 1) * 4) + 0]) >> 16 & 0xff;
                    int effectX = effectData[base + 1];
                    int effectY = effectData[base + 2];
                    int width;
                    int left = effectX + (originX - ((width = decoWidths[decoIndex]) >> 1));
                    int height;
                    int top = effectY + (-10 - ((height = decoHeights[decoIndex]) >> 1));
                    int nDir = attrs >> 24 & 0xff;
                    int decoCount = effectData[base + 3] & 0xff;
                    // The loop below draws remaining + 1 segments, so count 3 gives 4. Index 4 and
                    // above always draw one segment.
                    int remaining = decoIndex >= 4 ? 0 : decoCount;
                    if(bossTimerA <= 0 || bossTimerA > 0 && decoIndex != 4)
                    {
                        switch(nDir)
                        {
                        case 0: // '\0'
                        case 1: // '\001'
                            {
                                int clipX;
                                // The strip is centred on the effect. For example, 3 segments at
                                // spacing 10 start 15 px left of centre.
                                int imageX = clipX = left - (decoCount * segmentSpacing >> 1);
                                if(decoIndex != 5)
                                {
                                    // Column 4 - frame in the sheet. Index 5 always uses the first
                                    // column, and the row is chosen by direction.
                                    imageX = clipX - width * (4 - (attrs >> 8 & 0xff));
                                    if(nDir == 0)
                                    {
                                        imageX += 6;
                                    } else
                                    {
                                        imageX -= 5;
                                    }
                                }
                                int imageY = top - height * nDir;
                                while(remaining-- >= 0)
                                {
                                    graphics.setClip(clipX, top, width, height);
                                    graphics.drawImage(fireImages[decoIndex], imageX, imageY, 0);
                                    clipX += segmentSpacing;
                                    imageX += segmentSpacing;
                                }
                                break;
                            }

                        case 2: // '\002'
                        case 3: // '\003'
                            {
                                int clipY;
                                int imageY = (clipY = top - (decoCount * segmentSpacing >> 1)) - height * nDir;
                                int imageX = left;
                                if(decoIndex != 5)
                                {
                                    imageX = left - width * (4 - (attrs >> 8 & 0xff));
                                }
                                while(remaining-- >= 0)
                                {
                                    graphics.setClip(left, clipY, width, height);
                                    graphics.drawImage(fireImages[decoIndex], imageX, imageY, 0);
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
            } while(++effectCol <= maxrow);
            int ammoCol = minrow;
            // ammo pickups, left to right
            do
            {
                int ammo;
                if((ammo = ammoMap[row + ammoCol]) != 0)
                {
                    byte ammoType = ammoTypes[--ammo];
                    int ammoX = ammoXs[ammo];
                    int ammoY = ammoYs[ammo];
                    int ammoWidth;
                    int clipX;
                    int clipY;
                    graphics.setClip(clipX = ammoX + (-((ammoWidth = ammoWidths[ammoType]) >> 1) + originX), clipY = ammoY + (-(ammoHeights[ammoType] >> 1) - 10), ammoWidth,
                            208);
                    // ^3 reverses the frame order, so 0..3 becomes 3..0.
                    graphics.drawImage(ammoImages[ammoType], clipX - ammoWidth * (ammoFrames[ammo] ^ 3), clipY, 0);
                }
            } while(++ammoCol <= maxrow);
        } while(++line < 16);
        int leftEdge = cameraX - 176;
        int rightEdge = cameraX + 176;
        int j9 = cacheCapacity;
        while(--j9 >= 0)
        {
            short cacheX;
            if(cacheVisible[j9] != 0 && (cacheX = cacheXs[j9]) >= leftEdge && cacheX <= rightEdge)
            {
                short cacheY = cacheYs[j9];
                byte tileType;
                int drawX = cacheX + (originX + bulletOffsetX[tileType = cacheTileTypes[j9]]);
                int drawY;
                graphics.setClip(drawX, drawY = cacheY + 0, 176, -bulletOffsetY[tileType]);
                graphics.drawImage(bulletImages[tileType], drawX, drawY, 0);
            }
        }
        int itemIndex = cacheSize;
        while(--itemIndex >= 0)
        {
			int cacheParams;
            if(cacheItemActive[itemIndex] != 0 && (cacheParams = cacheKeys[itemIndex]) >= leftEdge && cacheParams <= rightEdge)
            {
                byte itemState = cacheItemStates[itemIndex];
                // A low nibble of 15 folds to 0, so beamY stays within 24..38.
                int beamY = 24 + ((itemState & 0xf) > 14 ? itemState & 0xf ^ 0xf : itemState & 0xf);
                int itemX = cacheParams + originX;
                byte itemTile;
                // A negative tile means the item draws only its beam.
                if((itemTile = cacheItemTiles[itemIndex]) >= 0)
                {
                    int tileDrawX = itemX + bulletOffsetX[itemTile];
                    int tileDrawY = beamY + beamOffsetY;
                    graphics.setClip(tileDrawX, tileDrawY, 176, -bulletOffsetY[itemTile]);
                    graphics.drawImage(bulletImages[itemTile], tileDrawX, tileDrawY, 0);
                }
                int beamX;
                graphics.setClip(beamX = itemX - (beamWidth >> 1), beamY, beamWidth, 3);
                graphics.drawImage(beamImage, beamX - (itemState & 1) * beamWidth, beamY, 0);
            }
        }
    }

    private static void updateCamera()
    {
        int playerY = entityData[1135];
        int playerX = entityData[1134];
        // Targets are clamped first so a glide never aims outside the map.
        if(targetX < 0)
        {
            targetX = 0;
        }
        if(targetY < 0)
        {
            targetY = 0;
        }
        if(targetX > 2750)
        {
            targetX = 2750;
        }
        if(targetY > 20 * mapRows)
        {
            targetY = 20 * mapRows;
        }
        // cameraSin gives a cumulative distance at each step index. Each frame moves the camera by
        // the gap between neighbouring entries.
        short speedX = cameraSin[cameraX2];
        short speedY = cameraSin[cameraY2];
        switch(cameraStateX)
        {
        case 4: // '\004'
            // The camera accelerates while the distance left exceeds the current entry, holding at
            // the top of the table. Otherwise it slows down.
            if(speedX < cameraX - targetX)
            {
                if(cameraX2 < cameraSinMax)
                {
                    cameraX -= cameraSin[++cameraX2] - speedX;
                } else
                {
                    cameraX -= speedX - cameraSin[--cameraX2];
                }
            } else
            {
                // Reaching index 0 ends the glide and hands control back to the follow state.
                if(--cameraX2 <= 0)
                {
                    cameraX2 = 0;
                    cameraStateX = 0;
                    lastPlayerX = playerX;
                }
                cameraX -= speedX - cameraSin[cameraX2];
            }
            break;

        case 8: // '\b'
            if(speedX < targetX - cameraX)
            {
                if(cameraX2 < cameraSinMax)
                {
                    cameraX += cameraSin[++cameraX2] - speedX;
                } else
                {
                    cameraX += speedX - cameraSin[--cameraX2];
                }
            } else
            {
                if(--cameraX2 <= 0)
                {
                    cameraX2 = 0;
                    cameraStateX = 0;
                    lastPlayerX = playerX;
                }
                cameraX += speedX - cameraSin[cameraX2];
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
                // A gap over 10 px starts a glide. Smaller gaps snap the camera to the player,
                // clamped to 66..2750.
                if(high - low > 10)
                {
                    cameraStateX = cameraX < targetX ? 8 : 4;
                } else
                {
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
                cameraY += cameraSin[++cameraY2] - speedY;
            } else
            {
                if(--cameraY2 <= 0)
                {
                    cameraY2 = 0;
                    cameraStateY = 0;
                    lastPlayerY = playerY;
                }
                cameraY += speedY - cameraSin[cameraY2];
            }
            break;

        case 2: // '\002'
            if(speedY < cameraY - targetY)
            {
                cameraY -= cameraSin[++cameraY2] - speedY;
            } else
            {
                if(--cameraY2 <= 0)
                {
                    cameraY2 = 0;
                    cameraStateY = 0;
                    lastPlayerY = playerY;
                }
                cameraY -= speedY - cameraSin[cameraY2];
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
                    // The camera and target follow the player's vertical movement since the last
                    // frame, so their gap is kept.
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

    private static boolean placeEntityAt(int pixelX, int pixelY)
    {
        // Packs the request as column | row << 8 | type << 16, with type 1 here. For example,
        // pixel (100, 90) gives column 4, row 4, and 0x10404.
        int request = pixelX / 22 | pixelY / 20 << 8 | 0x10000;
        spawnRequests[1] = request;
        boolean flag;
        if((flag = trySpawnSlot(0)) && autoPlay2)
        {
			// The same packed request is sent low byte first, three bytes in all.
			packetBuf[0] = (byte)request;
			packetBuf[1] = (byte)(request >> 8);
			packetBuf[2] = (byte)(request >> 16);					

			appendFrameBytes(3);
        }
        return flag;
    }

    private static boolean trySpawnSlot(int slot)
    {
        int tilePos;
        int tileX = (tilePos = spawnRequests[slot + 1]) & 0xff;
        int tileY = tilePos >> 8 & 0xff;
        // Only tiles in columns 1..columns-3 and rows 4..mapRows-2 are accepted, which keeps the
        // neighbour offsets mostly inside the map.
        if(tileX <= 0 || tileX >= columns - 2 || tileY <= 3 || tileY > mapRows - 2)
        {
            return false;
        }
        // look for a free neighbouring cell
        int i = spawnOffsetsX.length;
        while(--i >= 0)
        {
            try
            {
                // Offsets are tried from the last entry down, and the first cell with no entity
                // and no tile wins. An index outside the map throws, and the catch just skips that
                // offset.
                int cell = (tileY + spawnOffsetsY[i] << 7) + (tileX + spawnOffsetsX[i]);
                if(entityMap[cell] != 0 || tileFlags[cell] != 0)
                {
                    continue;
                }
                tileX += spawnOffsetsX[i];
                tileY += spawnOffsetsY[i];
                break;
            }
            catch(Exception exception) { }
        }

        // The loop only leaves with i >= 0 through the break, so a negative i means every
        // neighbour was occupied.
        if(i < 0)
        {
            return false;
        }
        int spriteType = tilePos >> 16 & 0xff;
        int k1 = 127;
        // look for a free entity slot
        do
        {
            // At most 127 slots are examined before giving up, so a full table returns false
            // instead of looping forever.
            if(--k1 < 0)
            {
                return false;
            }
            if((spawnCursor -= 9) < 0)
            {
                // Wrapping restarts the search below the fixed records: slot 125 (offset 1125) is
                // still reachable in single play, but with autoPlay2 the wrap lands at slot 124,
                // so records 1125 and 1134 are never reused as spawn slots.
                spawnCursor = (127 - (autoPlay2 ? 3 : 2)) * 9;
            }
        } while(entityData[spawnCursor + 5] != 0);

        entityData[spawnCursor + 0] = tileX * 22;
        entityData[spawnCursor + 1] = tileY * 20;
        entityData[spawnCursor + 3] = spriteType;
        entityData[spawnCursor + 2] = 0;
        entityData[spawnCursor + 4] = 0;
        entityData[spawnCursor + 5] = activeFrames[spriteType];
        entityData[spawnCursor + 6] = 256;
        // With autoPlay2, spawned records get twice the active frames; the two fixed records are
        // excluded.
        if(autoPlay2 && spawnCursor != 1134 && spawnCursor != 1125)
        {
            entityData[spawnCursor + 5] <<= 1;
        }
        if(spriteType == 1)
        {
            // Type 1 is moved half a tile in each direction, to the centre of its cell.
            entityData[spawnCursor + 0] += 11;
            entityData[spawnCursor + 1] += 10;
        }
        // entityMap holds the record index plus one, so 0 always means an empty cell.
        entityMap[(tileY << 7) + tileX] = (byte)(spawnCursor / 9 + 1);
        if(spriteType == 4)
        {
            trackedEntity = spawnCursor;
        }
        return true;
    }

    private static boolean moveEntity(int i)
    {
        boolean flag = true;
        int j = entityData[i + 0];
        int k = entityData[i + 1];
        entityData[i + 2] = directionMap[entityData[i + 2]];
        int l = speedTable[entityData[i + 3] & 7];
        // Value 0x7f in the entity's own cell, when autoPlay is set, sends record 1134 back to the
        // checkpoint whatever record i is.
        if(entityMap[(k / 20 << 7) + j / 22] == 0x7f && autoPlay)
        {
            entityData[1134] = checkpointX;
            entityData[1135] = checkpointY;
            return false;
        }
        // The old cell is cleared before the collision test, so the entity never blocks itself.
        entityMap[(k / 20 << 7) + j / 22] = 0;
        int newY;
        // y never goes below 30. Clamping counts as a blocked move and skips the animation
        // advance.
        if((newY = k - l) < 30)
        {
            newY = 30;
            flag = false;
        } else
        {
            // Two probe points, x+5 and x+17, cover the sprite's width. Hitting an entity or a
            // 0x80 tile undoes the step, and y returns to its old value.
            if(entityMap[(newY / 20 << 7) + j / 22] != 0 || (tileFlags[(newY / 20 << 7) + (j + 5) / 22] & 0x80) != 0 ||
                    (tileFlags[(newY / 20 << 7) + (j + 17) / 22] & 0x80) != 0)
            {
                newY += l;
                flag = false;
            }
            // In speedMode 2 the animation advances at half rate, for example speed 4 gives +3
            // instead of +6.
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
}
