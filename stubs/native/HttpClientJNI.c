/* Stand-in for libHttpClientJNI (outside native library), the transport behind
 * com.solmelin.api.HttpClientJNI: JNIHttpPost does a blocking HTTP/1.0 POST over a socket to the
 * loopback host:port in the Java system property "ilovegame.server", sending the values given to
 * Init/setToken/setLanguage/setServerId as headers, and keeps the status, body and error text for
 * the getters. The headers are one state, guarded by a mutex; an answer belongs to the thread that
 * posted it (each client posts and reads on its own thread), so no other client's close can clear it. */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>

#define FN(name) JNICALL Java_com_solmelin_api_HttpClientJNI_##name

enum { TOKEN, DEVICENAME, DEVICEOS, DEVICEID, VERSION, SDKVERSION, PACKAGENAME, LANGUAGE, KEY, NSTR };
static const char *sNames[] = { "token", "devicename", "deviceos", "deviceid", "version", "sdkversion", "packagename", "language" };

static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;
static char *sStr[NSTR];
static int sVersionCode, sServerId;
static __thread int sCode;
static __thread char *sData;
static __thread size_t sDataLen;
static __thread char sError[256];

/* Stores a Java string; CR/LF become spaces so a value cannot break the header block. */
static void setStr(JNIEnv *env, int i, jstring s)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	pthread_mutex_lock(&sLock);
	free(sStr[i]);
	sStr[i] = c ? strdup(c) : NULL;
	for (char *p = sStr[i]; p && *p; p++)
		if (*p == '\r' || *p == '\n') *p = ' ';
	pthread_mutex_unlock(&sLock);
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void clearResponse(void)
{
	free(sData);
	sData = NULL;
	sDataLen = 0;
	sCode = 0;
	sError[0] = 0;
}

static jbyteArray toBytes(JNIEnv *env, const char *p, size_t n)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize) n);
	if (a && n) (*env)->SetByteArrayRegion(env, a, 0, (jsize) n, (const jbyte *) p);
	return a;
}

JNIEXPORT void FN(JNIHttpInit)(JNIEnv *env, jobject thiz, jstring token, jstring devicename, jstring deviceos, jstring deviceid, jstring version, jstring sdkversion, jstring packagename, jint versioncode, jint serverid)
{
	jstring v[] = { token, devicename, deviceos, deviceid, version, sdkversion, packagename };
	for (int i = 0; i < 7; i++) setStr(env, i, v[i]);
	pthread_mutex_lock(&sLock);
	sVersionCode = versioncode;
	sServerId = serverid;
	pthread_mutex_unlock(&sLock);
}

JNIEXPORT void FN(JNIToken)(JNIEnv *env, jobject thiz, jstring token) { setStr(env, TOKEN, token); }
JNIEXPORT void FN(JNILanguage)(JNIEnv *env, jobject thiz, jstring lang) { setStr(env, LANGUAGE, lang); }
JNIEXPORT jint FN(JNIHttpKey)(JNIEnv *env, jobject thiz, jstring key) { setStr(env, KEY, key); return 0; }
JNIEXPORT jint FN(JNIPerform)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT void FN(JNIServerId)(JNIEnv *env, jobject thiz, jint serverid)
{
	pthread_mutex_lock(&sLock);
	sServerId = serverid;
	pthread_mutex_unlock(&sLock);
}

JNIEXPORT void FN(JNIClose)(JNIEnv *env, jobject thiz) { clearResponse(); }

/* Sends the request and reads the whole answer; returns 0 or -1 with sError set (lock held). */
static int doPost(const char *server, const char *uri, const char *body, size_t bodyLen)
{
	char host[64];
	const char *colon = strrchr(server, ':');
	int port = colon ? atoi(colon + 1) : 0;
	struct sockaddr_in addr = { .sin_family = AF_INET };
	if (!colon || colon - server >= (long) sizeof host || port <= 0 || port > 65535) {
		snprintf(sError, sizeof sError, "ilovegame.server is not host:port: %s", server);
		return -1;
	}
	memcpy(host, server, colon - server);
	host[colon - server] = 0;
	if (strcmp(host, "localhost") == 0) strcpy(host, "127.0.0.1");
	if (inet_pton(AF_INET, host, &addr.sin_addr) != 1 || (ntohl(addr.sin_addr.s_addr) >> 24) != 127) {
		snprintf(sError, sizeof sError, "ilovegame.server must be a loopback address: %s", server);
		return -1;
	}
	addr.sin_port = htons(port);

	size_t cap = bodyLen + 1024;
	for (int i = 0; i < NSTR; i++) cap += sStr[i] ? strlen(sStr[i]) : 0;
	char *req = malloc(cap);
	int n = snprintf(req, cap, "POST %s HTTP/1.0\r\nHost: %s\r\nContent-Type: application/json\r\nContent-Length: %zu\r\n"
			"versioncode: %d\r\nserverid: %d\r\n", uri, server, bodyLen, sVersionCode, sServerId);
	for (int i = 0; i < LANGUAGE + 1; i++)
		n += snprintf(req + n, cap - n, "%s: %s\r\n", sNames[i], sStr[i] ? sStr[i] : "");
	n += snprintf(req + n, cap - n, "\r\n");
	memcpy(req + n, body, bodyLen);
	n += bodyLen;

	int fd = socket(AF_INET, SOCK_STREAM, 0);
	struct timeval tv = { 60, 0 };
	if (fd >= 0) {
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
	}
	if (fd < 0 || connect(fd, (struct sockaddr *) &addr, sizeof addr) != 0) {
		snprintf(sError, sizeof sError, "connect to %s failed: %s", server, strerror(errno));
		if (fd >= 0) close(fd);
		free(req);
		return -1;
	}
	for (int off = 0; off < n;) {
		ssize_t w = send(fd, req + off, n - off, MSG_NOSIGNAL);
		if (w <= 0) {
			snprintf(sError, sizeof sError, "send to %s failed: %s", server, strerror(errno));
			close(fd);
			free(req);
			return -1;
		}
		off += w;
	}
	free(req);

	size_t len = 0, size = 4096;
	char *buf = malloc(size + 1);
	ssize_t r;
	while ((r = recv(fd, buf + len, size - len, 0)) > 0) {
		len += r;
		if (len == size) buf = realloc(buf, (size *= 2) + 1);
	}
	int err = errno;
	close(fd);
	buf[len] = 0;
	char *end = strstr(buf, "\r\n\r\n");
	if (r < 0 || !end || sscanf(buf, "HTTP/%*d.%*d %d", &sCode) != 1) {
		snprintf(sError, sizeof sError, "no HTTP answer from %s: %s", server, r < 0 ? strerror(err) : "bad status line");
		sCode = 0;
		free(buf);
		return -1;
	}
	sDataLen = len - (end + 4 - buf);
	sData = malloc(sDataLen + 1);
	memcpy(sData, end + 4, sDataLen);
	free(buf);
	return 0;
}

JNIEXPORT jint FN(JNIHttpPost)(JNIEnv *env, jobject thiz, jstring url, jstring data)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "ilovegame.server"));
	jbyteArray bytes = NULL;
	if (data) {
		jmethodID getBytes = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, data), "getBytes", "(Ljava/lang/String;)[B");
		bytes = (jbyteArray) (*env)->CallObjectMethod(env, data, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	}
	const char *server = prop ? (*env)->GetStringUTFChars(env, prop, NULL) : NULL;
	const char *uri = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
	jbyte *body = bytes ? (*env)->GetByteArrayElements(env, bytes, NULL) : NULL;
	size_t bodyLen = bytes ? (size_t) (*env)->GetArrayLength(env, bytes) : 0;

	pthread_mutex_lock(&sLock);
	clearResponse();
	int ret = -1;
	if (!server || !*server)
		snprintf(sError, sizeof sError, "system property ilovegame.server (host:port of the game server) is not set");
	else
		ret = doPost(server, uri ? uri : "/", body ? (const char *) body : "", bodyLen);
	pthread_mutex_unlock(&sLock);

	if (body) (*env)->ReleaseByteArrayElements(env, bytes, body, JNI_ABORT);
	if (uri) (*env)->ReleaseStringUTFChars(env, url, uri);
	if (server) (*env)->ReleaseStringUTFChars(env, prop, server);
	return ret;
}

JNIEXPORT jint FN(JNIGetResponseCode)(JNIEnv *env, jobject thiz) { return sCode; }
JNIEXPORT jbyteArray FN(JNIGetData)(JNIEnv *env, jobject thiz) { return toBytes(env, sData, sDataLen); }
JNIEXPORT jbyteArray FN(JNIGetError)(JNIEnv *env, jobject thiz) { return toBytes(env, sError, strlen(sError)); }
