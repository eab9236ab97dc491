package com.zalrilor.onehundredpicsquiz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Picture helpers shared by the list adapters.
 */
public class BitmapUtil {

    public static String getKeySuffix() {
        return "";
    }

    /**
     * The icon form of a picture: its centred square, cut to a circle. A null picture (a file that
     * could not be decoded) gives null, which leaves the view empty.
     */
    public static Bitmap toIconBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        // E.g. a 200x100 picture gives size 100, left 50 and top 0: its middle square.
        int size = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps only the picture pixels inside the circle already drawn, so the circle must
        // be drawn first.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return icon;
    }
}
