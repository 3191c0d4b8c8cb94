/*
 * Holds one reader's reported details: identifier, battery level, serial number, firmware
 * versions, name, reader type and connection mode. All nine values are passed to the constructor
 * and read back through getters. No setter exists, so a changed reading needs a new instance, and
 * toString() is the only place the device identifier is read.
 */
package app.reader.model;

import device.session.BaseDevice.DeviceId;

public class ReaderDeviceInfo {
    private DeviceId deviceId; //Identifier of the device
    private int batteryLevel;  //The battery charge level
    private String serialNumber; //serial number
    private String firmwareVersionString; //Firmware version as a string
    /**
     * Boxed Integer, so it may be null; unboxing the result of getFirmwareVersionInt() into an int
     * then throws NullPointerException.
     */
    private Integer firmwareVersionInt; //Firmware version as an int
    /**
     * Also boxed and nullable, with the same unboxing caveat as the firmware version above.
     */
    private Integer baseFirmwareVersion; //Base firmware version
    private String deviceName; //Device name
    private Reader.ReaderType readerType; //The family the device belongs to
    private ConnectionMode connectionMode; //Connection mode for the device

    /**
     * Arguments are positional. firmwareVersionInt and baseFirmwareVersion are adjacent Integers
     * and several Strings sit close together, so a swapped pair still compiles.
     */
    public ReaderDeviceInfo(DeviceId deviceId, int batteryLevel, String serialNumber, String firmwareVersionString, Integer firmwareVersionInt, Integer baseFirmwareVersion, String deviceName, Reader.ReaderType readerType, ConnectionMode connectionMode) {
        this.deviceId = deviceId;
        this.batteryLevel = batteryLevel;
        this.serialNumber = serialNumber;
        this.firmwareVersionString = firmwareVersionString;
        this.firmwareVersionInt = firmwareVersionInt;
        this.baseFirmwareVersion = baseFirmwareVersion;
        this.deviceName = deviceName;
        this.readerType = readerType;
        this.connectionMode = connectionMode;
    }

    public Integer getBaseFirmwareVersion() {
        return baseFirmwareVersion;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Integer getFirmwareVersionInt() {
        return firmwareVersionInt;
    }

    public String getFirmwareVersionString() {
        return firmwareVersionString;
    }

    public Reader.ReaderType getReaderType() {
        return readerType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        // Logs under the label CardReaderDeviceInfo with m-prefixed names; String values are
        // wrapped in single quotes and a null Integer prints as null.
        return "CardReaderDeviceInfo{" +
                "mDeviceId=" + deviceId +
                ", mBatteryLevel=" + batteryLevel +
                ", mSerialNumber='" + serialNumber + '\'' +
                ", mFirmwareVersionString='" + firmwareVersionString + '\'' +
                ", mFirmwareVersionInt=" + firmwareVersionInt +
                ", mBaseFirmwareVersion=" + baseFirmwareVersion +
                ", mDeviceName='" + deviceName + '\'' +
                ", mReaderType=" + readerType +
                ", mConnectionMode=" + connectionMode +
                '}';
    }

}
