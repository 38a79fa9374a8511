/* Stand-in for the game engine's native library libminiempirecpp (outside code). Each call the Java code
   makes into the engine prints one line "ENGINE <Class>.<method>(<args>)" on System.out and, when the Java
   system property engine.log names a file, appends the same line there. Answers: getLanguage "",
   getGamePluginList the property engine.plugins or "", pluginMonitor false; getNotificationViaHttp hands
   NotificationReceiver.showNotification the property engine.notification when set; the diff update is
   done by Debian's bspatch. */
#include <errno.h>
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

/* System.getProperty(name) as a new local jstring, or NULL */
static jstring prop(JNIEnv *env, const char *name)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
}

/* argument kinds: 's' jstring, 'b' jboolean, 'i' jint */
static void engine(JNIEnv *env, const char *call, const char *kinds, ...)
{
	char *line = NULL;
	size_t len = 0;
	FILE *out = open_memstream(&line, &len);
	va_list ap;
	va_start(ap, kinds);
	fprintf(out, "ENGINE %s(", call);
	for (const char *k = kinds; *k; k++) {
		if (k != kinds)
			fputs(", ", out);
		if (*k == 'i') {
			fprintf(out, "%d", (int)va_arg(ap, jint));
		} else if (*k == 'b') {
			fputs(va_arg(ap, int) ? "true" : "false", out);
		} else {
			jstring s = va_arg(ap, jstring);
			if (s == NULL) {
				fputs("null", out);
			} else {
				const char *c = (*env)->GetStringUTFChars(env, s, NULL);
				fputs(c, out);
				(*env)->ReleaseStringUTFChars(env, s, c);
			}
		}
	}
	va_end(ap);
	fputs(")\n", out);
	fclose(out);
	/* through Java's System.out, so the line keeps its place among the Java side's output */
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject sysout = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID print = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sysout), "print", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, sysout, print, (*env)->NewStringUTF(env, line));
	jstring path = prop(env, "engine.log");
	if (path != NULL) {
		const char *p = (*env)->GetStringUTFChars(env, path, NULL);
		FILE *f = fopen(p, "a");
		if (f != NULL) {
			fputs(line, f);
			fclose(f);
		}
		(*env)->ReleaseStringUTFChars(env, path, p);
	}
	free(line);
}

/* com.nortetix.ilovegametw.MiniEmpire */
#define ME(name) JNIEXPORT void JNICALL Java_com_nortetix_ilovegametw_MiniEmpire_##name
ME(ilgPlatFormLogoutCallback)(JNIEnv *env, jclass c) { engine(env, "MiniEmpire.ilgPlatFormLogoutCallback", ""); }
ME(ilgPlatFormLoginCallback)(JNIEnv *env, jclass c) { engine(env, "MiniEmpire.ilgPlatFormLoginCallback", ""); }
ME(ilgPlatFormChargeStateCallback)(JNIEnv *env, jclass c, jboolean ok)
{ engine(env, "MiniEmpire.ilgPlatFormChargeStateCallback", "b", ok); }
ME(ilgPlatFormMessageBoxCallback)(JNIEnv *env, jclass c, jstring title, jstring msg)
{ engine(env, "MiniEmpire.ilgPlatFormMessageBoxCallback", "ss", title, msg); }
ME(ilgPlatFormGetServerListCallback)(JNIEnv *env, jclass c, jstring data)
{ engine(env, "MiniEmpire.ilgPlatFormGetServerListCallback", "s", data); }
ME(ilgPlatFormSetMessageBlockCallback)(JNIEnv *env, jclass c) { engine(env, "MiniEmpire.ilgPlatFormSetMessageBlockCallback", ""); }
ME(ilgPlatFormSendInviteCallback)(JNIEnv *env, jclass c, jstring user, jboolean ok, jstring msg)
{ engine(env, "MiniEmpire.ilgPlatFormSendInviteCallback", "sbs", user, ok, msg); }
ME(ilgPlatFormSendGiftCallback)(JNIEnv *env, jclass c, jstring user, jboolean ok, jstring msg)
{ engine(env, "MiniEmpire.ilgPlatFormSendGiftCallback", "sbs", user, ok, msg); }
ME(ilgPlatFormGetGiftListsCallback)(JNIEnv *env, jclass c, jstring list)
{ engine(env, "MiniEmpire.ilgPlatFormGetGiftListsCallback", "s", list); }
ME(ilgPlatFormReceiveGiftCallback)(JNIEnv *env, jclass c, jstring gift, jstring server, jboolean ok, jstring msg)
{ engine(env, "MiniEmpire.ilgPlatFormReceiveGiftCallback", "ssbs", gift, server, ok, msg); }
ME(PushTokenLocal)(JNIEnv *env, jclass c) { engine(env, "MiniEmpire.PushTokenLocal", ""); }
ME(sendFacebookPostCallback)(JNIEnv *env, jclass c, jboolean ok) { engine(env, "MiniEmpire.sendFacebookPostCallback", "b", ok); }
ME(storeIDAndPassword)(JNIEnv *env, jclass c, jstring id, jstring pw) { engine(env, "MiniEmpire.storeIDAndPassword", "ss", id, pw); }
ME(ilgPlatFormGetFriendListsCallback)(JNIEnv *env, jclass c, jstring list)
{ engine(env, "MiniEmpire.ilgPlatFormGetFriendListsCallback", "s", list); }
ME(ilgPlatFormGetInviteListsCallback)(JNIEnv *env, jclass c, jstring list)
{ engine(env, "MiniEmpire.ilgPlatFormGetInviteListsCallback", "s", list); }

/* common.GameSystem */
JNIEXPORT jboolean JNICALL Java_common_GameSystem_pluginMonitor(JNIEnv *env, jclass c)
{
	engine(env, "GameSystem.pluginMonitor", "");
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_common_GameSystem_getGamePluginList(JNIEnv *env, jclass c)
{
	engine(env, "GameSystem.getGamePluginList", "");
	jstring list = prop(env, "engine.plugins");
	return list != NULL ? list : (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_common_GameSystem_dialogCallBack(JNIEnv *env, jclass c, jint box, jint button)
{ engine(env, "GameSystem.dialogCallBack", "ii", box, button); }

JNIEXPORT void JNICALL Java_common_GameSystem_exitGame(JNIEnv *env, jclass c) { engine(env, "GameSystem.exitGame", ""); }

JNIEXPORT jstring JNICALL Java_common_GameSystem_getLanguage(JNIEnv *env, jclass c, jint id)
{
	engine(env, "GameSystem.getLanguage", "i", id);
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_common_GameSystem_diffUpdateDone(JNIEnv *env, jclass c, jstring file)
{ engine(env, "GameSystem.diffUpdateDone", "s", file); }

/* common.NotificationReceiver: the real engine fetches the text from its server */
JNIEXPORT void JNICALL Java_common_NotificationReceiver_getNotificationViaHttp(JNIEnv *env, jclass c)
{
	engine(env, "NotificationReceiver.getNotificationViaHttp", "");
	jstring text = prop(env, "engine.notification");
	if (text != NULL) {
		jmethodID show = (*env)->GetStaticMethodID(env, c, "showNotification", "(Ljava/lang/String;)V");
		(*env)->CallStaticVoidMethod(env, c, show, text);
	}
}

/* com.nortetix.diffupdate.DiffUpdateTool */
static char diff_message[1024] = "";

JNIEXPORT jboolean JNICALL Java_com_nortetix_diffupdate_DiffUpdateTool_MakeNewPackFromPatchAndOldPack(
	JNIEnv *env, jobject self, jstring patch, jstring old, jstring new_pack)
{
	engine(env, "DiffUpdateTool.MakeNewPackFromPatchAndOldPack", "sss", patch, old, new_pack);
	if (patch == NULL || old == NULL || new_pack == NULL) {
		strcpy(diff_message, "bspatch failed: missing path");
		return JNI_FALSE;
	}
	const char *p = (*env)->GetStringUTFChars(env, patch, NULL);
	const char *o = (*env)->GetStringUTFChars(env, old, NULL);
	const char *n = (*env)->GetStringUTFChars(env, new_pack, NULL);
	char *argv[] = { "bspatch", (char *)o, (char *)n, (char *)p, NULL };
	int err[2], status = -1;
	pid_t pid = -1;
	if (pipe(err) == 0) {
		pid = fork();
		if (pid == 0) {
			/* child: bspatch's error text goes into the pipe */
			dup2(err[1], 2);
			close(err[0]);
			close(err[1]);
			execvp("bspatch", argv);
			perror("bspatch");
			_exit(127);
		}
		close(err[1]);
		if (pid < 0)
			close(err[0]);
	}
	(*env)->ReleaseStringUTFChars(env, patch, p);
	(*env)->ReleaseStringUTFChars(env, old, o);
	(*env)->ReleaseStringUTFChars(env, new_pack, n);
	if (pid < 0) {
		strcpy(diff_message, "bspatch failed: cannot start it");
		return JNI_FALSE;
	}
	char text[768], rest[256];
	size_t used = 0;
	ssize_t r;
	/* keep what fits, drain the rest so bspatch never blocks on a full pipe */
	while ((r = used < sizeof text - 1 ? read(err[0], text + used, sizeof text - 1 - used) : read(err[0], rest, sizeof rest)) > 0)
		if (used < sizeof text - 1)
			used += r;
	text[used] = 0;
	while (used > 0 && text[used - 1] == '\n')
		text[--used] = 0;
	close(err[0]);
	while (waitpid(pid, &status, 0) < 0 && errno == EINTR)
		;
	if (WIFEXITED(status) && WEXITSTATUS(status) == 0) {
		diff_message[0] = 0;
		return JNI_TRUE;
	}
	if (WIFEXITED(status))
		snprintf(diff_message, sizeof diff_message, "bspatch failed (exit status %d): %s", WEXITSTATUS(status), text);
	else
		snprintf(diff_message, sizeof diff_message, "bspatch failed (signal %d): %s", WTERMSIG(status), text);
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_nortetix_diffupdate_DiffUpdateTool_GetReturnMessage(JNIEnv *env, jobject self)
{
	engine(env, "DiffUpdateTool.GetReturnMessage", "");
	return (*env)->NewStringUTF(env, diff_message);
}
