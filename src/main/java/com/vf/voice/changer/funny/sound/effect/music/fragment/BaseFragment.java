package com.vf.voice.changer.funny.sound.effect.music.fragment;

import androidx.g.a.d;

import java.util.HashMap;

public abstract class BaseFragment extends d {
    private HashMap cache;

    public abstract void setupViews();

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }


    @Override
    public void f() {
        // Clears the cache after the superclass f() runs; a null cache is skipped.
        super.f();
        clearCache();
    }
}
