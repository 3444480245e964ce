package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Which image data ImageLoader keeps in its disk cache.
 */
public enum CacheStrategy {
    ALL(DiskCacheStrategy.ALL);

    final DiskCacheStrategy strategy;

    CacheStrategy(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
