/*
 * Drives a GarneTec card reader session. Each public command method wraps a ReaderCommand and a
 * ResultCallback in a packet and queues it on the ReaderThread, which sends packets one at a time
 * through the ReaderCommandSender. Every callback calls signalResponse on that thread so the next
 * packet can go, then reports to the listener. The expected order is createAdapter, then start,
 * then commands; stop tears down the thread and the adapter. Transport failures from the sender
 * and from callbacks all pass through onTransportError, which either fails detection or flushes
 * the queue and reports the error.
 */
package device.session;

import app.sdk.common.log.AppLog;
import cardreader.CardReaderManager;
import cardreader.CardReaderUtils;
import app.reader.util.ByteReader;
import app.reader.model.CommandWithTimeout;
import app.reader.model.ConnectionMode;
import app.reader.model.ReaderCommand;
import app.reader.model.ReaderDeviceInfo;
import app.reader.model.ReaderError;
import app.reader.model.ReaderParameters;
import app.reader.model.ReaderResponse;
import app.reader.protocol.ReaderCommandSender;
import app.reader.protocol.ReaderTransport;
import app.reader.protocol.ResultCallback;
import app.reader.protocol.format.ByteFormat;
import garnetec.message.MessageException;
import garnetec.message.GarneTecDeviceInfo;
import garnetec.message.UnprotectedCommand;
import app.ble.packet.BytesPacket;
import app.ble.packet.FlaggedPacket;
import app.ble.packet.Packet;
import app.ble.packet.ProcessPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GarneTecDevice extends BaseDevice implements ReaderTransport.StatusListener {
    /**
     * Created by createAdapter and set to null by doStop. doStart refuses to run without a ready
     * adapter, and isStarted is false while this is null.
     */
    private ReaderCommandSender adapter;
    private boolean connected;
    public ReaderParameters config;
    /**
     * Null until a DeviceInfo response parses; getSessionInfo and getMode depend on it.
     */
    private GarneTecDeviceInfo deviceInfo;
    /**
     * Replaced by each successful doStart and cleared by doStop; callbacks reach it through
     * readerThreadOf.
     */
    private ReaderThread readerThread = null;

    public GarneTecDevice(CardReaderManager app, DeviceId deviceId, ReaderParameters config) {
        super(app, deviceId);
        this.config = config;
    }

    @Override
    public void onTransportReady() {
        // Tells the manager this device is attached once the transport reports ready.
        getApp().notifyDeviceAttached(this);
    }

    @Override
    public void onTransportFailure(ReaderError error) {
        onTransportError(error, null);
    }

    @Override
    public void release() {
        adapter.stopReader();
    }

    @Override
    public int getMode() {
        // Once device info is parsed, the mode is the reader's battery state; before that the base
        // value is used.
        if (getDeviceInfo() != null) {
            return getDeviceInfo().getBatteryState();
        }
        return super.getMode();
    }

    /**
     * Before the session is started, an error ends detection: stop clears the listener and the
     * adapter, and the manager is told that no device is attached. During a session, pending
     * commands are dropped and the in-flight wait is released before the error and any partial
     * responses go to the listener.
     */
    private void onTransportError(ReaderError error, List<ReaderResponse> responses) {
        AppLog.error("onTransportError() " + error);
        if (!isStarted()) {
            AppLog.info("Device not ready, failing detection");
            stop();
            getApp().notifyDeviceAttached(null);
            return;
        }
        // A local copy keeps the null check and both calls on the same thread object even if
        // doStop clears the field meanwhile.
        ReaderThread tmpThread = this.readerThread;
        if (tmpThread == null) {
            AppLog.warn("reader thread is already dead, ignoring");
            return;
        }
        tmpThread.clearAndReset();
        tmpThread.dispatchError(this, error, responses);
    }

    @Override
    public ReaderDeviceInfo getSessionInfo() {
        if (this.deviceInfo == null) {
            return null;
        }
        // Converts the parsed info with this device's configuration; null until device info has
        // arrived.
        return this.deviceInfo.toTerminalInfo(this.config);
    }

    public GarneTecDeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public boolean isAdapterReady() {
        return this.adapter != null && this.adapter.isReady();
    }

    @Override
    public boolean isStarted() {
        // Needs both an adapter and STATE_STARTED, so once doStop nulls the adapter the device
        // reads as not started even before the state changes.
        return this.adapter != null && this.state == ConnectionState.STATE_STARTED;
    }

    /**
     * Commands reach the reader thread only while started. Otherwise GENERAL_ERROR is reported
     * through notifyError, which reaches the listener only if one is set. False comes back only
     * when putting the packet is interrupted.
     */
    private boolean queueCommand(Packet command) {
        try {
            if (isStarted()) {
                String message = "Queuing " + command;
                this.readerThread.enqueue(command);
                return true;
            }
            notifyError(ReaderError.GENERAL_ERROR);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public boolean doStart() {
        // A second start while the reader thread is alive is refused, as is a start before
        // createAdapter or while the adapter is not ready.
        if (this.readerThread != null && this.readerThread.isAlive()) {
            return false;
        }
        if (!isAdapterReady()) {
            return false;
        }
        // The thread captures the listener that start set just before calling this.
        this.readerThread = new ReaderThread(this, this.adapter, this.listener);
        this.readerThread.start();
        return true;
    }

    @Override
    public boolean doStop() {
        // Returns true only when a reader thread existed, so BaseDevice.stop moves to
        // STATE_STOPPED only in that case. The thread is only flagged; its loop checks the flag
        // between packets.
        boolean status = false;
        if (this.readerThread != null) {
            this.readerThread.markFinished();
            this.readerThread = null;
            status = true;
        }
        if (this.adapter != null) {
            // The adapter is disconnected and dropped, so a later start needs createAdapter again.
            this.adapter.disconnect();
            this.adapter = null;
        }
        return status;
    }

    public void createAdapter() {
        // This device is the sender's status listener, so onTransportReady and onTransportFailure
        // arrive here.
        this.adapter = new ReaderCommandSender(getContext(), this.config, this);
    }

    /**
     * Queues DeviceInfo. The response is parsed and stored, encryption may be turned on, and then
     * onDeviceInfoReceived fires.
     */
    public boolean requestDeviceInfo() {
        return queueCommand(new Packet(ReaderCommand.DeviceInfo, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                String message = "result: " + ByteReader.toHexString(result, false);
                // Released first so the reader thread can send its next packet whatever the parse
                // outcome.
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                try {
                    GarneTecDevice.storeDeviceInfo(GarneTecDevice.this, new GarneTecDeviceInfo(new ReaderResponse(result)));
                } catch (MessageException e) {
                    AppLog.error("Error parsing PIN+ device info");
                    // In debug mode the parse error propagates out of the callback. Otherwise it
                    // goes to onDeviceInfoError and then to this callback's onError, which routes
                    // GENERAL_ERROR through onTransportFailure.
                    if (CardReaderManager.getInstance().isDebugMode()) {
                        throw e;
                    }
                    GarneTecDevice.readerThreadOf(GarneTecDevice.this).reportDeviceInfoError(e, GarneTecDevice.this.config.getConnectionMode());
                    onError(ReaderError.GENERAL_ERROR);
                    return;
                }
                String infoMessage = "Device info received " + GarneTecDevice.deviceInfoOf(GarneTecDevice.this);
                // Encryption is enabled only for a GarneTec reader type over BLUETOOTH_SMART whose
                // firmware version number is at least the threshold. getSessionInfo is non-null
                // here because the info was just stored.
                if (CardReaderUtils.isGarneTecModel(GarneTecDevice.this.config.getReaderType()) && GarneTecDevice.this.config.getConnectionMode() == ConnectionMode.BLUETOOTH_SMART && GarneTecDevice.this.getSessionInfo().getFirmwareVersionInt().intValue() >= 16786440) {
                    GarneTecDevice.enableEncryption(GarneTecDevice.this);
                }
                if (GarneTecDevice.this.listener != null) {
                    GarneTecDevice.this.listener.onDeviceInfoReceived(GarneTecDevice.this);
                }
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    /**
     * Queues EnterProtectedMode; the response bytes go to the listener as a ReaderResponse.
     */
    public boolean enterProtectedMode() {
        return queueCommand(new Packet(ReaderCommand.EnterProtectedMode, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                String message = "result (KSN): " + ByteReader.toHexString(result, false);
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                if (GarneTecDevice.this.listener != null) {
                    GarneTecDevice.this.listener.onEnteredProtectedMode(GarneTecDevice.this, new ReaderResponse(result));
                }
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    /**
     * Sends the caller's raw command as a process packet with a 5000 ms timeout. On a result,
     * device info is requested again and stored anew.
     */
    public boolean leaveProtectedMode(String command) {
        return queueCommand(new ProcessPacket(new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                String message = "leaveProtectedMode.result: " + ByteReader.toHexString(result, false);
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                // Queued from inside the callback after signalResponse, so it runs as a separate
                // command after this one.
                GarneTecDevice.this.requestDeviceInfo();
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }, new CommandWithTimeout(command, 5000)));
    }

    public boolean leaveProtectedModeUnencrypted() {
        return queueCommand(new Packet(ReaderCommand.LeaveProtectedModeUnencrypted, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                String message = "leaveProtectedModeUnencrypted.result: " + ByteReader.toHexString(result, false);
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                GarneTecDevice.this.requestDeviceInfo();
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    public boolean cardStatus() {
        return queueCommand(new Packet(ReaderCommand.CardStatus, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                if (GarneTecDevice.this.listener != null) {
                    GarneTecDevice.this.listener.onCardStatusResult(GarneTecDevice.this, new ReaderResponse(result));
                }
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Throws IllegalStateException before createAdapter or after doStop, when no adapter exists.
     */
    public void updateAdapterList(List<UnprotectedCommand> list) {
        if (this.adapter == null) {
            throw new IllegalStateException("GarneTecAdapter is null");
        }
        this.adapter.registerCommands(list);
    }

    /**
     * Sends directly through the adapter, outside the reader thread's queue and its
     * one-command-at-a-time wait.
     */
    public void displayInsertCard(ResultCallback cb) {
        this.adapter.sendDisplayInsertCard(cb);
    }

    public boolean waitForCard() {
        return queueCommand(new Packet(ReaderCommand.WaitForCard, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                String message = "onCommand_waitForCard.response.result: " + ByteReader.toHexString(result, false);
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                if (GarneTecDevice.this.listener != null) {
                    GarneTecDevice.this.listener.onWaitingForCardResultGarneTec(GarneTecDevice.this, new ReaderResponse(result));
                }
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    /**
     * Sends fileId ahead of a file load. A success result triggers onPrepareFileLoadResult; any
     * other result goes to onError with that single response and GENERAL_ERROR.
     */
    public boolean prepareFileLoad(final byte[] fileId) {
        return queueCommand(new BytesPacket(ReaderCommand.PrepareFileLoad, fileId, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                String message = "onCommand_prepareFileLoad.result: " + ByteReader.toHexString(result, false);
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                if (ByteFormat.isSuccess(result)) {
                    if (GarneTecDevice.this.listener != null) {
                        GarneTecDevice.this.listener.onPrepareFileLoadResult(GarneTecDevice.this);
                        return;
                    }
                    return;
                }
                AppLog.error("Prepare file load failed: " + ByteReader.toHexString(result, false));
                if (GarneTecDevice.this.listener != null) {
                    GarneTecDevice.this.listener.onError(GarneTecDevice.this, Collections.singletonList(new ReaderResponse(result)), ReaderError.GENERAL_ERROR);
                }
            }

            @Override
            public void onError(ReaderError rc) {
                AppLog.error("Error: " + rc);
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    /**
     * Sends one chunk of file data with its encrypted flag. A failing result goes through
     * reportFailure, which passes no responses and stays silent once the reader thread is marked
     * finished.
     */
    public boolean loadFile(final byte[] data, final boolean encrypted) {
        return queueCommand(new FlaggedPacket(data, encrypted, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                String message = "onCommand_loadFile.result: " + ByteReader.toHexString(result, false);
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                if (ByteFormat.isSuccess(result)) {
                    if (GarneTecDevice.this.listener != null) {
                        GarneTecDevice.this.listener.onLoadFileResult(GarneTecDevice.this);
                        return;
                    }
                    return;
                }
                AppLog.error("Load file failed: " + ByteReader.toHexString(result, false));
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).reportFailure(GarneTecDevice.this, ReaderError.GENERAL_ERROR);
            }

            @Override
            public void onError(ReaderError rc) {
                AppLog.error("Exception: " + rc);
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    public boolean displayPleaseWait() {
        return queueCommand(new Packet(ReaderCommand.DisplayTextPleaseWait, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                String message = "onCommand_displayTextPleaseWait.result: " + ByteReader.toHexString(result, false);
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                if (GarneTecDevice.this.listener != null) {
                    GarneTecDevice.this.listener.onDisplayTextPleaseWait(GarneTecDevice.this);
                }
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    /**
     * The single response is delivered through onProcessedMessage as a one-element list.
     */
    public boolean initTransaction() {
        return queueCommand(new Packet(ReaderCommand.InitTransaction, new ResultCallback() {
            @Override
            public void onResult(byte[] result) {
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                if (GarneTecDevice.this.listener != null) {
                    GarneTecDevice.this.listener.onProcessedMessage(GarneTecDevice.this, Collections.singletonList(new ReaderResponse(result)));
                }
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.this.onTransportFailure(rc);
            }
        }));
    }

    /**
     * Queues one packet per command, all sharing one callback. Responses collect in order of
     * arrival, and onProcessedMessage fires once, only when their count equals the list size; with
     * three commands, the third result posts all three. An empty list queues nothing, returns true
     * and never notifies. On a transport error, the responses gathered so far go with it.
     */
    public boolean processMessages(final List<CommandWithTimeout> list) {
        ResultCallback cb = new ResultCallback() {
            public final List<ReaderResponse> responses = new ArrayList<>();

            @Override
            public void onResult(byte[] result) {
                String message = "onCommand_ProcessMessage(): result: " + ByteReader.toHexString(result, false);
                GarneTecDevice.readerThreadOf(GarneTecDevice.this).signalResponse();
                ReaderResponse response = new ReaderResponse(result);
                this.responses.add(response);
                if (this.responses.size() == list.size()) {
                    String postingMessage = "Posting result: " + this.responses.size();
                    if (GarneTecDevice.this.listener != null) {
                        GarneTecDevice.this.listener.onProcessedMessage(GarneTecDevice.this, this.responses);
                    }
                }
            }

            @Override
            public void onError(ReaderError rc) {
                GarneTecDevice.handleTransportError(GarneTecDevice.this, rc, this.responses);
            }
        };
        for (CommandWithTimeout command : list) {
            // If queueing stops partway, the commands already queued stay in the queue.
            if (!queueCommand(new ProcessPacket(cb, command))) {
                AppLog.error("Error queueing commands");
                return false;
            }
        }
        return true;
    }

    /**
     * These static accessors let the anonymous callbacks reach private state of the enclosing
     * device.
     */
    public static ReaderThread readerThreadOf(GarneTecDevice device) {
        return device.readerThread;
    }

    public static GarneTecDeviceInfo deviceInfoOf(GarneTecDevice device) {
        return device.deviceInfo;
    }

    public static GarneTecDeviceInfo storeDeviceInfo(GarneTecDevice device, GarneTecDeviceInfo deviceInfo) {
        device.deviceInfo = deviceInfo;
        return deviceInfo;
    }

    public static void enableEncryption(GarneTecDevice device) {
        device.enableEncryptionIfSupported();
    }

    /**
     * The raw List carries the partial responses that the processMessages callback passes on.
     */
    public static void handleTransportError(GarneTecDevice device, ReaderError rc, List list) {
        device.onTransportError(rc, list);
    }

    /**
     * Throws IllegalStateException when there is no adapter, as after doStop.
     */
    private void enableEncryptionIfSupported() {
        if (this.adapter == null) {
            throw new IllegalStateException("GarneTecAdapter is null");
        }
        this.adapter.enableEncryptionIfSupported();
    }
}
