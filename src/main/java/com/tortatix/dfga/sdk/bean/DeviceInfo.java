/*
 * Immutable description of the sending device; EventDatabase.getDeviceInfo fills it from
 * android.os.Build and the package name, and GameApi.uploadEvents sends it beside the events.
 */
package com.tortatix.dfga.sdk.bean;

/** The device that sends the events. */
public class DeviceInfo {
    private String brand;
    private String model;
    private String osVersion;
    private String packageName;

    public DeviceInfo(String brand, String model, String osVersion, String packageName) {
        this.brand = brand;
        this.model = model;
        this.osVersion = osVersion;
        this.packageName = packageName;
    }
}
