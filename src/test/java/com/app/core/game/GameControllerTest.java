/*
 * Drives a GameController through resume, digit selection, pencil mode and pause while an adapter
 * records four kinds of callback in order, then saves the controller to a Bundle and builds a new
 * one from it. Robolectric supplies the working Bundle that saving and restoring need.
 */
package com.app.core.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {

    @Test
    public void freshGameTurnsActiveOnResumeAndTellsItsListeners() {
        GameController controller = new GameController(GameMode.PLAY, false);
        GameState state = controller.getState();
        assertTrue(state.isInactive());

        final List<String> events = new ArrayList<>();
        controller.addListener(new GameListenerAdapter() {
            @Override
            public void onGameResumed() { events.add("resumed"); }

            @Override
            public void onGamePaused() { events.add("paused"); }

            @Override
            public void onSelectedDigitChanged(int digit) { events.add("digit " + digit); }

            @Override
            public void onPencilMarksChanged(BitSet bitSet) { events.add("marks"); }
        });

        controller.onActivityResumed();
        controller.resume();
        assertFalse(state.isInactive());
        controller.setSelectedDigit(5);
        // Turning pencil mode on is what produces the "marks" entry, between the digit change and
        // the pause.
        controller.setPencilChecked(true);
        assertTrue(state.isPencilChecked());
        controller.pause(true);
        assertTrue(state.isInactive());
        assertEquals("[resumed, digit 5, marks, paused]", events.toString());

        Bundle bundle = new Bundle();
        controller.saveState(bundle);
        GameState restored = new GameController(bundle, false).getState();
        assertEquals(5, restored.getSelectedDigit());
        // pause(true) left the game marked as paused, and the Bundle carries that and digit 5 into
        // the new controller's state.
        assertTrue(restored.isPausedGame());
    }
}
