import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** When the hero's health runs out the game-over banner shows; fire leaves it for the table. */
public class GameOverTest {
    @Test
    public void gameOverThenTheScoreTable() throws Exception {
        Game game = Game.atStoryLevel(1);
        game.waitFor("the hero to fall", () -> game.z("playerDown"));
        game.waitFor("the banner to slide in", () -> game.i("bannerX") >= 264);
        game.press(Game.FIRE);
        game.waitFor("the table", () -> !game.z("showPlay"));
        assertFalse(game.z("playerDown"));
        assertEquals("no score beats the table's lowest", 4, game.i("bannerIndex"));
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, game.i("bannerIndex"));
        // a new game after a lost one reaches play again
        game.toBriefing(1);
        game.play();
        assertEquals(101, game.ints("entityData")[1134 + 5]);
    }
}
