/*
 * Keeps one process-wide manager for a card reader session: init creates the single instance,
 * getInstance returns it and destroy clears it. startSession builds a device and creates its
 * adapter. When a device reports itself attached, the manager stores it and passes it to the
 * registered listener. The held device can later be released, or stopped and dropped, and commands
 * reach subscribers through the shared event bus.
 */
package cardreader;

import android.content.Context;

import device.session.BaseDevice;
import device.session.GarneTecDevice;
import app.reader.model.ParameterizedCommand;
import app.reader.model.ReaderParameters;
import app.sdk.common.log.AppLog;

import org.greenrobot.eventbus.EventBus;

public class CardReaderManager {
   private static CardReaderManager instance;
   private BaseDevice device;
   private final boolean debugMode;
   private DeviceAttachedListener listener;
   private final EventBus eventBus;
   private Context context;

   private CardReaderManager(Context context, EventBus eventBus, boolean debugMode) {
      AppLog.debug("CardReaderManager() constructor");
      this.context = context;
      this.eventBus = eventBus;
      this.debugMode = debugMode;
   }

   /**
    * Clears only the static reference; any device held by the old instance is neither stopped nor
    * released here.
    */
   public static void destroy() {
      if (instance != null) {
         AppLog.debug("nullifying everything. Clearing instance:" + instance);
         instance = null;
      }

   }

   public static void init(Context context, EventBus eventBus, boolean debugMode) {
      AppLog.debug("Init()");
      // Only the first call creates the instance, so later calls discard their context, event bus
      // and debug flag.
      if (instance == null) {
         instance = new CardReaderManager(context, eventBus, debugMode);
      }

   }

   public static CardReaderManager getInstance() {
      StringBuilder message = new StringBuilder();
      message.append("getInstance() called, returning: ");
      message.append(instance);
      return instance;
   }

   public void startSession(ReaderParameters parameters) {
      // Replaces any held device without stopping it; the cast below holds because the field was
      // just set to this type.
      this.device = new GarneTecDevice(this, BaseDevice.DeviceId.ID_SUMUP, parameters);
      this.device.logMessage("PIN+");
      ((GarneTecDevice)this.device).createAdapter();
   }

   public void notifyDeviceAttached(BaseDevice device) {
      String message = "deviceAttached() called with: device = [" + device + "]";
      // After destroy, attach notifications are dropped and the device is not stored; otherwise a
      // listener must already be set, since it is called without a null check.
      if (instance == null) {
         return;
      }

      this.device = device;
      this.listener.onDeviceAttached(device);
   }

   public void shutdownDevice() {
      BaseDevice current = this.device;
      if (current != null) {
         current.release();
      }

   }

   public Context getContext() {
      return this.context;
   }

   public BaseDevice getDevice() {
      return this.device;
   }

   public EventBus getEventBus() {
      return this.eventBus;
   }

   public boolean isDebugMode() {
      return this.debugMode;
   }

   public void postEvent(ParameterizedCommand command) {
      this.getEventBus().post(command);
   }

   public void setDeviceListener(CardReaderManager.DeviceAttachedListener listener) {
      this.listener = listener;
   }

   /**
    * Unlike shutdownDevice, which releases the device but keeps the reference, this stops it and
    * drops it so getDevice returns null.
    */
   public void disconnectDevice() {
      BaseDevice current = this.device;
      if (current != null) {
         current.stop();
         this.device = null;
      }

   }

   public interface DeviceAttachedListener {
      void onDeviceAttached(BaseDevice device);
   }
}
