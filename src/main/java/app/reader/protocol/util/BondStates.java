/*
 * Turns int codes of Android's Bluetooth APIs into readable names for log lines. Each method
 * switches on one family of constants. For a value outside its cases, it returns the raw number
 * wrapped in a label, so none of them returns null or throws. The families share numbers: 0 is
 * both GATT_SUCCESS and STATE_DISCONNECTED. A value must therefore go to the method of its own
 * family.
 */
package app.reader.protocol.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

/**
 * Names of Bluetooth bond states, GATT status codes and connection states, for log lines.
 */
public final class BondStates {

    private BondStates() {
    }

    /**
     * Bond states of BluetoothDevice; any other value n gives "UNKNOWN_BOND_STATE(n)".
     */
    public static String describe(int bondState) {
        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                return "UNKNOWN_BOND_STATE(" + bondState + ")";
        }
    }

    /**
     * Six GATT status codes have names here; every other code n comes back as "GATT_STATUS(n)"
     * with its decimal value.
     */
    public static String describeStatus(int gattStatus) {
        switch (gattStatus) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                return "GATT_STATUS(" + gattStatus + ")";
        }
    }

    public static String describeConnectionState(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            default:
                return "STATE(" + state + ")";
        }
    }

    /**
     * Gives the same result as describeConnectionState, to which it passes the state unchanged.
     */
    public static String stateName(int state) {
        return describeConnectionState(state);
    }
}
