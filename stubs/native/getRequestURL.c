/* Stand-in for the native library libgetRequestURL that OutletsSafeLib loads. The real library hides
 * how the outlet URL is made; this one returns the outlet replacement server's URL, read from the
 * Java system property "ccb.outlet.url", followed by "?" and the param it is given. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_symetor_ebs_outlests_safeLib_OutletsSafeLib_getRequestURL(JNIEnv *env, jobject self,
		jstring param, jstring packagename, jstring sign)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "ccb.outlet.url");
	jstring base = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);
	const char *b = base ? (*env)->GetStringUTFChars(env, base, NULL) : "";
	const char *p = param ? (*env)->GetStringUTFChars(env, param, NULL) : "";
	size_t n = strlen(b) + strlen(p) + 2;
	char *url = malloc(n);
	strcpy(url, b);
	strcat(url, "?");
	strcat(url, p);
	jstring result = (*env)->NewStringUTF(env, url);
	free(url);
	if (base)
		(*env)->ReleaseStringUTFChars(env, base, b);
	if (param)
		(*env)->ReleaseStringUTFChars(env, param, p);
	return result;
}
