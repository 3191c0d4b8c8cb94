// Stand-in for the Twilio chat SDK (not served): a message as the in-memory ChatService stores it.
package com.twilio.chat;

import java.util.Date;

public class Message {

    private final String sid;
    private final String author;
    private final long messageIndex;
    private final String messageBody;
    private final Date dateCreated;
    private final String channelSid;

    Message(String sid, String author, long messageIndex, String messageBody, Date dateCreated, String channelSid) {
        this.sid = sid;
        this.author = author;
        this.messageIndex = messageIndex;
        this.messageBody = messageBody;
        this.dateCreated = dateCreated;
        this.channelSid = channelSid;
    }

    public static Options options() {
        return new Options();
    }

    public String getSid() {
        return sid;
    }

    public String getAuthor() {
        return author;
    }

    public long getMessageIndex() {
        return messageIndex;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public Date getDateCreatedAsDate() {
        return dateCreated;
    }

    public String getChannelSid() {
        return channelSid;
    }

    /**
     * Only a text body can be set here; the Twilio options also carry media.
     */
    public static class Options {

        String body;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }
    }

    public enum UpdateReason {
    }
}
