package app.reader.protocol;

import android.content.Context;
import android.util.Base64;

import app.reader.model.ReaderParameters;
import app.reader.protocol.format.ByteFormat;
import garnetec.message.UnprotectedCommand;
import garnetec.message.UnprotectedCommand.CommandType;
import app.reader.util.ByteReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to wrap communication with a connected reader, that binds with the {@link ReaderTransport} class.
 */
public class ReaderCommandSender {
    private ReaderTransport protocol;

    //Sequence number increments with every command sent to the reader.
    private int sequenceNumber = 1;
    /**
     * Filled by registerCommands, keyed by command type. Sending a type that was never registered
     * throws NullPointerException when the command is looked up.
     */
    private Map<CommandType, UnprotectedCommand> commandsByType = new HashMap<>();

    /**
     * The length field is input.length + 5. For example, 6 input bytes encode a length of 11.
     */
    public static String buildEchoCommand(byte[] input, int responseSize) {
        String message = "createEchoCommand: responseLength: " + responseSize;
        String payloadLengthInHex = ByteReader.toHexString(ByteFormat.toLengthBytes(input.length + 5), false);
        String lengthMessage = "payloadLengthInHex: " + payloadLengthInHex;
        return payloadLengthInHex + //length of message data
                "FF" + //message id
                "01" + //command id
                "FE" +
                ByteReader.toHexString(ByteReader.intToBytes(responseSize, 2, 2, true)) +
                ByteReader.toHexString(input);// data
    }

    /**
     * The length field is dataChunk.length + 5, so a 100-byte chunk encodes 105.
     * chunkSequenceNumber is inserted as given, so it must already be two hex digits.
     */
    public static String buildFileChunkCommand(byte[] dataChunk, String chunkSequenceNumber) {
        String payloadLengthInHex = ByteReader.toHexString(ByteFormat.toLengthBytes(dataChunk.length + 5), false);
        String lengthMessage = "payloadLengthInHex: " + payloadLengthInHex;
        return payloadLengthInHex + //length of message data
                "FF" + //message id
                "09" + //command id
                chunkSequenceNumber + //download action 01 - first command, 00 - second and all other commands
                ByteReader.toHexString(ByteFormat.toLengthBytes(dataChunk.length), false) + //command size
                ByteReader.toHexString(dataChunk, false);// data
    }

    /**
     * The length field is input.length + 2, so 64 bytes of input encode 66.
     */
    public static String buildSignatureCommand(byte[] input) {
        String inputHexString = "signatureAndFileHeader: " + ByteReader.toHexString(input, false);
        String payloadLengthInHex = ByteReader.toHexString(ByteFormat.toLengthBytes(input.length + 2), false);
        String lengthMessage = "payloadLengthInHex: " + payloadLengthInHex;
        return payloadLengthInHex + //length of message data
                "FF" + //message id
                "08" + //command id
                ByteReader.toHexString(input, false);
    }

    private byte[] loadCommandBytes(CommandType commandType) {
        UnprotectedCommand unprotectedCommand = commandsByType.get(commandType);
        String commandBase64 = unprotectedCommand.getCommandData();
        return Base64.decode(commandBase64, Base64.DEFAULT);
    }

    /**
     * Registered commands use the app timeout from their own definition. The hex-built commands
     * below pass fixed values instead.
     */
    private int getCommandTimeout(CommandType type) {
        UnprotectedCommand unprotectedCommand = commandsByType.get(type);
        return unprotectedCommand.getAppTimeout();
    }

    /**
     * Hex commands also go through sendFramed, so each one uses up a sequence number.
     */
    private void sendHex(String commandHex, ResultCallback resultCallback, int timeout) {
        sendFramed(ByteReader.fromHex(commandHex), resultCallback, timeout);
    }

    public void sendCardStatus(ResultCallback resultCallback) {
        sendFramed(loadCommandBytes(CommandType.CardStatus), resultCallback, getCommandTimeout(CommandType.CardStatus));
    }

    /**
     * stopReader calls disconnect() on the transport, whereas disconnect() below calls release().
     */
    public void stopReader() {
        protocol.disconnect();
    }

    public void sendDisplayInsertCard(ResultCallback resultCallback) {
        sendFramed(loadCommandBytes(CommandType.DisplayInsertCard), resultCallback, getCommandTimeout(CommandType.DisplayInsertCard));
    }

    public void sendDisplayPleaseWait(ResultCallback resultCallback) {
        sendFramed(loadCommandBytes(CommandType.DisplayPleaseWait), resultCallback, getCommandTimeout(CommandType.DisplayPleaseWait));
    }

    public void sendEcho(byte[] input, int responseLength, ResultCallback resultCallback) {
        sendHex(buildEchoCommand(input, responseLength), resultCallback, 10000);
    }

    public void sendEnterProtectedMode(ResultCallback resultCallback) {
        sendFramed(loadCommandBytes(CommandType.EnterProtectedSession), resultCallback, getCommandTimeout(CommandType.EnterProtectedSession));
    }

    public void sendDeviceInfo(ResultCallback resultCallback) {
        // A fixed frame, sent as it stands with no registry lookup.
        sendHex("0012000101C1C2C3C4C5C6C7C8C9CACBCCCDCECF", resultCallback, 30000);
    }

    public void sendInitTransaction(ResultCallback resultCallback) {
        sendFramed(loadCommandBytes(CommandType.InitTransaction), resultCallback, getCommandTimeout(CommandType.InitTransaction));
    }

    public boolean isReady() {
        return protocol.isConnected();
    }

    /**
     * Creates a Ping command for the Reader, packetizes it and sends it to the reader.
     *
     * @param resultCallback callback for the result
     */
    public void sendPing(ResultCallback resultCallback) {
        // The payload is the two bytes FF and 02, so the length field encodes 2.
        String payloadLengthInHex = ByteReader.toHexString(ByteFormat.toLengthBytes(2));
        String lengthMessage = "payloadLengthInHex: " + payloadLengthInHex;
        final String data = payloadLengthInHex +
                "FF" + //message id
                "02"; //command id
        sendHex(data, resultCallback, 5000);
    }

    /**
     * Creates a file chunk command for the Reader, packetizes it and sends it to the reader.
     *
     * @param input          the chunk data
     * @param first          whether this is the first chunk
     * @param resultCallback callback for the result
     */
    public void sendFileChunk(byte[] input, boolean first, ResultCallback resultCallback) {
        final String data = buildFileChunkCommand(input, first ? "01" : "00"); // 01 - first command, 00 - second and all other commands
        sendHex(data, resultCallback, 30000);
    }

    public void sendSignature(byte[] data, ResultCallback resultCallback) {
        final String command = buildSignatureCommand(data);
        sendHex(command, resultCallback, 30000);

    }

    /**
     * Adds the command sequence number, creates packet of command and sends to reader.
     *
     * @param input    the command bytes
     * @param callback callback for the result
     * @param timeout  the timeout for the command
     */
    public void sendFramed(byte[] input, ResultCallback callback, int timeout) {
        String beforeMessage = "sendData(before): " + ByteReader.toHexString(input, false) + ", mSequenceNumber: " + sequenceNumber;
        // The post-increment frames with the current number and then advances it, so the first
        // frame carries 1. Only this method changes sequenceNumber.
        byte[] wrappedSend = ByteFormat.frame(input, sequenceNumber++);
        String framedMessage = "sendData(framed): " + ByteReader.toHexString(wrappedSend, false) + " timeout: " + timeout;
        protocol.sendData(wrappedSend, callback, timeout);
    }

    /**
     * Turns on link encryption where the reader transport supports it.
     */
    public void enableEncryptionIfSupported() {
        this.protocol.enableEncryptionIfSupported();
    }

    public void registerCommands(List<UnprotectedCommand> commands) {
        for (UnprotectedCommand command : commands) {
            // If two commands share a type, the later one replaces the earlier.
            commandsByType.put(command.getCommandType(), command);
        }
    }


    public void disconnect() {
        protocol.release();
    }

    public void sendWaitForCard(ResultCallback resultCallback) {
        sendFramed(loadCommandBytes(CommandType.CardWait), resultCallback, getCommandTimeout(CommandType.CardWait));
    }

    public ReaderCommandSender(final Context context, ReaderParameters readerParameters, ReaderTransport.StatusListener transportObserver) {
        // The transport must be prepared before getInstance is called.
        ReaderTransport.prepare(context, readerParameters, transportObserver);
        protocol = ReaderTransport.getInstance();
    }
}
