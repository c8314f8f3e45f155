/*
 * Pairs the device uuid from DeviceUtils with Build.MODEL; the model is read even without a
 * context, so only the uuid can be missing.
 */
package com.tortatix.gateway.gwsdk_library.util;

import android.content.Context;
import android.os.Build;

import com.pwrd.framework.base.device.DeviceUtils;
import com.tortatix.gateway.gwsdk_library.bean.AndroidDeviceInfo;

public class DeviceInfoUtils {

    /**
     * Without a context (before SdkCore.init) the device uuid is null.
     */
    public static AndroidDeviceInfo getDeviceInfo(Context context) {
        return new AndroidDeviceInfo(context == null ? null : DeviceUtils.getDeviceUUID(context), Build.MODEL);
    }
}
