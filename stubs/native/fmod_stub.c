/*
 * Stand-in for the FMOD audio engine and the app's native effect library (FMOD is not served).
 * Built by the pom into libnative-lib.so and libfmod.so. EffectsWriter.export writes the input
 * audio to the output unchanged, whatever the effect id.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_drarafen_android_audio_EffectsWriter_export(
        JNIEnv *env, jobject self, jstring inPath, jstring outPath, jint effectId) {
    const char *in = (*env)->GetStringUTFChars(env, inPath, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outPath, NULL);
    FILE *src = fopen(in, "rb");
    FILE *dst = src ? fopen(out, "wb") : NULL;
    if (dst) {
        char buffer[8192];
        size_t n;
        while ((n = fread(buffer, 1, sizeof buffer, src)) > 0) fwrite(buffer, 1, n, dst);
        fclose(dst);
    }
    if (src) fclose(src);
    (*env)->ReleaseStringUTFChars(env, inPath, in);
    (*env)->ReleaseStringUTFChars(env, outPath, out);
}
