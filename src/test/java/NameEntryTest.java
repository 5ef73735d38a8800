import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A score above the lowest in the table opens name entry; the name and score are stored. */
public class NameEntryTest {
    @Test
    public void aNewHighScoreIsNamedAndStored() throws Exception {
        Game game = Game.atStoryLevel(1);
        game.pickUpACrystal();
        game.waitFor("the hero to fall", () -> game.z("playerDown"));
        game.waitFor("the banner to slide in", () -> game.i("bannerX") >= 264);
        game.press(Game.FIRE);
        game.waitFor("name entry", () -> game.i("bannerIndex") == 8 && !game.z("showPlay"));
        game.press(Game.UP);      // A -> Z
        game.press(Game.FIRE);    // next letter
        game.press(Game.DOWN);    // A -> B
        game.press(Game.RIGHT);   // third letter
        game.press(Game.LEFT);
        game.press(Game.RIGHT);
        game.press(Game.FIRE);    // finish
        game.waitFor("the table", () -> game.i("bannerIndex") == 4);
        // the score 1 beats the defaults of 0 and climbs to the top slot, number 4
        assertArrayEquals(new byte[] { 'Z', 'B', 'A', 0, 0, 0, 1 }, game.record("score4"));
        assertEquals("ZBA", ((String[]) game.get("highScoreNames"))[4]);
    }
}
