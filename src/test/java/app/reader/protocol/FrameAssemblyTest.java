/*
 * Feeds byte streams in small pieces to MessageAssembler, which cuts frames by their length field,
 * and to DelimiterFrameAssembler, which ends a message at two 0E bytes in a row. Each test checks
 * that whole messages reach the callback in order. Both callbacks append hex strings to the shared
 * messages list, which each test compares at the end.
 */
package app.reader.protocol;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.reader.protocol.format.ByteFormat;
import app.reader.util.ByteReader;

import static org.junit.Assert.assertEquals;

public class FrameAssemblyTest {
    private final List<String> messages = new ArrayList<>();

    /**
     * Splits the stream into consecutive slices of piece bytes, the last one shorter when the
     * length is not a multiple, so message boundaries fall inside slices.
     */
    private void feedInPieces(FrameReceiver receiver, byte[] stream, int piece) {
        for (int i = 0; i < stream.length; i += piece) {
            receiver.feed(Arrays.copyOfRange(stream, i, Math.min(stream.length, i + piece)));
        }
    }

    @Test
    public void messageAssemblerCutsFramesByTheirLength() {
        byte[] ack = ReaderTransportTest.frame("000480010000", 1);
        byte[] response = ReaderTransportTest.frame("0006FF0200000102", 1);
        byte[] secured = ReaderTransportTest.frame("8002" + "55AA" + "0102030405", 2);
        MessageAssembler assembler = new MessageAssembler(message -> messages.add(ByteReader.toHexString(message)));
        // A partial frame of 6 bytes is fed and then dropped by reset; without the reset those
        // bytes would prefix the ack and the first message would come out wrong.
        assembler.feed(Arrays.copyOf(response, 6));
        assembler.reset();
        // The ack frame is 11 bytes, so the third 5-byte piece carries its last byte and the first
        // four bytes of the response.
        feedInPieces(assembler, ByteFormat.concat(ack, ByteFormat.concat(response, secured)), 5);
        assertEquals(Arrays.asList(ByteReader.toHexString(ack), ByteReader.toHexString(response), ByteReader.toHexString(secured)), messages);
    }

    @Test
    public void delimiterAssemblerEndsMessagesAtTwoStopBytes() {
        DelimiterFrameAssembler assembler = new DelimiterFrameAssembler(message -> messages.add(ByteReader.toHexString(message)));
        // The pieces are 010E0E, 020E03, 0E0E05, 0E0E0E and 060E0E. The lone 0E after 02 stays
        // inside its message, and in the fourth piece the first two 0E end 050E0E while the third
        // starts the next message.
        feedInPieces(assembler, ByteReader.fromHex("010E0E020E030E0E050E0E0E060E0E"), 3);
        assertEquals(Arrays.asList("010E0E", "020E030E0E", "050E0E", "0E060E0E"), messages);
    }

    @Test
    public void delimiterAssemblersKeepTheirOwnStopBytes() {
        DelimiterFrameAssembler first = new DelimiterFrameAssembler(message -> messages.add(ByteReader.toHexString(message)));
        DelimiterFrameAssembler second = new DelimiterFrameAssembler(message -> messages.add(ByteReader.toHexString(message)));
        // The two assemblers are fed alternately. Only the first, whose two 0E arrive in separate
        // calls, completes a message, and the 02 held by the second is never delivered.
        first.feed(ByteReader.fromHex("010E"));
        second.feed(ByteReader.fromHex("02"));
        first.feed(ByteReader.fromHex("0E"));
        assertEquals(Arrays.asList("010E0E"), messages);
    }
}
