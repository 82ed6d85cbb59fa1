/*
 * Picasso transformation that blurs an image with RenderScript's Gaussian blur intrinsic, after
 * clamping the requested radius to the range 1 to 25.
 */
package com.calteto.sportradiolive.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class Blur implements Transformation {

    protected static final int LOW_LIMIT  = 1;
    protected static final int UP_LIMIT   = 25;
    protected final int blurRadius;
    protected final Context context;

    public Blur(Context context, int radius) {
        this.context = context;
        if (radius < LOW_LIMIT) {
            blurRadius = LOW_LIMIT;
        } else if (radius > UP_LIMIT) {
            blurRadius = UP_LIMIT;
        } else {
            blurRadius = radius;
        }
    }

    @Override public Bitmap transform(Bitmap source) {
        Bitmap blurred = Bitmap.createBitmap(source);
        RenderScript rs;
        ScriptIntrinsicBlur theIntrinsic;
        rs = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        // The output allocation copies the input's type, so it has the source's width, height and
        // pixel format.
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        // U8_4 means four unsigned bytes per pixel, which matches ARGB_8888 bitmaps.
        theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(blurred);
        // A new RenderScript context and its allocations are created on every call, so all of them
        // are destroyed before returning.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return blurred;
    }

    /**
     * Picasso caches by this key, so each clamped radius gets its own cache entry; a requested
     * radius of 40 is clamped to 25 and gives "blurred25".
     */
    @Override public String key() {
        return "blurred" + blurRadius;
    }
}
