// Stand-in for the Twilio chat SDK (not served): the callback of an operation that yields a value.
package com.twilio.chat;

public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
    }
}
