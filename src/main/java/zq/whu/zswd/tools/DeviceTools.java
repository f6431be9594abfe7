/*
 * Returns the platform ANDROID_ID. When that is null or empty, every call yields a different
 * random UUID, so only a stored result stays stable.
 */
package zq.whu.zswd.tools;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceTools {
    /**
     * The device's ANDROID_ID, or a new random id where the device has none (the caller stores it).
     */
    public static String getDeviceIden(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return StringTools.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }
}
