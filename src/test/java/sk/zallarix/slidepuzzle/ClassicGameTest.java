/*
 * Drives the classic game through its real activities and fragments under Robolectric: first-start
 * seeding of the level store, the main menu's links and screens, the stage list, the level list of
 * the first 3x3 stage, a game board and the result dialog of a finished level. Levels are read and
 * written through the shared LevelManager for the "classic_game" type, so a rank saved or a level
 * opened before an activity is built shows on screen. Each test starts from freshly seeded
 * defaults. idle() runs queued main-looper work, such as fragment transactions, before views are
 * checked.
 */
package sk.zallarix.slidepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zallarix.slidepuzzle.TestSupport.cell;
import static sk.zallarix.slidepuzzle.TestSupport.idle;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.GameOverDialog;
import app.game.ui.GameFragment;
import app.game.ui.NewGameFragment;
import game.Level;
import game.LevelImage;
import game.LevelManager;
import game.Rank;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sk.zallarix.slidepuzzle.activity.CustomGameActivity;
import sk.zallarix.slidepuzzle.activity.GameActivity;
import sk.zallarix.slidepuzzle.activity.MainActivity;

/** What the classic game offers, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ClassicGameTest {

    @Before
    public void setUp() throws Exception {
        // LevelManager keeps static state across tests in one run, so each test starts from the
        // seeded classic levels.
        TestSupport.resetLevels();
    }

    private static Level classicLevel(int index) {
        // getLevels returns a raw list, hence the cast; forGameType is asked each time rather than
        // a manager being held.
        return (Level) LevelManager.forGameType("classic_game").getLevels().get(index);
    }

    private static MainActivity openLevelList() {
        // The extras make MainActivity open straight on the level list of stage_1 at 3x3 instead
        // of the main menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("change_fragment", "fragment_select_level")
                .putExtra("difficulty", "stage_1").putExtra("size", "3x3");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.body_frame);
    }

    private static void tap(View view) {
        // A press then a release at (1, 1), 10 ms apart, sent through the view's touch dispatch
        // rather than performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void firstStartSeedsLevelsAndLaterStartKeepsProgress() throws Exception {
        // First start seeds 120 classic levels with only the first one open and no custom levels.
        ArrayList levels = LevelManager.forGameType("classic_game").getLevels();
        assertEquals(120, levels.size());
        assertTrue(classicLevel(0).isOpen());
        assertFalse(classicLevel(1).isOpen());
        assertTrue(LevelManager.forGameType("custom_game").getLevels().isEmpty());

        LevelManager classic = LevelManager.forGameType("classic_game");
        ((Level) classic.getLevels().get(1)).setOpen(true);
        // Saving and then rerunning Application.onCreate, as a later start would, must load the
        // saved store rather than seed over it.
        classic.save("classic_game");
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(classicLevel(1).isOpen());
    }

    @Test
    public void mainMenuOpensScreensLinksAndShare() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // ivLogoFacebook opens storeLink and ivLogoInstagram opens webLink; ivLogoTwitter starts a
        // chooser whose wrapped intent carries the share text.
        activity.findViewById(R.id.ivLogoFacebook).performClick();
        assertEquals(activity.getString(R.string.storeLink), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ivLogoInstagram).performClick();
        assertEquals(activity.getString(R.string.webLink), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ivLogoTwitter).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.shareText), share.getStringExtra(Intent.EXTRA_TEXT));

        // The custom game is its own activity, while the new game swaps a fragment into
        // body_frame, which is why only the latter needs idle().
        activity.findViewById(R.id.llCustomGame).performClick();
        assertEquals(CustomGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.llNewGame).performClick();
        idle();
        assertTrue(shownFragment(activity) instanceof NewGameFragment);
    }

    @Test
    public void stageScreenShowsStagesAndOpensOnlyOpenGroups() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.onNavigate("fragment_new_game", null);
        idle();
        ViewGroup stages = activity.findViewById(R.id.llStages);
        assertEquals(20, stages.getChildCount());
        // Child 0 is the group header and child 1 the 3x3 row: 0 of 8 levels done and 0 of 24
        // stars, eight levels at up to three each.
        assertEquals("Doggy land   0/72", ((TextView) stages.getChildAt(0)).getText().toString());
        assertEquals("3x3   0/8   0/24", ((TextView) stages.getChildAt(1)).getText().toString());

        // Row 2 is not open, so tapping it leaves the stage screen in place.
        stages.getChildAt(2).performClick();
        idle();
        assertTrue(shownFragment(activity) instanceof NewGameFragment);

        stages.getChildAt(1).performClick();
        idle();
        Fragment list = shownFragment(activity);
        assertTrue(list instanceof GameFragment);
        // The open row hands its difficulty and size to the level list as fragment arguments.
        assertEquals("stage_1", list.getArguments().getString("difficulty"));
        assertEquals("3x3", list.getArguments().getString("size"));

        // A rotation keeps the level list on screen.
        controller.recreate();
        idle();
        // After recreate the controller holds a new activity, so the fragment is looked up through
        // controller.get() and not on the old activity.
        assertTrue(shownFragment(controller.get()) instanceof GameFragment);
    }

    @Test
    public void levelListStartsOpenLevelWithItsTiles() {
        MainActivity activity = openLevelList();
        assertEquals("Doggy land 3x3", ((TextView) activity.findViewById(R.id.tvSize)).getText().toString());
        assertEquals("0/24", ((TextView) activity.findViewById(R.id.tvState)).getText().toString());
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.rvPuzzles)).getAdapter().getItemCount());
        // A color filter on the preview marks cell 1 as locked; tapping it starts nothing.
        assertNotNull(((android.widget.ImageView) cell(activity, 1).findViewById(R.id.ivItem)).getColorFilter());

        cell(activity, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        cell(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // The level extra is the list position, 0 for the first cell.
        assertEquals(0, started.getIntExtra("level", -1));
        ArrayList images = classicLevel(0).getImages();
        // Starting the level wrote its 3x3 = 9 tile images to disk.
        assertEquals(9, images.size());
        for (Object image : images) {
            assertTrue(new File(((LevelImage) image).getPath()).exists());
        }
    }

    @Test
    public void recycledCellShowsTheStateOfItsNewLevel() {
        // Level 0 gets a 60 s rank, three stars on 3x3, and level 1 is opened. Both are saved
        // before the list is built, so both show.
        LevelManager classic = LevelManager.forGameType("classic_game");
        ((Level) classic.getLevels().get(0)).setRank(new Rank(60, 30, Rank.calculateScore("3x3", 60)));
        ((Level) classic.getLevels().get(1)).setOpen(true);
        classic.save("classic_game");
        RecyclerView list = openLevelList().findViewById(R.id.rvPuzzles);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ImageView preview = holder.itemView.findViewById(R.id.ivItem);
        ImageView star = holder.itemView.findViewById(R.id.star_3);
        assertNotNull(star.getBackground());

        // Rebinding the same holder to other positions checks that binding resets every view.
        // Position 7 must drop the star and gain the filter, and position 1 must lose the filter
        // too.
        list.getAdapter().bindViewHolder(holder, 7); // locked, no stars
        assertNull(star.getBackground());
        assertNotNull(preview.getColorFilter());
        list.getAdapter().bindViewHolder(holder, 1); // open, no stars
        assertNull(preview.getColorFilter());
        assertNull(star.getBackground());
    }

    @Test
    public void playSlidesTilesCountsMovesAndRestarts() {
        MainActivity list = openLevelList();
        cell(list, 0).performClick();
        // Builds the game from the very intent the list started, so it gets the level index the
        // app chose.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        ViewGroup board = game.findViewById(R.id.grid_layout);
        TextView moves = game.findViewById(R.id.text_moves);
        assertEquals(9, board.getChildCount());

        // The gap starts in the last slot: the tile left of it slides, the top-left one cannot.
        tap(board.getChildAt(0));
        // A tile not beside the gap does not move, and the counter stays 0.
        assertEquals("0", moves.getText().toString());
        tap(board.getChildAt(7));
        assertEquals("1", moves.getText().toString());
        // Restart shows after the first move and is hidden again after restarting.
        assertEquals(View.VISIBLE, game.findViewById(R.id.button_restart).getVisibility());

        game.findViewById(R.id.hint_button).performClick();
        // The hint reveals each tile's number; tile 0 is checked.
        assertEquals(View.VISIBLE, board.getChildAt(0).findViewById(R.id.text_tile_value).getVisibility());

        game.findViewById(R.id.button_restart).performClick();
        assertEquals("0", moves.getText().toString());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.button_restart).getVisibility());
    }

    @Test
    public void resultDialogOfCompletedLevelShowsRankReplaysAndShares() {
        LevelManager classic = LevelManager.forGameType("classic_game");
        Level first = (Level) classic.getLevels().get(0);
        // A completed level with a 60 s rank, saved before opening so that the list and the dialog
        // read it.
        first.setComplete(true);
        first.setRank(new Rank(60, 30, Rank.calculateScore("3x3", 60)));
        classic.save("classic_game");
        MainActivity activity = openLevelList();
        // One three-star level out of eight at three each gives 3/24.
        assertEquals("3/24", ((TextView) activity.findViewById(R.id.tvState)).getText().toString());

        cell(activity, 0).performClick();
        // A completed level opens its result dialog instead of starting the game.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameOverDialog && dialog.isShowing());
        assertEquals("01:00", ((TextView) dialog.findViewById(R.id.accomplished_time_text_view)).getText().toString());
        // 60 s shows as 01:00 and earns 3 points. The 3x3 target of 120 s gives the one-star mark
        // 02:00, and three quarters of it, 90 s, gives the two-star mark 01:30.
        assertEquals("3", ((TextView) dialog.findViewById(R.id.accomplished_points)).getText().toString());
        assertEquals("02:00", ((TextView) dialog.findViewById(R.id.one_star_need_text_view)).getText().toString());
        assertEquals("01:30", ((TextView) dialog.findViewById(R.id.two_star_need_text_view)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.star_3).getVisibility());
        // The confirm button stays hidden for a classic level.
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_button).getVisibility());

        dialog.findViewById(R.id.share_button).performClick();
        // Share first writes the picture into the cache's images folder, then starts a chooser
        // whose wrapped intent carries it as EXTRA_STREAM.
        assertTrue(new File(activity.getCacheDir(), "images/share_image.jpg").exists());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        dialog.findViewById(R.id.play_button_layout).performClick();
        // Play closes the dialog and starts the level again.
        assertFalse(dialog.isShowing());
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
