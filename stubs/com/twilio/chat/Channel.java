// Stand-in for the Twilio chat SDK (not served): a client's view of a channel of the in-memory
// ChatService.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Channel {

    final ChatService.Record record;
    final List<ChannelListener> listeners = new ArrayList<>();
    private final Messages messages;
    private SynchronizationStatus synchronizationStatus = SynchronizationStatus.NONE;

    Channel(ChatClient client, ChatService.Record record) {
        this.record = record;
        this.messages = new Messages(client, this);
        record.views.add(this);
    }

    void synchronize() {
        synchronizationStatus = SynchronizationStatus.ALL;
        for (ChannelListener listener : new ArrayList<>(listeners)) {
            listener.onSynchronizationChanged(this);
        }
    }

    public String getSid() {
        return record.sid;
    }

    public String getFriendlyName() {
        return record.friendlyName;
    }

    public String getUniqueName() {
        return record.uniqueName;
    }

    /** The creation date of the last message, or null while the channel has none. */
    public Date getLastMessageDate() {
        return record.messages.isEmpty() ? null
                : record.messages.get(record.messages.size() - 1).getDateCreatedAsDate();
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    public Messages getMessages() {
        return messages;
    }

    public SynchronizationStatus getSynchronizationStatus() {
        return synchronizationStatus;
    }

    public enum SynchronizationStatus {
        NONE, ALL
    }

    public enum UpdateReason {
    }
}
