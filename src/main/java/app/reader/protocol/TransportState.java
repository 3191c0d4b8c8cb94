package app.reader.protocol;

/**
 * States of ReaderTransport. A command goes out (AWAITING_ACK), the reader acknowledges it
 * (AWAITING_RESPONSE) and then answers (IDLE). A missing, refused or broken acknowledge makes the
 * transport resend the command once; a missing or broken response makes it send an abort once,
 * which asks the reader to answer again. A second failure of the same step throws
 * FramingException.
 */
public enum TransportState {
    NOT_READY,
    IDLE,
    STOPPED,
    AWAITING_ACK,
    AWAITING_ACK_AFTER_RESEND,
    AWAITING_RESPONSE,
    AWAITING_RESPONSE_AFTER_ABORT;

    public TransportState validate() {
        return this;
    }

    public TransportState afterRelease() {
        return IDLE;
    }

    public TransportState afterInitError() {
        return STOPPED;
    }

    public TransportState afterSend() {
        return AWAITING_ACK;
    }

    public TransportState afterSessionStart() {
        return AWAITING_RESPONSE;
    }

    public TransportState afterResponse() {
        return IDLE;
    }

    /**
     * The reader refused the command.
     */
    public TransportState afterNack() throws FramingException {
        if (this == AWAITING_ACK) {
            return resend();
        }
        throw new FramingException("Command refused in " + name());
    }

    public TransportState afterAckTimeout() throws FramingException {
        if (this == AWAITING_ACK) {
            return resend();
        }
        if (this == AWAITING_ACK_AFTER_RESEND) {
            throw new FramingException("No acknowledge after resend");
        }
        return this;
    }

    public TransportState afterResponseTimeout() throws FramingException {
        if (this == AWAITING_RESPONSE) {
            return abort();
        }
        if (this == AWAITING_RESPONSE_AFTER_ABORT) {
            throw new FramingException("No response after abort");
        }
        return this;
    }

    public TransportState afterProtocolError() throws FramingException {
        if (this == AWAITING_ACK) {
            return resend();
        }
        if (this == AWAITING_RESPONSE) {
            return abort();
        }
        throw new FramingException("Protocol error in " + name());
    }

    private static TransportState resend() {
        ReaderTransport.getInstance().resendCommand();
        return AWAITING_ACK_AFTER_RESEND;
    }

    private static TransportState abort() {
        ReaderTransport.getInstance().sendAbort();
        return AWAITING_RESPONSE_AFTER_ABORT;
    }
}
