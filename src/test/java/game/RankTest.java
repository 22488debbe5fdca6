package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class RankTest {
    private static Rank finished(String size, int seconds) {
        return new Rank(seconds, 30, Rank.calculateScore(size, seconds));
    }

    /** 3x3 has a 2 minute target: 3 stars up to 60 s, 2 up to 90 s, 1 up to 120 s, rounded against the player;
     *  accuracy crosses ResultDialog's star marks 5, 50 and 100 at the same times. */
    @Test
    public void starsPointsAndAccuracyFollowTheTargetTimeMarks() {
        int[][] cases = { // seconds, stars, accuracy
                {60, 3, 100}, {61, 2, 98}, {90, 2, 50}, {91, 1, 47}, {120, 1, 5}, {121, 0, 0}};
        for (int[] c : cases) {
            Rank rank = finished("3x3", c[0]);
            assertEquals(c[0] + " s stars", c[1], rank.getStars());
            assertEquals(c[0] + " s points", c[1], rank.getPoints());
            assertEquals(c[0] + " s accuracy", c[2], rank.getAccuracy("3x3"));
        }
    }

    @Test
    public void biggerBoardsGetLongerTargets() {
        // 180 s: past the 3x3 target (2 min), 75% of 4x4 (4 min), under half of 5x5 (8 min).
        assertEquals(0, finished("3x3", 180).getStars());
        assertEquals(2, finished("4x4", 180).getStars());
        assertEquals(3, finished("5x5", 180).getStars());
    }

    @Test
    public void finishedGameNeverScoresZeroUnlikeAnUnplayedRank() {
        assertEquals(1, Rank.calculateScore("3x3", 0));
        assertEquals(3, finished("3x3", 0).getStars());
        assertTrue(Rank.calculateScore("3x3", 1) < Rank.calculateScore("3x3", 2));
        Rank unplayed = new Rank(0, 0, 0);
        assertEquals(0, unplayed.getStars());
        assertEquals(0, unplayed.getPoints());
        assertEquals(0, unplayed.getAccuracy("3x3"));
    }
}
