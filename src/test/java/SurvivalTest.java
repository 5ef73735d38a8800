/*
 * Enters game mode 8 from the main menu by key presses, checks that no entity slot starts positive
 * at offset 5, then waits until one does.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Survival sends waves of enemies around the hero. */
public class SurvivalTest {
    @Test
    public void wavesComeAroundTheHero() throws Exception {
        Game game = Game.atMainMenu();
        game.press(Game.FIRE);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.waitFor("the arena", () -> game.z("inGame") && game.i("gameMode") == 8);
        int[] e = game.ints("entityData");
        for (int slot = 0; slot < 1134; slot += 9) assertTrue("8.map has no enemies of its own", e[slot + 5] <= 0);
        game.waitFor("a wave", () -> {
            // Only the first slot positive at offset 5 is judged: its first value must lie within
            // 9 * 22 = 198 of e[1134], or the wait ends false.
            for (int slot = 0; slot < 1134; slot += 9) if (e[slot + 5] > 0) return Math.abs(e[slot] - e[1134]) <= 9 * 22;
            return false;
        });
    }
}
