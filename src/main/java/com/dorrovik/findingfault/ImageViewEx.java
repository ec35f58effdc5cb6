/*
 * Each picture keeps a marks array parallel to its diffs list, and mark copies every change to the
 * linked view, so both show the same ovals. A tap is mapped from view to picture coordinates and
 * tested against each hidden difference in list order: a hit marks it found and reports it, a miss
 * reports OnClickOne. The views need setOtherExObject, setDiffData and setOnClickOneListener
 * before taps or hints, since those use other, marks and listener.
 */
package com.dorrovik.findingfault;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One of the two pictures. It draws an oval on each difference that is found (red) or shown by a
 * hint (blue), and marks every find on the other picture too.
 */
public class ImageViewEx extends ImageView {

    public interface OnClickOneListener {
        /** A tap that hit no hidden difference. */
        void OnClickOne();

        /**
         * Receives the index, in the diff list, of the difference a tap just found.
         */
        void OnFindDiffOne(int index);

        /** No difference is left hidden. */
        void OnFinish();
    }

    private ImageViewEx other;
    /**
     * Index i also selects marks[i] here and on the linked view, so both views need lists in the
     * same order.
     */
    private List<DiffData> diffs = new ArrayList<DiffData>();
    /** One mark a difference, as in Score.clevelsGuidLis. */
    private int[] marks = new int[0];
    private OnClickOneListener listener;
    private final Paint paint = new Paint();

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setOtherExObject(ImageViewEx other) {
        this.other = other;
    }

    public void setDiffData(List<DiffData> diffs) {
        this.diffs = diffs;
        // Sized to the new list, with every difference hidden.
        marks = new int[diffs.size()];
        invalidate();
    }

    public void setOnClickOneListener(OnClickOneListener listener) {
        this.listener = listener;
    }

    public void cleanOval() {
        // Clears only this view; the linked view keeps its marks until it is cleared too.
        Arrays.fill(marks, 0);
        invalidate();
    }

    /** Marks again the differences that lis gives as found or shown, without scoring. */
    public void recoverInit(int[] lis) {
        // Copies marks.length entries, so lis must be at least that long; 1 draws red and 2 draws
        // blue.
        for (int i = 0; i < marks.length; i++) {
            marks[i] = lis[i];
        }
        invalidate();
    }

    /**
     * Shows the first hidden difference on both pictures and returns its index. When it was the
     * last one, OnFinish follows once the caller has returned.
     */
    public int setRemindFindDiff() {
        int i = 0;
        // Stops at the first 0; this needs at least one hidden difference, or the index runs past
        // the array.
        while (marks[i] != 0) {
            i++;
        }
        mark(i, 2);
        if (allFound()) {
            // Posted rather than called, so the caller can use the returned index before OnFinish
            // runs.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.OnFinish();
                }
            });
        }
        return i;
    }

    public void setEnable() {
        setEnabled(true);
    }

    public void setDisable() {
        setEnabled(false);
    }

    private void mark(int i, int value) {
        marks[i] = value;
        // Writes straight into the linked view's array, so both arrays must have the same size.
        other.marks[i] = value;
        invalidate();
        other.invalidate();
    }

    private boolean allFound() {
        for (int m : marks) {
            if (m == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable d = getDrawable();
        if (!isEnabled() || d == null) {
            return false;
        }
        // Only the press is handled; returning true for the other events keeps the rest of the
        // gesture coming to this view.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        // The picture is stretched over the view (fitXY), so a tap maps back by the two ratios.
        int x = (int) ((event.getX() - getPaddingLeft()) * d.getIntrinsicWidth()
                / (getWidth() - getPaddingLeft() - getPaddingRight()));
        // For example, a 600-pixel-wide picture in a 300-pixel-wide view with no padding maps a
        // tap at x 150 to 300.
        int y = (int) ((event.getY() - getPaddingTop()) * d.getIntrinsicHeight()
                / (getHeight() - getPaddingTop() - getPaddingBottom()));
        for (int i = 0; i < diffs.size(); i++) {
            // Differences already marked are skipped, so tapping one again counts as a miss unless
            // a hidden one overlaps it.
            if (marks[i] == 0 && diffs.get(i).area.contains(x, y)) {
                mark(i, 1);
                listener.OnFindDiffOne(i);
                if (allFound()) {
                    listener.OnFinish();
                }
                // A tap takes at most one difference, the first hidden one in list order.
                return true;
            }
        }
        listener.OnClickOne();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        canvas.save();
        // The same stretch in the other direction, so ovals given in picture coordinates land on
        // the stretched picture.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) d.getIntrinsicWidth(),
                (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) d.getIntrinsicHeight());
        for (int i = 0; i < marks.length; i++) {
            if (marks[i] != 0) {
                paint.setColor(marks[i] == 1 ? Color.RED : Color.BLUE);
                // The oval is inscribed in the difference's rectangle.
                canvas.drawOval(new RectF(diffs.get(i).area), paint);
            }
        }
        canvas.restore();
    }
}
