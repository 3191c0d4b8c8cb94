// Stand-in for the Twilio chat service (it can't be had here): the service's state, in memory.
// Its owner (a test or the start) registers users with their access tokens and channels with
// their members, and reads back the push token each user registered; the chat SDK stand-ins
// beside it do the service's work on this state.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatService {

    static final Map<String, String> identitiesByToken = new HashMap<>();
    static final Map<String, Record> channelsBySid = new LinkedHashMap<>();
    static final Map<String, String> pushTokensByIdentity = new HashMap<>();

    private ChatService() {
    }

    /** Grants a user an access token; a user may hold several. */
    public static void addUser(String identity, String accessToken) {
        identitiesByToken.put(accessToken, identity);
    }

    /** Withdraws an access token, as when it expires. */
    public static void revokeToken(String accessToken) {
        identitiesByToken.remove(accessToken);
    }

    /** The push token last registered for a user, or null. */
    public static String pushToken(String identity) {
        return pushTokensByIdentity.get(identity);
    }

    public static void addChannel(String sid, String friendlyName, String uniqueName, String... memberIdentities) {
        channelsBySid.put(sid, new Record(sid, friendlyName, uniqueName, Arrays.asList(memberIdentities)));
    }

    /** A channel as the service holds it: its members, its messages and every client's view of it. */
    static final class Record {
        final String sid;
        final String friendlyName;
        final String uniqueName;
        final List<String> members;
        final List<Message> messages = new ArrayList<>();
        final List<Channel> views = new ArrayList<>();

        Record(String sid, String friendlyName, String uniqueName, List<String> members) {
            this.sid = sid;
            this.friendlyName = friendlyName;
            this.uniqueName = uniqueName;
            this.members = members;
        }
    }
}
