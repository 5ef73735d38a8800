import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play: the arrows move the hero and walls stop him, fire hurts enemies, items are picked up. */
public class PlayTest {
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
        game.hold(Game.RIGHT, 300);
        assertTrue(e[1134] > x);
        game.hold(Game.UP, 1500);
        // rows 0 to 3 of 1.map are wall
        assertTrue(e[1135] < y);
        assertTrue(e[1135] >= 4 * 20);
        game.hold(Game.LEFT, 1500);
        assertTrue("column 0 is wall", e[1134] >= 22);
    }

    @Test
    public void shotsHurtEnemiesAndAPickedUpCrystalScores() throws Exception {
        Game game = Game.atStoryLevel(1);
        int before = enemyHitPoints(game);
        game.hold(Game.RIGHT, 60);
        for (int i = 0; i < 40 && enemyHitPoints(game) >= before; i++) {
            game.press(Game.FIRE);
            Thread.sleep(200);
        }
        assertTrue(enemyHitPoints(game) < before);
        game.pickUpACrystal();
    }
}
