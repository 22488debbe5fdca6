package sk.zallarix.slidepuzzle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import game.LevelManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests. */
final class TestSupport {
    private TestSupport() {
    }

    /** Each test has a new app and store; the level cache of an earlier test must not be reused. */
    static void forgetLoadedLevels() throws Exception {
        Field instance = LevelManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
