// Stand-in for the Twilio chat SDK (not served): a channel's messages, kept by the in-memory
// ChatService in index order from 0.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Messages {

    private final ChatClient client;
    private final Channel channel;

    Messages(ChatClient client, Channel channel) {
        this.client = client;
        this.channel = channel;
    }

    /** Stores the message with the next index; every client's listeners of the channel hear it. */
    public void sendMessage(Message.Options options, CallbackListener<Message> listener) {
        if (expired(listener)) {
            return;
        }
        List<Message> stored = channel.record.messages;
        Message message = new Message("IM" + UUID.randomUUID().toString().replace("-", ""), client.identity,
                stored.size(), options.body, new Date(), channel.getSid());
        stored.add(message);
        for (Channel view : channel.record.views) {
            for (ChannelListener channelListener : new ArrayList<>(view.listeners)) {
                channelListener.onMessageAdded(message);
            }
        }
        listener.onSuccess(message);
    }

    /** The last count messages, oldest first; with an expired token it fails, as sendMessage does. */
    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        if (expired(listener)) {
            return;
        }
        List<Message> stored = channel.record.messages;
        listener.onSuccess(page(stored, stored.size(), count));
    }

    /** At most count messages up to and including the one at index, oldest first; fails likewise. */
    public void getMessagesBefore(long index, int count, CallbackListener<List<Message>> listener) {
        if (expired(listener)) {
            return;
        }
        List<Message> stored = channel.record.messages;
        listener.onSuccess(page(stored, (int) Math.max(0, Math.min(index + 1, stored.size())), count));
    }

    /** With an expired token the call fails with that error. */
    private boolean expired(CallbackListener<?> listener) {
        if (client.hasValidToken()) {
            return false;
        }
        listener.onError(new ErrorInfo("Access token has expired"));
        return true;
    }

    private static List<Message> page(List<Message> stored, int end, int count) {
        return new ArrayList<>(stored.subList(Math.max(0, end - count), end));
    }
}
