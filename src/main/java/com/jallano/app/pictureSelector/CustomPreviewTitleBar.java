/*
 * Provides a preview title bar subclass that adds nothing to its parent, plus a nested helper that
 * stamps a watermark bitmap onto a copy of a source image. Each of the two public helpers converts
 * its dp offsets to pixels and works out the watermark's top-left corner. Both then hand off to
 * one private routine that draws the source and then the watermark onto a new ARGB_8888 bitmap of
 * the source's size.
 */
package com.jallano.app.pictureSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.widget.PreviewTitleBar;

public class CustomPreviewTitleBar extends PreviewTitleBar {

    public CustomPreviewTitleBar(Context context) {
        super(context);
    }

    public CustomPreviewTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomPreviewTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class ImageUtil{
        /**
         * 添加左上角水印
         */
        public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src, Bitmap watermark, int dpx, int dpy) {
            int left = DensityUtil.dip2px(context,  dpx);
            int top = DensityUtil.dip2px(context, dpy);

            return createWaterMaskBitmap(src, watermark, left , top );
        }

        /**
         * 添加右上角水印
         */
        public static Bitmap createWaterMaskRightTop(Context context, Bitmap src, Bitmap watermark, int dpx, int dpy) {
            // Example: with a 1080 px wide source, a 200 px wide watermark and an offset of 24 px
            // after conversion, left = 1080 - 200 - 24 = 856, so the mark's right edge sits 24 px
            // in from the right.
            int left = src.getWidth() - watermark.getWidth()- DensityUtil.dip2px(context,  dpx);
            int top = DensityUtil.dip2px(context, dpy);

            return createWaterMaskBitmap(src, watermark, left , top );
        }

        /**
         * Returns null when src is null; otherwise src is left as is, and any part of the
         * watermark past the bitmap edges is clipped by the canvas.
         */
        private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark,int paddingLeft, int paddingTop) {

            if (src == null) {
                return null;
            }

            int width = src.getWidth();
            int height = src.getHeight();
            //创建一个新的和SRC长度宽度一样的位图
            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            //在画布 0，0坐标上开始绘制原始图片
            canvas.drawBitmap(src, 0, 0, null);
            //在画布上绘制水印图片
            canvas.drawBitmap(watermark,paddingLeft,paddingTop, null);
            // 保存
            canvas.save();
            // 恢复
            canvas.restore();

            return newBitmap;
        }

    }
}
