/*
 * Stand-in for the maker's native library libbp.so, which can't be had. Once loaded it sets
 * c.b.BP.ms to the pay plugin stand-in's (plugin.Plugin) five entry points, in BP's ordinal order.
 */
#include <jni.h>

static const char *names[5] = { "init", "pay", "query", "ForceFree", "getVersion" };
static const char *sigs[5] = { "(Ljava/lang/String;)V", "(Ljava/lang/String;Ljava/lang/String;DZLc/b/PListener;)V",
		"(Ljava/lang/String;Lc/b/QListener;)V", "()V", "()I" };

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass plugin = (*env)->FindClass(env, "plugin/Plugin");
	jclass bp = (*env)->FindClass(env, "c/b/BP");
	if (plugin == NULL || bp == NULL)
		return JNI_ERR;
	jobjectArray ms = (*env)->NewObjectArray(env, 5, (*env)->FindClass(env, "java/lang/reflect/Method"), NULL);
	for (int i = 0; i < 5; i++) {
		jmethodID m = (*env)->GetStaticMethodID(env, plugin, names[i], sigs[i]);
		if (m == NULL)
			return JNI_ERR;
		(*env)->SetObjectArrayElement(env, ms, i, (*env)->ToReflectedMethod(env, plugin, m, JNI_TRUE));
	}
	(*env)->SetStaticObjectField(env, bp, (*env)->GetStaticFieldID(env, bp, "ms", "[Ljava/lang/reflect/Method;"), ms);
	return JNI_VERSION_1_6;
}
