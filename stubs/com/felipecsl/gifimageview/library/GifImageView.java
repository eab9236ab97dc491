// Stand-in for GifImageView (com.felipecsl:gifimageview, which no registry here serves): a small
// ImageView that shows the image decoded with BitmapFactory from the bytes it is given (for a GIF,
// its first frame). There are no further frames to step through, so startAnimation only redraws
// the picture that setBytes put in place.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Bytes that do not decode to an image leave the current picture in place. */
    public void setBytes(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    public void startAnimation() {
        invalidate();
    }
}
