package app.reader.protocol;

/**
 * Class to track reader quality metrics totals.
 */
public class ReaderQualityTotals {
    /**
     * Running sums over every accumulated indicator. errorRecv, recvTimeouts and errorCode are not
     * totalled.
     */
    private int totalAckReceived;
    private int totalCmdLength;
    private long totalDurationMs;
    private int totalResends;
    private int totalNackSent;
    private int totalNackReceived;
    private int totalRspLength;
    private int totalAckTimeouts;

    /**
     * Accumulates the totals based on a reader quality indicator report.
     * @param readerQualityIndicator the indicator report.
     */
    public void accumulate(ReaderQualityIndicator readerQualityIndicator){
        // A null indicator throws NullPointerException before any total changes.
        totalAckReceived += readerQualityIndicator.getAckReceived();
        totalCmdLength += readerQualityIndicator.getCommandLength();
        totalDurationMs += readerQualityIndicator.getDurationMs();
        totalResends += readerQualityIndicator.getResendCount();
        totalNackSent += readerQualityIndicator.getNackSent();
        totalNackReceived += readerQualityIndicator.getNackReceived();
        totalRspLength += readerQualityIndicator.getResponseLength();
        totalAckTimeouts += readerQualityIndicator.getAckTimeouts();
    }

}
