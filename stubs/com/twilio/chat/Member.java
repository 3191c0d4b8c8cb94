// Stand-in for the Twilio chat SDK (not served): a channel member, as member events name it. The
// in-memory service raises no member events.
package com.twilio.chat;

public class Member {

    public enum UpdateReason {
    }
}
