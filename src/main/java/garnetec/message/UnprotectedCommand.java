/*
 * Value object pairing a command type, its Base64 command data and a timeout, compared and hashed
 * on all three fields. The nested CommandType enum lists the known commands with a text label for
 * each.
 */
package garnetec.message;

import android.util.Base64;
import app.reader.util.ByteReader;

/**
 * A command sent in an unprotected session.
 */
public class UnprotectedCommand {

    private CommandType mType;
    private String mCommandData;
    private int mAppTimeout;

    public UnprotectedCommand(CommandType type, String commandData, int appTimeout) {
        mType = type;
        mCommandData = commandData;
        mAppTimeout = appTimeout;
    }

    /**
     * Returns the timeout for this command.
     */
    public int getAppTimeout() {
        return mAppTimeout;
    }

    /**
     * Returns the command data to be sent.
     */
    public String getCommandData() {
        return mCommandData;
    }

    /**
     * Returns the command type.
     */
    public CommandType getCommandType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals an
        // UnprotectedCommand.
        if (o == null || UnprotectedCommand.class != o.getClass()) return false;

        UnprotectedCommand that = (UnprotectedCommand) o;

        if (mAppTimeout != that.mAppTimeout) return false;
        // mCommandData must be non-null here and in hashCode, or they throw NullPointerException.
        if (!mCommandData.equals(that.mCommandData)) return false;
        return mType == that.mType;

    }

    @Override
    public int hashCode() {
        // An enum's hashCode is its identity hash, so hash values can differ between runs, though
        // they stay consistent with equals within one run.
        int result = mType.hashCode();
        result = 31 * result + mCommandData.hashCode();
        result = 31 * result + mAppTimeout;
        return result;
    }

    @Override
    public String toString() {
        return "UnprotectedCommand{" +
                "mType='" + mType + '\'' +
                ", mCommandData='" + ByteReader.formatBytes(Base64.decode(mCommandData, Base64.DEFAULT), false) + '\'' +
                ", mAppTimeout='" + mAppTimeout + '\'' +
                '}';
    }

    /**
     * Known processing commands of the pin+.
     */
    public enum CommandType {
        CardStatus("card_status"),
        CardWait("card_wait"),
        DisplayInsertCard("display_text_insert_card"),
        DisplayPleaseWait("display_text_please_wait"),
        DisplayTxAborted("display_text_tx_aborted"),
        EnterProtectedSession("enter_protected_session"),
        InitTransaction("init");
        /**
         * Label text given per constant and returned by getLabel.
         */
        private final String mCommandType;


        CommandType(String textId) {
            mCommandType = textId;
        }

        public String getLabel() {
            return mCommandType;
        }
    }
}
