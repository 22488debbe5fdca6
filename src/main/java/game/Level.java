/*
 * Holds one puzzle level's number, tile image paths, rank, board size label and progress flags,
 * and converts it to and from the JSON that LevelManager stores. Both fromJson and toJson read the
 * static LevelManager.gameType, so the stage ("difficulty") and open fields are read or written
 * only while that value is "classic_game". That value must therefore already name the type being
 * parsed before parsing starts. The board size label is turned into a grid edge lazily through
 * LevelManager.BoardSize.
 */
package game;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Level {
    private int level;
    /**
     * Holds LevelImage tiles in the order they were saved; getImages and setImages hand over this
     * list itself, not a copy.
     */
    private ArrayList images;
    private Rank rank;
    private String stage;
    /**
     * Not stored in JSON; LevelManager.fromJson sets it on each loaded level, and
     * LevelImageGenerator picks the picture source from it.
     */
    private String gameType;
    private String originalImageName;
    private String size;
    private boolean open;
    private boolean complete;
    /**
     * Zero means not yet resolved from size; see getGridSize.
     */
    private int gridSize;

    public Level() {
        this.images = new ArrayList();
    }

    /**
     * Leaves gameType unset and gridSize at zero, and keeps the given images list rather than
     * copying it.
     */
    public Level(int level, ArrayList images, String stage, String size, Rank rank, boolean open, boolean complete, String originalImageName) {
        this.level = level;
        this.images = images;
        this.stage = stage;
        this.size = size;
        this.rank = rank;
        this.open = open;
        this.complete = complete;
        this.originalImageName = originalImageName;
    }

    /**
     * Every key read here must be present, otherwise the matching get call throws JSONException,
     * which LevelManager.forGameType catches.
     */
    static Level fromJson(JSONObject jo) throws JSONException {
        ArrayList<LevelImage> images = new ArrayList<>();
        // Each array element becomes one LevelImage in array order, so tile order survives a save
        // and reload.
        JSONArray array = jo.getJSONArray("level_images");
        for (int i = 0; i < array.length(); i++) {
            images.add(LevelImage.fromJson(array.getJSONObject(i)));
        }
        Rank rank = Rank.fromJson(jo.getJSONObject("rank"));
        Level level = new Level();
        level.setLevel(jo.getInt("level"));
        level.setImages(images);
        level.setSize(jo.getString("size"));
        level.setRank(rank);
        level.setComplete(jo.getBoolean("complete"));
        level.setOriginalImageName(jo.getString("original_image_name"));
        // Only classic games store the stage and the open state; custom levels are always open.
        boolean open = true;
        if (LevelManager.gameType.equals("classic_game")) {
            level.setStage(jo.getString("difficulty"));
            open = jo.getBoolean("open");
        }
        level.setOpen(open);
        return level;
    }

    public String getGameType() {
        return this.gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getOriginalImageName() {
        return this.originalImageName;
    }

    public void setOriginalImageName(String originalImageName) {
        this.originalImageName = originalImageName;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList getImages() {
        return this.images;
    }

    public void setImages(ArrayList images) {
        this.images = images;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getLevelText() {
        return String.valueOf(this.level);
    }

    public Rank getRank() {
        return this.rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Resolves on the first call. If size matches no board label, the field stays 0, so each later
     * call searches again and still returns 0. Example: size "4x4" resolves to 4, and that value
     * is kept.
     */
    public int getGridSize() {
        if (this.gridSize == 0) {
            resolveGridSize();
        }
        return this.gridSize;
    }

    public void resolveGridSize() {
        for (LevelManager.BoardSize b : LevelManager.BoardSize.values()) {
            if (b.getLabel().equals(this.size)) {
                this.gridSize = b.getSize();
                return;
            }
        }
    }

    public String getStage() {
        return this.stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public boolean isComplete() {
        return this.complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Leaves stage and originalImageName null and open false.
     */
    public Level(int level, String size, Rank rank, boolean complete) {
        this.images = new ArrayList();
        this.level = level;
        this.size = size;
        this.rank = rank;
        this.complete = complete;
    }

    /**
     * The keys mirror fromJson, so this output reads back under the same static game type. rank
     * must be non-null, since its toJson is called unconditionally.
     */
    JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray imagesArray = new JSONArray();
        Iterator it = this.images.iterator();
        while (it.hasNext()) {
            LevelImage image = (LevelImage) it.next();
            imagesArray.put(image.toJson());
        }
        jo.put("level", this.level);
        jo.put("level_images", imagesArray);
        if (LevelManager.gameType.equals("classic_game")) {
            jo.put("difficulty", this.stage);
            jo.put("open", this.open);
        }
        jo.put("size", this.size);
        jo.put("rank", this.rank.toJson());
        jo.put("complete", this.complete);
        jo.put("original_image_name", this.originalImageName);
        return jo;
    }
}
