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
        // Read once into a local so the null check and the call use the same listener.
        BaseDevice.DeviceListener deviceListener = this.listener;
        if (deviceListener != null) {
            deviceListener.onError(device, responses, error);
        }
    }
}
