/*
 * Plays story level 1 until some living enemy stands within one 22 by 20 px cell of the hero, then
 * throws the only bomb with '*'. It checks that the count drops from 1 to 0 and that this enemy
 * falls, and that a second '*' throws nothing and leaves the hero alive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** '*' throws a bomb while any are left: the count drops and the enemies around the hero fall. */
public class BombTest {
    @Test
    public void aBombHitsTheEnemiesAroundTheHero() throws Exception {
        Game game = Game.atStoryLevel(1);
        int[] e = game.ints("entityData");
        // A one-element array, so the waiting lambda can hand back the slot it found.
        int[] near = new int[1];
        game.waitFor("an enemy next to the hero", () -> {
            // The 126 enemy slots of nine ints lie before the hero's slot at 1134; word 5 is hit
            // points.
            for (int slot = 0; slot < 1134; slot += 9) {
                if (e[slot + 5] > 0 && Math.abs(e[slot] / 22 - e[1134] / 22) <= 1 && Math.abs(e[slot + 1] / 20 - e[1135] / 20) <= 1) {
                    near[0] = slot;
                    return true;
                }
            }
            return false;
        });
        assertEquals(1, game.i("bombCount"));
        game.press(Game.STAR);
        game.waitFor("the bomb", () -> game.i("bombCount") == 0);
        // An enemy counts as fallen with no hit points left or with bit 512 set in word 6.
        game.waitFor("the enemy to fall", () -> e[near[0] + 5] <= 0 || (e[near[0] + 6] & 512) != 0);
        game.press(Game.STAR);
        assertEquals("no bombs left, none thrown", 0, game.i("bombCount"));
        // The bomb spares the hero.
        assertTrue(e[1134 + 5] > 0);
    }
}
