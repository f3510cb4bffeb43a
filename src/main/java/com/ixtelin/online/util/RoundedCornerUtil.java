package com.ixtelin.online.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundedCornerUtil {

    public static final int CORNER_ALL = 0;
    public static final int CORNER_TOP = 1;
    public static final int CORNER_LEFT = 2;
    public static final int CORNER_RIGHT = 3;
    public static final int CORNER_BOTTOM = 4;

    /**
     * Returns the image cut to rounded corners on the chosen sides. Any value of pos outside 1 to
     * 4 rounds all four corners.
     */
    public static Bitmap roundBitmap(int pos, Bitmap bmp, int radius) {
        Bitmap output;
        try {
            // The image is first resampled so its longer side is near 624 px, so the output can be
            // smaller than the input bitmap.
            bmp = BitmapUtil.decodeSampled(bmp, 624, 624);
            /* 读取图片的大小 */
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            System.out.println("onLoadingComplete fillet w 2= " + w + " --- h = " + h);

            // ARGB_8888 keeps an alpha channel, so the corners cut away stay transparent.
            output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            canvas.drawARGB(0, 0, 0, 0);

            final int color = 0xff000000;
            final Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setColor(color);

            if (CORNER_TOP == pos) {
                drawTopCorners(canvas, paint, radius, w, h);
            } else if (CORNER_LEFT == pos) {
                drawLeftCorners(canvas, paint, radius, w, h);
            } else if (CORNER_RIGHT == pos) {
                drawRightCorners(canvas, paint, radius, w, h);
            } else if (CORNER_BOTTOM == pos) {
                drawBottomCorners(canvas, paint, radius, w, h);
            } else {
                drawAllCorners(canvas, paint, radius, w, h);
            }

            // SRC_IN keeps image pixels only where the opaque mask was drawn, which clips the
            // image to the rounded shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            final Rect src = new Rect(0, 0, w, h);
            final Rect dst = new Rect(0, 0, w, h);
            canvas.drawBitmap(bmp, src, dst, paint);
        } catch (Exception e) {
            // On any failure this returns the bitmap as it was at that point, which may already be
            // the resampled copy, with no corners rounded.
            output = bmp;
        }

        return output;
    }

    /**
     * 保留左侧的弧度
     * 
     * @param c
     *            画布
     * @param p
     *            画笔
     * @param radius
     *            弧度半径——半径既是弧形宽度
     * @param w
     *            宽度
     * @param h
     *            高度
     */
    private static void drawLeftCorners(Canvas c, Paint p, int radius, int w, int h) {
        // The plain rectangle covers the right part. The rounded strip 2*radius wide rounds only
        // the two left corners, because its right corners fall under the rectangle.
        c.drawRect(new Rect(radius, 0, w, h), p);
        // Example: with radius 20 and w 200, the strip spans x 0 to 40 and the rectangle spans x
        // 20 to 200.
        c.drawRoundRect(new RectF(0, 0, radius * 2, h), radius, radius, p);
    }

    /**
     * 保留右侧的弧度
     * 
     * @param c
     *            画布
     * @param p
     *            画笔
     * @param radius
     *            弧度半径——半径既是弧形宽度
     * @param w
     *            宽度
     * @param h
     *            高度
     */
    private static void drawRightCorners(Canvas c, Paint p, int radius, int w, int h) {
        c.drawRect(new Rect(0, 0, w - radius, h), p);
        // The strip starts at w - 2*radius, so a w below 2*radius gives a negative left edge.
        c.drawRoundRect(new RectF(w - radius * 2, 0, w, h), radius, radius, p);
    }

    /**
     * 保留顶部的弧度
     * 
     * @param c
     *            画布
     * @param p
     *            画笔
     * @param radius
     *            弧度半径——半径既是弧形宽度
     * @param w
     *            宽度
     * @param h
     *            高度
     */
    private static void drawTopCorners(Canvas c, Paint p, int radius, int w, int h) {
        c.drawRect(new Rect(0, radius, w, h), p);
        // The rectangle fills everything below y = radius, so only the two top corners stay
        // curved.
        c.drawRoundRect(new RectF(0, 0, w, radius * 2), radius, radius, p);
    }

    /**
     * 保留底部的弧度
     * 
     * @param c
     *            画布
     * @param p
     *            画笔
     * @param radius
     *            弧度半径——半径既是弧形宽度
     * @param w
     *            宽度
     * @param h
     *            高度
     */
    private static void drawBottomCorners(Canvas c, Paint p, int radius, int w, int h) {
        c.drawRect(new Rect(0, 0, w, h - radius), p);
        // The rectangle fills everything above h - radius, so only the two bottom corners stay
        // curved.
        c.drawRoundRect(new RectF(0, h - radius * 2, w, h), radius, radius, p);
    }

    /**
     * 保留四角的弧度
     * 
     * @param c
     * @param p
     * @param radius
     * @param w
     * @param h
     */
    private static void drawAllCorners(Canvas c, Paint p, int radius, int w, int h) {
        c.drawRoundRect(new RectF(0, 0, w, h), radius, radius, p);
    }
}
