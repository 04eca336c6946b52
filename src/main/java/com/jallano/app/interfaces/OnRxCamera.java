/*
 * Camera-flow callbacks: a start hook, then File results for the EXIF and compression steps.
 */
package com.jallano.app.interfaces;

import java.io.File;

public interface OnRxCamera {
    public void onBefore();
    public void onSuccessExif(File file);
    public void onSuccessCompress(File file);
}
