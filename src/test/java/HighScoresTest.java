/*
 * Opens the table from menu row 1 and compares each of the five shown names and scores with the
 * records "score0" to "score4".
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The high-score table shows the five stored scores, written with defaults on the first start. */
public class HighScoresTest {
    @Test
    public void theTableShowsTheStoredScoresAndBackReturns() throws Exception {
        Game game = Game.atMainMenu();
        game.choose(1);
        assertEquals(4, game.i("bannerIndex"));
        String[] names = (String[]) game.get("highScoreNames");
        String[] scores = (String[]) game.get("highScoreScores");
        for (int i = 0; i < 5; i++) {
            byte[] record = game.record("score" + i);
            assertArrayEquals(names[i].getBytes(), new String(record, 0, 3).getBytes());
            // A record is seven bytes: three name bytes, then the score as a big-endian 32-bit
            // int; the bytes 0, 0, 0, 1 give 1.
            int score = (record[3] & 255) << 24 | (record[4] & 255) << 16 | (record[5] & 255) << 8 | record[6] & 255;
            assertEquals(String.valueOf(score), scores[i]);
        }
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, game.i("bannerIndex"));
    }
}
