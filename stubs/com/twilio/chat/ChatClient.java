// Stand-in for the Twilio chat SDK (not served; its service can't be had): a client connected to
// the in-memory ChatService as one of its users.
package com.twilio.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ChatClient {

    final String identity;
    private String accessToken;
    private final ConnectionState connectionState;
    private final Users users;
    private final Channels channels;

    private ChatClient(String identity, String accessToken) {
        this.identity = identity;
        this.accessToken = accessToken;
        this.connectionState = ConnectionState.CONNECTED;
        this.users = new Users(new User(identity));
        List<Channel> subscribed = new ArrayList<>();
        for (ChatService.Record record : ChatService.channelsBySid.values()) {
            if (record.members.contains(identity)) {
                subscribed.add(new Channel(this, record));
            }
        }
        this.channels = new Channels(subscribed);
    }

    /**
     * Connects with an access token the service knows; the subscribed channels synchronize
     * afterwards, on the main looper.
     */
    public static void create(Context context, String accessToken, Properties properties,
                              CallbackListener<ChatClient> listener) {
        String identity = ChatService.identitiesByToken.get(accessToken);
        if (identity == null) {
            listener.onError(new ErrorInfo("Access token is not valid"));
            return;
        }
        ChatClient client = new ChatClient(identity, accessToken);
        // Here the callback runs on the calling thread before create returns; the Twilio SDK
        // connects in the background and calls back later.
        listener.onSuccess(client);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Channel channel : client.channels.getSubscribedChannels()) {
                channel.synchronize();
            }
        });
    }

    boolean hasValidToken() {
        return identity.equals(ChatService.identitiesByToken.get(accessToken));
    }

    /**
     * This is always CONNECTED here; the Twilio client's state moves through these values as the
     * connection changes.
     */
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public Users getUsers() {
        return users;
    }

    public Channels getChannels() {
        return channels;
    }

    /** Takes a new access token of the same user. */
    public void updateToken(String accessToken, StatusListener listener) {
        if (!identity.equals(ChatService.identitiesByToken.get(accessToken))) {
            listener.onError(new ErrorInfo("Access token is not valid"));
            return;
        }
        this.accessToken = accessToken;
        listener.onSuccess();
    }

    public void registerFCMToken(FCMToken token, StatusListener listener) {
        if (hasValidToken()) {
            ChatService.pushTokensByIdentity.put(identity, token.token);
            listener.onSuccess();
        } else {
            listener.onError(new ErrorInfo("Access token has expired"));
        }
    }

    public enum ConnectionState {
        CONNECTING, CONNECTED, DISCONNECTED, DENIED, ERROR, FATAL_ERROR
    }

    public enum SynchronizationStatus {
    }

    public static class Properties {

        public static class Builder {

            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    public static class FCMToken {

        final String token;

        public FCMToken(String token) {
            this.token = token;
        }
    }
}
