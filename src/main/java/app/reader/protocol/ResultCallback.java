package app.reader.protocol;

import app.reader.model.ReaderError;

/**
 * This class gets called when the result gets returned from the  reader
 */
public abstract class ResultCallback {

    /**
     * A callback notifying result data as a byte array
     *
     * @param result the result data
     */
    public abstract void onResult(byte[] result);

    /**
     * A callback notifying an error
     *
     * @param error the error that happened
     */
    public abstract void onError(ReaderError error);
}
