package com.vf.voice.changer.funny.sound.effect.music.fragment;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {
    private HashMap cache;

    public abstract void stopPlayback();

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }


    @Override
    public void onDestroyView() {
        // Clears the cache after the superclass onDestroyView() runs; a null cache is skipped.
        super.onDestroyView();
        clearCache();
    }
}
