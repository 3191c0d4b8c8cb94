package app.reader.protocol;

import android.os.Handler;
import android.os.Looper;

import app.reader.protocol.format.ByteFormat;
import garnetec.message.BaseMessage;
import app.reader.util.ByteReader;
import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/**
 * Quality Indicator builder that is used to track
 * metrics and build the reader quality indicator.
 */
public class QualityEventPublisher {

    /**
     * Only one command is recorded at a time. startRecording replaces the builder, so overlapping
     * commands overwrite each other's metrics.
     */
    private EventBus eventBus;
    private ReaderQualityIndicator.ReaderQualityIndicatorBuilder builder;
    private boolean garneTecFlow;


    public QualityEventPublisher(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Builds and returns the immutable {@link ReaderQualityIndicator}.
     * This also marks the time the indicator was built, and this
     * will be a part of the duration.
     *
     * @param response the response from the reader.
     * @return the complete Quality Indicator
     */
    public ReaderQualityIndicator buildQualityIndicator(byte[] response) {
        // Must follow startRecording. Before that call the builder is null and this throws
        // NullPointerException.
        if (response != null) {
            // Records the payload length only, not the full frame.
            builder.setRspLength(ByteFormat.payloadBytes(response).length);
            if (garneTecFlow) {
                // Reads response[4], so a response in the protected flow must be at least 5 bytes
                // long.
                builder.setRndPed(ByteReader.toText(ByteFormat.statusBytes(response[4])));
            }
        }
        // Duration runs from the timestamp set in startRecording until now.
        builder.markDuration();
        return builder.build();
    }

    public ReaderQualityIndicator.ReaderQualityIndicatorBuilder getBuilder() {
        return builder;
    }

    public void postEvent(final ReaderQualityIndicator readerQualityIndicator, final byte[] rspContainer) {
        // The event is posted to the main looper, so delivery happens on the main thread. The null
        // check on eventBus runs at delivery time.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventBus != null) {
                    final QualityIndicatorEvent qualityIndicatorEvent = new QualityIndicatorEvent(readerQualityIndicator, rspContainer);
                    String message = qualityIndicatorEvent.toString();

                    eventBus.post(qualityIndicatorEvent);
                }
            }
        });
    }

    /**
     * This begins the tracking of metrics that go into the quality indicator.
     *
     * @param command the message whose metadata is recorded.
     */
    public void startRecording(BaseMessage command) {
        String message = "startRecordingEvent(): " + command;

        builder = new ReaderQualityIndicator.ReaderQualityIndicatorBuilder();
        builder.setCmdLength(command.getDataLength());
        byte[] seqNo = ByteFormat.statusBytes((byte) command.getSequenceNumber());
        builder.setSeqNo(ByteReader.toText(seqNo));
        // This replaces the builder's default timestamp with the moment recording starts.
        builder.setTimeStamp(new Date());
        // The protected flag decides which fields are recorded: the random server number, or else
        // the module and command ids.
        garneTecFlow = command.getProtectedFlag();
        if (garneTecFlow) {
            final byte[] rndSrv = ByteFormat.statusBytes((byte) command.getRandomServerNumber());
            builder.setRndSrv(ByteReader.toText(rndSrv));
        } else {
            final byte[] moduleId = ByteFormat.statusBytes((byte) command.getModuleId());
            builder.setModuleId(ByteReader.toText(moduleId));
            final byte[] commandId = ByteFormat.statusBytes((byte) command.getCommandId());
            builder.setCommandId(ByteReader.toText(commandId));
        }
    }

}
