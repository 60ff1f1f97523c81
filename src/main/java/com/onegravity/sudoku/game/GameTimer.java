package com.onegravity.sudoku.game;

import android.os.Handler;
import android.os.SystemClock;

import com.app.core.game.GameController;
import com.app.core.game.GameListenerAdapter;
import com.app.core.game.GameState;

/**
 * Periodic timer running on the thread of the given Handler. It ticks as long as the game is active. Drifting is
 * avoided by adjusting the delay between ticks as required.
 */
public abstract class GameTimer extends GameListenerAdapter {

    private Handler handler;
    private GameState game;

    private long period = 0;
    private long nextTick;

    /**
     * The tick reschedules itself only while the game is active. Once inactive the chain stops
     * until onGameResumed or onGameReset posts it again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public final void run() {
            if (!game.isInactive()) {
                long time = SystemClock.uptimeMillis();

                // call subclass to do the actual work
                onTimerTick();

                // schedule the next tick
                nextTick += period;

                // adjust the time for the next tick, avoiding drift:
                // if the call above took too long then nextTick is already in the past.
                // in this case we just ignore the drift and go one period from "now"
                if (nextTick <= time) {
                    // For example, with period 1000, nextTick 5000 and a tick that finishes its
                    // work at 7200, nextTick becomes 6000, which is already past, so it is reset
                    // to 8200.
                    nextTick = time + period;
                }

                handler.postAtTime(tick, nextTick);
            }
        }
    };

    /**
     * The first tick is due at once, but period is assigned only after posting; ticks run on the
     * handler's thread.
     */
    public GameTimer(Handler handler, GameController controller, long period) {
        this.handler = handler;
        this.game = controller.getState();

        // register GameListener
        controller.addListener(this);

        // start the timer if the game is not paused
        if (!this.game.isPausedGame()) {
            nextTick = SystemClock.uptimeMillis();
            handler.postAtTime(tick, nextTick);
        }

        this.period = period;
    }

    @Override
    public void onGameReset() {
        // A reset restarts ticking from now without checking whether the game is inactive; the
        // tick itself then stops if it is. A pending tick is dropped, so one chain runs.
        handler.removeCallbacks(tick);
        nextTick = SystemClock.uptimeMillis();
        handler.postAtTime(tick, nextTick);
    }

    @Override
    public void onGameResumed() {
        if (!game.isInactive()) {
            handler.removeCallbacks(tick);
            nextTick = SystemClock.uptimeMillis();
            handler.postAtTime(tick, nextTick);
        }
    }

    /**
     * Method called on every Timer tick
     */
    public abstract void onTimerTick();

}
