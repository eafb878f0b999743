/*
 * Stand-in for the player's native libraries dzffmpeg and mxplayer, which are not to be had here.
 * It reports the events of a data source it can or cannot open and, for a YUV4MPEG2 (.y4m) stream
 * of I420 frames, sends the size from its header and its frames (looped, about 25 fps) to
 * onCallRenderYUV. Options are accepted and ignored.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
    pthread_t thread;
    int running;
    volatile int stop;
    jobject ref; /* global ref to the player's WeakReference */
    char *src;
    FILE *f;
    int w, h;
} Ctx;

static JavaVM *vm;
static jclass cls;
static jfieldID fCtx;
static jmethodID mPost, mRender, mGet;

static Ctx *ctx(JNIEnv *env, jobject thiz) {
    return (Ctx *)(intptr_t)(*env)->GetLongField(env, thiz, fCtx);
}

static void post(JNIEnv *env, Ctx *c, int what, int a1, int a2, const char *msg) {
    (*env)->CallStaticVoidMethod(env, cls, mPost, c->ref, what, a1, a2,
                                 msg ? (*env)->NewStringUTF(env, msg) : NULL);
}

static jbyteArray bytes(JNIEnv *env, unsigned char *p, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *)p);
    return a;
}

static void skip_line(FILE *f) {
    int ch;
    while ((ch = fgetc(f)) != '\n' && ch != EOF)
        ;
}

/* Sends one frame every 40 ms until stop, reading the file again from the first frame at its end. */
static void *run(void *p) {
    Ctx *c = p;
    JNIEnv *env;
    int ys = c->w * c->h, cs = (c->w + 1) / 2 * ((c->h + 1) / 2);
    size_t fs = ys + 2 * cs;
    unsigned char *buf = malloc(fs);
    long first = ftell(c->f); /* the first FRAME line, just past the header */
    (*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
    while (!c->stop) {
        skip_line(c->f);
        if (fread(buf, 1, fs, c->f) == fs) {
            (*env)->PushLocalFrame(env, 8);
            jobject pl = (*env)->CallObjectMethod(env, c->ref, mGet);
            if (pl)
                (*env)->CallVoidMethod(env, pl, mRender, c->w, c->h, bytes(env, buf, ys),
                                       bytes(env, buf + ys, cs), bytes(env, buf + ys + cs, cs));
            if ((*env)->ExceptionCheck(env))
                (*env)->ExceptionClear(env);
            (*env)->PopLocalFrame(env, NULL);
        } else
            fseek(c->f, first, SEEK_SET);
        usleep(40000);
    }
    free(buf);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop(Ctx *c) {
    if (c->running) {
        c->stop = 1;
        pthread_join(c->thread, NULL);
        c->running = 0;
    }
    if (c->f)
        fclose(c->f);
    c->f = NULL;
}

#define FN(name) JNICALL Java_com_mx_obnolin_live_api_live_MxPlayer_##name

JNIEXPORT void FN(native_1setup)(JNIEnv *env, jobject thiz, jobject weak, jobject context) {
    Ctx *c = calloc(1, sizeof(Ctx));
    (*env)->GetJavaVM(env, &vm);
    if (!cls) {
        cls = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
        fCtx = (*env)->GetFieldID(env, cls, "mNativeContext", "J");
        mPost = (*env)->GetStaticMethodID(env, cls, "postEventFromNative",
                                          "(Ljava/lang/Object;IIILjava/lang/Object;)V");
        mRender = (*env)->GetMethodID(env, cls, "onCallRenderYUV", "(II[B[B[B)V");
        mGet = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, weak), "get",
                                   "()Ljava/lang/Object;");
    }
    c->ref = (*env)->NewGlobalRef(env, weak);
    (*env)->SetLongField(env, thiz, fCtx, (jlong)(intptr_t)c);
}

JNIEXPORT void FN(_1setDataSource)(JNIEnv *env, jobject thiz, jstring url) {
    Ctx *c = ctx(env, thiz);
    if (!c || !url)
        return;
    const char *s = (*env)->GetStringUTFChars(env, url, NULL);
    free(c->src);
    c->src = strdup(s);
    (*env)->ReleaseStringUTFChars(env, url, s);
}

JNIEXPORT void FN(_1setOption)(JNIEnv *env, jobject thiz, jint category, jstring key, jstring value) {
}

JNIEXPORT void FN(_1start)(JNIEnv *env, jobject thiz) {
    Ctx *c = ctx(env, thiz);
    char msg[300];
    if (!c)
        return;
    stop(c);
    post(env, c, 1, 0, 0, NULL);
    if (!c->src || !(c->f = fopen(c->src, "rb"))) {
        snprintf(msg, sizeof msg, "cannot open %s", c->src ? c->src : "(null)");
        post(env, c, -1, -1, 0, msg);
    } else {
        c->w = c->h = 0;
        if (fscanf(c->f, "YUV4MPEG2 W%d H%d", &c->w, &c->h) == 2)
            skip_line(c->f);
        post(env, c, 2, 0, 0, NULL);
        post(env, c, 4, c->w, c->h, NULL);
        post(env, c, 3, 0, 0, NULL);
        c->stop = 0;
        if (c->w > 0 && c->h > 0)
            c->running = !pthread_create(&c->thread, NULL, run, c);
        if (!c->running)
            stop(c);
    }
}

JNIEXPORT void FN(_1stop)(JNIEnv *env, jobject thiz) {
    Ctx *c = ctx(env, thiz);
    if (c)
        stop(c);
}

JNIEXPORT void FN(_1release)(JNIEnv *env, jobject thiz) {
    Ctx *c = ctx(env, thiz);
    if (!c)
        return;
    (*env)->SetLongField(env, thiz, fCtx, 0);
    stop(c);
    (*env)->DeleteGlobalRef(env, c->ref);
    free(c->src);
    free(c);
}
