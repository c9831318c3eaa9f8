/*
 * Stand-in for the game's native overlay library, a renderer that no registry serves and that is
 * not rebuilt here. It implements only the three native methods that the Java side calls:
 * ImGuiSurfaceView.nativeOnSurfaceCreated / nativeOnSurfaceDestroyed and
 * Menu.nativeSetOverlayVisible. It draws nothing: it keeps a global reference to the surface while
 * the surface exists, keeps the visible flag, and reports each call as a MenuLog line through JNI,
 * so the log window and the start command show what the overlay was told. It writes nothing to
 * stdout. The Maven build compiles it with gcc into target/libimgui_overlay_stub.so.
 */
#include <jni.h>

static jobject surface;
static jboolean visible;

static void report(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "com/Welneto/ModMenu/MenuLog");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID append = (*env)->GetStaticMethodID(env, log, "append",
            "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring tag = (*env)->NewStringUTF(env, "覆盖层");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, log, append, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

JNIEXPORT void JNICALL
Java_com_Welneto_ModMenu_ImGuiSurfaceView_nativeOnSurfaceCreated(JNIEnv *env, jobject view, jobject s) {
    if (surface != NULL) (*env)->DeleteGlobalRef(env, surface);
    surface = s != NULL ? (*env)->NewGlobalRef(env, s) : NULL;
    report(env, surface != NULL ? "已接收 Surface" : "收到空 Surface");
}

JNIEXPORT void JNICALL
Java_com_Welneto_ModMenu_ImGuiSurfaceView_nativeOnSurfaceDestroyed(JNIEnv *env, jobject view) {
    if (surface != NULL) (*env)->DeleteGlobalRef(env, surface);
    surface = NULL;
    report(env, "Surface 已释放");
}

JNIEXPORT void JNICALL
Java_com_Welneto_ModMenu_Menu_nativeSetOverlayVisible(JNIEnv *env, jclass menu, jboolean show) {
    visible = show;
    report(env, visible ? (surface != NULL ? "显示" : "显示（尚无 Surface）") : "隐藏");
}
