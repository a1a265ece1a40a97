package garmevo.infogeonlib.Util;

import android.os.SystemClock;

/**
 * Measures how long a viewer has been running, leaving out the spans it was paused (on the
 * monotonic clock, so a change of the wall clock does not count).
 */
public class StopWatch {

    private long startTime = 0;
    private long pausedTotal = 0;
    private long pauseStart = 0;
    private boolean running = false;

    /** Starts, or restarts from zero. */
    public void start() {
        startTime = SystemClock.elapsedRealtime();
        pausedTotal = 0;
        pauseStart = 0;
        running = true;
    }

    public void pause() {
        if (running && pauseStart == 0) {
            pauseStart = SystemClock.elapsedRealtime();
        }
    }

    /** No-op unless paused. */
    public void resume() {
        if (running && pauseStart != 0) {
            pausedTotal += SystemClock.elapsedRealtime() - pauseStart;
            pauseStart = 0;
        }
    }

    /** Running time in seconds, without the paused spans. */
    public long getTimeDifference() {
        if (!running) {
            return 0;
        }
        long end = pauseStart != 0 ? pauseStart : SystemClock.elapsedRealtime();
        return (end - startTime - pausedTotal) / 1000;
    }
}
