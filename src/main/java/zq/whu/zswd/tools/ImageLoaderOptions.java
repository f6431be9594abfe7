/*
 * Builds the shared DisplayImageOptions on the first getInstance call and returns that same object
 * afterwards. RGB_565 decoding uses two bytes per pixel and has no alpha channel, so image
 * transparency is not kept.
 */
package zq.whu.zswd.tools;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import zq.whu.zswd.ui.R;

/**
 * The one DisplayImageOptions of the app: img_system_pic while an image loads, img_system_pic_l
 * when it fails or the address is empty; images are kept in memory and on disk.
 */
public class ImageLoaderOptions {
    private static DisplayImageOptions options;

    public static DisplayImageOptions getInstance() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_system_pic)
                    .showImageForEmptyUri(R.drawable.img_system_pic_l)
                    .showImageOnFail(R.drawable.img_system_pic_l)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }
}
