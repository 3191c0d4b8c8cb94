package app.reader.model;

import android.util.Base64;

/**
 * POJO that wraps a reader response and any reader errors
 * that occured.
 */
public class ReaderResponse {

    /**
     * A response is successful exactly when readerError is null. Data may be present or absent in
     * either case.
     */
    private final byte[] response;
    private final ErrorCodeProvider readerError;

    /**
     * The one-argument form builds a successful response.
     */
    public ReaderResponse(byte[] response) {
        this(response, null);
    }


    /**
     * Getter.
     *
     * @return response as a string
     */
    public String getDataAsString() {
        // Both null and empty data give null, not an empty string.
        if (response == null || response.length == 0) {
            return null;
        }

        // An encoding failure that surfaces as AssertionError is also reported as null.
        try {
            return Base64.encodeToString(response, Base64.NO_WRAP);
        } catch (AssertionError e) {
            String message = "Could not convert response to string: " + e.getMessage();
            return null;
        }
    }

    /**
     * Getter.
     *
     * @return response as byte array
     */
    public byte[] getData() {
        // This returns the stored array, not a copy.
        return response;
    }

    /**
     * Getter.
     *
     * @return reader error
     */
    public ErrorCodeProvider getReaderError() {
        return readerError;
    }

    /**
     * Getter.
     *
     * @return success
     */
    public boolean isSuccess() {
        return readerError == null;
    }


    @Override
    public String toString() {
        return "ReaderResponse{" +
                ", mResponse='" + response + '\'' +
                ", mReaderError='" + readerError + '\'' +
                '}';
    }


    public ReaderResponse(byte[] response, ErrorCodeProvider readerError) {
        this.response = response;
        this.readerError = readerError;
    }

}
