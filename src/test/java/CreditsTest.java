import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** After the last story level the credits roll; the left soft key leaves them. */
public class CreditsTest {
    @Test
    public void theCreditsRollAfterTheLastLevel() throws Exception {
        Game game = Game.atMainMenu();
        game.put("level", new byte[] { 7 });
        game.toBriefing(7);
        game.play();
        assertEquals(7, game.i("gameMode"));
        // the fourteen kills level 7 asks for
        game.set("killCounter", 0);
        game.waitFor("the credits", () -> game.z("creditsDone"));
        assertTrue(game.get("endData") != null);
        game.press(Game.LEFT_SOFT);
        game.waitFor("the score table", () -> !game.z("showPlay") && game.i("bannerIndex") == 4);
    }
}
