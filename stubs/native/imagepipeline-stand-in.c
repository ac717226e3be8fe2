/*
 * Stand-in for Fresco's native library libimagepipeline (a device library, not on Maven Central):
 * the memory calls of com.facebook.imagepipeline.memory.NativeMemoryChunk, which Fresco's image
 * pipeline keeps fetched image bytes in, over the C heap. build/native-stand-ins.sh builds it with
 * the host's gcc.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CHUNK(name) Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_##name

JNIEXPORT jlong JNICALL CHUNK(nativeAllocate)(JNIEnv *env, jclass cls, jint size) {
    return (jlong) (intptr_t) malloc((size_t) size);
}

JNIEXPORT void JNICALL CHUNK(nativeFree)(JNIEnv *env, jclass cls, jlong address) {
    free((void *) (intptr_t) address);
}

JNIEXPORT void JNICALL CHUNK(nativeCopyToByteArray)(JNIEnv *env, jclass cls, jlong address, jbyteArray array,
                                                    jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) (intptr_t) address);
}

JNIEXPORT void JNICALL CHUNK(nativeCopyFromByteArray)(JNIEnv *env, jclass cls, jlong address, jbyteArray array,
                                                      jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) (intptr_t) address);
}

JNIEXPORT void JNICALL CHUNK(nativeMemcpy)(JNIEnv *env, jclass cls, jlong dst, jlong src, jint count) {
    memcpy((void *) (intptr_t) dst, (const void *) (intptr_t) src, (size_t) count);
}

JNIEXPORT jbyte JNICALL CHUNK(nativeReadByte)(JNIEnv *env, jclass cls, jlong address) {
    return *(const jbyte *) (intptr_t) address;
}
