// Stand-in for the Twilio chat SDK (not served): the client's channels.
package com.twilio.chat;

import java.util.List;

public class Channels {

    private final List<Channel> subscribed;

    Channels(List<Channel> subscribed) {
        this.subscribed = subscribed;
    }

    /** The channels whose members include the client's user. */
    public List<Channel> getSubscribedChannels() {
        return subscribed;
    }
}
