/*
 * Values are in density-scaled pixels, as SysUtils.getDiffData produces them.
 */
package com.dorrovik.findingfault;

import android.graphics.Rect;

/**
 * One difference: where it is in the picture, and where its patch lies in the second picture.
 */
public class DiffData {
    public Rect area;
    public int patchLeft;
    public int patchTop;
}
