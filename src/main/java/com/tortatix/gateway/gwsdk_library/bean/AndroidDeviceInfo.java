/*
 * An immutable pair of device uuid and model, set once in the constructor; DeviceInfoUtils builds
 * it, and the uuid may be null there.
 */
package com.tortatix.gateway.gwsdk_library.bean;

/**
 * The device's id and model.
 */
public class AndroidDeviceInfo {
    private final String deviceUuid;
    private final String model;

    public AndroidDeviceInfo(String deviceUuid, String model) {
        this.deviceUuid = deviceUuid;
        this.model = model;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getModel() {
        return model;
    }
}
