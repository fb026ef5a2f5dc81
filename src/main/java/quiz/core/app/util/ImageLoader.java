package quiz.core.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from URLs: the placeholder at once, then the picture downloaded off the main
 * thread, or the error drawable when it can't be had. Downloaded pictures are kept in memory.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadImage(final String url, final ImageView view, Integer placeholderRes, final Integer errorRes) {
        view.setTag(url);
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (placeholderRes != null) {
            view.setImageResource(placeholderRes);
        }
        if (url == null || url.isEmpty()) {
            if (errorRes != null) {
                view.setImageResource(errorRes);
            }
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            if (result != null) {
                cache.put(url, result);
            }
            main.post(() -> {
                if (!url.equals(view.getTag())) {
                    return;
                }
                if (result != null) {
                    view.setImageBitmap(result);
                } else if (errorRes != null) {
                    view.setImageResource(errorRes);
                }
            });
        });
    }

    public void clear() {
        cache.evictAll();
    }
}
