/*
 * Defines the common shell of a card reader session. It holds the owning CardReaderManager, a
 * DeviceId and a listener, and tracks a ConnectionState. start stores the listener, calls the
 * subclass's doStart and moves to STATE_STARTED only on success. stop clears the listener, calls
 * doStop and moves to STATE_STOPPED only on success. Subclasses supply the transport work through
 * the abstract methods, and errors reach the listener through notifyError.
 */
package device.session;

import android.content.Context;

import app.sdk.common.log.AppLog;
import cardreader.CardReaderManager;
import app.reader.model.ConnectionMode;
import app.reader.model.ErrorCodeProvider;
import app.reader.model.ReaderDeviceInfo;
import app.reader.model.ReaderResponse;
import garnetec.message.MessageException;

import java.util.List;

public abstract class BaseDevice {
    private CardReaderManager app;

    private DeviceId deviceId;
    /**
     * Receives session events. start sets it and stop clears it, so it is null outside a session;
     * notifyError and the subclass callbacks check it before each use.
     */
    public DeviceListener listener;
    private int mode;
    /**
     * GarneTecDevice.isStarted reads this, so commands are queued only while it is STATE_STARTED.
     */
    public ConnectionState state = ConnectionState.STATE_READY;

    public enum ConnectionState {
        STATE_READY,
        STATE_STARTED,
        STATE_STOPPED
    }

    public interface DeviceListener {
        void onCardStatusResult(BaseDevice baseDevice, ReaderResponse readerResponse);

        void onDeviceInfoError(MessageException messageException, ConnectionMode connectionMode);

        void onDeviceInfoReceived(BaseDevice baseDevice);

        void onDisplayTextPleaseWait(BaseDevice baseDevice);

        void onEnteredProtectedMode(BaseDevice baseDevice, ReaderResponse readerResponse);

        void onError(BaseDevice baseDevice, List<ReaderResponse> list, ErrorCodeProvider errorCodeProvider);

        void onLoadFileResult(BaseDevice baseDevice);

        void onPrepareFileLoadResult(BaseDevice baseDevice);

        void onProcessedMessage(BaseDevice baseDevice, List<ReaderResponse> list);

        void onReady(BaseDevice baseDevice);

        void onStarted(BaseDevice baseDevice);

        void onStopped(BaseDevice baseDevice);

        void onWaitingForCardResultGarneTec(BaseDevice baseDevice, ReaderResponse readerResponse);
    }

    public enum DeviceModel {
        MODEL_UNKNOWN,
        MODEL_SUMUP
    }

    public enum DeviceType {
        TYPE_UNKNOWN,
        TYPE_SUMUP
    }

    /**
     * Each id pairs a DeviceType with a DeviceModel; toString of ID_SUMUP gives "Device:
     * Type=TYPE_SUMUP, Model=MODEL_SUMUP".
     */
    public enum DeviceId {
        ID_UNKNOWN(DeviceType.TYPE_UNKNOWN, DeviceModel.MODEL_UNKNOWN),
        ID_SUMUP(DeviceType.TYPE_SUMUP, DeviceModel.MODEL_SUMUP);
        
        public DeviceModel model;
        public DeviceType type;

        DeviceId(DeviceType type, DeviceModel model) {
            this.type = type;
            this.model = model;
        }

        public DeviceType getType() {
            return this.type;
        }

        @Override
        public String toString() {
            return String.format("Device: Type=%s, Model=%s", this.type.toString(), this.model.toString());
        }
    }

    public abstract boolean doStart();

    public abstract boolean doStop();

    public abstract boolean isAdapterReady();

    public abstract boolean isStarted();

    public abstract void release();

    /**
     * GarneTecDevice overrides this with the battery state once device info is known.
     */
    public int getMode() {
        return this.mode;
    }

    public void logMessage(String message) {
    }

    public BaseDevice(CardReaderManager app, DeviceId deviceId) {
        this.app = app;
        this.deviceId = deviceId;
    }

    public Context getContext() {
        return this.app.getContext();
    }

    public final DeviceId getDeviceId() {
        return this.deviceId;
    }

    public CardReaderManager getApp() {
        return this.app;
    }

    public abstract ReaderDeviceInfo getSessionInfo();

    /**
     * Reports an error with no response list. While no listener is set, as after stop, the error
     * is only logged.
     */
    public final void notifyError(ErrorCodeProvider error) {
        AppLog.error("onError(): " + error);
        if (this.listener != null) {
            AppLog.error("onError(): " + error);
            this.listener.onError(this, null, error);
        }
    }

    /**
     * The listener is set before doStart because GarneTecDevice.doStart hands this.listener to the
     * new reader thread. The state becomes STATE_STARTED only when doStart succeeds.
     */
    public boolean start(DeviceListener listener) {
        this.listener = listener;
        boolean status = doStart();
        if (status) {
            this.state = ConnectionState.STATE_STARTED;
        }
        return status;
    }

    /**
     * The listener is cleared before doStop, so notifyError and the device's own callbacks no
     * longer reach it; a reader thread keeps the listener it was given at start. The state changes
     * only when doStop reports true.
     */
    public boolean stop() {
        this.listener = null;
        boolean status = doStop();
        if (status) {
            this.state = ConnectionState.STATE_STOPPED;
        }
        return status;
    }
}
