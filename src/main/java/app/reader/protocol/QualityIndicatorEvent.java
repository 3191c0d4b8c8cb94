/*
 * Event pairing a finished quality indicator with the raw reader response it measured.
 * QualityEventPublisher posts it on an EventBus from the main looper, and toString() renders the
 * response as hex.
 */
package app.reader.protocol;

import app.reader.util.ByteReader;

public class QualityIndicatorEvent {
    private final ReaderQualityIndicator indicator;
    private final byte[] readerResponse;

    public QualityIndicatorEvent(ReaderQualityIndicator indicator, byte[] readerResponse) {
        this.indicator = indicator;
        this.readerResponse = readerResponse;
    }

    public ReaderQualityIndicator getIndicator() {
        return indicator;
    }

    @Override
    public String toString() {
        return "ReaderQualityIndicatorEvent{" +
                "mReaderQualityIndicator=" + indicator +
                ", mReaderResponse=" + ByteReader.toHexString(readerResponse) +
                '}';
    }
}
