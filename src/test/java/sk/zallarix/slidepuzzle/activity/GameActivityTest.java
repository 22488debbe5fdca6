package sk.zallarix.slidepuzzle.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import game.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import sk.zallarix.slidepuzzle.R;
import sk.zallarix.slidepuzzle.TestSupport;
import app.dialog.PersistentResultDialog;
import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity activity;
    private ArrayList<Tile> tiles;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLevels();
        LevelManager m = LevelManager.forGameType("classic_game").selectGroup("stage_1", "3x3");
        ((Level) m.getSelectedLevels().get(0)).setImages(images(9));
        Intent intent = new Intent().putExtra("game_type", "classic_game").putExtra("level", 0);
        activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle(0); // builds the board after layout
        tiles = (ArrayList<Tile>) field("tiles").get(activity);
    }

    private static ArrayList images(int n) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < n; i++) list.add(new LevelImage("/none/" + i));
        return list;
    }

    private static Field field(String name) throws Exception {
        Field f = GameActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View tile(int child) {
        return ((ViewGroup) activity.findViewById(R.id.grid_layout)).getChildAt(child);
    }

    /** Touches a tile, drags it by (dx, dy), lifts, and lets the slide finish. */
    private void gesture(int child, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        tile(child).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        tile(child).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
        tile(child).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
        idle(300);
    }

    /** The moves shown and the empty slot, e.g. "3@5". */
    private String state() throws Exception {
        return ((TextView) activity.findViewById(R.id.text_moves)).getText() + "@" + field("emptyPosition").getInt(activity);
    }

    /** With the gap in the bottom row a board is solvable iff its tiles have even inversions. */
    private boolean solvable() {
        ArrayList<Tile> board = new ArrayList<>(tiles);
        board.sort(Comparator.comparing(Tile::getPosition));
        int n = board.size(), inversions = 0;
        assertEquals(n, board.get(n - 1).getValue()); // the empty tile
        for (int i = 0; i < n - 1; i++)
            for (int j = i + 1; j < n - 1; j++)
                if (board.get(i).getValue() > board.get(j).getValue()) inversions++;
        return inversions % 2 == 0;
    }

    @Test
    public void shuffleReportsSolvabilityAndBuiltBoardsAreAlwaysSolvable() throws Exception {
        java.lang.reflect.Method shuffle = GameActivity.class.getDeclaredMethod("shuffleTiles");
        shuffle.setAccessible(true);
        for (int size = 3; size <= 5; size++) {
            field("tileSlots").set(activity, images(size * size));
            int both = 0;
            for (int i = 0; i < 200; i++) {
                boolean reported = (Boolean) shuffle.invoke(activity);
                assertEquals("size " + size, solvable(), reported);
                both |= reported ? 1 : 2;
            }
            assertEquals(3, both);
        }
        field("tileSlots").set(activity, images(9));
        for (int i = 0; i < 50; i++) {
            activity.findViewById(R.id.button_restart).performClick();
            assertTrue(solvable());
        }
    }

    @Test
    public void onlyATileBesideTheGapInTheSameLineSlides() throws Exception {
        // Tapped tile, then moves and gap after it; the gap starts at 8.
        Object[][] taps = {{0, "0@8"}, {5, "1@5"}, // far: stays; above: slides down
                {6, "1@5"}, // right of the gap by index, but starts the next row
                {4, "2@4"}, {3, "3@3"}, // left of the gap: slides right
                {2, "3@3"}, // left of the gap by index, but ends the row above
                {6, "4@6"}, {7, "5@7"}}; // below: slides up; right: slides left
        for (Object[] tap : taps) {
            gesture((Integer) tap[0], 0, 0);
            assertEquals("tile " + tap[0], tap[1], state());
        }
        float ts = field("tileSize").getInt(activity); // drawn a row lower, a column right, a row up, a column left
        assertEquals(asList(2 * ts, ts, ts, 0f), asList(tile(5).getY(), tile(3).getX(), tile(6).getY(), tile(7).getX()));
    }

    @Test
    public void aSwipeMovesTheTileOnlyInItsOwnDirection() throws Exception {
        // Each tile beside the gap is swiped the wrong way first, then the right way.
        int[][] swipes = {{7, -40, 0}, {7, 40, 0}, // right
                {4, 0, -40}, {4, 0, 40}, // down
                {5, 40, 0}, {5, -40, 0}, // left
                {7, 0, 40}, {7, 0, -40}}; // up (tile 7 now sits at 8)
        String[] after = {"0@8", "1@7", "1@7", "2@4", "2@4", "3@5", "3@5", "4@8"};
        for (int i = 0; i < swipes.length; i++) {
            gesture(swipes[i][0], swipes[i][1], swipes[i][2]);
            assertEquals("swipe " + i, after[i], state());
        }
    }

    /** Lays the board out one move from solved and makes that move. */
    private void solveWithLastMove() throws Exception {
        tiles.clear();
        for (int i = 0; i < 9; i++) tiles.add(new Tile(i, i == 7 ? 8 : i, i + 1, "/none/" + i));
        field("emptyPosition").setInt(activity, 7);
        gesture(7, 0, 0);
        idle(1000);
    }

    @Test
    public void aSolveNoBetterThanTheRecordKeepsTheRecord() throws Exception {
        ((Level) LevelManager.forGameType("classic_game").getSelectedLevels().get(0)).setRank(new Rank(5, 3, 1));
        solveWithLastMove();
        assertEquals(5000, ((Level) LevelManager.forGameType("classic_game").getLevels().get(0)).getRank().getTime());
    }

    @Test
    public void theLastMoveCompletesTheLevelAndOpensTheNext() throws Exception {
        solveWithLastMove();
        ArrayList<Level> saved = LevelManager.forGameType("classic_game").getLevels();
        assertEquals(asList(true, 1L, true, false), asList(saved.get(0).isComplete(),
                saved.get(0).getRank().getScore(), saved.get(1).isOpen(), saved.get(2).isOpen()));
        gesture(7, 0, 0); // the finished board takes no more moves
        assertEquals("1@8", state());

        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof PersistentResultDialog && result.isShowing());
        result.dismiss();
        idle(0);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(asList("fragment_select_level", "stage_1", "3x3"), asList(back.getStringExtra("change_fragment"),
                back.getStringExtra("difficulty"), back.getStringExtra("size")));
    }
}
