package sk.zallarix.slidepuzzle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import game.LevelManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Static state outlives a test: the app seeded this test's store with whatever game type the
     * last test left, so the classic defaults are seeded again and the loaded levels dropped.
     */
    public static void resetLevels() throws Exception {
        LevelManager.gameType = "classic_game";
        LevelManager.initDefaults();
        Field instance = LevelManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The level list's cell at the given position. */
    public static View cell(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvPuzzles)).findViewHolderForAdapterPosition(position).itemView;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
