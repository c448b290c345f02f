/*
 * Configures Glide for the whole app. The memory cache and the bitmap pool each get an eighth of
 * the maximum heap, the disk cache is a 100 MB folder named glide in internal cache, and parsing
 * of manifest modules is turned off.
 */
package com.vf.voice.changer.funny.sound.effect.music.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

public class GlideModelConfig extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // With a 256 MB heap limit, each cache gets 32 MB, so together they may take a quarter of
        // the heap.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int memoryCacheSize = maxMemory / 8;
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
        // 指定磁盘缓存最大为100MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", 100 * 1024 * 1024));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // 禁止解析 AndroidManifest
        return false;
    }
}
