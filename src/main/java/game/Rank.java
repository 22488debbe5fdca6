package game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A level's rank: the time and moves of the best solve and its score. The score is 1 plus the
 * time as a percentage of the board's target time, so lower is better and 0 means no record.
 */
public class Rank {
    private final int seconds;
    private final int moves;
    private final long score;

    public Rank(int seconds, int moves, long score) {
        this.seconds = seconds;
        this.moves = moves;
        this.score = score;
    }

    /**
     * Minutes that earn one star on a board of the given size label; bigger boards get more time.
     */
    public static long getTargetMinutes(String size) {
        switch (size) {
            case "3x3":
                return 2;
            case "4x4":
                return 4;
            default:
                return 8;
        }
    }

    public static long calculateScore(String size, int seconds) {
        return 1 + percentOfTarget(size, seconds);
    }

    /**
     * Rounded up, so a time just past the two-star time (75%) does not count as that time.
     */
    private static long percentOfTarget(String size, int seconds) {
        long targetSeconds = getTargetMinutes(size) * 60;
        return (seconds * 100L + targetSeconds - 1) / targetSeconds;
    }

    /**
     * Half the target time or less gives 100, 75% gives 50, the target gives 5 and a slower time 0.
     * ResultDialog's stars follow the same marks: 5, 50 and 100.
     */
    private static int accuracyOf(long percent) {
        if (percent <= 50) {
            return 100;
        } else if (percent <= 75) {
            return (int) (200 - 2 * percent);
        } else if (percent <= 100) {
            return (int) (5 + (100 - percent) * 44 / 25);
        }
        return 0;
    }

    public int getAccuracy(String size) {
        return score == 0 ? 0 : accuracyOf(percentOfTarget(size, seconds));
    }

    public int getStars() {
        int accuracy = score == 0 ? 0 : accuracyOf(score - 1);
        return accuracy == 100 ? 3 : accuracy >= 50 ? 2 : accuracy >= 5 ? 1 : 0;
    }

    /**
     * A level is worth its stars, at most 3.
     */
    public int getPoints() {
        return getStars();
    }

    public long getScore() {
        return score;
    }

    /**
     * The solve time in milliseconds.
     */
    public long getTime() {
        return seconds * 1000L;
    }

    public static Rank fromJson(JSONObject jo) throws JSONException {
        return new Rank(jo.getInt("seconds"), jo.getInt("moves"), jo.getLong("score"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("seconds", seconds);
        jo.put("moves", moves);
        jo.put("score", score);
        return jo;
    }
}
