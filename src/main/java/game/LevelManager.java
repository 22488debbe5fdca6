/*
 * Loads and stores the level list of each game type ("classic_game" or "custom_game") as JSON in
 * PreferenceStore and caches one manager for the type held in the static gameType. For classic
 * games, getStages groups the levels by stage and board size and works out open, complete and
 * score values. selectGroup then picks a group whose levels getSelectedLevels returns. startLevel
 * cuts the chosen level's tiles and launches GameActivity. The usual call order is forGameType,
 * then getStages or selectGroup, then getSelectedLevels or startLevel. save writes the list back
 * and drops the cache.
 */
package game;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.PreferenceStore;
import sk.zallarix.slidepuzzle.activity.GameActivity;

public class LevelManager {
    /**
     * Cached manager for the type now in gameType; forGameType fills it and save clears it.
     */
    private static LevelManager instance;
    private String groupKey;
    private Stage currentStage;
    private SizeGroup currentGroup;
    private final ArrayList levels;
    private static final PreferenceStore store = PreferenceStore.getInstance();
    /**
     * Level.fromJson and Level.toJson also read this value, so changing it changes which fields
     * every level reads and writes.
     */
    public static String gameType = "classic_game";
    /**
     * Holds the levels shown for the chosen group; for classic games it is the group's own list,
     * not a copy.
     */
    private ArrayList selectedLevels = new ArrayList();
    /**
     * Built once by getStages from levels and never rebuilt on this instance.
     */
    private final ArrayList stages = new ArrayList();
    private String stageKey;

    /**
     * getKey values match the stage strings stored on classic levels; getTitle's default branch
     * covers STAGE5.
     */
    public enum StageType {
        STAGE1,
        STAGE2,
        STAGE3,
        STAGE4,
        STAGE5;

        public String getTitle() {
            switch (this) {
                case STAGE1:
                    return "Doggy land";
                case STAGE2:
                    return "Hot pursuit";
                case STAGE3:
                    return "Into the wild";
                case STAGE4:
                    return "Architecture";
                default:
                    return "Cats cuteness";
            }
        }

        public String getKey() {
            switch (this) {
                case STAGE1:
                    return "stage_1";
                case STAGE2:
                    return "stage_2";
                case STAGE3:
                    return "stage_3";
                case STAGE4:
                    return "stage_4";
                default:
                    return "stage_5";
            }
        }
    }

    /**
     * getLabel values match the size strings on levels, and getSize gives the grid edge used to
     * cut tiles.
     */
    public enum BoardSize {
        SIZE_3x3,
        SIZE_4x4,
        SIZE_5x5;

        public int getSize() {
            switch (this) {
                case SIZE_3x3:
                    return 3;
                case SIZE_4x4:
                    return 4;
                default:
                    return 5;
            }
        }

        public String getLabel() {
            switch (this) {
                case SIZE_3x3:
                    return "3x3";
                case SIZE_4x4:
                    return "4x4";
                default:
                    return "5x5";
            }
        }
    }

    public LevelManager(ArrayList levels) {
        this.levels = levels;
    }

    // Stores 8 levels per stage and board size for classic games, only the first one open,
    // and an empty level list for custom games.
    public static void initDefaults() throws JSONException {
        // Five stages, three sizes and eight levels give 120 classic levels; for stage 2, size 4,
        // level 3 the image name is "stage_2_size_4_image_3".
        ArrayList levels = new ArrayList();
        for (StageType s : StageType.values()) {
            for (BoardSize b : BoardSize.values()) {
                for (int i = 1; i <= 8; i++) {
                    levels.add(new Level(i, new ArrayList(), s.getKey(), b.getLabel(), new Rank(0, 0, 0), false, false, s.getKey() + "_size_" + b.getSize() + "_image_" + i));
                }
            }
        }
        ((Level) levels.get(0)).setOpen(true);
        // Level.toJson writes the stage and open flag only while gameType is "classic_game".
        store.putJson("classic_game", new LevelManager(levels).toJson());
        // The list is serialized before it is cleared, so reusing it for the custom entry leaves
        // the stored classic levels intact.
        levels.clear();
        store.putJson("custom_game", new LevelManager(levels).toJson());
    }

    public static LevelManager forGameType(String type) {
        // A cached instance is reused only when the type is unchanged; switching types always
        // rereads the store.
        if (!gameType.equals(type) || instance == null) {
            gameType = type;
            try {
                // gameType is assigned before parsing because Level.fromJson reads it.
                instance = fromJson(PreferenceStore.getInstance().getJson(gameType));
            } catch (JSONException e) {
                // Unreadable levels give an empty list of this type that is not kept, so the
                // next call reads the store again.
                instance = null;
                return new LevelManager(new ArrayList());
            }
        }
        return instance;
    }

    public static LevelManager fromJson(JSONObject json) throws JSONException {
        ArrayList levels = new ArrayList();
        JSONArray levelsArray = json.getJSONArray("game_levels");
        for (int i = 0; i < levelsArray.length(); i++) {
            Level level = Level.fromJson(levelsArray.getJSONObject(i));
            // Each level is tagged with the type now in gameType, which LevelImageGenerator uses
            // to choose the picture source.
            level.setGameType(gameType);
            levels.add(level);
        }
        return new LevelManager(levels);
    }

    /**
     * Deletes the level's tile files and removes it by identity, since Level does not override
     * equals. It then renumbers the rest from 1 and stores the list under "custom_game". Example:
     * removing level 2 of levels 1, 2 and 3 leaves levels numbered 1 and 2.
     */
    public void removeLevel(Level level) {
        Iterator it = level.getImages().iterator();
        while (it.hasNext()) {
            LevelImage levelImage = (LevelImage) it.next();
            File file = new File(levelImage.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
        this.levels.remove(level);
        for (int i = 0; i < this.levels.size(); i++) {
            ((Level) this.levels.get(i)).setLevel(i + 1);
        }
        // save also clears the cached instance, so the next forGameType call reloads the list.
        save("custom_game");
    }

    public ArrayList getSelectedLevels() {
        // Fills selectedLevels only while it is empty. For classic games the lookup uses stages as
        // already built, so getStages or selectGroup must have run; a matching stage without the
        // group key returns the empty list. For custom games all levels are copied in, and later
        // calls return that copy.
        if (this.selectedLevels.isEmpty()) {
            if (!gameType.equals("custom_game")) {
                Iterator it = this.stages.iterator();
                while (it.hasNext()) {
                    Stage stage = (Stage) it.next();
                    if (stage.getKey().equals(this.stageKey)) {
                        Iterator it2 = stage.getGroups().iterator();
                        while (it2.hasNext()) {
                            SizeGroup sizeGroup = (SizeGroup) it2.next();
                            if (sizeGroup.getKey().equals(this.groupKey)) {
                                this.selectedLevels = sizeGroup.getLevels();
                                return this.selectedLevels;
                            }
                        }
                        return this.selectedLevels;
                    }
                }
            } else {
                this.selectedLevels.addAll(getLevels());
            }
        }
        return this.selectedLevels;
    }

    public SizeGroup getCurrentGroup() {
        return this.currentGroup;
    }

    public Stage getCurrentStage() {
        // Resolves the stage from stageKey on first use after selectGroup resets it, and returns
        // null if no stage matches.
        if (this.currentStage == null) {
            Iterator it = this.stages.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Stage s = (Stage) it.next();
                if (s.getKey().equals(this.stageKey)) {
                    this.currentStage = s;
                    break;
                }
            }
        }
        return this.currentStage;
    }

    public ArrayList getLevels() {
        return this.levels;
    }

    public ArrayList getStages() {
        // For each stage and board size, gathers the levels whose stage key and size label both
        // match. A group is open if any of its levels is open, and a stage is open if any level in
        // it is open. A stage's score is the sum of its levels' rank points.
        if (this.stages.isEmpty()) {
            StageType[] values = StageType.values();
            for (StageType stage : values) {
                int groupCounter = 0;
                boolean openStage = false;
                int stageScore = 0;
                ArrayList groups = new ArrayList();
                for (BoardSize size : BoardSize.values()) {
                    int openLevelCount = 0;
                    int completeLevelCount = 0;
                    boolean groupComplete = false;
                    ArrayList levels = new ArrayList();
                    Iterator it = this.levels.iterator();
                    while (it.hasNext()) {
                        Level level = (Level) it.next();
                        if (stage.getKey().equals(level.getStage()) && size.getLabel().equals(level.getSize())) {
                            if (level.isOpen()) {
                                openLevelCount++;
                                openStage = true;
                            }
                            if (level.isComplete()) {
                                completeLevelCount++;
                            }
                            Rank rank = level.getRank();
                            stageScore += rank.getPoints();
                            levels.add(level);
                        }
                    }
                    // A group is complete when its completed count equals its size, so an empty
                    // group counts as complete. Example: 8 of 8 complete marks it complete, while
                    // 7 of 8 does not.
                    if (completeLevelCount == levels.size()) {
                        groupCounter++;
                        groupComplete = true;
                    }
                    SizeGroup newGroup = new SizeGroup(size.getLabel(), levels, openLevelCount > 0, groupComplete, completeLevelCount);
                    groups.add(newGroup);
                }
                // A stage is complete only when every board size group was counted complete above.
                boolean completeStage = groupCounter == BoardSize.values().length;
                Stage newStage = new Stage(stage.getKey(), groups, stage.getTitle(), openStage, completeStage);
                newStage.setScore(stageScore);
                this.stages.add(newStage);
            }
        }
        return this.stages;
    }

    /**
     * Records both keys and makes getCurrentStage look the stage up again. When both keys match,
     * it points currentGroup and selectedLevels at that group; with no matching group, both keep
     * their previous values. Returns this for chaining.
     */
    public LevelManager selectGroup(String stageKey, String groupKey) {
        this.stageKey = stageKey;
        this.groupKey = groupKey;
        this.currentStage = null;
        Iterator it = getStages().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Stage stageRecord = (Stage) it.next();
            if (stageRecord.getKey().equals(stageKey)) {
                Iterator it2 = stageRecord.getGroups().iterator();
                while (it2.hasNext()) {
                    SizeGroup sizeGroup = (SizeGroup) it2.next();
                    if (sizeGroup.getKey().equals(groupKey)) {
                        this.currentGroup = sizeGroup;
                        this.selectedLevels = sizeGroup.getLevels();
                        break;
                    }
                }
                return this;
            }
        }
        return this;
    }

    /**
     * levelIndex indexes getSelectedLevels(), not levels. The tiles are generated before the activity
     * starts.
     */
    public void startLevel(Context context, int levelIndex) {
        // Tile cutting runs on the calling thread; an index outside the selected list makes
        // ArrayList.get throw IndexOutOfBoundsException.
        LevelImageGenerator levelImageGenerator = new LevelImageGenerator((Level) getSelectedLevels().get(levelIndex));
        levelImageGenerator.generateImages();
        Intent activityIntent = new Intent(context, GameActivity.class);
        // If a GameActivity already exists in the task, the activities above it are closed rather
        // than another one being stacked on top.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The receiver gets the game type and the index into the selected levels, not the level
        // number.
        activityIntent.putExtra("game_type", gameType);
        activityIntent.putExtra("level", levelIndex);
        context.startActivity(activityIntent);
    }

    /**
     * The key names the store entry and need not match the static gameType; on JSONException
     * nothing is written and the cache is kept.
     */
    public void save(String gameType) {
        try {
            store.putJson(gameType, toJson());
            // Dropping the cache makes the next forGameType call reread what was just stored.
            instance = null;
        } catch (JSONException e) {
        }
    }

    public void setSelectedLevels(ArrayList levels) {
        this.selectedLevels = levels;
    }

    /**
     * Levels are written in list order under "game_levels", the key fromJson reads.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject levelManagerJson = new JSONObject();
        JSONArray levelsArray = new JSONArray();
        Iterator it = this.levels.iterator();
        while (it.hasNext()) {
            Level level = (Level) it.next();
            levelsArray.put(level.toJson());
        }
        levelManagerJson.put("game_levels", levelsArray);
        return levelManagerJson;
    }
}
