package volley;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An LRU cache of bitmaps, sized in kilobytes to an eighth of the memory the app may use.
 */
public class DnLruBitmapCache extends LruCache<String, Bitmap> {

    public DnLruBitmapCache() {
        // Sized in KB to match sizeOf. For example, a 256 MB heap limit gives 262144 / 8 = 32768
        // KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }
}
