// Stand-in for the analytics kit's EventBus notifier (the kit is not served): holds the EventBus that
// remote configuration changes would be posted on.
package com.fenvevo.analyticskit;

import org.greenrobot.eventbus.EventBus;

public class GreenRobotNotifier {
    private final EventBus mEventBus;

    public GreenRobotNotifier(final EventBus eventBus) {
        mEventBus = eventBus;
    }
}
