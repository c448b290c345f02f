/*
 * Lists saved voice recordings in a vertical RecyclerView, or shows an empty-state text when there
 * are none. A shortcut flag comes in through the fragment arguments and locks the adapter. When
 * the view is created, the views are set up first, and then a background task scans the audio
 * files. That task deletes files of 1 KB or less, builds a SavedVoiceInfo for each remaining file,
 * and adds it to the list the adapter shares. It then posts back to the main thread to refresh the
 * adapter and switch between the list and the empty text.
 */
package com.vf.voice.changer.funny.sound.effect.music.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.adapter.SavedMagicVoiceAdapter;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.bean.SavedVoiceInfo;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedVoiceFragment extends BaseFragment {

    private RecyclerView          recyclerView;
    /**
     * The same list object is given to the adapter in initViews and filled by the background scan.
     */
    private ArrayList<SavedVoiceInfo> savedVoices         = new ArrayList<>();
    private View rootView;
    private SavedMagicVoiceAdapter  adapter;
    private TextView    emptyView;
    private boolean     fromShortcut = false;

    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_saved_voice, container, false);
        return rootView;
    }

    public static SavedVoiceFragment newInstance(boolean fromShortcut) {
        SavedVoiceFragment fragment = new SavedVoiceFragment();
        Bundle             bundle   = new Bundle();
        // The key must match the one read back in onCreate(Bundle).
        bundle.putBoolean("IS_FROM_SHORTCUT", fromShortcut);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {

        recyclerView =  rootView.findViewById(R.id.rv_saved_magic_voice);

        emptyView =  rootView.findViewById(R.id.no_saved_file);
        adapter = new SavedMagicVoiceAdapter(getContext(), savedVoices);

        // The empty text stays hidden until the scan's result is posted to the main thread.
        emptyView.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        adapter.setLocked(fromShortcut);
    }

    private void loadSavedVoices() {
        // A recreated view scans again into the same list, so the earlier entries go first.
        savedVoices.clear();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = ApplicationEx.getInstance().getFilePrefs();
                List<File>        magicFiles        = AudioFileUtils.listMagicFiles();
                // A null or empty result adds nothing, and the posted step then shows the empty
                // text.
                if (magicFiles != null && magicFiles.size() > 0) {
                    for (File file : magicFiles) {
                        if (file != null && file.exists()) {
                            // Files of 1 KB or less are treated as broken recordings and removed
                            if (file.length() <= 1024L) {
                                file.delete();
                            } else {
                                SavedVoiceInfo info = new SavedVoiceInfo();

                                info.file = file;
                                info.path = file.getAbsolutePath();
                                info.title = AudioFileUtils.removeExtension(file.getName());
                                info.isPlay = false;

                                info.duration = AudioFileUtils.getAudioDuration(info.path);

                                try {
                                    // For "hello.mp3" fileName becomes "hello", so the keys read
                                    // are "hello_line" and "hello_icon". A name without a dot
                                    // makes substring(0, -1) throw; the exception is logged and
                                    // the entry is still added without these fields.
                                    int dotPosition = file.getName().lastIndexOf(".");
                                    info.fileName = file.getName().substring(0, dotPosition);
                                    // The save writes "<name>_line" for an online voice and
                                    // "<name>_icon" for a local one.
                                    if (TextUtils.isEmpty(sharedPreferences.getString(info.fileName + "_line", ""))) {
                                        // Without a stored icon key the id defaults to 0, and the
                                        // icon is looked up in AudioConst's voice icon map by that
                                        // id.
                                        info.id = sharedPreferences.getInt(info.fileName + "_icon", 0);
                                        info.item_icon_res_id = AudioConst.INSTANCE.getVoiceIconMap().get(info.id);

                                    } else {
                                        // A stored "_line" string selects the online icon; both
                                        // numeric ids become -1.
                                        info.item_icon_res_id = -1;
                                        info.id = -1;
                                        info.icon = sharedPreferences.getString(info.fileName + "_line", "");

                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                                savedVoices.add(info);
                            }
                        }
                    }

                }

                // View changes are posted to the main thread because this runnable runs on
                // TaskExecutor's background worker.
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (savedVoices.size() > 0) {


                            adapter.refreshList();
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return inflateView(layoutInflater, viewGroup);
    }


    @Override
    public void stopPlayback() {
        // Delegates to the adapter; it needs initViews to have run, since adapter is created
        // there.
        adapter.stopAll(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, fromShortcut stays false; with arguments but no key, getBoolean also
        // returns false.
        if (getArguments()!=null) {
            fromShortcut = getArguments().getBoolean("IS_FROM_SHORTCUT");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // initViews must run first, because the posted step in loadSavedVoices uses adapter,
        // recyclerView and emptyView.
        initViews();
        loadSavedVoices();
    }
}
