// Stand-in for the Twilio chat SDK (not served): a chat user, known by identity.
package com.twilio.chat;

public class User {

    private final String identity;

    User(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public enum UpdateReason {
    }
}
