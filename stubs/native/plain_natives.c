/* Stand-in for the app protector's native libraries "scp" and "jlzaicxcpn" (not in the project);
 * the build makes libscp.so and libjlzaicxcpn.so from this one file. scp.Loader.l (stubs/java) hands
 * each native method of its calling class to bind(), which registers for it a plain answer chosen by
 * its return type: nothing, 0 or false, an empty array, null; a static method without parameters
 * that returns its own class gets the one instance that Loader.instance keeps. Nothing else: the
 * hidden bodies are not rebuilt and no value of theirs is written in. Built as libjlzaicxcpn.so
 * (BINDS_ON_LOAD), it also binds, when it is loaded, the class that loads it without calling
 * Loader.l. */
#include <jni.h>

#define ZERO(name, type) static type name(JNIEnv *env, jobject self) { return 0; }
static void plain_void(JNIEnv *env, jobject self) { }
ZERO(plain_boolean, jboolean) ZERO(plain_byte, jbyte) ZERO(plain_char, jchar) ZERO(plain_short, jshort)
ZERO(plain_int, jint) ZERO(plain_long, jlong) ZERO(plain_float, jfloat) ZERO(plain_double, jdouble)
ZERO(plain_null, jobject)

#define EMPTY(name, maker) static jobject name(JNIEnv *env, jobject self) { return (*env)->maker(env, 0); }
EMPTY(empty_booleans, NewBooleanArray) EMPTY(empty_bytes, NewByteArray) EMPTY(empty_chars, NewCharArray)
EMPTY(empty_shorts, NewShortArray) EMPTY(empty_ints, NewIntArray) EMPTY(empty_longs, NewLongArray)
EMPTY(empty_floats, NewFloatArray) EMPTY(empty_doubles, NewDoubleArray)

static jclass loader;

/* A static method's second argument is its class. */
static jobject single_instance(JNIEnv *env, jclass cls)
{
    jmethodID instance = (*env)->GetStaticMethodID(env, loader, "instance", "(Ljava/lang/Class;)Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, loader, instance, cls);
}

/* An empty object array needs its element class: one slot per element class. */
#define SLOTS 8
static jclass elements[SLOTS];
#define SLOT(i) static jobject empty_objects##i(JNIEnv *env, jobject self) \
    { return (*env)->NewObjectArray(env, 0, elements[i], NULL); }
SLOT(0) SLOT(1) SLOT(2) SLOT(3) SLOT(4) SLOT(5) SLOT(6) SLOT(7)

/* Indexed by the kind that scp.Loader computes: void, the eight primitives, null, the eight
 * primitive arrays, the single instance, then the object-array slots. */
static void *answers[] = {
    plain_void, plain_boolean, plain_byte, plain_char, plain_short, plain_int, plain_long, plain_float,
    plain_double, plain_null, empty_booleans, empty_bytes, empty_chars, empty_shorts, empty_ints,
    empty_longs, empty_floats, empty_doubles, single_instance,
    empty_objects0, empty_objects1, empty_objects2, empty_objects3, empty_objects4, empty_objects5,
    empty_objects6, empty_objects7,
};
#define FIRST_SLOT 19

JNIEXPORT void JNICALL
Java_scp_Loader_bind(JNIEnv *env, jclass self, jclass target, jstring name, jstring signature, jint kind, jclass element)
{
    if (loader == NULL)
        loader = (*env)->NewGlobalRef(env, self);
    if (kind >= FIRST_SLOT && elements[kind - FIRST_SLOT] == NULL)
        elements[kind - FIRST_SLOT] = (*env)->NewGlobalRef(env, element);
    JNINativeMethod method;
    method.name = (char *) (*env)->GetStringUTFChars(env, name, NULL);
    method.signature = (char *) (*env)->GetStringUTFChars(env, signature, NULL);
    method.fnPtr = answers[kind];
    (*env)->RegisterNatives(env, target, &method, 1);
    (*env)->ReleaseStringUTFChars(env, name, method.name);
    (*env)->ReleaseStringUTFChars(env, signature, method.signature);
}

#ifdef BINDS_ON_LOAD
/* GlucoseAlarmService loads this library but never calls Loader.l: its native members, and its
 * companion's, are bound here by name when the library loads, through scp.Loader as for the others.
 * This library's bind is registered first, as the JVM finds no symbol in a library still loading. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8);
    jclass cls = (*env)->FindClass(env, "scp/Loader");
    JNINativeMethod bind = { "bind", "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;ILjava/lang/Class;)V",
        Java_scp_Loader_bind };
    (*env)->RegisterNatives(env, cls, &bind, 1);
    jmethodID named = (*env)->GetStaticMethodID(env, cls, "bindNamed", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, named,
        (*env)->NewStringUTF(env, "com.renlalio.trident.app.services.GlucoseAlarmService"));
    return JNI_VERSION_1_8;
}
#endif
