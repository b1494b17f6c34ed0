/*
 * Static helpers that read device facts from Android system services, resources and Build
 * constants: carrier name, OS, hardware model, screen size, locale, screen-size class and
 * rotation. obtainDeviceData bundles only carrier, OS name and OS version into a
 * DeviceClientModel. The other values are returned only by their own methods.
 */
package tv.classroom.app.capacitacionmovil.modules.deviceManager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DeviceClientModel;

public class DeviceManager {
    //get methods for each data
    public static String obtainCarrierInfo(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public static String obtainOSName(Context context) {
        return "Android";
    }

    public static String obtainOSVersion(Context context) {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String obtainHardwareModel(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "Maker" with model "Maker Z1" gives "Maker
        // Z1", and model "Z1" also gives "Maker Z1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Width comes first in the text, so a portrait size of 1080 by 1920 yields "1080x1920". The
     * numbers follow the current rotation.
     */
    public static String obtainResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return width + "x" + height;
    }

    public static String obtainLocale(Context context) {
        // Locale.toString joins language and country with an underscore, e.g. "es_MX".
        return context.getResources().getConfiguration().locale.toString();
    }

    public static boolean isNormalOrSmallResolution(Context context) {
        if(context == null)
            return false;

        // The mask keeps only the size bits of screenLayout, so large and xlarge layouts return
        // false.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL ||
                (context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isSmallResolution(Context context) {
        if(context == null)
            return false;
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Rotation is measured from the display's natural orientation. A device whose natural
     * orientation is landscape therefore reports false when unrotated.
     */
    public static boolean isLandscape(Activity activity) {
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    //main method to get the data
    public static DeviceClientModel obtainDeviceData(Context context) {
        // Resolution, hardware model and locale are left unset on the returned model.
        DeviceClientModel deviceData = new DeviceClientModel();
        deviceData.setCarrierInfo(obtainCarrierInfo(context));
        deviceData.setOsName(obtainOSName(context));
        deviceData.setOsVersion(obtainOSVersion(context));
        return deviceData;
    }
}
