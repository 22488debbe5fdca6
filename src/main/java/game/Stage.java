/*
 * Holds one stage's size groups, title, and open and complete flags. Its score is set by
 * LevelManager.getStages, and its maximum comes from the groups' level counts at 3 points per
 * level.
 */
package game;

import java.util.ArrayList;
import java.util.Iterator;

public class Stage {
    private String key;
    private ArrayList groups;
    private String title;
    private boolean complete;
    private boolean open;
    private int score;
    private int cachedMaxScore = 0;

    public Stage(String key, ArrayList groups, String title, boolean open, boolean complete) {
        this.key = key;
        this.groups = groups;
        this.title = title;
        this.open = open;
        this.complete = complete;
    }

    public ArrayList getGroups() {
        return this.groups;
    }

    public String getTitle() {
        return this.title;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Looks the title up from StageType by key and returns the empty string when no type matches.
     */
    public String findTitle() {
        for (LevelManager.StageType stage : LevelManager.StageType.values()) {
            if (stage.getKey().equals(this.key)) {
                return stage.getTitle();
            }
        }
        return "";
    }

    public int getScore() {
        return this.score;
    }

    public String getScoreText() {
        return this.score + "/" + getMaxScore();
    }

    public int getMaxScore() {
        // Example: three groups of 8 levels give 72. Zero marks an empty cache, so a stage whose
        // groups hold no levels is summed again on each call.
        if (this.cachedMaxScore == 0) {
            Iterator it = this.groups.iterator();
            while (it.hasNext()) {
                SizeGroup sizeGroup = (SizeGroup) it.next();
                this.cachedMaxScore += sizeGroup.getLevels().size() * 3;
            }
        }
        return this.cachedMaxScore;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
