/*
 * Wraps Glide in a small fluent Request whose URLs are rewritten by Net.route before Glide sees
 * them. with() binds a RequestManager to the context; asBitmap() starts a bitmap request with no
 * source yet, while load() starts a drawable request already given one.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.utilities.Net;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

/**
 * Loads images through Glide. Image URLs go through Net.route first.
 */
public class ImageLoader {
    private final RequestManager manager;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public Request<Bitmap> asBitmap() {
        return new Request<>(manager.asBitmap());
    }

    public Request<Drawable> load(String url) {
        return new Request<>(manager.asDrawable()).load(url);
    }

    public static class Request<T> {
        /**
         * Not final: each Glide call's returned builder replaces it, so the latest options are
         * kept.
         */
        private RequestBuilder<T> builder;

        Request(RequestBuilder<T> builder) {
            this.builder = builder;
        }

        public Request<T> load(String url) {
            builder = builder.load(Net.route(url));
            return this;
        }

        public Request<T> apply(RequestOptions options) {
            builder = builder.apply(options);
            return this;
        }

        public Request<T> override(int width, int height) {
            builder = builder.override(width, height);
            return this;
        }

        /** Blocks until the image is loaded; not on the main thread. */
        public T get() throws InterruptedException, ExecutionException {
            // Without override(), submit() loads at the image's original size; get() waits on the
            // future.
            return builder.submit().get();
        }

        public void into(ImageView view) {
            // Glide requires into() on the main thread; a later into() on the same view replaces
            // this request.
            builder.into(view);
        }
    }
}
