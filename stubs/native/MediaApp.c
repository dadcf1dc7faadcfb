/*
 * Stand-in for the native engine libMediaApp, which is not rebuilt here.
 *
 * It holds one JNI function for every native method of com.belnevel.*. Each prints one line with
 * the call's name and arguments and returns a neutral value: the key for NativeGetLocalizedString,
 * false for the key and STB questions, null for onFormatTextNative (keep the text). The lines go
 * to the file named by MEDIAAPP_ENGINE_LOG, else to stdout.
 *
 * SearchActivity.search answers from a small channel list (MEDIAAPP_CHANNELS, else
 * stubs/data/channels.txt; one "title|description|program|button" line each): all channels, and
 * the indices of those whose title holds the text, case-insensitively.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static FILE *open_log(void)
{
	const char *path = getenv("MEDIAAPP_ENGINE_LOG");
	FILE *file = path != NULL && *path != 0 ? fopen(path, "a") : NULL;
	return file != NULL ? file : stdout;
}

static void put_string(JNIEnv *env, FILE *out, jstring value)
{
	if (value == NULL) {
		fputs("null", out);
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	fprintf(out, "\"%s\"", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void put_object(JNIEnv *env, FILE *out, jobject value)
{
	if (value == NULL) {
		fputs("null", out);
		return;
	}
	jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
	jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
	jstring text = (jstring)(*env)->CallObjectMethod(env, value, toString);
	put_string(env, out, text);
}

/*
 * One line "Class.method(arg, ...)". The types string names each argument: s String, o any other
 * object (its toString), i int, j long, z boolean.
 */
static void say(JNIEnv *env, const char *name, const char *types, ...)
{
	FILE *out = open_log();
	va_list args;
	va_start(args, types);
	fprintf(out, "%s(", name);
	for (const char *type = types; *type != 0; type++) {
		if (type != types)
			fputs(", ", out);
		switch (*type) {
		case 's': put_string(env, out, va_arg(args, jstring)); break;
		case 'o': put_object(env, out, va_arg(args, jobject)); break;
		case 'i': fprintf(out, "%d", va_arg(args, jint)); break;
		case 'j': fprintf(out, "%lld", (long long)va_arg(args, jlong)); break;
		case 'z': fputs(va_arg(args, int) ? "true" : "false", out); break;
		}
	}
	va_end(args);
	fputs(")\n", out);
	fflush(out);
	if (out != stdout)
		fclose(out);
}

/* The native pointer a callback object carries, read the way the engine reads it. */
static jlong field_pointer(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	return (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "mCppPointer", "J"));
}

static jlong method_pointer(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	return (*env)->CallLongMethod(env, self, (*env)->GetMethodID(env, cls, "getNativePtr", "()J"));
}

#define MAIN(name) JNIEXPORT void JNICALL Java_com_belnevel_mediaapp_MainActivity_##name
#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_belnevel_##cls##_##name

/* MediaAppApplication */
FN(void, mediaapp_MediaAppApplication, NativeOnCreate)(JNIEnv *env, jobject self, jint width, jint height, jstring packageName, jobject assets)
{ say(env, "MediaAppApplication.NativeOnCreate", "iiso", width, height, packageName, assets); }

/* MainActivity */
MAIN(HandleUrl)(JNIEnv *env, jobject self, jstring url)
{ say(env, "MainActivity.HandleUrl", "s", url); }
MAIN(ReceivedNotification)(JNIEnv *env, jobject self, jstring id, jstring time, jstring start, jstring redirect, jstring message)
{ say(env, "MainActivity.ReceivedNotification", "sssss", id, time, start, redirect, message); }
MAIN(BackgroundRemoteControlUnpauseVideo)(JNIEnv *env, jobject self)
{ say(env, "MainActivity.BackgroundRemoteControlUnpauseVideo", ""); }
MAIN(BackgroundRemoteControlPauseVideo)(JNIEnv *env, jobject self)
{ say(env, "MainActivity.BackgroundRemoteControlPauseVideo", ""); }
FN(jstring, mediaapp_MainActivity, NativeGetLocalizedString)(JNIEnv *env, jobject self, jstring name)
{ say(env, "MainActivity.NativeGetLocalizedString", "s", name); return name; }
MAIN(NativeOnCreate)(JNIEnv *env, jobject self, jobject assets, jboolean isTvMode, jboolean isSmotreshkaBox)
{ say(env, "MainActivity.NativeOnCreate", "ozz", assets, isTvMode, isSmotreshkaBox); }
MAIN(NativeOnStart)(JNIEnv *env, jobject self) { say(env, "MainActivity.NativeOnStart", ""); }
MAIN(NativeOnRestart)(JNIEnv *env, jobject self) { say(env, "MainActivity.NativeOnRestart", ""); }
MAIN(NativeOnResume)(JNIEnv *env, jobject self) { say(env, "MainActivity.NativeOnResume", ""); }
MAIN(NativeOnPause)(JNIEnv *env, jobject self) { say(env, "MainActivity.NativeOnPause", ""); }
MAIN(NativeOnStop)(JNIEnv *env, jobject self) { say(env, "MainActivity.NativeOnStop", ""); }
MAIN(NativeOnDestroy)(JNIEnv *env, jobject self) { say(env, "MainActivity.NativeOnDestroy", ""); }
MAIN(NativeOnWindowFocusChanged)(JNIEnv *env, jobject self, jboolean hasFocus)
{ say(env, "MainActivity.NativeOnWindowFocusChanged", "z", hasFocus); }
MAIN(NativeOnSurfaceCreated)(JNIEnv *env, jobject self, jobject surface)
{ say(env, "MainActivity.NativeOnSurfaceCreated", "o", surface); }
MAIN(NativeOnSurfaceDestroyed)(JNIEnv *env, jobject self, jobject surface)
{ say(env, "MainActivity.NativeOnSurfaceDestroyed", "o", surface); }
MAIN(NativeOnSurfaceChanged)(JNIEnv *env, jobject self, jobject surface, jint format, jint width, jint height)
{ say(env, "MainActivity.NativeOnSurfaceChanged", "oiii", surface, format, width, height); }
MAIN(NativeConfigurationChanged)(JNIEnv *env, jobject self, jobject config)
{ say(env, "MainActivity.NativeConfigurationChanged", "o", config); }
FN(jboolean, mediaapp_MainActivity, NativeKeyDown)(JNIEnv *env, jobject self, jint keyCode, jint metaState, jint unicodeChar)
{ say(env, "MainActivity.NativeKeyDown", "iii", keyCode, metaState, unicodeChar); return JNI_FALSE; }
FN(jboolean, mediaapp_MainActivity, NativeKeyUp)(JNIEnv *env, jobject self, jint keyCode, jint metaState, jint unicodeChar)
{ say(env, "MainActivity.NativeKeyUp", "iii", keyCode, metaState, unicodeChar); return JNI_FALSE; }
FN(jboolean, mediaapp_MainActivity, NativeKeyMultiple)(JNIEnv *env, jobject self, jstring characters)
{ say(env, "MainActivity.NativeKeyMultiple", "s", characters); return JNI_FALSE; }
MAIN(NativeTouchDown)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{ say(env, "MainActivity.NativeTouchDown", "iii", id, x, y); }
MAIN(NativeTouchMove)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{ say(env, "MainActivity.NativeTouchMove", "iii", id, x, y); }
MAIN(NativeTouchUp)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{ say(env, "MainActivity.NativeTouchUp", "iii", id, x, y); }
MAIN(NativeTouchCancel)(JNIEnv *env, jobject self, jint id)
{ say(env, "MainActivity.NativeTouchCancel", "i", id); }
FN(jboolean, mediaapp_MainActivity, NativeIsStbBuild)(JNIEnv *env, jobject self)
{ say(env, "MainActivity.NativeIsStbBuild", ""); return JNI_FALSE; }
MAIN(NativeSetAdId)(JNIEnv *env, jobject self, jstring adId)
{ say(env, "MainActivity.NativeSetAdId", "s", adId); }
MAIN(NativeRefreshStartServiceToken)(JNIEnv *env, jobject self)
{ say(env, "MainActivity.NativeRefreshStartServiceToken", ""); }

/* ChromecastRouter */
FN(void, mediaapp_ChromecastRouter, OnActiveSessionInvalidated)(JNIEnv *env, jobject self, jlong ptr, jstring deviceId)
{ say(env, "ChromecastRouter.OnActiveSessionInvalidated", "js", ptr, deviceId); }
FN(void, mediaapp_ChromecastRouter, OnResumeSessionCompleted)(JNIEnv *env, jobject self, jlong ptr, jstring deviceId, jstring sessionId, jboolean ok)
{ say(env, "ChromecastRouter.OnResumeSessionCompleted", "jssz", ptr, deviceId, sessionId, ok); }
FN(void, mediaapp_ChromecastRouter, OnStartVideoFailed)(JNIEnv *env, jobject self, jlong ptr, jstring deviceId)
{ say(env, "ChromecastRouter.OnStartVideoFailed", "js", ptr, deviceId); }
FN(void, mediaapp_ChromecastRouter, OnStartVideoSuccessed)(JNIEnv *env, jobject self, jlong ptr, jstring deviceId, jstring sessionId, jlong duration)
{ say(env, "ChromecastRouter.OnStartVideoSuccessed", "jssj", ptr, deviceId, sessionId, duration); }
FN(void, mediaapp_ChromecastRouter, OnVideoPlayerStateUpdated)(JNIEnv *env, jobject self, jlong ptr, jstring deviceId, jint status)
{ say(env, "ChromecastRouter.OnVideoPlayerStateUpdated", "jsi", ptr, deviceId, status); }
FN(void, mediaapp_ChromecastRouter, OnRouteAdded)(JNIEnv *env, jobject self, jlong ptr, jstring deviceId, jstring friendlyName, jstring manufacturer, jstring castVersion, jstring name, jint type, jboolean isSelected, jboolean isEnabled)
{ say(env, "ChromecastRouter.OnRouteAdded", "jsssssizz", ptr, deviceId, friendlyName, manufacturer, castVersion, name, type, isSelected, isEnabled); }
FN(void, mediaapp_ChromecastRouter, OnRouteChanged)(JNIEnv *env, jobject self, jlong ptr, jstring deviceId, jstring name, jint type)
{ say(env, "ChromecastRouter.OnRouteChanged", "jssi", ptr, deviceId, name, type); }
FN(void, mediaapp_ChromecastRouter, OnRouteRemoved)(JNIEnv *env, jobject self, jlong ptr, jstring deviceId)
{ say(env, "ChromecastRouter.OnRouteRemoved", "js", ptr, deviceId); }

/* VideoPlayerIvi (int pointers) */
FN(void, mediaapp_VideoPlayerIvi, OnVideoSizeChanged)(JNIEnv *env, jobject self, jint ptr, jint width, jint height)
{ say(env, "VideoPlayerIvi.OnVideoSizeChanged", "iii", ptr, width, height); }
FN(void, mediaapp_VideoPlayerIvi, OnPrepared)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "VideoPlayerIvi.OnPrepared", "i", ptr); }
FN(void, mediaapp_VideoPlayerIvi, OnError)(JNIEnv *env, jobject self, jint ptr, jint what, jint extra)
{ say(env, "VideoPlayerIvi.OnError", "iii", ptr, what, extra); }
FN(void, mediaapp_VideoPlayerIvi, OnCompletion)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "VideoPlayerIvi.OnCompletion", "i", ptr); }
FN(void, mediaapp_VideoPlayerIvi, OnBufferChanged)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "VideoPlayerIvi.OnBufferChanged", "i", ptr); }
FN(void, mediaapp_VideoPlayerIvi, OnSeekComplete)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "VideoPlayerIvi.OnSeekComplete", "i", ptr); }
FN(void, mediaapp_VideoPlayerIvi, OnMediaPlayerReleased)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "VideoPlayerIvi.OnMediaPlayerReleased", "i", ptr); }

/* VideoPlayerWithExoPlayer (long pointers) */
FN(void, mediaapp_VideoPlayerWithExoPlayer, OnPrepared)(JNIEnv *env, jobject self, jlong ptr)
{ say(env, "VideoPlayerWithExoPlayer.OnPrepared", "j", ptr); }
FN(void, mediaapp_VideoPlayerWithExoPlayer, OnCompletion)(JNIEnv *env, jobject self, jlong ptr)
{ say(env, "VideoPlayerWithExoPlayer.OnCompletion", "j", ptr); }
FN(void, mediaapp_VideoPlayerWithExoPlayer, OnVideoSizeChanged)(JNIEnv *env, jobject self, jlong ptr, jint width, jint height)
{ say(env, "VideoPlayerWithExoPlayer.OnVideoSizeChanged", "jii", ptr, width, height); }
FN(void, mediaapp_VideoPlayerWithExoPlayer, OnError)(JNIEnv *env, jobject self, jlong ptr, jint what, jint extra)
{ say(env, "VideoPlayerWithExoPlayer.OnError", "jii", ptr, what, extra); }
FN(void, mediaapp_VideoPlayerWithExoPlayer, OnBufferChanged)(JNIEnv *env, jobject self, jlong ptr)
{ say(env, "VideoPlayerWithExoPlayer.OnBufferChanged", "j", ptr); }
FN(void, mediaapp_VideoPlayerWithExoPlayer, OnMediaPlayerReleased)(JNIEnv *env, jobject self, jlong ptr)
{ say(env, "VideoPlayerWithExoPlayer.OnMediaPlayerReleased", "j", ptr); }
FN(void, mediaapp_VideoPlayerWithExoPlayer, OnSeekComplete)(JNIEnv *env, jobject self, jlong ptr)
{ say(env, "VideoPlayerWithExoPlayer.OnSeekComplete", "j", ptr); }

/* Search, EULA and push callbacks */
FN(void, mediaapp_SearchCallback, onClickItem)(JNIEnv *env, jobject self, jlong channelId)
{ say(env, "SearchCallback.onClickItem", "jj", field_pointer(env, self), channelId); }
FN(void, mediaapp_EulaCallback, onEulaAgree)(JNIEnv *env, jobject self)
{ say(env, "EulaCallback.onEulaAgree", "j", field_pointer(env, self)); }
FN(void, mediaapp_EulaCallback, onEulaCancel)(JNIEnv *env, jobject self)
{ say(env, "EulaCallback.onEulaCancel", "j", field_pointer(env, self)); }
FN(void, mediaapp_OnesignalWrapper, OnNotificationReceived)(JNIEnv *env, jobject self, jlong ptr, jstring rawPayload)
{ say(env, "OnesignalWrapper.OnNotificationReceived", "js", ptr, rawPayload); }

FN(jobject, mediaapp_SearchActivity, search)(JNIEnv *env, jobject self, jstring text)
{
	say(env, "SearchActivity.search", "s", text);

	jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
	jmethodID listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
	jmethodID listAdd = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
	jclass channelClass = (*env)->FindClass(env, "com/belnevel/mediaapp/SearchChannel");
	jmethodID channelInit = (*env)->GetMethodID(env, channelClass, "<init>",
		"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID toLowerCase = (*env)->GetMethodID(env, stringClass, "toLowerCase", "()Ljava/lang/String;");
	jmethodID contains = (*env)->GetMethodID(env, stringClass, "contains", "(Ljava/lang/CharSequence;)Z");
	jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");

	jobject channels = (*env)->NewObject(env, listClass, listInit);
	jobject filtered = (*env)->NewObject(env, listClass, listInit);
	jobject query = text != NULL ? (*env)->CallObjectMethod(env, text, toLowerCase) : NULL;

	const char *path = getenv("MEDIAAPP_CHANNELS");
	FILE *file = fopen(path != NULL && *path != 0 ? path : "stubs/data/channels.txt", "r");
	char line[1024];
	int index = 0;
	while (file != NULL && fgets(line, sizeof line, file) != NULL) {
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == 0)
			continue;
		jstring parts[4] = { NULL, NULL, NULL, NULL };
		char *rest = line;
		for (int i = 0; i < 4 && rest != NULL; i++) {
			char *bar = strchr(rest, '|');
			if (bar != NULL)
				*bar = 0;
			parts[i] = (*env)->NewStringUTF(env, rest);
			rest = bar != NULL ? bar + 1 : NULL;
		}
		jobject channel = (*env)->NewObject(env, channelClass, channelInit, parts[0], parts[1], parts[2], parts[3]);
		(*env)->CallBooleanMethod(env, channels, listAdd, channel);
		jobject title = (*env)->CallObjectMethod(env, parts[0], toLowerCase);
		if (query != NULL && (*env)->CallBooleanMethod(env, title, contains, query))
			(*env)->CallBooleanMethod(env, filtered, listAdd, (*env)->CallStaticObjectMethod(env, integerClass, valueOf, index));
		index++;
		for (int i = 0; i < 4; i++)
			if (parts[i] != NULL)
				(*env)->DeleteLocalRef(env, parts[i]);
		(*env)->DeleteLocalRef(env, channel);
		(*env)->DeleteLocalRef(env, title);
	}
	if (file != NULL)
		fclose(file);

	jclass resultsClass = (*env)->FindClass(env, "com/belnevel/mediaapp/SearchResults");
	jmethodID resultsInit = (*env)->GetMethodID(env, resultsClass, "<init>", "(Ljava/util/ArrayList;Ljava/util/ArrayList;)V");
	return (*env)->NewObject(env, resultsClass, resultsInit, channels, filtered);
}

/* com.belnevel.symphony */
FN(void, symphony_MailComposer, OnMailComposingFinished)(JNIEnv *env, jobject self, jlong ptr)
{ say(env, "MailComposer.OnMailComposingFinished", "j", ptr); }
FN(void, symphony_MyWebView, onFinishLoadingNative)(JNIEnv *env, jobject self)
{ say(env, "MyWebView.onFinishLoadingNative", "j", method_pointer(env, self)); }

FN(void, symphony_TextInput, onFocusChangeNative)(JNIEnv *env, jobject self, jboolean hasFocus)
{ say(env, "TextInput.onFocusChangeNative", "jz", method_pointer(env, self), hasFocus); }
FN(void, symphony_TextInput, onEnterKeyNative)(JNIEnv *env, jobject self)
{ say(env, "TextInput.onEnterKeyNative", "j", method_pointer(env, self)); }
FN(jstring, symphony_TextInput, onFormatTextNative)(JNIEnv *env, jobject self, jstring text)
{ say(env, "TextInput.onFormatTextNative", "js", method_pointer(env, self), text); return NULL; }
FN(void, symphony_TextInput, onAfterTextChangedNative)(JNIEnv *env, jobject self)
{ say(env, "TextInput.onAfterTextChangedNative", "j", method_pointer(env, self)); }
FN(void, symphony_TextInput, onKeyboardBackNative)(JNIEnv *env, jobject self)
{ say(env, "TextInput.onKeyboardBackNative", "j", method_pointer(env, self)); }

/* Facebook (int pointers) */
FN(void, symphony_Facebook, OnUserLoggedIn)(JNIEnv *env, jobject self, jint ptr, jstring accessToken, jlong expiration)
{ say(env, "Facebook.OnUserLoggedIn", "isj", ptr, accessToken, expiration); }
FN(void, symphony_Facebook, OnUserCancelledLogin)(JNIEnv *env, jobject self, jint ptr, jboolean userDeny)
{ say(env, "Facebook.OnUserCancelledLogin", "iz", ptr, userDeny); }
FN(void, symphony_Facebook, OnUserLoggedOut)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "Facebook.OnUserLoggedOut", "i", ptr); }
FN(void, symphony_Facebook, OnSessionInvalidated)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "Facebook.OnSessionInvalidated", "i", ptr); }
FN(void, symphony_Facebook, OnFailedReceivingSelf)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "Facebook.OnFailedReceivingSelf", "i", ptr); }
FN(void, symphony_Facebook, OnReceivedSelf)(JNIEnv *env, jobject self, jint ptr, jstring userName, jstring userId)
{ say(env, "Facebook.OnReceivedSelf", "iss", ptr, userName, userId); }
FN(void, symphony_Facebook, OnFailedReceivingFriendsList)(JNIEnv *env, jobject self, jint ptr, jint type)
{ say(env, "Facebook.OnFailedReceivingFriendsList", "ii", ptr, type); }
FN(void, symphony_Facebook, OnReceivedFriendsList)(JNIEnv *env, jobject self, jint ptr, jint type, jobject names, jobject uids)
{ say(env, "Facebook.OnReceivedFriendsList", "iioo", ptr, type, names, uids); }
FN(void, symphony_Facebook, OnFailedReceivingObject)(JNIEnv *env, jobject self, jint ptr, jstring objectId)
{ say(env, "Facebook.OnFailedReceivingObject", "is", ptr, objectId); }
FN(void, symphony_Facebook, OnReceivedObject)(JNIEnv *env, jobject self, jint ptr, jstring objectId, jstring json)
{ say(env, "Facebook.OnReceivedObject", "iss", ptr, objectId, json); }
FN(void, symphony_Facebook, OnPostToWallFinished)(JNIEnv *env, jobject self, jint ptr, jint result)
{ say(env, "Facebook.OnPostToWallFinished", "ii", ptr, result); }
FN(void, symphony_Facebook, OnSendRequestFailed)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "Facebook.OnSendRequestFailed", "i", ptr); }
FN(void, symphony_Facebook, OnSendRequestCancled)(JNIEnv *env, jobject self, jint ptr)
{ say(env, "Facebook.OnSendRequestCancled", "i", ptr); }
FN(void, symphony_Facebook, OnSendRequestComplete)(JNIEnv *env, jobject self, jint ptr, jstring requestId, jobject toIds)
{ say(env, "Facebook.OnSendRequestComplete", "iso", ptr, requestId, toIds); }
