package com.vf.voice.changer.funny.sound.effect.music.glide;

import android.content.Context;

import com.bumptech.glide.d_2;
import com.bumptech.glide.load.b.a.k;
import com.bumptech.glide.load.b.b.f;
import com.bumptech.glide.load.b.b.g;

public class GlideModelConfig extends com.bumptech.glide.d.a_2 {

    @Override
    public void a(Context context, d_2 builder) {
        // Both sizes are one eighth of the heap limit, e.g. 256 MB gives 32 MB (33554432 bytes).
        // The two objects receive the same value.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int memoryCacheSize = maxMemory / 8;
        builder.a(new g(memoryCacheSize));
        builder.a(new k(memoryCacheSize));
        // 指定磁盘缓存最大为100MB
        builder.a(new f(context, "glide", 100 * 1024 * 1024));
    }

    @Override
    public boolean c() {
        // 禁止解析 AndroidManifest
        return false;
    }
}
