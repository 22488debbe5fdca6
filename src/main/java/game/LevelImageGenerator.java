/*
 * Cuts a level's picture into square tiles, writes each tile as a JPEG in the app's external
 * pictures directory, and replaces the level's image list with the new tile paths. Classic levels
 * decode a raw resource named by the level's original image name. Custom levels copy the bitmap
 * held statically by CustomGameSetupFragment and first save it whole. Nothing is regenerated while
 * every listed tile file still exists.
 */
package game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.game.ui.CustomGameSetupFragment;
import sk.zallarix.slidepuzzle.AndroidApp;

public class LevelImageGenerator {
    private final Level level;
    private final Context context;
    private int gridSize;
    private int levelNumber;

    public LevelImageGenerator(Level level) {
        this.level = level;
        // Grid size and level number are read once here, so later changes to the level do not
        // affect the tile layout or the file names.
        this.gridSize = level.getGridSize();
        this.levelNumber = level.getLevel();
        this.context = AndroidApp.getInstance();
    }

    /**
     * Returns true only for a non-empty list in which every file exists; one missing tile makes
     * generateImages rebuild the whole set.
     */
    private boolean hasImages() {
        ArrayList images = this.level.getImages();
        if (images.isEmpty()) {
            return false;
        }
        Iterator it = images.iterator();
        while (it.hasNext()) {
            LevelImage img = (LevelImage) it.next();
            File file = new File(img.getPath());
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    // Splits the level's picture into gridSize x gridSize square tiles and saves them as JPEG files.
    public void generateImages() {
        if (hasImages()) {
            return;
        }
        Bitmap original = null;
        int levelImageId = 0;
        if (this.level.getGameType().equals("classic_game")) {
            // getIdentifier looks the name up among the package's raw resources; if decoding
            // yields no bitmap, the null check below ends the method.
            levelImageId = this.context.getResources().getIdentifier(this.level.getOriginalImageName(), "raw", this.context.getPackageName());
            original = BitmapFactory.decodeResource(this.context.getResources(), levelImageId);
        } else {
            try {
                String imageName = "custom_" + System.currentTimeMillis() + ".jpg";
                // Custom levels copy the bitmap held by CustomGameSetupFragment and save it in
                // full, recording that file's path as the original image name once it is written.
                original = Bitmap.createBitmap(CustomGameSetupFragment.originalBitmap);
                File imgFile = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageName);
                FileOutputStream fos = new FileOutputStream(imgFile);
                original.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                this.level.setOriginalImageName(imgFile.getPath());
            } catch (IOException e) {
                // Without the saved original no tiles are cut.
                return;
            }
        }
        if (original == null) {
            return;
        }
        // Integer division makes the tiles square and drops edge pixels that do not fill a whole
        // tile. The picture must be at least gridSize times this many pixels tall, or createBitmap
        // throws. Example: a 1000-pixel-wide picture on a 3x3 grid gives 333-pixel tiles covering
        // 999 by 999 pixels.
        int imgShardsWidth = original.getWidth() / this.gridSize;
        ArrayList imgShards = new ArrayList();
        int startY = 0;
        // Rows run in the outer loop and columns in the inner one, so a tile's index is row times
        // gridSize plus column. On a 4x4 grid, index 6 is row 1, column 2.
        for (int i = 0; i < this.gridSize; i++) {
            int startX = 0;
            for (int j = 0; j < this.gridSize; j++) {
                Bitmap tileBitmap = Bitmap.createBitmap(original, startX, startY, imgShardsWidth, imgShardsWidth);
                imgShards.add(tileBitmap);
                startX += imgShardsWidth;
            }
            startY += imgShardsWidth;
        }
        try {
            ArrayList levelImages = new ArrayList();
            Iterator it = imgShards.iterator();
            while (it.hasNext()) {
                Bitmap shardBitmap = (Bitmap) it.next();
                // The tile's index keeps names apart when several tiles are written in one millisecond.
                String tileName = "custom_" + this.levelNumber + "_" + this.gridSize + "_" + System.currentTimeMillis() + "_" + levelImages.size() + ".jpg";
                File tileFile = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), tileName);
                FileOutputStream tileStream = new FileOutputStream(tileFile);
                shardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tileStream);
                tileStream.close();
                levelImages.add(new LevelImage(tileFile.getPath()));
            }
            // The list is swapped in only after every tile is written, so an IOException leaves
            // the level's previous list in place, while tiles already written stay on disk.
            // Nothing here persists the level.
            this.level.setImages(levelImages);
        } catch (IOException e) {
        }
    }
}
