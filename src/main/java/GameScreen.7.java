import javax.microedition.lcdui.game.GameCanvas;

/**
 * All state is static. A map cell is row << 7 plus column, with row (y + mapOffsetY) / 20 and
 * column x / 22, so each row holds 128 cells.
 */
final public class GameScreen extends GameCanvas implements Runnable
{
	public static boolean autoPlay;
	public static int endCode = -6, idleCode = -7;
	
	public static final int[] animOffsets;
	public static final int[] intTableL;

	public static final byte[] tileFlags;
	public static final byte[] byteTableN; //WALL
	public static final byte[] byteTableO; //ENTITIES
	public static final byte[] byteTableP;
	public static final byte[] byteTableQ;
	public static final byte[] byteTableR;
	public static final byte[] byteTableT;
	public static final byte[] byteTableU;
	
	public static int[] entityData;
	public static final int[] defaultPaths;
	public static final int[] clipX;
	public static final int[] facingFrames;
	public static final int mapOffsetY;
	public static final int[] counters;
	public static int gameMode;
	public static final int[] intTableAf;
	public static final byte[] byteTableAg;
	public static final int[] colorIndex;
	public static boolean darkMode;
	public static int frameCounter;
	public static int checkpointX;
	public static int checkpointY;
	public static int bossTimerA;

	public static final byte[] byteTableBX;
	public static final int[] intTableBY;
	public static final int[] intTableBZ;
	/**
	 * This holds the pending timer per slot, and -1 marks a free slot.
	 */
	public static final byte[] byteTableCa;
	public static final int[] effectX;
	public static final int[] effectY;
	/**
	 * This holds the effect timer per slot, and 0 marks a free slot.
	 */
	public static final byte[] byteTableCd;
	public static final byte[] byteTableCe;
	public static byte[][][] byteCubeCf;
	public static byte[] byteArrayCg;
	public static int cacheSize;
	public static int[] cacheKeys;
	public static byte[] byteArrayCw;
	public static byte[] byteArrayCx;
	public static byte[] byteArrayCy;
	public static byte[] byteArrayCz;
	public static byte[] byteArrayCA;
	public static byte[] blockCount;
	public static int cacheCapacity;
	public static short[] cacheXs;
	public static short[] cacheYs;
	public static byte[] byteArrayCF;
	public static byte[] byteArrayCG;
	public static boolean exitReady;
	public static int inputFlags;
	public static boolean autoPlay2;
	public static final byte[] packetBuf;
	public static int counterDY;
	public static int counterEb;

	private static boolean tryUnitAction(int cell, int unitIndex, int mode, boolean effect2, boolean keep)
	{
		try
		{
			if(mode == 4)
			{
				// Only entity base 1134 with field 6 bits 576 clear can be taken, and only while
				// bossTimerA is 0.
				if(byteTableO[cell] == 0 || bossTimerA > 0) return false;

				// byteTableO stores slot + 1, and each entity spans 9 ints, so base 1134 is slot
				// 126.
				int data = (byteTableO[cell] - 1) * 9;
				if(data == 1134 && ((entityData[data + 6] & 576) == 0))
				{
					autoPlay = true;
					checkpointX = entityData[data + 0];
					checkpointY = entityData[data + 1];
					bossTimerA = 64;
					entityData[data + 6] = 96 | colorIndex[entityData[data + 2]];
					entityData[data + 7] = facingFrames[1];
					if(autoPlay2)
						appendFrameBytes(7);
				}
				else
				{
					return false;
				}
			}
			else if(mode == 5)
			{
				if(byteTableO[cell] == 0) return false;
				int data = (byteTableO[cell] - 1) * 9;
				// The fixed indices 1136 to 1141 are fields 2 to 7 of base 1134.
				if(data == 1134 && ((entityData[1140] & 576) == 0))
				{
					entityData[1140] = 96 | colorIndex[entityData[1136]];
					entityData[1141] = facingFrames[3];
					entityData[1138] = 0;
					counters[unitIndex + 0] = 0;
					addEffect(entityData[data], entityData[data + 1] - 11, 1);
				}
				else
				{
					return false;
				}
			}
			else
			{
				int x = counters[unitIndex + 1];
				int y = (counters[unitIndex + 2] + mapOffsetY) / 20 << 7;
				int wallCell = cell;
				// no solid tile under the unit: it hits an entity instead
				if((tileFlags[cell] & 128) == 0 && (tileFlags[wallCell = y + (x + 11) / 22] & 128) == 0 || tileFlags[cell] == -125)
				{
					boolean done = false;
					int target = -1;
					if(autoPlay2 && (inputFlags & 10) != 0)
						target = (int)((counters[unitIndex + 3] & 65280) == 0? 1125 : 1134);
					// The top byte of counter word 0 picks the fallback. At 1 or less it tries the
					// cell to the right, and only an entity in the left half of its column counts.
					// Above 1 it tries the cell below.
					int counter = counters[unitIndex + 0] >> 24;
					int c;

					// An entity qualifies if it is the target, or if its field 6 lacks bit 512 and
					// it is not base 1134 (keep lifts that exclusion). Under autoPlay2, base 1125
					// qualifies only when keep is set or it is the target.
					if(byteTableO[cell] != 0 && ((c = (int)((byteTableO[cell] - 1) * 9)) == target || c != (keep?-1:1134) && (entityData[c + 6] & 512) == 0) && (!autoPlay2 || c != (keep?-1:1125) || c == target))
					{
						stepUnit(unitIndex, c, mode);
						done = true;
					}
					else if(counter <= 1)
					{
						if(byteTableO[cell + 1] != 0 && ((c = (int)((byteTableO[cell + 1] - 1) * 9)) == target || (c != (keep?-1:1134) && (entityData[c + 6] & 512) == 0 && entityData[c + 0] % 22 < 11)) && (!autoPlay2 || c != (keep?-1:1125) || c == target))
						{
							stepUnit(unitIndex, c, mode);
							done = true;
						}
					}
					else if(byteTableO[cell + 128] != 0 && ((c = (int)((byteTableO[cell + 128] - 1) * 9)) == target || (c != ((keep)?-1:1134) && (entityData[c + 6] & 512) == 0)) && (!autoPlay2 || c != (keep?-1:1125) || c == target))
					{
						stepUnit(unitIndex, c, mode);
						done = true;
					}
					if(!done) return false;
				}
				else
				{
					int y2 = counters[unitIndex + 3] & 255;
					if(mode != 1)
					{
						// The decrement runs only when the low byte is above 0, so it never
						// borrows into the 0xFF00 bits tested below.
						if(y2 <= 0)
							counters[unitIndex + 0] = 0;
						else
							--counters[unitIndex + 3];
					}
					int tileX = wallCell % 128 * 22;
					int tileY = wallCell >> 7;
					tileY *= 20;
					if(autoPlay2 && (counters[unitIndex + 3] &65280) != 0)
					{
						addEffect(x, (int)counters[unitIndex + 2], 6);
					}
					else if(byteTableN[wallCell] > 0 && (byteTableN[wallCell] -= clipX[mode] * ++y2) <= 0)
					{
						int tileType = tileFlags[wallCell] & 79;
						if(tileType == 10)
							--counterEb;
						// Types 5/6 and 7/8 are paired halves. Breaking one also clears its
						// partner: the right neighbour for 5 and 7, the left for 6 and 8.
						if(tileType == 5 || tileType == 6)
						{
							placeBlock(byteTableAg[tileType == 5? 6 : 5], false, tileX, tileY, 0);
							addEffect((int)x, (int)counters[unitIndex + 2], mode != 3? (int)byteTableU[tileType == 5? 6 : 5] : 5);
							resetTileFlag(tileType == 5? wallCell + 1 : wallCell - 1);
						}
						if(tileType == 7 || tileType == 8)
						{
							placeBlock(byteTableAg[tileType == 7? 8 : 7], false, tileX, tileY, 0);
							addEffect((int)x, (int)counters[unitIndex + 2], mode != 3? (int)byteTableU[tileType == 7? 8 : 7] : 5);
							resetTileFlag(tileType == 7? wallCell + 1 : wallCell - 1);
						}
						placeBlock(byteTableAg[tileType], false, tileX, tileY, 0);
						addEffect(x, (int)counters[unitIndex + 2], mode != 3? (int)byteTableU[tileType] : 5);
						resetTileFlag(wallCell);
						updateSpawns(0, tileX, tileY);
						if(autoPlay2)
						{
							// The cell index is sent low byte first. 2048 cells fit in 11 bits.
							packetBuf[0] = (byte)wallCell;
							packetBuf[1] = (byte)(wallCell >> 8);
							appendFrameBytes(8);
						}
					}
					else if(effect2)
					{
						addEffect((int)x, (int)counters[unitIndex + 2], mode != 3? 6 : 5);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any exception, such as a cell index past the map edge, is reported as no action.
			return false;
		}
		return true;
	}

	private static void resetTileFlag(int cell)
	{
		int tileType = tileFlags[cell] & 79;
		// Mask 79 keeps bits 0-3 and 6, so only types without bit 64 are reset. darkMode subtracts
		// 112 instead of clearing.
		if(tileType <= 15)
		{
			tileFlags[cell] = darkMode? (byte)(tileFlags[cell] - 112) : (byte)0;
		}
	}

	private static void stepUnit(int unitIndex, int c, int mode)
	{
		int counter = (counters[unitIndex + 0] >> 24) & 255;
		int y2 = counters[unitIndex + 3] & 255;
		
		// With exitReady set and counterEb not -1, an entity whose field 3 is 4 or 36 is hit only
		// in gameMode 6. Other entities are hit only while counterEb is 0 or more.
		if((entityData[c + 3] != 4 && entityData[c + 3] != 36 && counterEb > - 1) || counterEb == -1 || !exitReady || ((entityData[c + 3] == 4 || entityData[c + 3] == 36) && gameMode == 6))
		{

			if(mode != 1)
			{
				// An exhausted count frees the unit but still deals one last hit at twice clipX.
				if(y2 <= 0)
				{ //step counter
					counters[unitIndex + 0] = 0;
					y2 = 1;
				}
				else
					--counters[unitIndex + 3];
			}
			if(autoPlay2 && (counters[unitIndex + 3] & 65280) != 0)
			{
				addEffect((int)counters[unitIndex + 1], (int)counters[unitIndex + 2], 1);

				if(c == 1134 && autoPlay2 && (inputFlags & 10) != 0)
				{
					if((entityData[c + 5] -= clipX[mode] * ++y2) <= 1)
					{
						entityData[c + 5] = 1;
						int kind = (int)(entityData[c + 3] & 7);
						if(c == 1134)
						{
							defaultPaths[6] += intTableAf[kind];
						}
						entityData[c + 6] = 512;
						entityData[c + 4] = kind != 4? 63 : 0;
						addEffect((int)counters[unitIndex + 1], (int)counters[unitIndex + 2], 6);
						if(autoPlay2)
						{
							packetBuf[0] = 125;
							appendFrameBytes(0);
						}
					}
				}
				else if(c < 1125 && (entityData[c + 5] -= clipX[mode] * ++y2) <= 1)
				{
					// Entities below base 1125 are held at 2 here instead of being removed.
					entityData[c + 5] = 2;
				}
			}
			else
			{
				int x;
				int y;
				// Mode 3 deals no damage and only shows effect type 5. Other modes show type 1
				// after the damage.
				if(mode == 3)
				{
					x = (int)counters[unitIndex + 1];
					y = (int)counters[unitIndex + 2];
					mode = 5;
				}
				else
				{
					// Base 1125 takes no damage while autoPlay2 and inputFlags bits 10 are set.
					if(!(c == 1125 && autoPlay2 && (inputFlags & 10) != 0))
					{
						// At 1 or less the entity is removed. Health is pinned at 1, and field 6
						// becomes 512 so later hits skip it.
						if(((entityData[c + 5] -= clipX[mode] * ++y2)) <= 1)
						{
							entityData[c + 5] = 1;
							int kind = (int)(entityData[c + 3] & 7);
							if(c == 1134)
							{
								defaultPaths[6] += intTableAf[kind];
							}
							entityData[c + 6] = 512;
							entityData[c + 4] = kind != 4? 63 : 0;
							addEffect((int)counters[unitIndex + 1], (int)counters[unitIndex + 2], 6);
							if(autoPlay2 && c == 1134)
							{
								packetBuf[0] = 125;
								appendFrameBytes(0);
							}
							return;
						}
						else if(c != 1134)
						{
							if((entityData[c + 6] & 256) == 0)
							{
								entityData[c + 6] = 134218752 | colorIndex[counter];
							}
						}
					}

					x = (int)counters[unitIndex + 1];
					y = (int)counters[unitIndex + 2];
					mode = 1;
				}
				addEffect(x, y, mode);
			}
		}
	}

	private static void clearPending()
	{
		int i = 24;
		while(--i >= 0)
		{
			byteTableCa[i] = -1;
		}
	}

	private static int addPending(int x, int y, int mode)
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
			while(byteTableCa[index] >= 0);
			// The map marker is written first, so an off-map position throws before a slot is
			// claimed.
			byteTableR[((y + mapOffsetY) / 20 << 7) + x / 22] = (byte)(index + 1);
			intTableBY[index] = x;
			intTableBZ[index] = y;
			byteTableBX[index] = (byte)mode;
			byteTableCa[index] = 3;
			return index;
		}
		catch(Exception e)
		{
			return -1;
		}
	}

	private static void updatePending()
	{
		// This runs on odd frames only. A new entry's timer of 3 therefore keeps its marker for
		// four updates, about eight frames. After that the cell is cleared and the slot is freed
		// with -1.
		if(((frameCounter & 1) == 0))
		{
			return;
		}
		int tx;
		int ty;
		int idx;
		for(int i = 24; --i >= 0;)
		{
			if(byteTableCa[i] >= 0)
			{
				tx = intTableBY[i];
				ty = (intTableBZ[i] + mapOffsetY) / 20 << 7;
				idx = ty + (tx / 22);
				--byteTableCa[i];
				byteTableR[idx] = (byteTableCa[i] >= 0) ? (byte)(i + 1) : (byte) 0;
			}
		}
	}

	private static void addEffect(int pos_x, int pos_y, int type)
	{
		int slot = 24;
		do
		{
			// With all 24 slots busy, the effect is dropped.
			if(--slot < 0) return;
		}
		while(byteTableCd[slot] != 0);

		byteTableCd[slot] = byteTableT[type];
		effectX[slot] = pos_x;
		effectY[slot] = pos_y;
		byteTableCe[slot] = (byte)type;
	}

	private static void updateEffects2()
	{
		int idx;
		int timer;
		int x;
		int y;
		int tx;
		int ty;

		for(idx = 24; --idx >= 0;)
		{
			timer = byteTableCd[idx];
			if(timer > 0)
			{
				x = effectX[idx];
				y = effectY[idx];
				switch(byteTableCe[idx])
				{
				case 1:
					// Because of the post-decrement, the cases match the value before this tick.
					// Case 1 is the last tick before the slot frees at 0.
					switch(byteTableCd[idx]--)
					{
					default:
						break;

					case 1:
						addPending(x, y, 0);
					}
					break;

				case 2:
					switch(byteTableCd[idx]--)
					{
					default:
						break;

					case 1:
						addPending(x, y, 1);
						break;

					case 3:
						addPending(x - 22, y, 0);
						addPending(x + 22, y, 0);
						break;

					case 7:
						addPending(x, y - 20, 0);
						addPending(x, y + 20, 0);
					}
					break;

				case 3:
					switch(byteTableCd[idx]--)
					{
					default:
						break;

					case 1:
						timer = spawnEffect(x, y, -1, 0, 0);
						tx = ((y + mapOffsetY) / 20 << 7) + (x / 22);
						// A result of 0 or less skips the sweep. Each loop below repeats
						// tryUnitAction on one cell while it returns true, with at most 9 calls.
						if(timer <= 0)
						{
							break;
						}
						// sweep the 3x3 cells around the spawn point
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						// The unit's stored position moves with every change of tx, because
						// tryUnitAction works out the row and wall cell from counters. The walk
						// goes centre, N, NW, W, SW, S, SE, E, NE.
						counters[timer + 2] -= 20;
						tx -= 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						counters[timer + 1] -= 22;
						--tx;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						counters[timer + 2] += 20;
						tx += 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						counters[timer + 2] += 20;
						tx += 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						counters[timer + 1] += 22;
						tx += 1;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						counters[timer + 1] += 22;
						tx += 1;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						counters[timer + 2] -= 20;
						tx -= 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						counters[timer + 2] -= 20;
						tx -= 128;
						for(int tries = 8; tryUnitAction(tx, timer, 1, true, true) && --tries >= 0;)
						{
						}
						counters[timer] = 0;
						break;

					case 3:
						addPending(x - 22, y, 1);
						addPending(x + 22, y, 1);
						addPending(x, y - 20, 1);
						addPending(x, y + 20, 1);
						break;

					case 9:
						addPending(x - 11, y + 10, 0);
						addPending(x + 11, y - 10, 0);
						addPending(x - 11, y - 10, 0);
						addPending(x + 11, y + 10, 0);
						break;
					}
					break;

				case 5:
					switch(byteTableCd[idx]--)
					{
					default:
						break;

					case 1:
						addPending(x - 22, y, 0);
						addPending(x + 22, y, 0);
						addPending(x, y - 20, 0);
						addPending(x, y + 20, 0);
						break;

					case 6:
						timer = spawnEffect(x, y, -1, 0, 0);
						tx = (((y + mapOffsetY) / 20) << 7) + (x / 22);
						if(timer < 0)
						{
							break;
						}
						// This is the same nine-cell walk, but with one call per cell. keep is
						// false, so bases 1134 and 1125 are excluded unless targeted.
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer + 2] -= 20;
						tx -= 128;
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer + 1] -= 22;
						--tx;
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer + 2] += 20;
						tx += 128;
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer + 2] += 20;
						tx += 128;
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer + 1] += 22;
						tx += 1;
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer + 1] += 22;
						tx += 1;
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer + 2] -= 20;
						tx -= 128;
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer + 2] -= 20;
						tx -= 128;
						tryUnitAction(tx, timer, 6, false, false);
						counters[timer] = 0;
						break;

					case 7:
						addPending(x, y, 1);
					}
					break;

				case 6:
					switch(byteTableCd[idx]--)
					{
					default:
						break;

					case 1:
						addPending(x, y, 1);
					}
					break;

				case 7:
					switch(byteTableCd[idx]--)
					{
					default:
						break;

					case 1:
						addPending(x, y - 60, 0);
						addPending((x - 22) - 11, y - 40, 0);
						addPending((x + 22) + 11, y - 40, 0);
						break;

					case 3:
						addPending(x, y - 40, 0);
						break;

					case 5:
						addPending(x, y - 20, 0);
						break;

					case 7:
						addPending(x, y - 0, 0);
					}
					break;

				case 8:
					// Type 8 centres on the entity at base 1134, not on the effect's own position.
					// Its rings move outward as the timer falls through 12, 8, 4 and 1.
					tx = entityData[1134];
					ty = entityData[1135];
					switch(byteTableCd[idx]--)
					{
					default:
						break;

					case 1:
						addPending(tx - 66 - 5, ty, 0);
						addPending(tx - 66, ty - 20, 0);
						addPending(tx - 44, ty - 40, 0);
						addPending(tx - 22, ty - 60, 0);
						addPending(tx, ty - 60 - 5, 0);
						addPending(tx + 22, ty - 60, 0);
						addPending(tx + 44, ty - 40, 0);
						addPending(tx + 66, ty - 20, 0);
						addPending(tx + 66 + 5, ty, 0);
						addPending(tx - 66, ty + 20, 0);
						addPending(tx - 44, ty + 40, 0);
						addPending(tx - 22, ty + 60, 0);
						addPending(tx, ty + 60 + 5, 0);
						addPending(tx + 22, ty + 60, 0);
						addPending(tx + 44, ty + 40, 0);
						addPending(tx + 66, ty + 20, 0);
						refreshArea(tx, ty);
						break;

					case 4:
						addPending(tx - 44, ty, 0);
						addPending(tx + 44, ty, 0);
						addPending(tx, ty - 40, 0);
						addPending(tx, ty + 40, 0);
						addPending((tx - 44) + 11, ty - 20, 0);
						addPending(tx - 22, (ty - 20) - 10, 0);
						addPending((tx + 44) - 11, ty - 20, 0);
						addPending(tx + 22, (ty - 20) - 10, 0);
						addPending((tx - 44) + 11, ty + 20, 0);
						addPending(tx - 22, (ty + 20) + 10, 0);
						addPending((tx + 44) - 11, ty + 20, 0);
						addPending(tx + 22, (ty + 20) + 10, 0);
						break;

					case 8:
						addPending(tx - 22, ty, 0);
						addPending(tx + 22, ty, 0);
						addPending(tx, ty - 20, 0);
						addPending(tx, ty + 20, 0);
						break;

					case 12:
						addPending((int)(tx - 11), (int)(ty + 10), 0);
						addPending((int)(tx + 11), (int)(ty - 10), 0);
						addPending((int)(tx - 11), (int)(ty - 10), 0);
						addPending((int)(tx + 11), (int)(ty + 10), 0);
					}
					break;
				}
			}
		}
	}

	// resets the entities in a diamond-shaped area around the given point
	private static void refreshArea(int x, int y)
	{
		// The centre row and the rows one away span 7 cells, rows two away span 5, and rows three
		// away span 3, for 37 cells in all.
		int idx = ((y / 20) << 7) + (x / 22);
		refreshTile(idx - 3);
		refreshTile(idx - 2);
		refreshTile(idx - 1);
		refreshTile(idx);
		refreshTile(idx + 1);
		refreshTile(idx + 2);
		refreshTile(idx + 3);
		idx = (int)(idx - 128);
		refreshTile(idx - 3);
		refreshTile(idx - 2);
		refreshTile(idx - 1);
		refreshTile(idx);
		refreshTile(idx + 1);
		refreshTile(idx + 2);
		refreshTile(idx + 3);
		idx = (int)(idx - 128);
		refreshTile(idx - 2);
		refreshTile(idx - 1);
		refreshTile(idx);
		refreshTile(idx + 1);
		refreshTile(idx + 2);
		idx = (int)(idx - 128);
		refreshTile(idx - 1);
		refreshTile(idx);
		refreshTile(idx + 1);
		idx = (int)(idx + 512);
		refreshTile(idx - 3);
		refreshTile(idx - 2);
		refreshTile(idx - 1);
		refreshTile(idx);
		refreshTile(idx + 1);
		refreshTile(idx + 2);
		refreshTile(idx + 3);
		idx = (int)(idx + 128);
		refreshTile(idx - 2);
		refreshTile(idx - 1);
		refreshTile(idx);
		refreshTile(idx + 1);
		refreshTile(idx + 2);
		idx = (int)(idx + 128);
		refreshTile(idx - 1);
		refreshTile(idx);
		refreshTile(idx + 1);
	}

	private static void refreshTile(int cell)
	{
		// Cells outside 0..2047 are ignored. Base 1134, base 1125 under autoPlay2, and counterDY
		// are never reset.
		if(cell < 2048 && cell >= 0)
		{
			int c = byteTableO[cell];
			if(c != 0)
			{
				c = (int)((c - 1) * 9);
				if(c != 1134 && (!autoPlay2 || c != 1125))
				{
					if(c != counterDY)
					{
						entityData[c + 6] = 512;
						entityData[c + 4] = entityData[c + 3] != 4? 63 : 0;
					}
				}
			}
		}
	}

	private static void loadSectors(byte[] data, int start)
	{
		byteCubeCf = null;
		byteArrayCg = null;
		blockCount = null;

		cacheSize = 32;
		cacheKeys = null;
		byteArrayCw = null;
		byteArrayCx = null;
		byteArrayCy = null;
		byteArrayCz = null;
		byteArrayCA = null;
		cacheCapacity = cacheSize;
		cacheXs = null;
		cacheYs = null;
		byteArrayCF = null;
		byteArrayCG = null;

		// All old tables are dropped before gc so their memory can be reclaimed before the new
		// ones are allocated.
		System.gc();

		// The layout is a block-count byte, then for each block, filled from the last index down:
		// column, row, one byte for byteArrayCg, a cell count, and 3 bytes per cell.
		int blocks = (int)(data[start++] & 255);
		byteCubeCf = new byte[blocks][][];
		byteArrayCg = new byte[blocks];
		blockCount = new byte[blocks];

		while(--blocks >= 0)
		{
			placeBlock(9, true, (int)(data[start++] & 255) * 22, (int)(data[start++] & 255) * 20, blocks);
			byteArrayCg[blocks] = data[start++];
			int cells = (int)(data[start++] & 255);
			// The cache starts at 32 and doubles past any block that outgrows it. A 40-cell block
			// makes it 80, and a later 50-cell block leaves it at 80.
			if(cells > cacheSize)
			{
				cacheSize = cells << 1;
			}
			byteCubeCf[blocks] = new byte[cells][3];
			for(int index = 0; index < cells; ++index)
			{
				byteCubeCf[blocks][index][0] = data[start++];
				byteCubeCf[blocks][index][1] = data[start++];
				byteCubeCf[blocks][index][2] = data[start++];
			}
		}


		cacheKeys = new int[cacheSize];
		byteArrayCw = new byte[cacheSize];
		byteArrayCx = new byte[cacheSize];
		byteArrayCy = new byte[cacheSize];
		byteArrayCz = new byte[cacheSize];
		byteArrayCA = new byte[cacheSize];
		cacheCapacity = cacheSize;
		cacheXs = new short[cacheCapacity];
		cacheYs = new short[cacheCapacity];
		byteArrayCF = new byte[cacheCapacity];
		byteArrayCG = new byte[cacheCapacity];
	}



}
