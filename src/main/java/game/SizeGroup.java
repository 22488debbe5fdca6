/*
 * Groups the levels of one stage that share a board size. Its open and completion flags are fixed
 * when it is created, and its score and maximum score are computed lazily from the levels' ranks.
 */
package game;

import java.util.ArrayList;
import java.util.Iterator;

public class SizeGroup {
    private String key;
    private ArrayList levels;
    private boolean complete;
    private boolean open;
    private int cachedScore = 0;
    private int cachedMaxScore = 0;
    private int completedCount;

    public SizeGroup(String key, ArrayList levels, boolean open, boolean complete, int completedCount) {
        this.key = key;
        this.levels = levels;
        this.open = open;
        this.complete = complete;
        this.completedCount = completedCount;
    }

    public ArrayList getLevels() {
        return this.levels;
    }

    /**
     * Example: 5 completed out of 8 levels gives "5/8".
     */
    public String getCompletedText() {
        return this.completedCount + "/" + this.levels.size();
    }

    public String getKey() {
        return this.key;
    }

    public int getScore() {
        // Zero marks an empty cache, so a group whose levels total 0 points is summed again on
        // each call; once the total is nonzero, later rank changes are not seen.
        if (this.cachedScore == 0) {
            Iterator it = this.levels.iterator();
            while (it.hasNext()) {
                Level l = (Level) it.next();
                this.cachedScore += l.getRank().getPoints();
            }
        }
        return this.cachedScore;
    }

    public String getScoreText() {
        return getScore() + "/" + getMaxScore();
    }

    // Each level is worth at most 3 points.
    public int getMaxScore() {
        // Example: 8 levels give 24.
        if (this.cachedMaxScore == 0) {
            this.cachedMaxScore = this.levels.size() * 3;
        }
        return this.cachedMaxScore;
    }

    public boolean isOpen() {
        return this.open;
    }
}
