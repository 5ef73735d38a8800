/*
 * With a stored level record of 3, new game, story and hard lead to the level select offering
 * three levels. Up from the first row wraps to the last, and fire runs level 3 through its
 * briefing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Story: the level select offers the levels reached and starts the chosen one. */
public class LevelSelectTest {
    @Test
    public void theChosenLevelOfThoseReachedIsLoaded() throws Exception {
        Game game = Game.atMainMenu();
        // The stored level is the furthest reached, and the select offers that many rows.
        game.put("level", new byte[] { 3 });
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        assertEquals("level select", 7, game.i("bannerIndex"));
        assertEquals(3, game.i("levelNumber"));
        game.press(Game.UP);
        // Rows count from 0, so row 2 is level 3 and gameMode becomes 3.
        assertEquals("the cursor wraps over the three levels", 2, game.i("selectedLevel"));
        game.press(Game.FIRE);
        game.waitFor("the briefing", () -> game.i("bannerIndex") == 18);
        game.press(Game.FIRE);
        game.waitFor("the level", () -> game.z("inGame"));
        assertEquals(3, game.i("gameMode"));
        assertSame("hard is preselected", game.get("hardHitPoints"), game.get("typeHitPoints"));
        byte[] tiles = (byte[]) game.get("tileMap");
        // The map is 128 cells wide: row 4, column 5 is byte 517, with bit 0x80 marking it solid.
        assertEquals("a wall of 3.map", 0x80 | 10, tiles[(4 << 7) + 5] & 255);
    }
}
