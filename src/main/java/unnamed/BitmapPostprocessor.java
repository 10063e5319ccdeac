/*
 * Base postprocessor that copies a source bitmap into a newly allocated bitmap of the same width,
 * height and config, using ARGB_8888 when the source reports no config. process allocates through
 * the given allocator, fills the new bitmap with copyPixels and returns a clone of the reference
 * while closing its own. Subclasses can hook onCopied, which runs on the destination after every
 * copy. getCacheKey returns null and getName a fixed label.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BitmapPostprocessor implements ImagePostprocessor {
    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
    public static Method copyBitmapMethod;

    @Override // unnamed.ImagePostprocessor
    public ProcessorCacheKey getCacheKey() {
        return null;
    }

    @Override // unnamed.ImagePostprocessor
    public final String getName() {
        return "Unknown postprocessor";
    }

    public void onCopied(Bitmap bitmap) {
    }

    @Override // unnamed.ImagePostprocessor
    public BitmapReference process(Bitmap sourceBitmap, BitmapAllocator bitmapFactory) {
        Bitmap.Config config = sourceBitmap.getConfig();
        if (config == null) {
            config = DEFAULT_CONFIG;
        }
        // The allocated reference belongs to this method, so it is closed in the finally even when
        // copying throws.
        BitmapReference reference = bitmapFactory.allocate(sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
        try {
            copyPixels((Bitmap) reference.get(), sourceBitmap);
            // The clone is the reference the caller gets; closing the original afterwards leaves
            // the bitmap reachable only through that clone.
            BitmapReference clone = reference.clone();
            return clone;
        } finally {
            reference.close();
        }
    }

    public final void copyPixels(Bitmap bitmap, Bitmap bitmap2) {
        // Equal configs use the native copyBitmap found by reflection; differing configs are drawn
        // through a Canvas, which converts between them.
        if (bitmap.getConfig() == bitmap2.getConfig()) {
            try {
                // Keeps the ClassNotFoundException handler below legal.
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                // The reflected method is looked up once and cached in the static field for later
                // copies.
                if (copyBitmapMethod == null) {
                    int nativeState = Bitmaps.a;
                    copyBitmapMethod = Bitmaps.class.getDeclaredMethod("copyBitmap", Bitmap.class, Bitmap.class);
                }
                copyBitmapMethod.invoke(null, bitmap, bitmap2);
            } catch (ClassNotFoundException e) {
                // Each reflection failure is reported with the same message and then rethrown as
                // IllegalStateException, so a failed copy never reaches onCopied.
                CoroutineStateError.report("Wrong Native code setup, reflection failed.", e);
                throw new IllegalStateException(e);
            } catch (IllegalAccessException e2) {
                CoroutineStateError.report("Wrong Native code setup, reflection failed.", e2);
                throw new IllegalStateException(e2);
            } catch (NoSuchMethodException e3) {
                CoroutineStateError.report("Wrong Native code setup, reflection failed.", e3);
                throw new IllegalStateException(e3);
            } catch (InvocationTargetException e4) {
                CoroutineStateError.report("Wrong Native code setup, reflection failed.", e4);
                throw new IllegalStateException(e4);
            }
        } else {
            new Canvas(bitmap).drawBitmap(bitmap2, 0.0f, 0.0f, null);
        }
        onCopied(bitmap);
    }
}
