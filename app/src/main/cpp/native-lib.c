/*
 * native-lib: the values behind Keys (the payload key, the storage and file-server URLs). It holds
 * none of them itself: each is read from a Java system property (settings.properties in the
 * README), "mmt.public_key", "mmt.storage" and "mmt.fs.<name>". An unset value reads as "".
 */
#include <jni.h>
#include <stdio.h>

static jstring setting(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL
Java_com_dalnolin_mmt_application_Keys_getPublicKey(JNIEnv *env, jobject thiz) {
    return setting(env, "mmt.public_key");
}

JNIEXPORT jstring JNICALL
Java_com_dalnolin_mmt_application_Keys_getStorage(JNIEnv *env, jobject thiz) {
    return setting(env, "mmt.storage");
}

JNIEXPORT jstring JNICALL
Java_com_dalnolin_mmt_application_Keys_getFSURL(JNIEnv *env, jobject thiz, jstring key) {
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    char property[128];
    snprintf(property, sizeof property, "mmt.fs.%s", name);
    (*env)->ReleaseStringUTFChars(env, key, name);
    return setting(env, property);
}
