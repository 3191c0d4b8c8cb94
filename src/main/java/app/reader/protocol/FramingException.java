package app.reader.protocol;

/**
 * An exception that happens during framing
 */

public class FramingException extends Exception {

    /**
     * Constructor.
     *
     * @param message exception message
     */
    public FramingException(String message) {
        super(message);
    }
}
