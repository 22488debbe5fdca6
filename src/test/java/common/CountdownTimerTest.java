/*
 * Tests CountdownTimer on the main looper under Robolectric, where idling the looper moves
 * SystemClock forward, so elapsed time and posted ticks advance together. The limit is one day,
 * far beyond any time used here, so no case reaches it. The cases cover counting and display after
 * 95 seconds, pause freezing the count and resume continuing from it, pause and resume doing
 * nothing on a timer that never started, and reset zeroing and stopping the timer even when it is
 * paused.
 */
package common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {
    private final TextView view = new TextView(RuntimeEnvironment.getApplication());
    private final CountdownTimer timer = new CountdownTimer(86400000L, view);

    /**
     * Idling runs every tick that falls due within the given seconds and moves the clock forward
     * by that amount.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsElapsedTimeAndShowsIt() {
        timer.start();
        assertEquals("00:00", view.getText().toString());
        pass(95);
        assertEquals(95, timer.getElapsedSeconds());
        assertEquals("01:35", view.getText().toString());
        assertEquals("01:35", CountdownTimer.formatTime(95000));
    }

    @Test
    public void pauseStopsCountingAndResumeGoesOn() {
        timer.start();
        pass(3);
        timer.pause();
        assertTrue(timer.isPaused());
        pass(5);
        assertEquals(3, timer.getElapsedSeconds());
        timer.resume();
        assertFalse(timer.isPaused());
        pass(2);
        // The count is 3 seconds before the pause plus 2 after it; the 5 paused seconds are not
        // counted.
        assertEquals(5, timer.getElapsedSeconds());
        assertEquals("00:05", view.getText().toString());
    }

    @Test
    public void neverStartedTimerStaysUnstartedThroughPauseAndResume() {
        timer.pause();
        assertFalse(timer.isPaused());
        timer.resume();
        pass(5);
        assertEquals(0, timer.getElapsedSeconds());
        // No tick has ever run, so the view still holds its initial empty text.
        assertEquals("", view.getText().toString());
    }

    @Test
    public void resetStopsAtZeroEvenFromPause() {
        timer.start();
        pass(3);
        timer.reset();
        assertEquals(0, timer.getElapsedSeconds());
        pass(3);
        assertEquals(0, timer.getElapsedSeconds());
        timer.start();
        pass(2);
        timer.pause();
        timer.reset();
        assertFalse(timer.isPaused());
        // reset cleared the paused flag, so this resume does not restart the count.
        timer.resume();
        pass(3);
        assertEquals(0, timer.getElapsedSeconds());
    }
}
