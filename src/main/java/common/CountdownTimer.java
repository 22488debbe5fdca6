package common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts the time played up to a limit and shows it in a view every second.
 */
public class CountdownTimer {
    private final long limitMillis;
    private final TextView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    /**
     * Time counted before the current run, and the clock reading when the current run began.
     */
    private long countedMillis;
    private long runStartedAt;
    private boolean running;
    private boolean paused;

    public CountdownTimer(long limitMillis, TextView view) {
        this.limitMillis = limitMillis;
        this.view = view;
    }

    /**
     * 95000 ms gives "01:35".
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void start() {
        reset();
        run();
    }

    /**
     * A timer that is not running, never started or stopped by reset, stays as it is.
     */
    public void pause() {
        if (running) {
            countedMillis = getElapsedMillis();
            stop();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            run();
        }
    }

    public void reset() {
        stop();
        countedMillis = 0;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getElapsedSeconds() {
        return (int) (getElapsedMillis() / 1000);
    }

    private long getElapsedMillis() {
        long elapsed = countedMillis;
        if (running) {
            elapsed += SystemClock.elapsedRealtime() - runStartedAt;
        }
        return Math.min(elapsed, limitMillis);
    }

    private void run() {
        runStartedAt = SystemClock.elapsedRealtime();
        running = true;
        paused = false;
        tick();
    }

    private void stop() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    private void tick() {
        long elapsed = getElapsedMillis();
        view.setText(formatTime(elapsed));
        if (elapsed < limitMillis) {
            handler.postDelayed(tick, 1000 - elapsed % 1000);
        }
    }
}
