/*
 * Stand-in for libixlevan, the app's own native part, which is not available here. It holds only
 * the natives that the Java code calls, and each does nothing: the emulator and whatever the real
 * library does are not rebuilt.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_ixlevan_IxleVan_init(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_ixlevan_IxleVan_start(JNIEnv *env, jclass cls, jobject main) {
}

JNIEXPORT void JNICALL Java_com_ixlevan_IxleVan_playGame(JNIEnv *env, jclass cls, jobject main) {
}
