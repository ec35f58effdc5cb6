/*
 * Holds a Context for resources and services. Levels come from reflection over an R.xml class, and
 * each level's differences from parsing its XML with values scaled by display density. The bottom
 * picture is made by drawing patches of the second picture into a copy of the first at each
 * difference's area. getValues_x and getValues_y scale design pixels to the real screen in
 * proportion.
 */
package com.dorrovik.findingfault;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Screen scaling, level resources, pictures and vibration.
 */
public class SysUtils {

    /** The screen size that the layout's pixel values are given for. */
    private static final int DESIGN_WIDTH = 480;
    private static final int DESIGN_HEIGHT = 800;

    private final Context context;

    public SysUtils(Context context) {
        this.context = context;
    }

    /**
     * For example, on a 720-pixel-wide screen, 240 design pixels give 240 * 720 / 480 = 360.
     */
    public int getValues_x(int x) {
        return x * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }

    public int getValues_y(int y) {
        return y * context.getResources().getDisplayMetrics().heightPixels / DESIGN_HEIGHT;
    }

    /**
     * One level for each XML in the given R.xml class, by name; level NAME has the pictures
     * raw/NAME_a (the picture) and raw/NAME_b (where the differences' patches come from).
     */
    public List<GameRes> getDumpAllResourceIDs(Class<?> xmlClass) {
        Field[] fields = xmlClass.getFields();
        // Sorted by name because getFields has no fixed order; the level list then stays the same
        // from run to run, which the indices saved in gamesort depend on.
        Arrays.sort(fields, Comparator.comparing(Field::getName));
        List<GameRes> list = new ArrayList<GameRes>();
        for (Field f : fields) {
            GameRes gr = new GameRes();
            try {
                // A static int field, so it is read with a null receiver.
                gr.xmlResId = f.getInt(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // getIdentifier returns 0 when no raw resource has that name.
            gr.firstRawResId = rawId(f.getName() + "_a");
            gr.secondRawResId = rawId(f.getName() + "_b");
            list.add(gr);
        }
        return list;
    }

    private int rawId(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * Reads the level's diff elements (x, y, w, h, and the patch's px, py, in picture pixels),
     * scaled like the pictures, which are decoded to the screen's density.
     */
    public List<DiffData> getDiffData(int xmlResId, DisplayMetrics dm) {
        List<DiffData> list = new ArrayList<DiffData>();
        XmlResourceParser p = context.getResources().getXml(xmlResId);
        try {
            // Walks every event to the end of the document and uses only start tags named diff, at
            // any depth.
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG && p.getName().equals("diff")) {
                    DiffData d = new DiffData();
                    int x = scale(p, "x", dm);
                    int y = scale(p, "y", dm);
                    d.area = new Rect(x, y, x + scale(p, "w", dm), y + scale(p, "h", dm));
                    d.patchLeft = scale(p, "px", dm);
                    d.patchTop = scale(p, "py", dm);
                    list.add(d);
                }
            }
        } catch (Exception e) {
            // Parse failures become unchecked, so a broken level XML stops the caller; the finally
            // still closes the parser.
            throw new IllegalStateException(e);
        } finally {
            p.close();
        }
        return list;
    }

    private static int scale(XmlResourceParser p, String name, DisplayMetrics dm) {
        // A missing attribute reads as 0; x 100 at density 1.5 gives 150, with fractions cut off.
        return (int) (p.getAttributeIntValue(null, name, 0) * dm.density);
    }

    /**
     * The bottom picture: src with each difference's patch of water drawn in.
     */
    public Bitmap getCombBitmap(Bitmap src, Bitmap water, List<DiffData> diffs) {
        // The copy is mutable, so it can be drawn on, and src is left unchanged.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (DiffData d : diffs) {
            // The patch has the area's size, taken from water at the patch offset, so each patch
            // is drawn without scaling.
            Rect patch = new Rect(d.patchLeft, d.patchTop,
                    d.patchLeft + d.area.width(), d.patchTop + d.area.height());
            canvas.drawBitmap(water, patch, d.area, null);
        }
        return out;
    }

    public void playVibrator(long ms) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }
}
