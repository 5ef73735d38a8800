import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reaching the open exit clears the level; fire goes on to the next, which the level select then offers. */
public class LevelClearTest {
    @Test
    public void theExitLeadsToTheNextLevel() throws Exception {
        Game game = Game.atStoryLevel(1);
        assertEquals("level 1 asks for no kills", 0, game.i("killCounter"));
        game.walkToTheExit();
        game.waitFor("the level-clear banner", () -> game.z("levelClear"));
        // the banner (tipsUp.png, 162 px wide) takes fire once it has slid in to 352 - ((176 - 162) >> 2)
        game.waitFor("the banner to slide in", () -> game.i("bannerX") >= 349);
        game.press(Game.FIRE);
        game.waitFor("the next briefing", () -> game.z("keepLevel"));
        assertArrayEquals(new byte[] { 2 }, game.record("level"));
        game.frames(2);
        assertEquals(((String[]) game.get("storyHints"))[2], String.join("", (String[]) game.get("wrappedLevelText")));
        game.press(Game.FIRE);
        game.waitFor("level 2", () -> game.z("inGame"));
        assertEquals(2, game.i("gameMode"));
        assertEquals(10, game.i("killCounter"));
        assertEquals("the level select offers two levels", 2, game.i("levelNumber"));
    }
}
