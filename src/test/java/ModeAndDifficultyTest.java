/*
 * From the main menu: down and fire choose survival, which clears storyMode. The right soft key
 * returns to the mode menu. Choosing survival again and then normal on the difficulty menu selects
 * the normal hit points and goes straight to the briefing. Fire there starts the arena in gameMode
 * 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game: story or survival, then normal or hard, which sets the enemies' hit points. */
public class ModeAndDifficultyTest {
    @Test
    public void survivalOnNormalGoesStraightToTheBriefing() throws Exception {
        Game game = Game.atMainMenu();
        game.press(Game.FIRE);
        assertEquals("mode menu", 5, game.i("bannerIndex"));
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals("difficulty menu", 6, game.i("bannerIndex"));
        assertFalse("survival", game.z("storyMode"));
        game.press(Game.RIGHT_SOFT);
        assertEquals("back to the mode menu", 5, game.i("bannerIndex"));
        game.press(Game.FIRE);
        // Hard is preselected, so down moves to normal.
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertSame(game.get("normalHitPoints"), game.get("typeHitPoints"));
        assertEquals("survival skips the level select", 18, game.i("bannerIndex"));
        game.press(Game.FIRE);
        game.waitFor("the survival arena", () -> game.z("inGame"));
        assertEquals(8, game.i("gameMode"));
        // The hero's hit points come from the first entry of the chosen table.
        assertEquals(game.ints("normalHitPoints")[0], game.ints("entityData")[1134 + 5]);
        assertTrue(game.z("showPlay"));
    }
}
