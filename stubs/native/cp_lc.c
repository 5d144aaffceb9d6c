/* Stand-in for the licence service that security/LicenseVerifier.kt reaches through the native
 * library "cp_lc". There is no licence server here, so every check is refused: the outcome is
 * posted back (call completed, result not verified) and the check returns false. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_renlalio_trident_app_security_LicenseVerifier_cpLicenseCheck(JNIEnv *env, jobject self, jstring key)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID post = (*env)->GetMethodID(env, cls, "postNativeResponse", "(IILjava/lang/String;)V");
    if (post != NULL) {
        jstring msg = (*env)->NewStringUTF(env, "licence refused");
        (*env)->CallVoidMethod(env, self, post, 0, 1, msg);
    }
    return JNI_FALSE;
}
