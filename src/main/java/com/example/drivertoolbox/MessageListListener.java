package com.example.drivertoolbox;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Answers the pending Flutter result once with every message converted by messageToMap, or with
 * the error if the fetch fails. An empty list replies with an empty list.
 */
class MessageListListener extends CallbackListener<List<Message>> {

    final MethodChannel.Result result;
    final TwilioChatHandler chatPlugin;

    MessageListListener(TwilioChatHandler chatPlugin, MethodChannel.Result result) {
        this.chatPlugin = chatPlugin;
        this.result = result;
    }

    @Override
    public void onSuccess(List<Message> messages) {
        // The local result list shadows the field of the same name, which is reached through
        // this.result.
        List<Map<String, Object>> result = new ArrayList<>();

        for (Message message : messages) {
            result.add(chatPlugin.messageToMap(message));
        }
        this.result.success(result);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        Timber.d("Error " + errorInfo.getMessage());
        result.error("Error", errorInfo.getMessage(), null);
    }
}
