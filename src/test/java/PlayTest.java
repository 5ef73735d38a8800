/*
 * Story level 1 checks, each from a fresh start: the hero walks and the walls of 1.map stop him.
 * Fire at the nearest enemy lowers enemy hit points, and a dropped crystal scores. Shots break a
 * breakable wall into two halves. A spawned shooter rises before it acts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play: the arrows move the hero and walls stop him, fire hurts enemies, items are picked up. */
public class PlayTest {
    /**
     * Sums the hit points of every living enemy without the falling bit 512, so any drop means a
     * shot landed.
     */
    private static int enemyHitPoints(Game game) {
        int[] e = game.ints("entityData");
        int sum = 0;
        for (int slot = 0; slot < 1134; slot += 9) if (e[slot + 5] > 0 && (e[slot + 6] & 512) == 0) sum += e[slot + 5];
        return sum;
    }

    @Test
    public void theHeroMovesAndWallsStopHim() throws Exception {
        Game game = Game.atStoryLevel(1);
        int[] e = game.ints("entityData");
        int x = e[1134], y = e[1135];
        game.hold(Game.RIGHT, 10);
        assertTrue(e[1134] > x);
        game.hold(Game.UP, 50);
        // rows 0 to 3 of 1.map are wall
        assertTrue(e[1135] < y);
        // Rows are 20 px high and rows 0 to 3 are wall, so y stays at 80 or more.
        assertTrue(e[1135] >= 4 * 20);
        game.hold(Game.LEFT, 50);
        assertTrue("column 0 is wall", e[1134] >= 22);
    }

    @Test
    public void shotsHurtEnemiesAndAPickedUpCrystalScores() throws Exception {
        Game game = Game.atStoryLevel(1);
        int before = enemyHitPoints(game);
        int[] e = game.ints("entityData");
        // At most 60 rounds, stopping as soon as any enemy loses hit points.
        for (int i = 0; i < 60 && enemyHitPoints(game) >= before; i++) {
            // turn toward the nearest enemy, then fire
            int nearest = -1;
            for (int slot = 0; slot < 1134; slot += 9) {
                if (e[slot + 5] > 0 && (nearest < 0 || Math.abs(e[slot] - e[1134]) + Math.abs(e[slot + 1] - e[1135])
                        < Math.abs(e[nearest] - e[1134]) + Math.abs(e[nearest + 1] - e[1135]))) nearest = slot;
            }
            if (nearest >= 0) {
                int dx = e[nearest] - e[1134], dy = e[nearest + 1] - e[1135];
                // A one-frame hold turns the hero along the axis of the larger distance, e.g. dx
                // 44, dy -20 turns him right.
                game.hold(Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? Game.RIGHT : Game.LEFT) : (dy > 0 ? Game.DOWN : Game.UP), 1);
            }
            game.press(Game.FIRE);
            game.frames(5);
        }
        assertTrue(enemyHitPoints(game) < before);
        game.pickUpACrystal();
    }

    @Test
    public void shotsBreakABreakableWall() throws Exception {
        Game game = Game.atStoryLevel(1);
        // 1.map has a breakable pair (hit points 2) at columns 8 and 9 of row 5, the row above the hero
        while (game.ints("entityData")[1135] > 110) game.hold(Game.UP, 1);
        assertEquals(5, game.ints("entityData")[1135] / 20);
        // One frame right turns the hero toward the wall.
        game.hold(Game.RIGHT, 1);
        byte[] tiles = (byte[]) game.get("tileMap");
        int cell = (5 << 7) + 8;
        // Cell 648 (row 5, column 8) holds 0x80 | 5 = 133: solid, kind 5.
        assertEquals(0x80 | 5, tiles[cell] & 255);
        for (int i = 0; i < 30 && (tiles[cell] & 0x80) != 0; i++) {
            game.press(Game.FIRE);
            game.frames(3);
        }
        // Broken, the cell holds 16 + 5 = 21 with bit 0x80 cleared.
        assertEquals("broken, and no longer solid", 16 + 5, tiles[cell]);
        int[] x = game.ints("effectX"), y = game.ints("effectY");
        boolean partner = false;
        // Looks among the 24 effects for two on the same y, 22 px apart, one cell.
        for (int i = 0; i < 24; i++) for (int j = 0; j < 24; j++) partner |= x[j] == x[i] + 22 && y[j] == y[i];
        assertTrue("the right half breaks where it stands, one cell right", partner);
    }

    @Test
    public void aShooterRisesBeforeItActs() throws Exception {
        Game game = Game.atStoryLevel(1);
        int[] e = game.ints("entityData");
        // a shooter spawned three columns right of the hero, as the game's waves spawn one
        game.ints("spawnScript")[1] = e[1134] / 22 + 3 | e[1135] / 20 << 8 | 0x20000;
        assertTrue((Boolean) game.call("trySpawnSlot", new Class<?>[] { int.class }, 0));
        int shooter = -1;
        // Type 2 in the low three bits of word 3 marks the shooter.
        for (int slot = 0; slot < 1134; slot += 9) if (e[slot + 5] > 0 && (e[slot + 3] & 7) == 2) shooter = slot;
        int state = shooter + 6;
        // Rising shows as bit 256 of word 6 with a nonzero top byte; the wait ends when bit 256
        // clears.
        game.waitFor("the shooter to rise", () -> (e[state] & 256) != 0 && e[state] >>> 24 != 0);
        game.waitFor("the rise to end", () -> (e[state] & 256) == 0);
    }
}
