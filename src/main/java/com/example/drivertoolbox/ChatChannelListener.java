/*
 * Relays chat SDK channel events to Dart through the handler's methodChannel. Message additions,
 * updates and deletions are each converted by messageToMap and sent as newMessage, updatedMessage
 * or deletedMessage. Member and typing events are ignored, and the update reason is not passed on.
 * When a channel finishes synchronizing, it is stored in channelsBySid under its SID and announced
 * as channelSynchronized.
 */
package com.example.drivertoolbox;

import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.Member;
import com.twilio.chat.Message;

import timber.log.Timber;

class ChatChannelListener implements ChannelListener {
    final TwilioChatHandler chatPlugin;

    ChatChannelListener(TwilioChatHandler chatPlugin) {
        this.chatPlugin = chatPlugin;
    }

    @Override
    public void onMessageAdded(Message message) {
        chatPlugin.methodChannel.invokeMethod("newMessage", chatPlugin.messageToMap(message));
    }

    @Override
    public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {
        chatPlugin.methodChannel.invokeMethod("updatedMessage", chatPlugin.messageToMap(message));
    }

    @Override
    public void onMessageDeleted(Message message) {
        chatPlugin.methodChannel.invokeMethod("deletedMessage", chatPlugin.messageToMap(message));
    }

    @Override
    public void onMemberAdded(Member member) {
    }

    @Override
    public void onMemberUpdated(Member member, Member.UpdateReason updateReason) {

    }

    @Override
    public void onMemberDeleted(Member member) {

    }

    @Override
    public void onTypingStarted(Channel channel, Member member) {

    }

    @Override
    public void onTypingEnded(Channel channel, Member member) {
    }

    @Override
    public void onSynchronizationChanged(Channel channel) {
        Timber.e("Channel Sync Status Changed %s %s", channel.getFriendlyName(), channel.getSynchronizationStatus());
        // Intermediate sync states are only logged. Only a status of ALL stores and announces the
        // channel, and each ALL event does both again.
        if (channel.getSynchronizationStatus().equals(Channel.SynchronizationStatus.ALL)) {
            chatPlugin.channelsBySid.put(channel.getSid(), channel);
            chatPlugin.methodChannel.invokeMethod("channelSynchronized", chatPlugin.channelToMap(channel));
        }
    }
}
