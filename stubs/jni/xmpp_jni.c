/*
 * Stand-in for the device's native XMPP client library (libxmpp_jni.so), which on a phone
 * carries the app's JSON commands to the NAS box and calls the box's replies back into Java.
 * Here it only bridges: every message sent by com.n2.familycloud.xmpp.XmppManager goes to
 * the Java stand-in of the NAS box, n2box.BoxStandIn.onSend(int,String), whose int answer is
 * returned as is (128/211/214 are answered that way); the box's worker thread hands replies to
 * the native n2box.BoxStandIn.deliver(int,int,int,String), which calls
 * receiveMessageFromXmpp(int,int,int,String) on the object given to nativesetup.
 * No threads here; nothing is parsed here.
 */
#include <jni.h>
#include <string.h>

static jclass sBoxClass;        /* n2box/BoxStandIn, global ref */
static jmethodID sOnSend;       /* static int onSend(int, String) */
static jobject sManager;        /* the XmppManager instance, global ref */
static jmethodID sReceive;      /* void receiveMessageFromXmpp(int, int, int, String) */

static void clearException(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void JNICALL box_deliver(JNIEnv *env, jclass clazz, jint type, jint status, jint err, jstring json)
{
	(void) clazz;
	if (sManager == NULL || sReceive == NULL) {
		return;
	}
	(*env)->CallVoidMethod(env, sManager, sReceive, type, status, err, json);
	clearException(env);
}

static JNINativeMethod sBoxMethods[] = {
	{ "deliver", "(IIILjava/lang/String;)V", (void *) box_deliver },
};

/* Called from XmppManager's static initialiser: FindClass resolves through XmppManager's loader. */
JNIEXPORT void JNICALL Java_com_n2_familycloud_xmpp_XmppManager_nativeinit(JNIEnv *env, jclass clazz)
{
	jclass box;
	(void) clazz;
	if (sBoxClass != NULL) {
		return;
	}
	box = (*env)->FindClass(env, "n2box/BoxStandIn");
	if (box == NULL) {
		return;	/* NoClassDefFoundError stays pending for the caller */
	}
	sBoxClass = (jclass) (*env)->NewGlobalRef(env, box);
	(*env)->DeleteLocalRef(env, box);
	sOnSend = (*env)->GetStaticMethodID(env, sBoxClass, "onSend", "(ILjava/lang/String;)I");
	if (sOnSend == NULL) {
		return;
	}
	(*env)->RegisterNatives(env, sBoxClass, sBoxMethods, sizeof(sBoxMethods) / sizeof(sBoxMethods[0]));
}

JNIEXPORT void JNICALL Java_com_n2_familycloud_xmpp_XmppManager_nativesetup(JNIEnv *env, jclass clazz, jobject object)
{
	jclass cls;
	(void) clazz;
	if (sManager != NULL) {
		(*env)->DeleteGlobalRef(env, sManager);
		sManager = NULL;
	}
	if (object == NULL) {
		return;
	}
	cls = (*env)->GetObjectClass(env, object);
	sReceive = (*env)->GetMethodID(env, cls, "receiveMessageFromXmpp", "(IIILjava/lang/String;)V");
	(*env)->DeleteLocalRef(env, cls);
	if (sReceive == NULL) {
		return;
	}
	sManager = (*env)->NewGlobalRef(env, object);
}

JNIEXPORT jint JNICALL Java_com_n2_familycloud_xmpp_XmppManager_xmppMangerSendMessage(JNIEnv *env, jclass clazz,
		jint type, jint box, jint errorCode, jstring message)
{
	jint result;
	(void) clazz;
	(void) box;
	(void) errorCode;
	if (sBoxClass == NULL || sOnSend == NULL) {
		return -1;
	}
	result = (*env)->CallStaticIntMethod(env, sBoxClass, sOnSend, type, message);
	if ((*env)->ExceptionCheck(env)) {
		clearException(env);
		return -1;
	}
	return result;
}
