/*
 * Drives ReaderTransport directly: each test sends commands through sendData over a recording
 * connection and plays the reader's side by calling onMessage, onDisconnected and the other
 * transport hooks itself. Results reach the callback or the status listener, and both write into
 * results. Quality indicators and other events go over an EventBus to Events. Timeouts run on the
 * main looper, so the tests move Robolectric's clock with idle instead of sleeping; only the
 * concurrency test uses real threads and real waits.
 */
package app.reader.protocol;

import android.app.Application;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ble.reader.Transport;
import app.reader.model.ReaderError;
import app.reader.model.ReaderParameters;
import app.reader.protocol.format.ByteFormat;
import app.reader.util.ByteReader;
import cardreader.CardReaderManager;
import garnetec.message.BaseMessage;
import garnetec.message.CommandCode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTransportTest {
    private static final String ACK = "000480010000";
    private static final String NACK = "00048001FFF8";
    private static final String RESPONSE = "0006FF0200000102";
    /** A ping with sequence 1: 9 bytes, so the acknowledge timeout is 2950 ms. */
    private static final byte[] COMMAND = frame("0002FF02", 1);

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReaderParameters parameters = new ReaderParameters.ReaderParametersBuilder().build();
    /**
     * Copy-on-write lists, since the concurrency test's sender threads can write to them while the
     * test thread reads.
     */
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();
    /** Results and errors of the commands, and the listener's failures as "listener ERROR". */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final Events events = new Events();
    private final ResultCallback callback = new ResultCallback() {
        @Override public void onResult(byte[] result) {
            results.add(ByteReader.toHexString(result));
        }

        @Override public void onError(ReaderError error) {
            results.add(error);
        }
    };
    private final ReaderTransport.StatusListener listener = new ReaderTransport.StatusListener() {
        @Override public void onTransportReady() {
        }

        @Override public void onTransportFailure(ReaderError error) {
            results.add("listener " + error.name());
        }
    };
    private ReaderTransport transport;

    /**
     * Subscribed with the Object type, so it gets every event posted on the test's bus, in posting
     * order.
     */
    public static class Events {
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe public void on(Object event) {
            got.add(event);
        }
    }

    /**
     * Wraps a hex command in a full frame with the given sequence; FrameAssemblyTest uses it too.
     * For "0002FF02" the frame is 9 bytes, five more than the command.
     */
    static byte[] frame(String command, int sequence) {
        return ByteFormat.frame(ByteReader.fromHex(command), sequence);
    }

    /**
     * Runs the main looper's tasks that fall due within the next millis of virtual time, which is
     * how the acknowledge and response timeouts fire.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * idle(0) first runs tasks already queued, so an indicator posted for the exchange that just
     * ended is on the bus; it must be the newest event.
     */
    private ReaderQualityIndicator lastIndicator() {
        idle(0);
        return ((QualityIndicatorEvent) events.got.get(events.got.size() - 1)).getIndicator();
    }

    /**
     * Each call makes a new transport whose connection records every sent frame and reports itself
     * connected. setUp follows it with onTransportReady; the fatal-error test calls it again
     * without that step.
     */
    private void start() {
        transport = new ReaderTransport(app, parameters, listener);
        transport.setConnection(new Transport() {
            @Override public void send(byte[] data) {
                sent.add(data);
            }

            @Override public void cleanup() {
            }

            @Override public void disconnect() {
            }

            @Override public boolean isConnected() {
                return true;
            }
        });
    }

    @Before
    public void setUp() {
        EventBus bus = new EventBus();
        bus.register(events);
        // The manager is initialised with this bus, so the events posted during a test reach
        // events.
        CardReaderManager.init(app, bus, false);
        start();
        transport.onTransportReady();
    }

    @After
    public void tearDown() {
        // Both are undone after every test, so the next test starts with a new transport and
        // manager.
        transport.release();
        CardReaderManager.destroy();
    }

    @Test
    public void ackThenResponseGivesTheFrameAndPostsTheQuality() {
        transport.sendData(COMMAND, callback, 5000);
        transport.onMessage(frame(ACK, 1));
        // The response comes with two trailing 0E bytes, yet the result is the response frame
        // alone.
        transport.onMessage(ByteFormat.concat(frame(RESPONSE, 1), new byte[]{14, 14}));
        assertEquals(ByteReader.toHexString(frame(RESPONSE, 1)), results.get(0));
        ReaderQualityIndicator quality = lastIndicator();
        // Expected: one ACK, response length 6, command length 5 and no NACK.
        assertEquals("1 6 5 0", quality.getAckReceived() + " " + quality.getResponseLength() + " "
                + quality.getCommandLength() + " " + quality.getNackReceived());
        // Ten seconds later only one frame has been sent, so no timeout left over from the
        // finished exchange resends the command.
        idle(10000);
        assertEquals(1, sent.size());
    }

    @Test
    public void nackResendsOnceThenFails() {
        transport.sendData(COMMAND, callback, 5000);
        // A NACK carries the sequence of the last session start, none yet here.
        transport.onMessage(frame(NACK, 0));
        // Running the queued tasks sends the same command bytes again.
        idle(0);
        assertArrayEquals(COMMAND, sent.get(1));
        transport.onMessage(frame(NACK, 0));
        // The second NACK ends the exchange with TRANSMISSION_ERROR on the callback.
        assertEquals(Arrays.asList(ReaderError.TRANSMISSION_ERROR), results);
        ReaderQualityIndicator quality = lastIndicator();
        assertEquals("2 1", quality.getNackReceived() + " " + quality.getResendCount());
        assertTrue(quality.toString().contains("errorCode=3"));
    }

    @Test
    public void ackTimeoutResendsOnceThenFails() {
        transport.sendData(COMMAND, callback, 5000);
        // At 2950 ms the acknowledge timeout fires and the command goes out a second time; the
        // late ACK and response then still complete it.
        idle(2950);
        transport.onMessage(frame(ACK, 1));
        transport.onMessage(frame(RESPONSE, 1));
        assertEquals("1 1", lastIndicator().getAckTimeouts() + " " + lastIndicator().getResendCount());
        // The second command gets no ACK. Its first timeout resends it and the second fails it,
        // for four frames sent in all.
        transport.sendData(frame("0002FF02", 2), callback, 5000);
        idle(2950);
        idle(2950);
        assertEquals(ReaderError.TRANSMISSION_ERROR, results.get(1));
        assertEquals(4, sent.size());
    }

    @Test
    public void responseTimeoutAbortsOnceThenFails() {
        transport.sendData(COMMAND, callback, 5000);
        transport.onMessage(frame(ACK, 1));
        // After the ACK, the 5000 ms given to sendData pass with no response, so the transport
        // sends an abort frame. That frame parses with protocol error status and the command's
        // sequence 1.
        idle(5000);
        BaseMessage abort = new BaseMessage(sent.get(1), true);
        assertTrue(abort.isProtocolErrorStatus() && abort.getSequenceNumber() == 1);
        // A response arriving after the abort still completes the exchange.
        transport.onMessage(frame(RESPONSE, 1));
        assertEquals(ByteReader.toHexString(frame(RESPONSE, 1)), results.get(0));
        assertTrue(lastIndicator().getNackSent() == 1 && lastIndicator().toString().contains("recvTimeouts=1"));
        transport.sendData(frame("0002FF02", 2), callback, 5000);
        transport.onMessage(frame(ACK, 2));
        // Two response timeouts in a row end the second command with TRANSMISSION_ERROR.
        idle(5000);
        idle(5000);
        assertEquals(ReaderError.TRANSMISSION_ERROR, results.get(1));
    }

    @Test
    public void fatalErrorsReachTheCallbackOrTheListener() {
        // With no command open, the disconnection goes to the listener.
        transport.onDisconnected();
        // With a command open, the transport failure goes to that command's callback instead.
        transport.sendData(COMMAND, callback, 5000);
        transport.onTransportFailed();
        transport.release();
        start();
        // The new transport starts initialising but never gets onTransportReady, and it reports
        // TRANSPORT_ERROR to the listener within 5000 ms.
        transport.onInitializationStarted();
        idle(5000);
        assertEquals(Arrays.asList("listener TRANSPORT_DISCONNECTED", ReaderError.TRANSPORT_ERROR, "listener TRANSPORT_ERROR"), results);
    }

    @Test
    public void notAllowedAndInvalidSequenceEndTheExchangeWithOrWithoutCallback() {
        // Without a callback, the FF4D status and the protected-mode sequence error end their
        // exchanges silently. Only the third command, which has a callback, records NOT_ALLOWED.
        transport.sendData(COMMAND, null, 5000);
        transport.onMessage(frame("0004FF02FF4D", 1));
        transport.sendData(frame("0002FF02", 2), null, 5000);
        // The reply carries sequence 7 rather than the command's 2.
        transport.onMessage(frame("00048000FF25", 7));
        transport.sendData(frame("0002FF02", 3), callback, 5000);
        transport.onMessage(frame("0004FF02FF4D", 3));
        transport.onDisconnected();
        assertEquals(Arrays.asList(ReaderError.NOT_ALLOWED, "listener TRANSPORT_DISCONNECTED"), results);
    }

    @Test
    public void concurrentSendsWaitForOneExchangeEach() throws InterruptedException {
        // The first command stays unanswered, so both sender threads block in sendData.
        transport.sendData(COMMAND, callback, 5000);
        List<Thread> senders = new ArrayList<>();
        for (int sequence = 2; sequence <= 3; sequence++) {
            byte[] command = frame("0002FF02", sequence);
            senders.add(new Thread(() -> transport.sendData(command, callback, 5000)));
            senders.get(sequence - 2).start();
        }
        // Waits until neither sender is RUNNABLE, which here means both are blocked waiting for
        // the open exchange.
        while (senders.get(0).getState() == Thread.State.RUNNABLE || senders.get(1).getState() == Thread.State.RUNNABLE) {
            Thread.sleep(10);
        }
        for (int answered = 1; answered <= 3; answered++) {
            // Byte 3 of a frame holds its sequence, so reading it from the sent frame answers
            // whichever of sequences 2 and 3 went out first.
            int sequence = sent.get(answered - 1)[3];
            transport.onMessage(frame(ACK, sequence));
            transport.onMessage(frame(RESPONSE, sequence));
            // Each answered exchange should release exactly one waiting command. The loop gives it
            // up to 5 s to appear, then waits 200 ms more so that a second, unwanted send would
            // show. After the third answer nothing is waiting and the count stays 3.
            for (int wait = 0; wait < 500 && sent.size() < Math.min(answered + 1, 3); wait++) {
                Thread.sleep(10);
            }
            Thread.sleep(200);
            assertEquals(Math.min(answered + 1, 3), sent.size());
        }
        for (Thread sender : senders) {
            sender.join();
        }
    }

    @Test
    public void otherRepliesAreIgnoredRetriedOrEndTheExchange() {
        // A response with no command open produces no result.
        transport.onMessage(frame(RESPONSE, 1));
        transport.sendData(COMMAND, callback, 5000);
        byte[] badCrc = frame(ACK, 1);
        // The ACK with one byte changed leads the transport to send the command again.
        badCrc[8]++;
        transport.onMessage(badCrc);
        idle(0);
        assertEquals(2, sent.size());
        // This frame adds no result; the ACK and the FF4D status that follow end the exchange with
        // NOT_ALLOWED.
        transport.onMessage(frame("0003810102", 1));
        transport.onMessage(frame(ACK, 1));
        transport.onMessage(frame("0004FF02FF4D", 1));
        transport.sendData(frame("0002FF02", 2), callback, 5000);
        transport.onMessage(frame("00048000FF25", 7));
        assertEquals(Arrays.asList(ReaderError.NOT_ALLOWED, ReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE), results);
        idle(0);
        // The first event posted on the bus is a CommandCode with code 2.
        assertEquals(2, ((CommandCode) events.got.get(0)).getCode());
    }
}
