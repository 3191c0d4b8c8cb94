/*
 * Completes a Flutter send request from the chat SDK callback. Each outcome answers the stored
 * result exactly once, with a plain string on success or an error carrying the SDK message.
 */
package com.example.drivertoolbox;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

import io.flutter.plugin.common.MethodChannel;

import timber.log.Timber;

/**
 * Replies "success" once the message is sent, or the error if it fails.
 */
class MessageSendListener extends CallbackListener<Message> {

    final MethodChannel.Result result;
    final TwilioChatHandler chatPlugin;

    MessageSendListener(TwilioChatHandler chatPlugin, MethodChannel.Result result) {
        this.chatPlugin = chatPlugin;
        this.result = result;
    }

    @Override
    public void onSuccess(Message message) {
        result.success("success");
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        Timber.d("Error " + errorInfo.getMessage());
        // A failed send first calls onTokenAboutToExpire on the handler. The error reply to
        // Flutter goes out only after that call returns.
        chatPlugin.onTokenAboutToExpire();
        result.error("Error", errorInfo.getMessage(), null);
    }
}
