/*
 * Carries one GameChoice over the default EventBus; post is package-private and the constructor
 * private, so only classes in this package can post one.
 */
package com.app.core.gamedialog;

import org.greenrobot.eventbus.EventBus;

public class GameChoiceEvent {

    private final GameChoice choice;

    private GameChoiceEvent(GameChoice choice) {
        this.choice = choice;
    }

    static void post(GameChoice choice) {
        GameChoiceEvent gce = new GameChoiceEvent(choice);
        EventBus.getDefault().post(gce);
    }

    public GameChoice getChoice() {
        return choice;
    }

}
