/*
 * Wraps an Android CountDownTimer so a countdown can stop and continue. Each run builds a fresh
 * CountDownTimer from millisLeft, and its ticks keep millisLeft current while forwarding to the
 * abstract onTick and onFinish. pause cancels the running timer but keeps millisLeft, and resume
 * starts a new timer from that value. cancel stops the countdown until start is called again. The
 * paused and cancelled flags are read under the instance lock and decide which call acts.
 */
package garmevo.infogeonlib.CustomFonts;

import android.os.CountDownTimer;

/**
 * A countdown that can pause and resume from the time left. onTick and onFinish run on the thread
 * that started it (the main thread).
 */
public abstract class CountDownTimerResume {

    private final long countDownInterval;
    /**
     * Updated on every tick and set to 0 on finish, so a resumed run continues from the last
     * reported tick rather than from the exact moment of the pause.
     */
    private long millisLeft;
    private CountDownTimer timer;
    private boolean paused = false;
    private boolean cancelled = false;

    public CountDownTimerResume(long millisInFuture, long countDownInterval) {
        this.millisLeft = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimerResume start() {
        cancelled = false;
        paused = false;
        run();
        return this;
    }

    private void run() {
        timer = new CountDownTimer(millisLeft, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisLeft = millisUntilFinished;
                CountDownTimerResume.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                millisLeft = 0;
                CountDownTimerResume.this.onFinish();
            }
        }.start();
    }

    public synchronized void pause() {
        if (!paused && !cancelled && timer != null) {
            timer.cancel();
            paused = true;
        }
    }

    /** Continues from the time left; a no-op unless paused. */
    public synchronized void resume() {
        if (paused && !cancelled) {
            paused = false;
            run();
        }
    }

    public synchronized void cancel() {
        cancelled = true;
        if (timer != null) {
            timer.cancel();
        }
    }
}
