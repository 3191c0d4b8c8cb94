/*
 * A packet of type ProcessMessage that wraps a command with its timeout instead of a raw byte
 * array.
 */
package app.ble.packet;

import app.reader.model.CommandWithTimeout;
import app.reader.model.ReaderCommand;
import app.reader.protocol.ResultCallback;
import app.reader.util.ByteReader;

public class ProcessPacket extends Packet {
    private final CommandWithTimeout command;

    public ProcessPacket(ResultCallback callback, CommandWithTimeout command) {
        super(ReaderCommand.ProcessMessage, callback);
        this.command = command;
    }

    public CommandWithTimeout getCommand() {
        return command;
    }

    @Override
    public String toString() {
        // The command must be non-null here, since its bytes are read directly for the hex dump.
        return ProcessPacket.class.getSimpleName() + "{" //
                + "Type=" + type //
                + ", Command=" + ByteReader.toHexString(command.getCommandBytes()) //
                + "}";
    }
}
