/*
 * Drives the custom game through CustomGameActivity under Robolectric with native graphics, so
 * bitmaps hold real pixels. Picking a gallery photo or taking a camera photo opens the setup
 * screen on a square picture, and the setup screen saves a new level with its tiles and starts it.
 * Going back from setup removes the photo, and the level list deletes and renumbers levels.
 * Completed levels are made directly through LevelManager and LevelImageGenerator before the
 * activity is built, and each test starts from reseeded defaults. The camera path runs through
 * Dexter's permission activity, and picked or captured pictures come back through the activity
 * result registry.
 */
package sk.zallarix.slidepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zallarix.slidepuzzle.TestSupport.cell;
import static sk.zallarix.slidepuzzle.TestSupport.idle;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConfirmDialog;
import app.dialog.GameOverDialog;
import app.dialog.MenuDialog;
import app.game.ui.CustomGameSetupFragment;
import com.karumi.dexter.DexterActivity;
import game.Level;
import game.LevelImage;
import game.LevelImageGenerator;
import game.LevelManager;
import game.Rank;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.zallarix.slidepuzzle.activity.CustomGameActivity;
import sk.zallarix.slidepuzzle.activity.GameActivity;

/** What the custom game offers, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomGameTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLevels();
    }

    /** A 300x200 photo, red above and blue below, with the given EXIF orientation. */
    private static File photo(File dir, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the whole 300x200 bitmap blue, then clips to the top 100 rows and paints them red.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 300, 100);
        canvas.drawColor(Color.RED);
        dir.mkdirs();
        File file = File.createTempFile("photo", ".jpg", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the two colours near pure after JPEG compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation goes into the saved file's EXIF data, not into the pixels.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** Saves one completed custom level per solve time, as the setup screen does. */
    private static void addCustomLevels(int... seconds) {
        LevelManager custom = LevelManager.forGameType("custom_game");
        for (int time : seconds) {
            // Levels are numbered from 1 in list order. Each gets a rank for its time, and the
            // last argument marks it completed.
            Level level = new Level(custom.getLevels().size() + 1, "3x3", new Rank(time, 40, Rank.calculateScore("3x3", time)), true);
            level.setGameType("custom_game");
            // generateImages runs with a fresh 120x120 picture in the setup screen's static field
            // and writes the level's tiles to disk.
            CustomGameSetupFragment.originalBitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            new LevelImageGenerator(level).generateImages();
            custom.getLevels().add(level);
        }
        // Saved once, after all levels are added, under the custom_game type.
        custom.save("custom_game");
    }

    private static CustomGameActivity openCustomGame() {
        CustomGameActivity activity = Robolectric.buildActivity(CustomGameActivity.class).setup().get();
        idle();
        return activity;
    }

    private static CustomGameSetupFragment setupScreen(CustomGameActivity activity) {
        // The setup screen is found by its fragment tag; null means it has left.
        return (CustomGameSetupFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_create_custom");
    }

    private static Dialog openMenuAndChoose(CustomGameActivity activity, int option) {
        // The plus icon opens the source menu, and the option is clicked inside that dialog.
        activity.findViewById(R.id.ivPlus).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog && menu.isShowing());
        menu.findViewById(option).performClick();
        idle();
        return menu;
    }

    @Test
    public void galleryPhotoOpensSetup() throws Exception {
        addCustomLevels(60, 90);
        CustomGameActivity activity = openCustomGame();
        // A 60 s level and a 90 s level earn three and two stars, 5 of the 6 possible.
        assertEquals("5/6", ((TextView) activity.findViewById(R.id.tvState)).getText().toString());

        Dialog menu = openMenuAndChoose(activity, R.id.llGallery);
        assertFalse(menu.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery pick goes through the result registry, so the test answers it by dispatching
        // a file URI under the same request code.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = photo(activity.getCacheDir(), ExifInterface.ORIENTATION_NORMAL);
        activity.getActivityResultRegistry().dispatchResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();

        // Robolectric's MediaStore hands back a stand-in bitmap; the app makes it square all the same.
        Bitmap square = CustomGameSetupFragment.originalBitmap;
        assertTrue(setupScreen(activity) != null);
        assertEquals(square.getWidth(), square.getHeight());
    }

    private static int nearest(int color) {
        // Sorts a pixel by its stronger channel, so small JPEG colour shifts do not matter.
        return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
    }

    @Test
    public void cameraPhotoIsTakenThroughFileProviderWhenPermitted() throws Exception {
        // With the permission granted up front, Dexter reports it granted and the app goes on to
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CustomGameActivity activity = openCustomGame();
        openMenuAndChoose(activity, R.id.llCamera);
        // The app starts Dexter's activity for the permission; building that activity from the
        // intent runs the check.
        Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI goes through the app's file provider.
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
        File[] taken = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, name) -> name.startsWith("JPEG_"));
        // Before the camera runs, the app has created exactly one JPEG_ file in its pictures
        // folder for the capture.
        assertEquals(1, taken.length);
        // Puts a 300x200 photo tagged as rotated 90 degrees in that file's place, where the
        // capture is expected.
        assertTrue(photo(activity.getCacheDir(), ExifInterface.ORIENTATION_ROTATE_90).renameTo(taken[0]));
        // No data intent is passed: the picture is read from the file given as EXTRA_OUTPUT.
        activity.getActivityResultRegistry().dispatchResult(capture.requestCode, Activity.RESULT_OK, null);
        idle();

        assertTrue(setupScreen(activity) != null);
        // The setup screen keeps the captured file's path in a static field.
        assertEquals(taken[0].getAbsolutePath(), CustomGameSetupFragment.photoPath);
        // Cropped to the middle square, then turned a quarter clockwise: the red top is now on the right.
        Bitmap square = CustomGameSetupFragment.originalBitmap;
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // The middle 200x200 square keeps rows 0-99 red and rows 100-199 blue. After a clockwise
        // quarter turn, new column x comes from old row 199 - x, so x = 20 is old row 179 (blue)
        // and x = 180 is old row 19 (red).
        assertEquals(Color.BLUE, nearest(square.getPixel(20, 100)));
        assertEquals(Color.RED, nearest(square.getPixel(180, 100)));
    }

    @Test
    public void cameraRefusedShowsExplanation() {
        // No permission is granted here, so Dexter asks for it.
        CustomGameActivity activity = openCustomGame();
        openMenuAndChoose(activity, R.id.llCamera);
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Answers the last permission request with a denial, as if the user refused.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle();

        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The refusal shows the explanation in a snackbar on the custom game screen.
        assertEquals(activity.getString(R.string.permission_denied_explanation), message.getText().toString());
    }

    /** Opens the setup screen on a picked picture, chooses the 4x4 size and taps Play: the activity started then. */
    private static Intent playNewLevelFromSetup(CustomGameActivity activity) throws Exception {
        Bundle args = new Bundle();
        // The arguments carry the picture directly as two 240x240 bitmaps rather than a photo
        // path.
        args.putParcelable("original_bitmap", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
        args.putParcelable("bitmap", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
        activity.onNavigate("fragment_create_custom", args);
        idle();

        Spinner sizes = activity.findViewById(R.id.cbLevel);
        // Three sizes are offered; index 1 is 4x4, as the saved level shows.
        assertEquals(3, sizes.getCount());
        sizes.setSelection(1);
        idle();
        activity.findViewById(R.id.llPlay).performClick();
        // Play finishes its work off the main thread, so the looper is run until the setup screen
        // is gone.
        TestSupport.waitFor(() -> setupScreen(activity) == null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // The started game is told it is a custom level.
        assertEquals("custom_game", started.getStringExtra("game_type"));
        return started;
    }

    @Test
    public void setupSavesNewLevelWithItsTilesAndStartsIt() throws Exception {
        CustomGameActivity activity = openCustomGame();
        playNewLevelFromSetup(activity);
        Level level = (Level) LevelManager.forGameType("custom_game").getLevels().get(0);
        assertEquals("4x4", level.getSize());
        assertEquals(16, level.getImages().size());
        HashSet<String> paths = new HashSet<>();
        for (Object image : level.getImages()) {
            paths.add(((LevelImage) image).getPath());
        }
        // 4x4 gives 16 tiles, each written to its own file.
        assertEquals(16, paths.size());
        assertTrue(new File(((LevelImage) level.getImages().get(15)).getPath()).exists());
        // The level also keeps the full picture, whose file exists.
        assertTrue(new File(level.getOriginalImageName()).exists());
    }

    @Test
    public void backFromSetupAsksThenDeletesThePhoto() throws Exception {
        ActivityController<CustomGameActivity> controller = Robolectric.buildActivity(CustomGameActivity.class).setup();
        File photo = photo(controller.get().getCacheDir(), ExifInterface.ORIENTATION_NORMAL);
        Bundle args = new Bundle();
        // Setup is opened on a photo file path rather than on bitmaps.
        args.putString("current_photo_path", photo.getAbsolutePath());
        controller.get().onNavigate("fragment_create_custom", args);
        idle();
        // A rotation keeps the setup screen.
        controller.recreate();
        idle();
        CustomGameActivity activity = controller.get();
        // After recreate the controller holds a new activity, and the setup fragment sits in
        // body_frame again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.body_frame) instanceof CustomGameSetupFragment);

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back first asks, and the photo stays until the answer.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertTrue(photo.exists());
        // Agreeing deletes the photo and closes the activity.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(photo.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressDeletesLevelAndRenumbersTheRest() throws Exception {
        addCustomLevels(60, 90);
        // The first level's images are kept now so that their files can be checked after the level
        // is gone.
        ArrayList images = ((Level) LevelManager.forGameType("custom_game").getLevels().get(0)).getImages();
        CustomGameActivity activity = openCustomGame();

        // A long press on a level asks to delete it.
        cell(activity, 0).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        confirm.findViewById(R.id.confirm_button).performClick();
        idle();

        assertFalse(new File(((LevelImage) images.get(0)).getPath()).exists());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvPuzzles)).getAdapter().getItemCount());
        Level left = (Level) LevelManager.forGameType("custom_game").getLevels().get(0);
        // The 90 s level moves up to number 1. Its time reads back as 90000 from getTime, a
        // thousand times the seconds it was made with.
        assertEquals(1, left.getLevel());
        assertEquals(90000, left.getRank().getTime());

        // The delete saved and dropped the shared levels; a level added next is still saved and started.
        Intent started = playNewLevelFromSetup(activity);
        // The new level lands at list position 1, after the one remaining.
        assertEquals(1, started.getIntExtra("level", -1));
        Level added = (Level) LevelManager.forGameType("custom_game").getLevels().get(1);
        assertEquals("4x4", added.getSize());
        assertEquals(16, added.getImages().size());
    }

    @Test
    public void completedCustomLevelResultOffersDeleteWhichCanBeCancelled() {
        addCustomLevels(60);
        CustomGameActivity activity = openCustomGame();
        cell(activity, 0).performClick();
        idle();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof GameOverDialog);
        // The overlay is hidden while the result dialog is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        // A picture that is gone is not shared.
        Level level = (Level) LevelManager.forGameType("custom_game").getLevels().get(0);
        assertTrue(new File(level.getOriginalImageName()).delete());
        result.findViewById(R.id.share_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Sharing a level whose picture file is gone starts nothing and shows the error toast
        // instead.
        assertEquals("An unknow error has occurred.", ShadowToast.getTextOfLatestToast());

        result.findViewById(R.id.confirm_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        // For a custom level the confirm button offers delete: it closes the result dialog and
        // asks first.
        assertFalse(result.isShowing());
        confirm.findViewById(R.id.cancel_button).performClick();
        idle();
        // Cancelling brings the overlay back and keeps the level.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(1, LevelManager.forGameType("custom_game").getLevels().size());
    }
}
