/*
 * Wraps one tile's file path and maps it to and from a JSON object with the single key
 * "image_path"; Level keeps these in tile order.
 */
package game;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelImage {
    private String path;

    public LevelImage(String path) {
        this.path = path;
    }

    public static LevelImage fromJson(JSONObject jo) throws JSONException {
        return new LevelImage(jo.getString("image_path"));
    }

    public String getPath() {
        return this.path;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("image_path", this.path);
        return jo;
    }
}
