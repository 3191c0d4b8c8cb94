package app.reader.model;

import android.util.Base64;

import app.reader.util.ByteReader;

/**
 * Represents a command to be sent to the reader together with its timeout.
 */
public class CommandWithTimeout {
    private final byte[] commandBytes; // Decoded command bytes
    private final int timeout; // Timeout for the command

    /**
     * The Base64 is decoded once, here. Malformed input makes Base64.decode throw
     * IllegalArgumentException, so the object is never built.
     */
    public CommandWithTimeout(String commandBase64, int timeout) {
        this.timeout = timeout;
        commandBytes = Base64.decode(commandBase64, Base64.NO_WRAP);
    }

    /**
     * This returns the stored array itself, so writes by a caller change the command that gets
     * sent.
     */
    public byte[] getCommandBytes() {
        return commandBytes;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "CommandWithTimeout{" +
                "mCommandBytes=" + ByteReader.toHexString(commandBytes) +
                ", mTimeout=" + timeout +
                '}';
    }
}
