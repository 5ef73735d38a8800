import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The briefing shows the level's hint; fire loads the map and puts the hero in the player's slot. */
public class BriefingTest {
    @Test
    public void theBriefingShowsTheHintAndFireStartsTheLevel() throws Exception {
        Game game = Game.atMainMenu();
        game.toBriefing(1);
        game.waitFor("the hint", () -> game.get("wrappedLevelText") != null);
        String[] lines = (String[]) game.get("wrappedLevelText");
        assertEquals(((String[]) game.get("storyHints"))[1], String.join("", lines));
        game.play();
        int[] e = game.ints("entityData");
        // 1.map puts the hero in column 2, row 6; it then takes one step down
        assertEquals(2 * 22, e[1134]);
        assertEquals(101, e[1134 + 5]);
        byte[] units = (byte[]) game.get("entityMap");
        assertEquals("the player's slot is marked on the map", 1134 / 9 + 1, units[(e[1135] / 20 << 7) + e[1134] / 22]);
        assertNotNull(game.get("spawnScript"));
        assertEquals(1, game.i("gameMode"));
    }
}
