/*
 * Stand-in for the maker's native engine libPenta_MPC, which can't be had: not the real engine.
 * It exports the natives that com.elbevo.mpc.PentaMPCJNI calls and forwards each, through JNI,
 * to the static method of the same name in PentaMPCEngine (this folder), which does the work.
 * A Java exception thrown there stays pending, so it reaches the caller as it is.
 */
#include <jni.h>

static jmethodID engine(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, "PentaMPCEngine");
    return NULL == *cls ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jint JNICALL Java_com_elbevo_mpc_PentaMPCJNI_InitMPC(JNIEnv *env, jobject self, jstring init)
{
    jclass cls;
    jmethodID method = engine(env, &cls, "InitMPC", "(Ljava/lang/String;)I");
    return NULL == method ? -1 : (*env)->CallStaticIntMethod(env, cls, method, init);
}

JNIEXPORT jint JNICALL Java_com_elbevo_mpc_PentaMPCJNI_SetShareData(JNIEnv *env, jobject self, jint handle, jstring data)
{
    jclass cls;
    jmethodID method = engine(env, &cls, "SetShareData", "(ILjava/lang/String;)I");
    return NULL == method ? -1 : (*env)->CallStaticIntMethod(env, cls, method, handle, data);
}

JNIEXPORT jstring JNICALL Java_com_elbevo_mpc_PentaMPCJNI_GetShareData(JNIEnv *env, jobject self, jint handle)
{
    jclass cls;
    jmethodID method = engine(env, &cls, "GetShareData", "(I)Ljava/lang/String;");
    return NULL == method ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, method, handle);
}

JNIEXPORT jint JNICALL Java_com_elbevo_mpc_PentaMPCJNI_UnInitMPC(JNIEnv *env, jobject self, jint handle)
{
    jclass cls;
    jmethodID method = engine(env, &cls, "UnInitMPC", "(I)I");
    return NULL == method ? -1 : (*env)->CallStaticIntMethod(env, cls, method, handle);
}
