/*
 * Stand-in for the audio engine behind com.vf...music.fmod.FmodChangeUtils (the FMOD-based native
 * voice changer, libfmod.so + libsound.so, which can't be had). Built by build-android.sh under
 * both names, linked with Debian's libmpg123. Plain: it reads a 16-bit PCM WAV, or an mp3 (any
 * file that is not RIFF/WAVE is handed to libmpg123 and decoded to 16-bit samples), keeps a play
 * clock on the wall clock and saves the input's samples as a mono 16-bit WAV with a 44-byte header.
 * No effects, no sound output; preset, DSP chain and background music are accepted and ignored.
 * Input that is neither a 16-bit PCM WAV nor decodable by libmpg123 is refused: initVoiceChange
 * returns 0 and the saves return false.
 * A handle is a pointer to an Engine; ids <= 0 mean no engine.
 */
#include <jni.h>
#include <mpg123.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    int rate;         /* samples per second */
    long frames;      /* samples per channel */
    int playing;      /* from playSound until stopPlay or the end; stays 1 while paused */
    int paused;
    double base;      /* position in ms when the clock was last (re)started */
    double t0;        /* wall clock in ms at that moment */
    float speed;      /* setCustom's speed drives the clock; its pitch is ignored */
} Engine;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static double now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static uint32_t u32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t u16(const unsigned char *p) { return p[0] | p[1] << 8; }

/* Decodes an mp3 with libmpg123 to 16-bit samples; mono (channels averaged) into *out if out != NULL. */
static int read_mp3(const char *path, int *rate, long *frames, int16_t **out) {
    mpg123_handle *m;
    int16_t buf[8192];
    long r, n = 0, cap = 0, i;
    int channels = 0, enc, err, ok = 0;
    size_t got;
    mpg123_init();
    if (!(m = mpg123_new(NULL, NULL))) return 0;
    mpg123_param(m, MPG123_ADD_FLAGS, MPG123_QUIET, 0);
    if (out) *out = NULL;
    if (mpg123_open(m, path) == MPG123_OK && mpg123_getformat(m, &r, &channels, &enc) == MPG123_OK) {
        mpg123_format_none(m);
        mpg123_format(m, r, channels, MPG123_ENC_SIGNED_16);
        *rate = (int) r;
        do {
            err = mpg123_read(m, (unsigned char *) buf, sizeof buf, &got);
            if (err == MPG123_NEW_FORMAT) mpg123_getformat(m, &r, &channels, &enc);
            got /= 2 * channels;
            if (out && n + (long) got > cap) {
                int16_t *more = realloc(*out, (cap = 2 * cap + got) * 2 + 2);
                if (!more) { err = MPG123_ERR; break; }
                *out = more;
            }
            for (i = 0; out && i < (long) got; i++) {
                long sum = 0; int ch;
                for (ch = 0; ch < channels; ch++) sum += buf[i * channels + ch];
                (*out)[n + i] = (int16_t) (sum / channels);
            }
            n += (long) got;
        } while (err == MPG123_OK || err == MPG123_NEW_FORMAT);
        ok = err == MPG123_DONE && n > 0 && *rate > 0;
        *frames = n;
    }
    mpg123_delete(m);
    return ok;
}

/* Reads a 16-bit PCM WAV (any chunk order), or else an mp3 (read_mp3); mono samples (channels
 * averaged) into *out if out != NULL. */
static int read_wav(const char *path, int *rate, long *frames, int16_t **out) {
    FILE *f = fopen(path, "rb");
    unsigned char h[12], c[8], fmt[16];
    int channels = 0, bits = 0, ok = 0;
    if (!f) return 0;
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) {
        fclose(f);
        return read_mp3(path, rate, frames, out);
    } else {
        while (fread(c, 1, 8, f) == 8) {
            uint32_t size = u32(c + 4);
            if (!memcmp(c, "fmt ", 4) && size >= 16) {
                if (fread(fmt, 1, 16, f) != 16) break;
                if (u16(fmt) != 1) break;
                channels = u16(fmt + 2); *rate = (int) u32(fmt + 4); bits = u16(fmt + 14);
                fseek(f, (long) (size - 16 + (size & 1)), SEEK_CUR);
            } else if (!memcmp(c, "data", 4)) {
                long n, i, pos = ftell(f);
                if (bits != 16 || channels < 1 || *rate <= 0) break;
                fseek(f, 0, SEEK_END);
                if ((long) size > ftell(f) - pos) size = (uint32_t) (ftell(f) - pos); /* cut to the file */
                fseek(f, pos, SEEK_SET);
                *frames = n = size / (2 * channels);
                ok = 1;
                if (out) {
                    int16_t *raw = malloc(size + 2);
                    *out = malloc(n * 2 + 2);
                    if (!raw || !*out || fread(raw, 1, n * 2 * channels, f) != (size_t) (n * 2 * channels)) ok = 0;
                    else for (i = 0; i < n; i++) {
                        long sum = 0; int ch;
                        for (ch = 0; ch < channels; ch++) {
                            unsigned char *b = (unsigned char *) &raw[i * channels + ch];
                            sum += (int16_t) u16(b);
                        }
                        (*out)[i] = (int16_t) (sum / channels);
                    }
                    free(raw);
                }
                break;
            } else {
                fseek(f, (long) (size + (size & 1)), SEEK_CUR);
            }
        }
    }
    fclose(f);
    return ok;
}

static void put32(unsigned char *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

/* Writes src's samples to tgt as a mono 16-bit WAV with the canonical 44-byte header. */
static jboolean save(JNIEnv *env, jstring src, jstring tgt) {
    const char *s, *t;
    int rate = 0, ok = 0;
    long frames = 0, i;
    int16_t *pcm = NULL;
    if (!src || !tgt) return JNI_FALSE;
    s = (*env)->GetStringUTFChars(env, src, NULL);
    t = (*env)->GetStringUTFChars(env, tgt, NULL);
    if (read_wav(s, &rate, &frames, &pcm)) {
        FILE *f = fopen(t, "wb");
        if (f) {
            unsigned char h[44] = "RIFF....WAVEfmt ";
            uint32_t bytes = (uint32_t) frames * 2;
            put32(h + 4, 36 + bytes);
            put32(h + 16, 16);
            h[20] = 1; h[21] = 0; h[22] = 1; h[23] = 0;      /* PCM, mono */
            put32(h + 24, rate);
            put32(h + 28, rate * 2);                          /* byte rate */
            h[32] = 2; h[33] = 0; h[34] = 16; h[35] = 0;      /* block align, bits */
            memcpy(h + 36, "data", 4);
            put32(h + 40, bytes);
            ok = fwrite(h, 1, 44, f) == 44;
            for (i = 0; ok && i < frames; i++) {
                unsigned char b[2] = { (unsigned char) pcm[i], (unsigned char) ((uint16_t) pcm[i] >> 8) };
                ok = fwrite(b, 1, 2, f) == 2;
            }
            ok = (fclose(f) == 0) && ok;
        }
    }
    free(pcm);
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, tgt, t);
    return ok ? JNI_TRUE : JNI_FALSE;
}

static Engine *E(jlong id) { return id > 0 ? (Engine *) (intptr_t) id : NULL; }

static double length_ms(Engine *e) { return e->frames * 1000.0 / e->rate; }

/* Current position in ms; marks the end (playing = 0) once the clock passes the length. */
static double position(Engine *e) {
    double p = e->paused ? e->base : e->base + (now_ms() - e->t0) * e->speed;
    if (e->playing && p >= length_ms(e)) { e->playing = 0; e->paused = 0; e->base = 0; }
    return e->playing ? p : 0;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_vf_voice_changer_funny_sound_effect_music_fmod_FmodChangeUtils_##name

FN(jlong, initVoiceChange)(JNIEnv *env, jclass c, jstring src, jstring tgt, jfloat tempo, jint transRate) {
    Engine *e;
    const char *s;
    int rate = 0, ok;
    long frames = 0;
    if (!src) return 0;
    s = (*env)->GetStringUTFChars(env, src, NULL);
    ok = read_wav(s, &rate, &frames, NULL);
    (*env)->ReleaseStringUTFChars(env, src, s);
    if (!ok || !(e = calloc(1, sizeof(Engine)))) return 0;
    e->rate = rate; e->frames = frames; e->speed = 1;
    return (jlong) (intptr_t) e;
}

FN(void, release)(JNIEnv *env, jclass c, jlong id) { free(E(id)); }

FN(void, changeVoice)(JNIEnv *env, jclass c, jint mode, jlong id) {}

FN(void, playWithBgm)(JNIEnv *env, jclass c, jstring bgm, jfloat volume, jlong id) {}

FN(void, changeCustormChange)(JNIEnv *env, jclass c, jintArray keys, jfloatArray values, jlong id) {}

FN(void, playSound)(JNIEnv *env, jclass c, jlong id) {
    Engine *e = E(id);
    if (!e) return;
    pthread_mutex_lock(&lock);
    e->playing = 1; e->paused = 0; e->base = 0; e->t0 = now_ms();
    pthread_mutex_unlock(&lock);
}

FN(jboolean, pausePlay)(JNIEnv *env, jclass c, jboolean isPause, jlong id) {
    Engine *e = E(id);
    jboolean ok = JNI_FALSE;
    if (!e) return ok;
    pthread_mutex_lock(&lock);
    position(e);
    if (e->playing) {
        if (isPause && !e->paused) { e->base = position(e); e->paused = 1; }
        else if (!isPause && e->paused) { e->paused = 0; e->t0 = now_ms(); }
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

FN(void, stopPlay)(JNIEnv *env, jclass c, jlong id) {
    Engine *e = E(id);
    if (!e) return;
    pthread_mutex_lock(&lock);
    e->playing = 0; e->paused = 0; e->base = 0;
    pthread_mutex_unlock(&lock);
}

FN(jboolean, isPlaying)(JNIEnv *env, jclass c, jlong id) {
    Engine *e = E(id);
    jboolean r;
    if (!e) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    position(e);
    r = e->playing ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return r;
}

FN(jint, getLength)(JNIEnv *env, jclass c, jlong id) {
    Engine *e = E(id);
    return e ? (jint) length_ms(e) : 0;
}

FN(jint, getPostion)(JNIEnv *env, jclass c, jlong id) {
    Engine *e = E(id);
    jint r;
    if (!e) return 0;
    pthread_mutex_lock(&lock);
    r = (jint) position(e);
    pthread_mutex_unlock(&lock);
    return r;
}

FN(jboolean, seekto)(JNIEnv *env, jclass c, jint msec, jlong id) {
    Engine *e = E(id);
    jboolean ok = JNI_FALSE;
    if (!e || msec < 0 || msec > length_ms(e)) return ok;
    pthread_mutex_lock(&lock);
    position(e);
    if (e->playing) { e->base = msec; e->t0 = now_ms(); ok = JNI_TRUE; }
    pthread_mutex_unlock(&lock);
    return ok;
}

FN(void, setCustom)(JNIEnv *env, jclass c, jfloat pitch, jfloat speed, jlong id) {
    Engine *e = E(id);
    if (!e || speed <= 0) return;
    pthread_mutex_lock(&lock);
    if (!e->paused) { e->base = position(e); e->t0 = now_ms(); }
    e->speed = speed;
    pthread_mutex_unlock(&lock);
}

FN(jboolean, saveCustormChange)(JNIEnv *env, jclass c, jstring src, jstring tgt, jintArray keys, jfloatArray values, jlong id) {
    return save(env, src, tgt);
}

FN(jboolean, savePlay)(JNIEnv *env, jclass c, jstring src, jint mode, jstring tgt, jlong id) {
    return save(env, src, tgt);
}

FN(jboolean, saveBgmPlay)(JNIEnv *env, jclass c, jstring src, jstring tgt, jfloat volume, jstring bgm, jlong id) {
    return save(env, src, tgt);
}
