/*
 * Decodes image files downsampled to fit a size limit, using a bounds-only pass to measure the
 * image before the real decode.
 */
package com.jallano.app.utils.RxTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class RxImageTool {

    /**
     * 按最大宽高读取图片文件：先只读尺寸，算出最小的采样率（2 的幂）使宽高都不超过
     * maxWidth x maxHeight，再按采样率解码。文件无法解码时返回 null。
     */
    public static Bitmap getCompressBitmap(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // E.g. a 4000 × 3000 image with a 1080 × 1920 limit: 4000 / 2 = 2000 is still too wide,
        // 4000 / 4 = 1000 fits, and 3000 / 4 = 750 fits, so the sample size is 4.
        while (options.outWidth / inSampleSize > maxWidth || options.outHeight / inSampleSize > maxHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
