/*
 * Java bindings to native voice-changing code loaded from the fmod and sound libraries.
 * initVoiceChange returns a long handle built from a source path, a target path, a tempo and a
 * rate. Every other method takes that handle as its trailing id argument to play, pause, seek,
 * apply a preset or custom pitch and speed, mix background music or save output, and release takes
 * the same handle.
 */
package com.vf.voice.changer.funny.sound.effect.music.fmod;

public class FmodChangeUtils {
    static {
        // Runs once, on first use of the class; if either library cannot be found, class
        // initialization fails and no native method here can be called.
        System.loadLibrary("fmod");
        System.loadLibrary("sound");
    }

    //===============================Voice Change===============================
    //初始化VoiceChange引擎
    public static native long initVoiceChange(String srcPath, String tgtPath, float tempo, int transRate);

    //释放VoiceChange引擎资源
    public static native void release(long id);

    //修改自动预设变声
    public static native void changeVoice(int voiceMode, long id);

    // 混合背景音乐播放
    public static native void playWithBgm(String bgmPath, float volume, long id);

    //播放变声后的音频
    public static native void playSound(long id);

    //暂停播放
    public static native boolean pausePlay(boolean isPause, long id);

    //停止播放
    public static native void stopPlay(long id);

    //是否正在播放
    public static native boolean isPlaying(long id);

    //获取总时长
    public static native int getLength(long id);

    //获取当前时间
    public static native int getPostion(long id);

    //跳转到指定时间
    public static native boolean seekto(int msec, long id);

    //设置自定义变声参数
    public static native void setCustom(float pitch,float speed, long id);

    //根据参数修改自定义变声
    public static native void changeCustormChange(int[] positions, float[] values, long id);

    //保存自定义变声的音频
    public static native boolean saveCustormChange(String srcPath, String tgtPath, int[] positions, float[] values, long id);

    //保存自动预设变声的音频
    public static native boolean savePlay(String srcPath, int mode, String tgtPath, long id);

    // 保存带有背景音乐的音频
    public static native boolean saveBgmPlay(String srcPath, String tgtPath, float volume, String bgmPath, long id);
}
