/*
 * Stand-in for the game's native library (the Cocos2d-x game itself is not rebuilt here): only the
 * natives that Java calls. Each logs what it was given through android.util.Log, tag "GameNative".
 * nativeIsDebug and nativeIsLandScape answer the system properties game.debug and game.landscape.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
    char text[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "GameNative"), (*env)->NewStringUTF(env, text));
}

static jboolean property(JNIEnv *env, const char *name) {
    jclass type = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID get = (*env)->GetStaticMethodID(env, type, "getBoolean", "(Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, type, get, (*env)->NewStringUTF(env, name));
}

JNIEXPORT jboolean JNICALL Java_com_uc108_mobile_runtime_AppActivity_nativeIsLandScape(JNIEnv *env, jclass clazz) {
    return property(env, "game.landscape");
}

JNIEXPORT jboolean JNICALL Java_com_uc108_mobile_runtime_AppActivity_nativeIsDebug(JNIEnv *env, jclass clazz) {
    return property(env, "game.debug");
}

JNIEXPORT jboolean JNICALL Java_com_uc108_mobile_runtime_AppActivity_nativeExecuteScript(JNIEnv *env, jclass clazz) {
    say(env, "script running");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_uc108_mobile_runtime_AppActivity_initLaunchParams(JNIEnv *env, jobject thiz, jstring format) {
    const char *params = (*env)->GetStringUTFChars(env, format, NULL);
    say(env, "launch params %s", params);
    (*env)->ReleaseStringUTFChars(env, format, params);
}

JNIEXPORT void JNICALL Java_com_uc108_mobile_runtime_AppActivity_nativeReleaseAppDelegate(JNIEnv *env, jclass clazz) {
    say(env, "app delegate released");
}

JNIEXPORT void JNICALL Java_com_uc108_mobile_runtime_AppActivity_nativeOnObjectMapping(JNIEnv *env, jclass clazz,
        jobject object, jstring className, jstring fieldName, jlong valueMap) {
    jmethodID toString = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "toString", "()Ljava/lang/String;");
    jstring value = (*env)->CallObjectMethod(env, object, toString);
    const char *field = (*env)->GetStringUTFChars(env, fieldName, NULL);
    const char *type = (*env)->GetStringUTFChars(env, className, NULL);
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    say(env, "mapped %s %s=%s", field, type, text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    (*env)->ReleaseStringUTFChars(env, className, type);
    (*env)->ReleaseStringUTFChars(env, fieldName, field);
}

JNIEXPORT jstring JNICALL Java_com_uc108_mobile_library_mcagent_BusinessUtils_nativeGetAppCode(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "tcygame");
}
