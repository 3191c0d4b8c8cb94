/*
 * Runs a session's commands one at a time. enqueue puts packets on an unbounded blocking queue,
 * and run takes each packet, sends it through the ReaderCommandSender by its type, then blocks on
 * a latch until the packet's callback calls signalResponse. The owning GarneTecDevice creates and
 * starts the thread, stops it with markFinished and, on a transport error, empties the queue and
 * releases the wait with clearAndReset. An exception while sending reports GENERAL_ERROR and the
 * loop carries on; if the adapter is not ready when the thread begins, it reports TRANSPORT_ERROR
 * and ends.
 */
package device.session;

import app.sdk.common.log.AppLog;
import app.reader.model.CommandWithTimeout;
import app.reader.model.ConnectionMode;
import app.reader.model.ReaderError;
import app.reader.protocol.ReaderCommandSender;
import app.reader.protocol.ResultCallback;
import garnetec.message.MessageException;
import app.ble.packet.BytesPacket;
import app.ble.packet.FlaggedPacket;
import app.ble.packet.Packet;
import app.ble.packet.ProcessPacket;
import app.ble.packet.StatusPacket;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class ReaderThread extends ErrorNotifier {
    private final ReaderCommandSender adapter;
    /**
     * Unbounded, so put throws only when the caller is interrupted.
     */
    private LinkedBlockingQueue<Packet> commandQueue;
    /**
     * Replaced before every command is sent. A countDown that arrives before await still releases
     * it, so an early response is not lost.
     */
    private CountDownLatch commandLatch;
    private final GarneTecDevice device;
    /**
     * Volatile because markFinished is called from other threads while run reads the flag.
     */
    private volatile boolean finished;

    public ReaderThread(GarneTecDevice device, ReaderCommandSender adapter, BaseDevice.DeviceListener listener) {
        super(listener);
        this.commandQueue = new LinkedBlockingQueue<>();
        this.device = device;
        this.adapter = adapter;
        // The initial latch lets signalResponse be called before the first command without
        // touching a null latch.
        this.commandLatch = new CountDownLatch(1);
    }

    /**
     * Drops every queued packet and counts down the current latch, so a run blocked on await goes
     * back to take.
     */
    public void clearAndReset() {
        this.commandQueue.clear();
        signalResponse();
    }

    public void markFinished() {
        this.finished = true;
    }

    /**
     * Logs a warning each time it is checked after markFinished.
     */
    private boolean isFinished() {
        if (this.finished) {
            AppLog.warn("this reader thread has finished");
        }
        return this.finished;
    }

    public void signalResponse() {
        this.commandLatch.countDown();
    }

    /**
     * Passes a device info parse error to the listener together with the connection mode in use.
     */
    public void reportDeviceInfoError(MessageException e, ConnectionMode connectionMode) {
        this.listener.onDeviceInfoError(e, connectionMode);
    }

    /**
     * Errors are dropped once the thread is marked finished, and no responses go with them.
     */
    public void reportFailure(BaseDevice device, ReaderError error) {
        if (!isFinished()) {
            dispatchError(device, error, null);
        }
    }

    private void sendCardStatus(ResultCallback cb) {
        this.adapter.sendCardStatus(cb);
    }

    private void sendTimedCommand(CommandWithTimeout command, ResultCallback cb) {
        this.adapter.sendFramed(command.getCommandBytes(), cb, command.getTimeout());
    }

    private void sendDeviceInfo(ResultCallback cb) {
        this.adapter.sendDeviceInfo(cb);
    }

    private void sendDisplayPleaseWait(ResultCallback cb) {
        this.adapter.sendDisplayPleaseWait(cb);
    }

    private void sendEcho(byte[] data, int status, ResultCallback cb) {
        this.adapter.sendEcho(data, status, cb);
    }

    private void sendEnterProtectedMode(ResultCallback cb) throws IOException {
        this.adapter.sendEnterProtectedMode(cb);
    }

    private void sendInitTransaction(ResultCallback cb) {
        this.adapter.sendInitTransaction(cb);
    }

    private void sendPing(ResultCallback cb) {
        this.adapter.sendPing(cb);
    }

    private void sendFileChunk(byte[] data, boolean flag, ResultCallback cb) throws IOException {
        this.adapter.sendFileChunk(data, flag, cb);
    }

    private void sendSignature(byte[] data, ResultCallback cb) throws IOException {
        this.adapter.sendSignature(data, cb);
    }

    private void sendWaitForCard(ResultCallback cb) {
        this.adapter.sendWaitForCard(cb);
    }

    public void enqueue(Packet packet) throws InterruptedException {
        this.commandQueue.put(packet);
    }

    @Override
    public void run() {
        // onStarted fires before the adapter check, so a listener sees it even when the thread
        // then fails with TRANSPORT_ERROR.
        if (this.listener != null) {
            this.listener.onStarted(this.device);
        }
        if (this.device.isAdapterReady()) {
            if (this.listener != null) {
                this.listener.onReady(this.device);
            }
            // The outer loop restarts the inner one after a caught exception; the break is reached
            // only when the inner loop sees the finished flag.
            while (true) {
                try {
                    while (!isFinished()) {
                        // Blocks until a packet arrives; the finished flag is checked only between
                        // packets.
                        Packet packet = this.commandQueue.take();
                        // A fresh latch makes this command wait for its own response, even when
                        // clearAndReset counted down the last one while no command was in flight.
                        this.commandLatch = new CountDownLatch(1);
                        String message = "Sending command of type " + packet.getType().toString();
                        // Commands are dispatched by their ReaderCommand type
                        switch (packet.getType()) {
                            case EnterProtectedMode:
                                sendEnterProtectedMode(packet.getCallback());
                                break;
                            case ProcessMessage: {
                                ProcessPacket processPacket = (ProcessPacket) packet;
                                // Process packets carry raw command bytes and their own timeout.
                                sendTimedCommand(processPacket.getCommand(), processPacket.getCallback());
                                break;
                            }
                            case WaitForCard:
                                sendWaitForCard(packet.getCallback());
                                break;
                            case CardStatus:
                                sendCardStatus(packet.getCallback());
                                break;
                            case DisplayTextPleaseWait:
                                sendDisplayPleaseWait(packet.getCallback());
                                break;
                            case DeviceInfo:
                                sendDeviceInfo(packet.getCallback());
                                break;
                            case PrepareFileLoad: {
                                BytesPacket bytesPacket = (BytesPacket) packet;
                                sendSignature(bytesPacket.getData(), bytesPacket.getCallback());
                                break;
                            }
                            case LoadFile: {
                                FlaggedPacket flaggedPacket = (FlaggedPacket) packet;
                                // The chunk is sent together with its encrypted flag.
                                sendFileChunk(flaggedPacket.getData(), flaggedPacket.isEncrypted(), flaggedPacket.getCallback());
                                break;
                            }
                            case Echo: {
                                StatusPacket statusPacket = (StatusPacket) packet;
                                sendEcho(statusPacket.getData(), statusPacket.getStatus(), statusPacket.getCallback());
                                break;
                            }
                            case InitTransaction:
                                sendInitTransaction(packet.getCallback());
                                break;
                            case LeaveProtectedModeUnencrypted:
                                sendPing(packet.getCallback());
                                break;
                            // Types not listed throw here. The catch reports the error and the
                            // loop goes on.
                            default:
                                AppLog.error("Unknown reader command received ");
                                throw new RuntimeException("Unknown reader command received " + packet.getType());
                        }
                        // Wait until the command's callback signals its response
                        this.commandLatch.await();
                    }
                    break;
                } catch (Exception e) {
                    // Covers the unknown-type exception, IOException from the sending methods and
                    // an interrupted await. After reporting, the outer loop checks the finished
                    // flag again.
                    reportFailure(this.device, ReaderError.GENERAL_ERROR);
                }
            }
        } else {
            reportFailure(this.device, ReaderError.TRANSPORT_ERROR);
        }
        new StringBuilder().append("isRunning: ").append(true).toString();
        // onStopped fires after the loop ends on the finished flag, or after a start with an
        // adapter that was not ready.
        if (this.listener != null) {
            this.listener.onStopped(this.device);
        }
    }
}
