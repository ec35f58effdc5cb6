/*
 * remain holds the time left in ms and is brought up to date by update. While running, update
 * subtracts the uptime since last and shows the seconds rounded up. A tick posted every 100 ms on
 * the main looper drives the updates and calls OnTimeOver once remain reaches 0. start resets to
 * LEVEL_TIME, pause and cancel stop the tick, and restart resumes only after start.
 */
package com.dorrovik.findingfault;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts a level's time down and shows the whole seconds left.
 */
public class TimerView extends TextView {

    public interface OnTimeOverLisenter {
        void OnTimeOver();
    }

    public static final long LEVEL_TIME = 60000L;
    /** Taken off for a wrong tap. */
    public static final long PENALTY = 5000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remain = LEVEL_TIME;
    private long last;
    private boolean started;
    private boolean running;
    private OnTimeOverLisenter lisenter;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            // Reaching 0 cancels first, so restart does nothing until start is called again.
            if (remain == 0) {
                cancel();
                lisenter.OnTimeOver();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeOverLisenter(OnTimeOverLisenter lisenter) {
        this.lisenter = lisenter;
    }

    /** Runs a level's time from the top. */
    public void start() {
        started = true;
        // Cleared so that the restart below takes effect even when the timer was already running.
        running = false;
        remain = LEVEL_TIME;
        restart();
    }

    /** Goes on from the time left; does nothing before start or after cancel. */
    public void restart() {
        if (started && !running) {
            running = true;
            last = SystemClock.uptimeMillis();
            update();
            // Any pending tick is removed before posting, so only one tick is ever queued.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 100);
        }
    }

    public void pause() {
        // Updating first counts the time run so far before the clock stops.
        update();
        running = false;
        handler.removeCallbacks(tick);
    }

    public void cancel() {
        pause();
        started = false;
    }

    public void setRemainTimer(long ms) {
        // Updating before the set brings last up to now, so the next update does not take earlier
        // time off the new value.
        update();
        remain = ms;
        update();
    }

    public long getRemainTimer() {
        update();
        return remain;
    }

    public void subTimer() {
        update();
        // For example, 3200 ms left minus the 5000 ms penalty stays at 0, and the next tick then
        // ends the level.
        remain = Math.max(0, remain - PENALTY);
        update();
    }

    private void update() {
        if (running) {
            long now = SystemClock.uptimeMillis();
            remain = Math.max(0, remain - (now - last));
            last = now;
        }
        // Rounded up: 4001 ms shows 5, 4000 shows 4, and only 0 shows 0.
        setText(String.valueOf((remain + 999) / 1000));
    }
}
