package app.reader.model;

/**
 * The physical link to the reader. ReaderParameters and ReaderDeviceInfo both carry it.
 */
public enum ConnectionMode {
    CABLE, //Wired
    BLUETOOTH_SMART //Wireless BLE
}
