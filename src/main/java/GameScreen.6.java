import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

	private static void updateShooter(int base) {
		int state = entityData[base + 6];
		if (entityData[base + 6] == 131073) {
			entityData[base + 6] = 2097153;
		}
		int targetX = entityData[1134];
		int targetY = entityData[1135];

		if (networkGame) {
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
		if ((state & 0x200) != 0) {
			// enemyMap marks a cell with the entity index plus one, so 0 means empty.
			int tileType = base / 9 + 1;
			entityData[base + 5] = 0;

			try {
				int idx = (entityData[base + 1] / 20 << 15) + entityData[base + 0] / 22;
				if (enemyMap[idx] == tileType) {
					enemyMap[idx] = 0;
					GameScreen.placeBlock(0, false, entityData[base + 0],
							entityData[base + 1], 0);
					killCounter += countDown ? -1 : 1;

					if (networkGame) {
						packetBuf[0] = (byte) (base / 9);
						GameScreen.appendFrameBytes(0);
					}
					return;
				}
			} catch (Exception e) {
			}

			// fall back to scanning the whole column for this enemy's mark
			int idx = entityData[base + 0] / 22;

			// Scans 16 rows of the column, using the row stride of 128 cells.
			for (int i = 16; --i >= 0;) {
				if (enemyMap[idx] == tileType) {
					enemyMap[idx] = 0;
					killCounter += countDown ? -1 : 1;
					return;
				}
				idx += 128;
			}
			if (networkGame) {
				packetBuf[0] = (byte) (base / 9);
				GameScreen.appendFrameBytes(0);
			}
		} else if ((state & 0x100) != 0) {
			if ((state & -16777216) == 0) {
				int rowMark = entityData[base + 1] + 1;
				state |= rowMark << 24;
				entityData[base + 4] = entityData[base + 1] - 208;
				entityData[base + 6] = state;
				entityData[base + 2] = 1;
			}
			entityData[base + 4] += 10;
			entityData[base + 6] = 0;
		} else if ((state & 0x400) != 0) {
			entityData[base + 2] = state & 255;
			if (((entityData[base + 6] -= 16777216) & -16777216) == 0) {
				entityData[base + 6] = 0;
			}
		} else if ((state & 2048) != 0) {
			if (entityData[base + 7] > 0) {
				--entityData[base + 7];
				return;
			}

			int frame = entityData[base + 4] += clipY[entityData[base + 3] & 7];
			// This is an equality test, so the shot fires only on the tick the counter lands
			// exactly on fireFrame + 4. In a network game only a peer with bit 2 or 3 of
			// inputFlags set spawns and sends it.
			if (frame == fireFrame + 4) {
				if (!networkGame || (inputFlags & 12) != 0) {
					int dir = entityData[base + 2];
					int shotX = entityData[base + 0] + angleTable[dir];
					int shotY = entityData[base + 1] + shooterOffsetY[dir];
					spawnEffect(shotX, shotY, dir, 4, 0);
					if (networkGame) {
						// The six bytes are x and y as little-endian 16-bit values, the direction,
						// then effect type 4.
						packetBuf[0] = (byte) shotX;
						packetBuf[1] = (byte) (shotX >> 8);
						packetBuf[2] = (byte) shotY;
						packetBuf[3] = (byte) (shotY >> 8);
						packetBuf[4] = (byte) dir;
						packetBuf[5] = 4;
						GameScreen.appendFrameBytes(6);
					}
				}
			} else if (frame >= 16) {
				// Top byte 64 keeps the shooter idle for 64 ticks through the top-byte countdown
				// below.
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

				// Bits 16-23 start at 32, so the shooter moves for 31 ticks before the state
				// clears and a new heading is chosen.
				entityData[base + 6] = 2097152 | dir;
				return;
			}
			// The shooter attacks only within 65 pixels Manhattan distance and when it shares a
			// 20-pixel row or a 22-pixel column with the target. base + 7 delays the first attack
			// frame by 32 ticks.
			if (yy + xx < 66) {
				if (selfY / 20 == targetY / 20) {
					entityData[base + 6] = 2048;
					entityData[base + 7] = 32;
					entityData[base + 4] = 0;
					entityData[base + 3] |= 32;
					// Attack facings are 0 up, 1 down, 2 left and 3 right, unlike the 1, 2, 4, 8
					// movement bits.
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

			// Only single movement bits move the shooter. Any other value leaves it standing.
			switch (state & 255) {
			case 1:
				moveEntity(base);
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

	private static void updateChaser(int base) {
		int state = entityData[base + 6];
		int targetX = entityData[1134];
		int targetY = entityData[1135];
		int targetBase = 1134;

		if (networkGame) {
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
		if ((state & 512) != 0) {
			entityData[base + 2] = 0;
			entityData[base + 3] = entityData[base + 3] & 7 | 64;
			int speed = clipY[entityData[base + 3] & 7];
			entityData[base + 4] -= speed << 2;
			// The chaser keeps sinking while the frame is non-negative. A zero speed ends the
			// death at once.
			if (entityData[base + 4] >> 3 >= 0 && speed != 0) {
				return;
			}

			entityData[base + 5] = 0;
			enemyMap[(entityData[base + 1] / 20 << 7)
					+ entityData[base + 0] / 22] = 0;
			placeBlock(8, false, entityData[base + 0],
					entityData[base + 1], 0);
			// Mode 4 does not count chaser kills.
			if (gameMode != 4) {
				killCounter += countDown ? -1 : 1;
			}

			if (networkGame) {
				packetBuf[0] = (byte) (base / 9);
				GameScreen.appendFrameBytes(0);
			}

			if (gameMode == 5 && killCounter > 50) {
				if (!networkGame) {
					for (int i = 2; --i >= 0;) {
						// Masking with Integer.MAX_VALUE clears the sign bit, so the remainder is
						// never negative.
						int column = (nextRandom() & Integer.MAX_VALUE) % columns;
						int row = (nextRandom() & Integer.MAX_VALUE) % 4;
						spawnQueue[1] = column | row << 8 | 65536;
						trySpawnSlot(0);
					}
				} else if ((inputFlags & 12) != 0) {
					for (int i = 0; i < 2; ++i) {
						int spawnX = (nextRandom() & Integer.MAX_VALUE) % columns
								* 22;
						int spawnY = (nextRandom() & Integer.MAX_VALUE) % 4
								* 20;
						placeEntityAt(spawnX, spawnY);
					}
				}
			}
		} else if ((state & 256) != 0) {
			entityData[base + 3] = entityData[base + 3] & 7 | 128;
			entityData[base + 4] += clipY[entityData[base + 3] & 7] << 1;
			if (entityData[base + 4] >> 3 < 8) {
				return;
			}

			entityData[base + 6] = 0;
			entityData[base + 3] &= 7;
			entityData[base + 4] = 0;
			entityData[base + 2] = 1;
		} else if ((state & 1024) != 0) {
			if (((entityData[base + 6] -= 16777216) & -16777216) == 0) {
				entityData[base + 6] = facingStates[entityData[base + 2]];
			}
		} else {
			// choose a new heading only when centred on a tile
			if ((entityData[base + 0] + 11) % 22 == 0
					&& (entityData[base + 1] + 10) % 20 == 0) {
				// A direction forced by a blocked move is used once at the next centre and then
				// cleared.
				int dir = entityData[base + 8];
				if (dir == 0) {
					// With roll fixed to 1 there is no random quarter chance of going vertical, so
					// the chaser turns vertical only when the target is within 10 pixels
					// horizontally.
					int roll = networkGame ? 1 : nextRandom();
					int dx = targetX - entityData[base + 0];
					if ((roll & 3) == 0
							|| dx > -11 && dx < 11) {
						dir = entityData[base + 1] > targetY ? 1 : 2;
					} else {
						dir = entityData[base + 0] > targetX ? 4 : 8;
					}
				} else {
					entityData[base + 8] = 0;
				}

				// Keeps bits 4-7, including the attack flag 16, and replaces the direction nibble.
				state = entityData[base + 6] = entityData[base + 6] & 240 | dir;
			}

			int resetBase;
			if ((state & 16) != 0) {
				int frame;
				// The hit lands on attack frame 2 unless the target's state has 512 or 64 set.
				// Otherwise frames below 4 hold the chaser still, and frame 4 or later ends the
				// attack.
				if ((frame = (entityData[base + 4] += clipY[entityData[base + 3] & 7]) >> 3) == 2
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
				if (dy >= 0 && dy < 21 && dx > -23
						&& dx < 23) {
					if (attackHit != 0) {
						// 96 is 32 | 64 plus knockback direction 0 (up). The target's base + 7
						// receives the damage.
						entityData[targetBase + 6] = 96;
						entityData[targetBase + 7] = rangeFlags[0];
						resetBase = targetBase;
					} else {
						entityData[base + 3] |= 32;
						entityData[base + 6] |= 16;
						resetBase = base;
					}

					entityData[resetBase + 4] = 0;
				}

				if (attackHit == 0 && !moveEntity(base)) {
					// When blocked, the chaser turns back and is pushed right at the next tile
					// centre.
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
						entityData[targetBase + 7] = rangeFlags[0];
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
						entityData[targetBase + 7] = rangeFlags[0];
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
						entityData[targetBase + 7] = rangeFlags[0];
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

	private static void updatePlayer(int base) {
		int[] weaponStats = defaultPaths;
		if (networkGame && base == 1125) {
			weaponStats = altPaths;
		}

		if (autoPlayTimer > 0 && base == 1134) {
			--autoPlayTimer;
		} else {
			autoPlay = false;
		}

		int state = entityData[base + 6];
		int active = 0;
		if ((state & 512) != 0) {
			if (!networkGame || networkGame && base != 1125) {
				playerDown = true;
			}

			entityData[base + 2] = 0;
			entityData[base + 3] = 64;
			deathAnim += clipY[entityData[base + 3] & 7];
			if (deathAnim >> 3 >= 8) {
				deathAnim = 0;
			}

			// deathAnim cycles 0-63, and frames 4-7 are mirrored with ^ 7 to give 0,1,2,3,3,2,1,0.
			// For example, 40 is frame 5, shown as frame 2 with value 16.
			entityData[base + 4] = deathAnim >> 3 >= 4 ? (deathAnim >> 3 ^ 7) << 3
					: deathAnim;
			// The dead player rises one pixel per tick. Past -160 it stays there, and its marks
			// are cleared from the top 8 rows of its column.
			if (--entityData[base + 1] < -160) {
				entityData[base + 1] = -160;
				int mark = base / 9 + 1;
				int idx = entityData[base + 0] / 22;
				int rows = 8;

				while (--rows >= 0) {
					if (enemyMap[idx] == mark) {
						enemyMap[idx] = 0;
					}

					idx += 128;
				}
			}
			return;
		}

		if ((state & 32) != 0) {
			if (hitHandled) {
				active = 1;
				weaponStats[2] = 0;
				entityData[base + 3] &= 7;
				// Knockback runs only during the first four frames of the hit animation.
				if ((entityData[base + 4] >> 3 & 7) < 4) {
					// knockback: two steps in the stored direction
					switch (entityData[base + 6] & 15) {
					case 0:
						moveEntity(base);
						moveEntity(base);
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

					entityData[base + 2] = colorIndex[entityData[base + 2]];
				}
			} else {
				// The first tick of a hit applies damage once. Later ticks only run the knockback.
				hitHandled = true;
				if (networkGame && base == 1125) {
					entityData[base + 6] |= 64;
				} else if ((entityData[base + 5] -= entityData[base + 7]) > 1) {
					entityData[base + 6] |= 64;
				} else {
					entityData[base + 6] |= 512;
					entityData[base + 5] = 1;
					deathAnim = 0;
					if (base != 1125) {
						SoundManager.playMusic("intro");
						if (networkGame) {
							packetBuf[0] = 125;
							GameScreen.appendFrameBytes(0);
						}
					}
				}

				entityData[base + 4] = 0;
				if (weaponStats[4] > 0) {
					--weaponStats[4];
				}

				return;
			}
		}

		if ((state & 64) != 0) {
			active = 1;
			if ((state & 16777216) != 0) {
				entityData[base + 3] = 128;
			} else {
				entityData[base + 3] = 0;
			}

			// The top byte counts recovery ticks, and bit 24 alternates the sprite flag each tick.
			// Once the top byte reaches 8, the state, cooldown and hit flag clear.
			if (state > 134217728) {
				entityData[base + 6] = 0;
				cooldownTimer = 0;
				hitHandled = false;
			} else {
				entityData[base + 6] += 16777216;
			}
		}

		// While reloading, the attack branch is skipped and the state is left as it is.
		if (weaponStats[3] > 0) {
			if (--weaponStats[3] == 0) {
				weaponStats[1] = animTable[weaponStats[0]];
			}

		} else {
			if ((state & 128) != 0) {
				active = 1;
				entityData[base + 3] = 32;
				entityData[base + 4] += attackSpeeds[weaponStats[0]];
				int frame;
				// weaponStats[2] makes the shot fire once per swing, even if frame 2 lasts several
				// ticks.
				if ((frame = entityData[base + 4] >> 3) == 2
						&& weaponStats[2] == 0) {
					weaponStats[2] = 1;
					int dir = entityData[base + 2];
					spawnEffect(entityData[base + 0] + shotOffsetX[dir],
							entityData[base + 1] + shotOffsetY[dir],
							dir, weaponStats[0],
							weaponStats[4] | (base != 1125 ? 0 : 256));
				}

				if (frame > 3) {
					// weaponStats[1] counts the swings left. At zero an 8-tick reload starts,
					// which refills it from animTable.
					if (--weaponStats[1] == 0) {
						weaponStats[3] = 8;
					}

					weaponStats[2] = 0;
					entityData[base + 6] = 0;
					entityData[base + 4] = 0;
				}
			}

			// With no active flag, any other state bits are dropped.
			if (active == 0) {
				entityData[base + 6] = 0;
			}

		}
	}

	private static int spawnEffect(int x, int y, int dir,
			int type, int flags) {
		// counters holds 32 slots of four ints: info, x, y and flags. Type 5 may only use the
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
			} while (counters[slot + 0] != 0);

			int cell = ((y + mapOffsetY) / 20 << 7) + x / 22;
			counters[slot + 1] = x;
			counters[slot + 2] = y;
			// Info packs direction in bits 24-31, type in 16-23 and a delay of 4 in bits 8-15. The
			// low bits from slotMasks[type] are counted down each tick as the lifetime.
			counters[slot + 0] = dir << 24 | type << 16 | 1024
					| slotMasks[type];
			counters[slot + 3] = flags;
			// step one tile in the firing direction, undo the step if it is blocked
			switch (dir) {
			case 0:
				cell += 128;
				counters[slot + 2] += 20;
				if (!tryUnitAction(cell, slot, type, true, false)) {
					cell -= 128;
					counters[slot + 2] -= 20;
				}
				break;
			case 1:
				cell -= 128;
				counters[slot + 2] -= 20;
				if (!tryUnitAction(cell, slot, type, true, false)) {
					cell += 128;
					counters[slot + 2] += 20;
				}
				break;
			case 2:
				cell += 128;
				counters[slot + 1] += 22;
				if (!tryUnitAction(cell, slot, type, true, false)) {
					cell -= 128;
					counters[slot + 1] -= 22;
				}
				break;
			case 3:
				cell -= 128;
				counters[slot + 1] -= 22;
				if (!tryUnitAction(cell, slot, type, true, false)) {
					cell += 128;
					counters[slot + 1] += 22;
				}
				break;
			default:
				break;
			}

			// Only a slot still live after the first step is written into bitmapBytes, as slot / 4
			// + 1, where 0 means empty.
			if (counters[slot + 0] != 0) {
				bitmapBytes[cell] = (byte) ((slot / 4) + 1);
				return slot;
			}
		} catch (Exception e) {
			counters[slot + 0] = 0;
			return -1;
		}

		return -1;
	}

	private static void updateEffects() {
		int slot = 128;

		while (true) {
			if ((slot -= 4) >= 0) {
				if (counters[slot + 0] != 0) {
					try {
						int px = counters[slot + 1];
						int py = counters[slot + 2];
						int info = counters[slot + 0];
						// The old cell is cleared before moving, so bitmapBytes never keeps a
						// stale mark for this slot.
						bitmapBytes[((py + mapOffsetY) / 20 << 7) + px / 22] = 0;
						if ((info & 255) <= 0) {
							counters[slot + 0] = 0;
							continue;
						}

						--counters[slot + 0];
						int type = info >> 16 & 255;
						// While the delay in bits 8-15 is above 1, the effect stays put and loses
						// one step only on ticks when the lifetime is even. After that it moves
						// speed pixels per tick.
						if ((info >> 8 & 255) > 1) {
							if ((info & 1) == 0) {
								counters[slot + 0] -= 256;
							}
						} else {
							int dir = info >> 24 & 255;
							int speed = projectileSpeeds[type];
							px += effectDx[dir] * speed;
							py += effectDy[dir] * speed;
						}

						int cell = ((py + mapOffsetY) / 20 << 7) + px / 22;
						bitmapBytes[cell] = (byte) ((slot / 4) + 1);
						counters[slot + 1] = px;
						counters[slot + 2] = py;
						tryUnitAction(cell, slot, type, true, false);
					} catch (Exception e) {
						counters[slot + 0] = 0;
					}
				}
				continue;
			}

			return;
		}
	}

	public static boolean countDown;
	public static boolean autoPlay;
	public static int endCode = -6;
	public static int backCode = -7;
	public static final int[] shotOffsetX;
	public static final int[] shotOffsetY;
	public static final int[] angleTable;
	public static final int[] shooterOffsetY;
	public static final int[] auxOffsets;
	public static final byte[] tileMap;
	public static final byte[] enemyMap;
	public static final byte[] bitmapBytes;
	public static int columns;
	public static int[] entityData;
	public static int[] spawnQueue;
	public static final int[] clipY;
	public static final int[] defaultPaths;
	public static final int[] altPaths;
	public static final int[] projectileSpeeds;
	public static final int[] attackSpeeds;
	public static final int[] slotMasks;
	public static final int[] effectDx;
	public static final int[] effectDy;
	public static final int[] rangeFlags;
	public static final int mapOffsetY;
	public static final int[] counters;
	public static int killCounter;
	public static int gameMode;
	public static final int[] colorIndex;
	public static int cooldownTimer;
	public static final int[] animTable;
	public static final int fireFrame;
	public static int autoPlayTimer;
	public static final int[] facingStates;
	public static boolean playerDown;
	public static boolean hitHandled;
	public static int deathAnim;
	public static int inputFlags;
	public static boolean networkGame;
	public static final byte[] packetBuf;

}
