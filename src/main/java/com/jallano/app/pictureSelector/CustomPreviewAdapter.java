/*
 * Wraps a Glide-based ImageEngine for the PictureSelector library. Each load callback from the
 * picker passes the URL to Glide with a size suited to that use. Pause and resume are forwarded to
 * Glide's request handling for the given context. createGlideEngine hands out one shared engine
 * instance.
 */
package com.jallano.app.pictureSelector;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * 图片选择器的自定义部分。调用方只用到其中的 Glide 图片加载引擎。
 */
public class CustomPreviewAdapter {

    /**
     * PictureSelector 的图片加载引擎，用 Glide 加载相册、列表和预览中的图片
     */
    public static class GlideEngine implements ImageEngine {

        private static GlideEngine instance;

        private GlideEngine() {
        }

        /**
         * Creates the instance on the first call; every later call returns that same object.
         */
        public static GlideEngine createGlideEngine() {
            if (instance == null) {
                instance = new GlideEngine();
            }
            return instance;
        }

        // 预览大图
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        // 按最大宽高加载
        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }

        // 相册目录封面
        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            // Album covers load as a bitmap, scaled and cropped to a fixed 180 by 180 square; grid
            // cells use 200 by 200 the same way.
            Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
        }

        // 图片列表
        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
            Glide.with(context).pauseRequests();
        }

        @Override
        public void resumeRequests(Context context) {
            Glide.with(context).resumeRequests();
        }
    }
}
