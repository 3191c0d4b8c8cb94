// Stand-in for the Pythia monitoring client's device id store (the client is not served).
package com.fenvevo.pythia.kit;

public interface DeviceIdDao {
    String getDeviceId();
}
