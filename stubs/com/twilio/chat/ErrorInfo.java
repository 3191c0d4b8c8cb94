// Stand-in for the Twilio chat SDK (not served): why an operation failed.
package com.twilio.chat;

public class ErrorInfo {

    private final String message;

    ErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
