/*
 * Stand-in for the native render engine "render_engine_android" behind
 * dallatix.talkingpets.my.render.RenderNativeCore (not served). It lists the masks the app ships in
 * its assets (assets/masks/<name>/, locked when the folder holds a file named "locked"), keeps the
 * state the Java side hands it, and answers the mouth texture of each rendered frame back in the
 * render buffer (slot 14). It draws nothing itself; the app's FrameRenderer draws the frames.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MASKS_DIR "assets/masks"
#define LOCK_FILE "locked"
#define MAX_MASKS 64
#define MAX_POINTS 32
#define MOUTH_SLOT 14
#define NEUTRAL_PITCH 1.0

static struct {
    int mask_count;
    char *mask_names[MAX_MASKS];
    int mask_locked[MAX_MASKS];
    char mask[256];
    int session;
    int image_width, image_height, image_format;
    char image_name[256];
    double points[MAX_POINTS];
    int point_count;
    double pitch;
    int effect, filter;
    double elapsed;
    int head, teeth, recording;
    int texture, format;
    long frames;
    float params[16];
} engine;

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static jobjectArray list_assets(JNIEnv *env, jobject am, const char *dir) {
    jclass cls = (*env)->GetObjectClass(env, am);
    jmethodID list = (*env)->GetMethodID(env, cls, "list", "(Ljava/lang/String;)[Ljava/lang/String;");
    return (jobjectArray) (*env)->CallObjectMethod(env, am, list, (*env)->NewStringUTF(env, dir));
}

/* Adds a mask, kept in name order whatever order the asset manager lists them in. */
static void add_mask(const char *name, int locked) {
    int at = engine.mask_count;
    for (int i = 0; i < engine.mask_count; i++) {
        if (strcmp(engine.mask_names[i], name) == 0) {
            engine.mask_locked[i] |= locked;
            return;
        }
    }
    if (engine.mask_count == MAX_MASKS) {
        return;
    }
    while (at > 0 && strcmp(engine.mask_names[at - 1], name) > 0) {
        engine.mask_names[at] = engine.mask_names[at - 1];
        engine.mask_locked[at] = engine.mask_locked[at - 1];
        at--;
    }
    engine.mask_names[at] = strdup(name);
    engine.mask_locked[at] = locked;
    engine.mask_count++;
}

/* Each folder in the masks dir is a mask; some asset managers list the files under it as "name/file". */
JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_init(JNIEnv *env, jobject self, jstring path, jobject am) {
    char dir[512], base[256], name[256], file[256], mask_dir[768];
    copy_string(env, path, base, sizeof base);
    snprintf(dir, sizeof dir, "%s%s", base, MASKS_DIR);
    jobjectArray names = list_assets(env, am, dir);
    if ((*env)->ExceptionCheck(env) || names == NULL) {
        return;
    }
    for (int i = 0; i < engine.mask_count; i++) {
        free(engine.mask_names[i]);
    }
    engine.mask_count = 0;
    jsize n = (*env)->GetArrayLength(env, names);
    for (jsize i = 0; i < n; i++) {
        copy_string(env, (jstring) (*env)->GetObjectArrayElement(env, names, i), name, sizeof name);
        char *slash = strchr(name, '/');
        if (slash != NULL) {
            *slash = '\0';
            add_mask(name, strcmp(slash + 1, LOCK_FILE) == 0);
            continue;
        }
        snprintf(mask_dir, sizeof mask_dir, "%s/%s", dir, name);
        jobjectArray files = list_assets(env, am, mask_dir);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
        int locked = 0;
        jsize count = files == NULL ? 0 : (*env)->GetArrayLength(env, files);
        for (jsize j = 0; j < count; j++) {
            copy_string(env, (jstring) (*env)->GetObjectArrayElement(env, files, j), file, sizeof file);
            locked |= strcmp(file, LOCK_FILE) == 0;
        }
        add_mask(name, locked);
    }
}

JNIEXPORT jobjectArray JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_getMaskList(JNIEnv *env, jobject self) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobjectArray list = (*env)->NewObjectArray(env, engine.mask_count * 2, string, NULL);
    for (int i = 0; i < engine.mask_count; i++) {
        (*env)->SetObjectArrayElement(env, list, i * 2, (*env)->NewStringUTF(env, engine.mask_names[i]));
        (*env)->SetObjectArrayElement(env, list, i * 2 + 1, (*env)->NewStringUTF(env, engine.mask_locked[i] ? "1" : "0"));
    }
    return list;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_startMask(JNIEnv *env, jobject self, jstring path) {
    copy_string(env, path, engine.mask, sizeof engine.mask);
    engine.session = 1;
    engine.frames = 0;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_changeMask(JNIEnv *env, jobject self, jstring path) {
    copy_string(env, path, engine.mask, sizeof engine.mask);
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_destroy(JNIEnv *env, jobject self) {
    engine.session = 0;
    engine.mask[0] = '\0';
    engine.texture = 0;
    engine.frames = 0;
}

JNIEXPORT jdouble JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_setDefaultImage(JNIEnv *env, jobject self, jint w, jint h, jint c, jstring name) {
    engine.image_width = w;
    engine.image_height = h;
    engine.image_format = c;
    copy_string(env, name, engine.image_name, sizeof engine.image_name);
    engine.point_count = 0;
    engine.pitch = NEUTRAL_PITCH;
    return engine.pitch;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_setImage(JNIEnv *env, jobject self, jint w, jint h, jint format, jdoubleArray data) {
    engine.image_width = w;
    engine.image_height = h;
    engine.image_format = format;
    engine.image_name[0] = '\0';
    jsize n = (*env)->GetArrayLength(env, data);
    engine.point_count = n < MAX_POINTS ? n : MAX_POINTS;
    (*env)->GetDoubleArrayRegion(env, data, 0, engine.point_count, engine.points);
    engine.pitch = NEUTRAL_PITCH;
}

/* The stand-in speaks every face at the recorded pitch: the level of the loaded face is neutral. */
JNIEXPORT jdouble JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_getPitchLevel(JNIEnv *env, jobject self, jstring face) {
    char name[256];
    copy_string(env, face, name, sizeof name);
    return strcmp(name, engine.image_name) == 0 ? engine.pitch : NEUTRAL_PITCH;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_render(JNIEnv *env, jobject self, jint tex, jint format, jfloatArray matrix) {
    engine.texture = tex;
    engine.format = format;
    engine.frames++;
    jsize n = (*env)->GetArrayLength(env, matrix);
    (*env)->GetFloatArrayRegion(env, matrix, 0, n < 16 ? n : 16, engine.params);
    if (n > MOUTH_SLOT) {
        jfloat mouth = (jfloat) tex;
        (*env)->SetFloatArrayRegion(env, matrix, MOUTH_SLOT, 1, &mouth);
    }
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_setElapsedTime(JNIEnv *env, jobject self, jdouble count) {
    engine.elapsed = count;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_setHeadAnimation(JNIEnv *env, jobject self, jboolean animate) {
    engine.head = animate;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_setTeethVisibility(JNIEnv *env, jobject self, jboolean visible) {
    engine.teeth = visible;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_setRecordVideo(JNIEnv *env, jobject self, jboolean recording) {
    engine.recording = recording;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_nextEffect(JNIEnv *env, jobject self) {
    engine.effect++;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_prevEffect(JNIEnv *env, jobject self) {
    engine.effect--;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_nextFilter(JNIEnv *env, jobject self) {
    engine.filter++;
}

JNIEXPORT void JNICALL Java_dallatix_talkingpets_my_render_RenderNativeCore_prevFilter(JNIEnv *env, jobject self) {
    engine.filter--;
}
