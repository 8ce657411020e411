/*
 * Stand-in for libProtobuf, the native danmaku chat client behind com.gallano.danmaku.DanmakuManager
 * (its 14 native methods), which is not in the project. The real client talks to the chat server
 * over the network; this one keeps the server's part in the process: each room keeps its last
 * ROOM_KEEP chats, and a client that joins a room is handed the room's kept chats and every chat
 * sent into it after, except its own (the sender shows its own chat itself). While connected, each
 * poll also brings a "heartbeat" message. Built by the pom with gcc and the JDK's JNI headers into
 * target/native/libProtobuf.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define ROOM_KEEP 100

typedef struct {
	char *text, *nick, *uid, *cid, *room;
	jint color;
	jlong time;
	int sender;
} chat_t;

typedef struct room {
	char *id;
	chat_t chats[ROOM_KEEP]; /* chat number n is at n % ROOM_KEEP */
	long next;               /* number of the next chat */
	struct room *link;
} room_t;

typedef struct client {
	jweak obj; /* the DanmakuManager */
	int id, alive, joined, max_size;
	char *room, *uid, *cid;
	long cursor; /* number of the next chat to hand back */
	struct client *link;
} client_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static room_t *rooms;
static client_t *clients;
static int last_id;

static char *dup_str(JNIEnv *env, jstring s) {
	if (s == NULL)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *d = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return d;
}

static void set_str(char **field, char *value) {
	free(*field);
	*field = value;
}

static room_t *find_room(const char *id) {
	room_t *r;
	for (r = rooms; r != NULL; r = r->link)
		if (strcmp(r->id, id) == 0)
			return r;
	r = calloc(1, sizeof(room_t));
	r->id = strdup(id);
	r->link = rooms;
	rooms = r;
	return r;
}

static long first_kept(room_t *r) {
	return r->next > ROOM_KEEP ? r->next - ROOM_KEEP : 0;
}

/* The client of this DanmakuManager; made when create is set. Drops the clients of collected managers. */
static client_t *find_client(JNIEnv *env, jobject obj, int create) {
	client_t **p = &clients, *c;
	while ((c = *p) != NULL) {
		if ((*env)->IsSameObject(env, c->obj, obj))
			return c;
		if ((*env)->IsSameObject(env, c->obj, NULL)) {
			*p = c->link;
			(*env)->DeleteWeakGlobalRef(env, c->obj);
			free(c->room), free(c->uid), free(c->cid), free(c);
			continue;
		}
		p = &c->link;
	}
	if (!create)
		return NULL;
	c = calloc(1, sizeof(client_t));
	c->obj = (*env)->NewWeakGlobalRef(env, obj);
	c->id = ++last_id;
	c->max_size = 10000;
	c->link = clients;
	clients = c;
	return c;
}

static jstring new_str(JNIEnv *env, const char *s) {
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

static void set_field(JNIEnv *env, jclass k, jobject o, const char *name, const char *value) {
	jstring s = new_str(env, value);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, k, name, "Ljava/lang/String;"), s);
	if (s != NULL)
		(*env)->DeleteLocalRef(env, s);
}

/* Hands back the chats after the client's cursor (at most max) as new DanmakuChats, then a heartbeat. */
static jint get_chat(JNIEnv *env, jobject obj, jobject chats, jobject messages, jint max) {
	jint n = 0;
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 0);
	if (c == NULL || !c->alive) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, chats), "add", "(Ljava/lang/Object;)Z");
	if (c->joined) {
		room_t *r = find_room(c->room);
		jclass k = (*env)->FindClass(env, "com/gallano/danmaku/DanmakuChat");
		jmethodID init = (*env)->GetMethodID(env, k, "<init>", "()V");
		if (c->cursor < first_kept(r))
			c->cursor = first_kept(r);
		for (; c->cursor < r->next && n < max; c->cursor++) {
			chat_t *m = &r->chats[c->cursor % ROOM_KEEP];
			if (m->sender == c->id)
				continue;
			jobject o = (*env)->NewObject(env, k, init);
			set_field(env, k, o, "chatText", m->text);
			set_field(env, k, o, "nickName", m->nick);
			set_field(env, k, o, "userId", m->uid);
			set_field(env, k, o, "channelId", m->cid);
			set_field(env, k, o, "roomId", m->room);
			(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "textColor", "I"), m->color);
			(*env)->SetLongField(env, o, (*env)->GetFieldID(env, k, "playerTime", "J"), m->time);
			(*env)->CallBooleanMethod(env, chats, add, o);
			(*env)->DeleteLocalRef(env, o);
			n++;
		}
	}
	if (messages != NULL) {
		jstring h = (*env)->NewStringUTF(env, "heartbeat");
		(*env)->CallBooleanMethod(env, messages, add, h);
		(*env)->DeleteLocalRef(env, h);
	}
	pthread_mutex_unlock(&lock);
	return n;
}

/* Connects; the room is to be joined, and one joined before is read on from where the client was. */
JNIEXPORT void JNICALL Java_com_gallano_danmaku_DanmakuManager_initClient(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 1);
	c->alive = 1;
	c->joined = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_gallano_danmaku_DanmakuManager_isClientAlive(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 0);
	jboolean alive = c != NULL && c->alive;
	pthread_mutex_unlock(&lock);
	return alive;
}

JNIEXPORT jboolean JNICALL Java_com_gallano_danmaku_DanmakuManager_isClientConnected(JNIEnv *env, jobject obj) {
	return Java_com_gallano_danmaku_DanmakuManager_isClientAlive(env, obj);
}

/* A null argument keeps what the client has; a new room is joined from its kept chats. */
JNIEXPORT jboolean JNICALL Java_com_gallano_danmaku_DanmakuManager_setClientInfo(JNIEnv *env, jobject obj,
		jstring room, jstring uid, jstring cid, jboolean join) {
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 0);
	jboolean joined = JNI_FALSE;
	if (c != NULL && c->alive) {
		if (room != NULL) {
			char *id = dup_str(env, room);
			if (c->room == NULL || strcmp(c->room, id) != 0)
				c->cursor = first_kept(find_room(id));
			set_str(&c->room, id);
		}
		if (uid != NULL)
			set_str(&c->uid, dup_str(env, uid));
		if (cid != NULL)
			set_str(&c->cid, dup_str(env, cid));
		c->joined = join && c->room != NULL;
		joined = c->joined;
	}
	pthread_mutex_unlock(&lock);
	return joined;
}

JNIEXPORT jint JNICALL Java_com_gallano_danmaku_DanmakuManager_getChat__Ljava_util_ArrayList_2Ljava_util_ArrayList_2I(
		JNIEnv *env, jobject obj, jobject chats, jobject messages, jint max) {
	return get_chat(env, obj, chats, messages, max);
}

JNIEXPORT jint JNICALL Java_com_gallano_danmaku_DanmakuManager_getChat__Ljava_util_ArrayList_2Ljava_util_ArrayList_2(
		JNIEnv *env, jobject obj, jobject chats, jobject messages) {
	return get_chat(env, obj, chats, messages, ROOM_KEEP);
}

JNIEXPORT jint JNICALL Java_com_gallano_danmaku_DanmakuManager_getChat__Ljava_util_ArrayList_2I(
		JNIEnv *env, jobject obj, jobject chats, jint max) {
	return get_chat(env, obj, chats, NULL, max);
}

JNIEXPORT jint JNICALL Java_com_gallano_danmaku_DanmakuManager_getChat__Ljava_util_ArrayList_2(
		JNIEnv *env, jobject obj, jobject chats) {
	return get_chat(env, obj, chats, NULL, ROOM_KEEP);
}

/* Puts the chat into the client's room; false when not in a room or longer than the max size (bytes). */
JNIEXPORT jboolean JNICALL Java_com_gallano_danmaku_DanmakuManager_sendChat(JNIEnv *env, jobject obj,
		jstring text, jint color, jlong time, jstring nick) {
	if (text == NULL)
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 0);
	jboolean sent = JNI_FALSE;
	if (c != NULL && c->alive && c->joined && (*env)->GetStringUTFLength(env, text) <= c->max_size) {
		room_t *r = find_room(c->room);
		chat_t *m = &r->chats[r->next % ROOM_KEEP];
		free(m->text), free(m->nick), free(m->uid), free(m->cid), free(m->room);
		m->text = dup_str(env, text);
		m->nick = dup_str(env, nick);
		m->uid = c->uid == NULL ? NULL : strdup(c->uid);
		m->cid = c->cid == NULL ? NULL : strdup(c->cid);
		m->room = strdup(c->room);
		m->color = color;
		m->time = time;
		m->sender = c->id;
		r->next++;
		sent = JNI_TRUE;
	}
	pthread_mutex_unlock(&lock);
	return sent;
}

JNIEXPORT void JNICALL Java_com_gallano_danmaku_DanmakuManager_setMaxMessageSize(JNIEnv *env, jobject obj, jint size) {
	pthread_mutex_lock(&lock);
	find_client(env, obj, 1)->max_size = size;
	pthread_mutex_unlock(&lock);
}

/* Leaves the room. */
JNIEXPORT void JNICALL Java_com_gallano_danmaku_DanmakuManager_exitAll(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 0);
	if (c != NULL)
		c->joined = 0;
	pthread_mutex_unlock(&lock);
}

/* Disconnects; the client keeps its max size for a later initClient. */
JNIEXPORT void JNICALL Java_com_gallano_danmaku_DanmakuManager_closeClient(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 0);
	if (c != NULL)
		c->alive = c->joined = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_gallano_danmaku_DanmakuManager_hasJoinedRoom(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 0);
	jboolean joined = c != NULL && c->joined;
	pthread_mutex_unlock(&lock);
	return joined;
}

/* Reconnects: the room is to be joined again, from where the client had read. */
JNIEXPORT void JNICALL Java_com_gallano_danmaku_DanmakuManager_resetClient(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	client_t *c = find_client(env, obj, 0);
	if (c != NULL) {
		c->alive = 1;
		c->joined = 0;
	}
	pthread_mutex_unlock(&lock);
}
