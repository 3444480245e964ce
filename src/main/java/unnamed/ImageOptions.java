/*
 * A mutable builder over Glide RequestOptions; defaults() gives an untouched options object, and
 * cacheStrategy sets disk caching from the CacheStrategy's own value.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Builds the options of an ImageLoader request.
 */
public class ImageOptions {
    private RequestOptions options = new RequestOptions();

    public static RequestOptions defaults() {
        return new ImageOptions().build();
    }

    public ImageOptions cacheStrategy(CacheStrategy strategy) {
        options = options.diskCacheStrategy(strategy.strategy);
        return this;
    }

    public RequestOptions build() {
        return options;
    }
}
