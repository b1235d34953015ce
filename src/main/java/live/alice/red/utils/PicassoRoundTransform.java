/*
 * Draws the source onto a new bitmap of the same size as a rounded rectangle filled by a clamped
 * shader, so the pixels outside the corner arcs stay transparent. Picasso calls transform on each
 * image and uses key to tell this result apart in its cache.
 */
package live.alice.red.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: the image with rounded corners (8 dp).
 */
public class PicassoRoundTransform implements Transformation {

    /**
     * 8 dp in pixels from the system display density, e.g. 16 px at density 2.0.
     */
    private final float mRadius = 8 * Resources.getSystem().getDisplayMetrics().density;

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);

        // The source is recycled because a new bitmap is returned in its place.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // The key holds the pixel radius, e.g. "round16.0".
        return "round" + mRadius;
    }
}
