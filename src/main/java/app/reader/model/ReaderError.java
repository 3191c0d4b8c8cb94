/*
 * Reader failure kinds, each reporting its code through ErrorCodeProvider. All six share code 3,
 * so only name() tells them apart.
 */
package app.reader.model;

public enum ReaderError implements ErrorCodeProvider {

    GENERAL_ERROR(3),
    TRANSPORT_ERROR(3),
    TRANSPORT_DISCONNECTED(3),
    TRANSMISSION_ERROR(3),
    NOT_ALLOWED(3),
    INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE(3);

    public int errorCode;

    ReaderError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        return "CardReaderError{" +
                "Name = " + name() +
                " mErrorCode=" + errorCode +
                '}';
    }
}
