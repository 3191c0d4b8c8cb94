/*
 * Records per-command link metrics as a fixed snapshot: timing, command and response sizes, ack,
 * nack, resend and timeout counters, and identifiers such as the sequence number. A mutable nested
 * builder collects values while a command is in flight. QualityEventPublisher creates one in
 * startRecording and sets lengths and identifiers, then buildQualityIndicator calls markDuration()
 * and build(). The private constructor reads each builder field through the builder's static
 * getters and turns the Date timestamp into text with TimeFormat, so later builder changes do not
 * alter a built indicator.
 */
package app.reader.protocol;

import app.reader.util.TimeFormat;

import java.util.Date;

/**
 * Class used to collect reader quality metrics.
 */
public class ReaderQualityIndicator {
    /**
     * Text produced once at build time from the builder's Date.
     */
    private final String timeStamp;
    /**
     * Milliseconds from the builder's timestamp to its last markDuration() call, or 0 if neither
     * markDuration() nor setDurationMs() ran.
     */
    private final long durationMs;
    /**
     * Payload byte count of the response as set by QualityEventPublisher; it stays 0 when the
     * response passed in was null.
     */
    private final int rspLength;
    private final int cmdLength;
    /**
     * The counters from here through recvTimeouts start at 0 in the builder and change only
     * through its increment methods.
     */
    private final int ackReceived;
    private final int errorRecv;
    private final int nackRecv;
    private final int resend;
    private final int nackSent;
    private final int ackTimeouts;
    private final int recvTimeouts;
    private final int errorCode;
    /**
     * Identifiers are stored as text from ByteReader.toText. For a protected command only rndSrv
     * and rndPed are set; otherwise moduleId and commandId are set, so the other pair stays null.
     * seqNo is set in both cases.
     */
    private final String moduleId;
    private final String commandId;
    private final String seqNo;
    private final String rndSrv;
    private final String rndPed;

    /**
     * These getters cover the eight values ReaderQualityTotals sums; the remaining fields are
     * reachable only through toString().
     */
    public int getAckReceived() {
        return ackReceived;
    }


    public int getAckTimeouts() {
        return ackTimeouts;
    }


    public int getCommandLength() {
        return cmdLength;
    }


    public long getDurationMs() {
        return durationMs;
    }

    public int getNackReceived() {
        return nackRecv;
    }

    public int getNackSent() {
        return nackSent;
    }


    public int getResendCount() {
        return resend;
    }


    public int getResponseLength() {
        return rspLength;
    }

    @Override
    public String toString() {
        // Prints all seventeen fields, with String values in single quotes.
        return "ReaderQualityIndicator{" +
                "timeStamp='" + timeStamp + '\'' +
                ", durationMs=" + durationMs +
                ", rspLength=" + rspLength +
                ", cmdLength=" + cmdLength +
                ", ackRecv=" + ackReceived +
                ", errorRecv=" + errorRecv +
                ", nackRecv=" + nackRecv +
                ", resend=" + resend +
                ", nackSent=" + nackSent +
                ", ackTimeouts=" + ackTimeouts +
                ", recvTimeouts=" + recvTimeouts +
                ", errorCode=" + errorCode +
                ", moduleId='" + moduleId + '\'' +
                ", commandId='" + commandId + '\'' +
                ", seqNo='" + seqNo + '\'' +
                ", rndSrv='" + rndSrv + '\'' +
                ", rndPed='" + rndPed + '\'' +
                '}';
    }

    /**
     * Called only from build(). It copies every value at that moment, so counters the builder
     * keeps incrementing never reach this instance.
     */
    private ReaderQualityIndicator(ReaderQualityIndicatorBuilder builder) {
        this.timeStamp = TimeFormat.format(ReaderQualityIndicatorBuilder.getTimeStamp(builder));
        this.durationMs = ReaderQualityIndicatorBuilder.getDurationMs(builder);
        this.rspLength = ReaderQualityIndicatorBuilder.getRspLength(builder);
        this.cmdLength = ReaderQualityIndicatorBuilder.getCmdLength(builder);
        this.ackReceived = ReaderQualityIndicatorBuilder.getAckReceived(builder);
        this.errorRecv = ReaderQualityIndicatorBuilder.getErrorRecv(builder);
        this.nackRecv = ReaderQualityIndicatorBuilder.getNackRecv(builder);
        this.resend = ReaderQualityIndicatorBuilder.getResend(builder);
        this.nackSent = ReaderQualityIndicatorBuilder.getNackSent(builder);
        this.ackTimeouts = ReaderQualityIndicatorBuilder.getAckTimeouts(builder);
        this.recvTimeouts = ReaderQualityIndicatorBuilder.getRecvTimeouts(builder);
        this.errorCode = ReaderQualityIndicatorBuilder.getErrorCode(builder);
        this.moduleId = ReaderQualityIndicatorBuilder.getModuleId(builder);
        this.commandId = ReaderQualityIndicatorBuilder.getCommandId(builder);
        this.seqNo = ReaderQualityIndicatorBuilder.getSeqNo(builder);
        this.rndSrv = ReaderQualityIndicatorBuilder.getRndSrv(builder);
        this.rndPed = ReaderQualityIndicatorBuilder.getRndPed(builder);
    }


    public static class ReaderQualityIndicatorBuilder {
        /**
         * Defaults to the builder's creation time. QualityEventPublisher replaces it through
         * setTimeStamp with a Date taken right after creating the builder.
         */
        private Date timeStamp = new Date();
        private long durationMs;
        private int rspLength;
        private int cmdLength;
        private int ackReceived;
        private int errorRecv;
        private int nackRecv;
        private int resend;
        private int nackSent;
        private int ackTimeouts;
        private int recvTimeouts;
        private int errorCode;
        private String moduleId;
        private String commandId;
        private String seqNo;
        private String rndSrv;
        private String rndPed;


        /**
         * These static accessors take the builder as an argument so the indicator's private
         * constructor can read its fields. Being public, they also let other code read a builder
         * mid-flight.
         */
        public static Date getTimeStamp(ReaderQualityIndicatorBuilder builder) {
            return builder.timeStamp;
        }


        public static long getDurationMs(ReaderQualityIndicatorBuilder builder) {
            return builder.durationMs;
        }


        public static int getRecvTimeouts(ReaderQualityIndicatorBuilder builder) {
            return builder.recvTimeouts;
        }


        public static int getErrorCode(ReaderQualityIndicatorBuilder builder) {
            return builder.errorCode;
        }

        public static String getModuleId(ReaderQualityIndicatorBuilder builder) {
            return builder.moduleId;
        }

        public static String getCommandId(ReaderQualityIndicatorBuilder builder) {
            return builder.commandId;
        }

        public static String getSeqNo(ReaderQualityIndicatorBuilder builder) {
            return builder.seqNo;
        }

        public static String getRndSrv(ReaderQualityIndicatorBuilder builder) {
            return builder.rndSrv;
        }

        public static String getRndPed(ReaderQualityIndicatorBuilder builder) {
            return builder.rndPed;
        }

        public static int getRspLength(ReaderQualityIndicatorBuilder builder) {
            return builder.rspLength;
        }

        public static int getCmdLength(ReaderQualityIndicatorBuilder builder) {
            return builder.cmdLength;
        }

        public static int getAckReceived(ReaderQualityIndicatorBuilder builder) {
            return builder.ackReceived;
        }

        public static int getErrorRecv(ReaderQualityIndicatorBuilder builder) {
            return builder.errorRecv;
        }

        public static int getNackRecv(ReaderQualityIndicatorBuilder builder) {
            return builder.nackRecv;
        }

        public static int getResend(ReaderQualityIndicatorBuilder builder) {
            return builder.resend;
        }

        public static int getNackSent(ReaderQualityIndicatorBuilder builder) {
            return builder.nackSent;
        }

        public static int getAckTimeouts(ReaderQualityIndicatorBuilder builder) {
            return builder.ackTimeouts;
        }

        /**
         * QualityEventPublisher sets this only for unprotected commands, from the command id byte.
         */
        public ReaderQualityIndicatorBuilder setCommandId(String commandId) {
            this.commandId = commandId;
            return this;
        }

        /**
         * Sets durationMs to now minus timeStamp in milliseconds; a timestamp at 1000 ms and a
         * call at 1250 ms give 250. A second call overwrites the value instead of adding to it,
         * and a timestamp later than now gives a negative result.
         */
        public ReaderQualityIndicatorBuilder markDuration() {
            final long duration = new Date().getTime() - timeStamp.getTime();
            setDurationMs(duration);
            return this;
        }

        /**
         * Overwrites whatever markDuration() computed; whichever of the two runs last wins.
         */
        public ReaderQualityIndicatorBuilder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public ReaderQualityIndicatorBuilder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public ReaderQualityIndicatorBuilder setModuleId(String moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        /**
         * QualityEventPublisher fills this from the byte at index 4 of the response, and only for
         * protected commands.
         */
        public ReaderQualityIndicatorBuilder setRndPed(String rndPed) {
            this.rndPed = rndPed;
            return this;
        }

        public ReaderQualityIndicatorBuilder setRndSrv(String rndSrv) {
            this.rndSrv = rndSrv;
            return this;
        }

        /**
         * Receives the payload length of the response, not the full framed length.
         */
        public ReaderQualityIndicatorBuilder setRspLength(int rspLength) {
            this.rspLength = rspLength;
            return this;
        }

        public ReaderQualityIndicatorBuilder setSeqNo(String seqNo) {
            this.seqNo = seqNo;
            return this;
        }

        /**
         * Changing the timestamp after markDuration() does not recompute durationMs; call
         * markDuration() again afterwards.
         */
        public ReaderQualityIndicatorBuilder setTimeStamp(Date timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        /**
         * Can be called more than once. Each call snapshots the current values, so increments made
         * later appear only in later indicators.
         */
        public ReaderQualityIndicator build() {
            return new ReaderQualityIndicator(this);
        }

        /**
         * Each increment method adds one and returns the builder for chaining. The int counters
         * wrap to negative past Integer.MAX_VALUE.
         */
        public ReaderQualityIndicatorBuilder incrementAckTimeouts() {
            this.ackTimeouts++;
            return this;
        }

        public ReaderQualityIndicatorBuilder incrementAckReceived() {
            this.ackReceived++;
            return this;
        }

        public ReaderQualityIndicatorBuilder incrementErrorRecv() {
            this.errorRecv++;
            return this;
        }

        public ReaderQualityIndicatorBuilder incrementNackSent() {
            this.nackSent++;
            return this;
        }

        public ReaderQualityIndicatorBuilder incrementNackRecv() {
            this.nackRecv++;
            return this;
        }

        public ReaderQualityIndicatorBuilder incrementResend() {
            this.resend++;
            return this;
        }

        public ReaderQualityIndicatorBuilder incrementRecvTimeouts() {
            this.recvTimeouts++;
            return this;
        }

        /**
         * QualityEventPublisher fills this from the command's data length when recording starts.
         */
        public ReaderQualityIndicatorBuilder setCmdLength(int cmdLength) {
            this.cmdLength = cmdLength;
            return this;
        }
    }

}
