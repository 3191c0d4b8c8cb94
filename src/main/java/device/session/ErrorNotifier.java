/*
 * Thread base that holds the listener fixed at construction and forwards errors to its onError,
 * skipping the call when that listener is null.
 */
package device.session;

import app.reader.model.ErrorCodeProvider;
import app.reader.model.ReaderResponse;

import java.util.List;

public class ErrorNotifier extends Thread {
    public final BaseDevice.DeviceListener listener;

    public ErrorNotifier(BaseDevice.DeviceListener listener) {
        this.listener = listener;
    }

    public void dispatchError(BaseDevice device, ErrorCodeProvider error, List<ReaderResponse> responses) {
        if (this.listener != null) {
            this.listener.onError(device, responses, error);
        }
    }
}
