/*
 * 替身 (stand-in) for the game engine's native side, libmoai, which is not rebuilt: only the
 * AKUNotifyCmgc* natives that MoaiCmgc calls. Each prints its name and its argument through
 * Java's System.out, e.g. "AKUNotifyCmgcBillingSuccess 001".
 */
#include <jni.h>

static void print(JNIEnv *env, const char *name, jstring arg)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	jstring line = (*env)->NewStringUTF(env, name);
	if (arg != NULL) {
		jclass string = (*env)->FindClass(env, "java/lang/String");
		jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
		line = (*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, line, concat, (*env)->NewStringUTF(env, " ")), concat, arg);
	}
	(*env)->CallVoidMethod(env, out, println, line);
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_MoaiCmgc_AKUNotifyCmgcBillingSuccess(JNIEnv *env, jclass cls, jstring index)
{
	print(env, "AKUNotifyCmgcBillingSuccess", index);
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_MoaiCmgc_AKUNotifyCmgcBillingFail(JNIEnv *env, jclass cls, jstring index)
{
	print(env, "AKUNotifyCmgcBillingFail", index);
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_MoaiCmgc_AKUNotifyCmgcBillingCancel(JNIEnv *env, jclass cls, jstring index)
{
	print(env, "AKUNotifyCmgcBillingCancel", index);
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_MoaiCmgc_AKUNotifyCmgcExitConfirm(JNIEnv *env, jclass cls)
{
	print(env, "AKUNotifyCmgcExitConfirm", NULL);
}

JNIEXPORT void JNICALL Java_com_mirolia_moai_MoaiCmgc_AKUNotifyCmgcExitCancel(JNIEnv *env, jclass cls)
{
	print(env, "AKUNotifyCmgcExitCancel", NULL);
}
