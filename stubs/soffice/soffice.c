/*
 * Stand-in for the native office-document engine (libsoffice) that com.ixvato.soffice drives
 * through SJInterface. The engine can't be had and no renderer is rebuilt here:
 * - pages are plain blank pages (white on grey, sized by the zoom) drawn into the bitmaps asked;
 * - the page count comes from the file: PDF page objects, the slides or sheets listed in a pptx
 *   or xlsx, else a size rule (3000 bytes a page of text, 32 KB a page of anything else);
 * - search runs over the file's raw bytes (text inside compressed OOXML parts is not found);
 * - writing the annotated document copies the loaded file to the destination: the annotations
 *   are not written into it (a real annotated document, OOXML or PDF, is beyond a stand-in).
 * Results go back synchronously inside SJDoAction through SJDelegate.createSsnActionDelegate and
 * SJDelegate.actionDelegate. The request-timer result is never sent. Written from the Java
 * callers (SJInterface, SJDelegate, SOInterface).
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define PKG "com/ixvato/soffice/sjinterface/impl/"
#define MAX_CTX 16
#define PAGE_W 595 /* an A4 page in points: its width in pixels at zoom 100 */
#define PAGE_H 842
#define GREY ((jint)0xFF808080)
#define WHITE ((jint)0xFFFFFFFF)

typedef struct {
	int used, dpi, w, h, landscape, ext, pages, page, zoom;
	long found;     /* search cursor: offset of the last match, -1 before any */
	char *path;     /* the open document */
	char *loaded;   /* the file of LOAD_FILE */
} Ctx;

static Ctx ctxs[MAX_CTX + 1]; /* the handle is the index; 0 is no context */
static int cur;
static jobject delegate;

/* Extensions the viewer knows (SOConstants) and their eSODocExtensionType. */
static const struct { const char *ext; int type; } exts[] = {
	{".doc", 2}, {".dot", 2}, {".docx", 17}, {".dotx", 17}, {".rtf", 35}, {".ppt", 1},
	{".pps", 1}, {".pot", 1}, {".pptx", 18}, {".ppsx", 18}, {".potx", 18}, {".xls", 4},
	{".xlt", 4}, {".xlsx", 19}, {".xltx", 19}, {".csv", 11}, {".txt", 11}, {".xml", 11},
	{".asc", 11}, {".pdf", 5}, {".hwp", 3}};

/* Classes come from the objects in hand (under Robolectric a FindClass'd one may belong to
 * another class loader). */
static jfieldID field(JNIEnv *e, jobject o, const char *n, const char *sig) {
	jclass c = (*e)->GetObjectClass(e, o);
	jfieldID f = (*e)->GetFieldID(e, c, n, sig);
	(*e)->DeleteLocalRef(e, c);
	return f;
}

static jmethodID method(JNIEnv *e, jobject o, const char *n, const char *sig) {
	jclass c = (*e)->GetObjectClass(e, o);
	jmethodID m = (*e)->GetMethodID(e, c, n, sig);
	(*e)->DeleteLocalRef(e, c);
	return m;
}

static jint geti(JNIEnv *e, jobject o, const char *n) {
	return (*e)->GetIntField(e, o, field(e, o, n, "I"));
}

static void seti(JNIEnv *e, jobject o, const char *n, jint v) {
	(*e)->SetIntField(e, o, field(e, o, n, "I"), v);
}

static jobject geto(JNIEnv *e, jobject o, const char *n, const char *sig) {
	return (*e)->GetObjectField(e, o, field(e, o, n, sig));
}

static jobject bitmap(JNIEnv *e, jobject d) {
	return geto(e, d, "pImagebuffer", "Landroid/graphics/Bitmap;");
}

static void sets(JNIEnv *e, jobject o, const char *n, const char *v) {
	(*e)->SetObjectField(e, o, field(e, o, n, "Ljava/lang/String;"), (*e)->NewStringUTF(e, v));
}

/* A String field as a malloc'd UTF-8 copy, or NULL. */
static char *getstr(JNIEnv *e, jobject o, const char *n) {
	jstring s = geto(e, o, n, "Ljava/lang/String;");
	if (s == NULL) return NULL;
	const char *u = (*e)->GetStringUTFChars(e, s, NULL);
	char *r = strdup(u);
	(*e)->ReleaseStringUTFChars(e, s, u);
	return r;
}

/* The whole file in memory (len set), or NULL when it can't be read. */
static unsigned char *slurp(const char *path, long *len) {
	FILE *f = path ? fopen(path, "rb") : NULL;
	unsigned char *b = NULL;
	if (f && fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (b = malloc(*len + 1)) && fread(b, 1, *len, f) != (size_t)*len) {
		free(b);
		b = NULL;
	}
	if (f) fclose(f);
	return b;
}

static int ext_type(const char *path) {
	const char *dot = strrchr(path, '.');
	for (size_t i = 0; dot && i < sizeof exts / sizeof exts[0]; i++)
		if (strcasecmp(dot, exts[i].ext) == 0) return exts[i].type;
	return 0;
}

static int count_pages(int ext, const unsigned char *b, long n) {
	int pages = 0;
	if (ext == 5) { /* PDF: "/Type /Page" objects, not "/Type /Pages" */
		for (long i = 0; i + 5 <= n; i++) {
			if (memcmp(b + i, "/Type", 5) != 0) continue;
			long j = i + 5;
			while (j < n && isspace(b[j])) j++;
			if (j + 5 <= n && memcmp(b + j, "/Page", 5) == 0 && (j + 5 == n || !isalnum(b[j + 5])))
				pages++;
		}
	} else if (ext == 18 || ext == 19) { /* the zip's central directory entries */
		const char *dir = ext == 18 ? "ppt/slides/slide" : "xl/worksheets/sheet";
		size_t dl = strlen(dir);
		for (long i = 0; i + 46 <= n; i++) {
			if (memcmp(b + i, "PK\1\2", 4) != 0) continue;
			size_t len = b[i + 28] | b[i + 29] << 8;
			if (len > dl && i + 46 + (long)len <= n && memcmp(b + i + 46, dir, dl) == 0) pages++;
		}
	}
	return pages > 0 ? pages : 1 + (int)((n - 1) / (ext == 11 ? 3000 : 32768));
}

/* Zoom 100 shows a page PAGE_W pixels wide; fitting the width is the start and the floor is
 * the whole page on the screen. */
static int fit_width(Ctx *x) { return x->w * 100 / PAGE_W; }
static int min_zoom(Ctx *x) {
	int fh = x->h * 100 / PAGE_H;
	return fh < fit_width(x) ? fh : fit_width(x);
}
static int max_zoom(Ctx *x) { return fit_width(x) * 4; }

/* Builds the result holder of a DONE_ type; SJDelegate leaves its nType to the engine. */
static jobject result(JNIEnv *e, int type, int p1, int p2) {
	jmethodID m = method(e, delegate, "createSsnActionDelegate",
			"(IIILjava/lang/Object;)L" PKG "SJDelegate$SsnActionDelegate;");
	jobject a = (*e)->CallObjectMethod(e, delegate, m, type, p1, p2, NULL);
	if ((*e)->ExceptionCheck(e)) return NULL;
	seti(e, a, "nType", type);
	return a;
}

static jobject data(JNIEnv *e, jobject a) {
	return geto(e, a, "pRetData", "L" PKG "SJDelegate$SsnReturnBase;");
}

/* Hands a result of context x to Java; 0 when Java threw (the exception stays pending). */
static int send(JNIEnv *e, Ctx *x, jobject a, int sub) {
	if (a == NULL) return 0;
	seti(e, a, "nSubType", sub);
	(*e)->CallVoidMethod(e, delegate, method(e, delegate, "actionDelegate",
			"(IL" PKG "SJDelegate$SsnActionDelegate;)V"), (jint)(x - ctxs), a);
	return !(*e)->ExceptionCheck(e);
}

/* A blank page pw x ph, white on grey, at the top centre of the bitmap. */
static void paint(JNIEnv *e, jobject bmp, int pw, int ph) {
	if (bmp == NULL) return;
	int w = (*e)->CallIntMethod(e, bmp, method(e, bmp, "getWidth", "()I"));
	int h = (*e)->CallIntMethod(e, bmp, method(e, bmp, "getHeight", "()I"));
	int x0 = pw < w ? (w - pw) / 2 : 0, x1 = pw < w ? x0 + pw : w;
	(*e)->CallVoidMethod(e, bmp, method(e, bmp, "eraseColor", "(I)V"), GREY);
	jintArray row = (*e)->NewIntArray(e, w);
	jint *px = (*e)->GetIntArrayElements(e, row, NULL);
	for (int i = 0; i < w; i++) px[i] = i >= x0 && i < x1 ? WHITE : GREY;
	(*e)->ReleaseIntArrayElements(e, row, px, 0);
	jmethodID set = method(e, bmp, "setPixels", "([IIIIIII)V");
	for (int y = 0; y < h && y < ph && !(*e)->ExceptionCheck(e); y++)
		(*e)->CallVoidMethod(e, bmp, set, row, 0, w, 0, y, w, 1);
}

/* DONE_DRAW_BITMAP: the current page at the current zoom, the size of the screen. */
static int draw(JNIEnv *e, Ctx *x) {
	jobject a = result(e, 5, x->w, x->h);
	if (a == NULL) return 0;
	jobject d = data(e, a);
	paint(e, bitmap(e, d), PAGE_W * x->zoom / 100, PAGE_H * x->zoom / 100);
	seti(e, d, "nRetVal", x->page);
	return send(e, x, a, 1);
}

static int open_document(JNIEnv *e, Ctx *x, jobject act) {
	long n = 0;
	free(x->path);
	x->path = getstr(e, act, "szFilePath");
	x->w = geti(e, act, "nScreenWidth");
	x->h = geti(e, act, "nScreenHeight");
	x->landscape = geti(e, act, "bLandScape");
	unsigned char *b = slurp(x->path, &n);
	x->ext = x->path ? ext_type(x->path) : 0;
	int res = b == NULL || n == 0 ? -4 : x->ext == 0 ? -3 : 1; /* open error, unsupported */
	if (res == 1) {
		x->pages = count_pages(x->ext, b, n);
		x->page = 1;
		x->zoom = fit_width(x);
		x->found = -1;
	}
	free(b);
	if (!send(e, x, result(e, 2, 0, 0), res) || res != 1) return res;
	/* No annotation yet: the view keeps this status (an office document's fling reads it). */
	jobject st = result(e, 25, 0, 0);
	if (st == NULL) return 0;
	seti(e, data(e, st), "nStatus", 0);
	return send(e, x, st, 1) && draw(e, x) ? 1 : 0;
}

static int search(JNIEnv *e, Ctx *x, jobject act) {
	long n = 0, found = -1;
	char *word = getstr(e, act, "pStrFind");
	unsigned char *b = slurp(x->path, &n);
	int up = geti(e, act, "nDirUp"), kase = geti(e, act, "nCase"), whole = geti(e, act, "nMatchWord");
	long wl = word ? (long)strlen(word) : 0;
	jobject a = result(e, 8, 0, 0);
	if (a != NULL) seti(e, data(e, a), "nSearchType", 3); /* searching */
	if (a == NULL || !send(e, x, a, 1)) { free(word); free(b); return 0; }
	long i = up ? (x->found < 0 ? n - wl : x->found - 1) : x->found + 1;
	for (; b && wl > 0 && i >= 0 && i + wl <= n && found < 0; i += up ? -1 : 1) {
		long k = 0;
		while (k < wl && (kase ? b[i + k] == (unsigned char)word[k]
				: tolower(b[i + k]) == tolower((unsigned char)word[k]))) k++;
		if (k == wl && (!whole || ((i == 0 || !isalnum(b[i - 1])) && (i + wl == n || !isalnum(b[i + wl])))))
			found = i;
	}
	if (found >= 0) x->found = found;
	a = result(e, 8, 0, 0);
	if (a != NULL) {
		jobject d = data(e, a);
		seti(e, d, "nSearchType", found >= 0 ? 1 : 2); /* MOVE_SEARCH, NO_SEARCH */
		seti(e, d, "nCurrentPage", x->page);
		seti(e, d, "nTotalPage", x->pages);
		sets(e, d, "pSearchText", word ? word : "");
	}
	free(word);
	free(b);
	return send(e, x, a, 1);
}

static int thumbnail(JNIEnv *e, Ctx *x, jobject act) {
	int page = geti(e, act, "nPage"), w = geti(e, act, "nWidth"), h = geti(e, act, "nHeight");
	if (page < 1 || page > x->pages) return -21;
	jobject a = result(e, 14, w, h);
	if (a == NULL) return 0;
	jobject d = data(e, a);
	/* the whole page fitted into the thumbnail */
	if (w * PAGE_H <= h * PAGE_W) paint(e, bitmap(e, d), w, w * PAGE_H / PAGE_W);
	else paint(e, bitmap(e, d), h * PAGE_W / PAGE_H, h);
	seti(e, d, "nRetVal", page);
	return send(e, x, a, 1);
}

static int document_info(JNIEnv *e, Ctx *x) {
	char info[256];
	jobject a = result(e, 15, x->w, x->h);
	if (a == NULL) return 0;
	jobject d = data(e, a);
	int ok = x->path != NULL;
	snprintf(info, sizeof info, "<?xml version=\"1.0\" encoding=\"utf-8\"?><core version=\"1.0\">"
			"<views res=\"%d\"/><view page=\"%d\" xOff=\"0\" yOff=\"0\" zoomScale=\"%d\"/></core>",
			x->dpi, x->page, x->zoom);
	if (ok) {
		paint(e, bitmap(e, d), PAGE_W * x->zoom / 100, PAGE_H * x->zoom / 100);
		sets(e, d, "pDocumentInfo", info);
		seti(e, d, "nInfoSize", (jint)strlen(info));
	}
	return send(e, x, a, ok ? 1 : 0);
}

/* The loaded file copied to the destination (read whole first: the two may be one file). */
static int annotation_document(JNIEnv *e, Ctx *x, jobject act) {
	long n = 0;
	char *dest = getstr(e, act, "szFilePath");
	unsigned char *b = slurp(x->loaded, &n);
	FILE *f = b && dest ? fopen(dest, "wb") : NULL;
	int res = b == NULL ? -21 : f == NULL ? -16 : fwrite(b, 1, n, f) == (size_t)n ? 1 : -17;
	if (f && fclose(f) != 0) res = -17;
	free(b);
	free(dest);
	return send(e, x, result(e, 18, 0, 0), res);
}

static void close_document(Ctx *x) {
	free(x->path);
	free(x->loaded);
	x->path = x->loaded = NULL;
	x->pages = x->page = 0;
}

JNIEXPORT void JNICALL Java_com_ixvato_soffice_sjinterface_impl_SJInterface_SJBeginNative(
		JNIEnv *e, jobject self, jobject d, jobject imageUtil) {
	delegate = (*e)->NewGlobalRef(e, d);
}

JNIEXPORT void JNICALL Java_com_ixvato_soffice_sjinterface_impl_SJInterface_SJSetLocale(
		JNIEnv *e, jobject self, jint locale) {
}

JNIEXPORT void JNICALL Java_com_ixvato_soffice_sjinterface_impl_SJInterface_SJSetHeapSize(
		JNIEnv *e, jobject self, jint size) {
}

JNIEXPORT jint JNICALL Java_com_ixvato_soffice_sjinterface_impl_SJInterface_SJDoAction(
		JNIEnv *e, jobject self, jint cmd, jobject act) {
	if (cmd == 20) { /* set context: 0 create (and select), 1 release, 2 select */
		int mode = geti(e, act, "nMode"), h = geti(e, act, "pInHandle");
		if (mode == 0) {
			for (h = 1; h <= MAX_CTX && ctxs[h].used; h++) {}
			if (h > MAX_CTX) return -9;
			memset(&ctxs[h], 0, sizeof ctxs[h]);
			ctxs[h].used = 1;
			seti(e, act, "pOutHandle", h);
			cur = h;
		} else if (h < 1 || h > MAX_CTX || !ctxs[h].used) {
			return -256;
		} else if (mode == 1) {
			close_document(&ctxs[h]);
			ctxs[h].used = 0;
			if (cur == h) cur = 0;
		} else {
			cur = h;
		}
		return 1;
	}
	if (cur == 0) return -256; /* SO_INIT_ERR_DONOT_INITIALIZE */
	Ctx *x = &ctxs[cur];
	if (x->path == NULL && (cmd == 4 || cmd == 5 || cmd == 9 || cmd == 10 || cmd == 14 || cmd == 15))
		return -21; /* no document open */
	switch (cmd) {
	case 0: /* load engine */
		x->dpi = geti(e, act, "nDpi");
		x->w = geti(e, act, "nWidth");
		x->h = geti(e, act, "nHeight");
		return 1;
	case 1: /* unload engine */
	case 3: /* close document */
		close_document(x);
		return 1;
	case 2:
		return open_document(e, x, act);
	case 4: { /* move page */
		int page = geti(e, act, "nPage");
		x->page = page < 1 ? 1 : page > x->pages ? x->pages : page;
		jobject a = result(e, 4, 0, 0);
		if (a == NULL) return 0;
		seti(e, data(e, a), "nCurrentPage", x->page);
		seti(e, data(e, a), "nTotalPage", x->pages);
		return send(e, x, a, 1) && draw(e, x) ? 1 : 0;
	}
	case 5: { /* zoom to a scale, kept within the page's limits */
		int z = geti(e, act, "nScale");
		x->zoom = z < min_zoom(x) ? min_zoom(x) : z > max_zoom(x) ? max_zoom(x) : z;
		return draw(e, x);
	}
	case 9: /* change screen */
		x->w = geti(e, act, "nWidth");
		x->h = geti(e, act, "nHeight");
		x->landscape = geti(e, act, "bLandScape");
		return draw(e, x);
	case 10:
		return search(e, x, act);
	case 11: /* search end */
		x->found = -1;
		return 1;
	case 14: /* redraw */
		return draw(e, x);
	case 15:
		return thumbnail(e, x, act);
	case 18: { /* get config */
		jobject info = geto(e, act, "info", "L" PKG "SJInterface$SOConfigInfo;");
		seti(e, info, "nCurPage", x->page);
		seti(e, info, "nTotalPages", x->pages);
		seti(e, info, "nZoomRatio", x->zoom);
		seti(e, info, "nMinZoom", min_zoom(x));
		seti(e, info, "nMaxZoom", max_zoom(x));
		seti(e, info, "nFitToWidthZoomValue", fit_width(x));
		seti(e, info, "nFitToHeightZoomValue", x->h * 100 / PAGE_H);
		seti(e, info, "nDocExtType", x->ext);
		seti(e, info, "nOnlyOnePage", x->pages == 1);
		seti(e, info, "bLandScape", x->landscape);
		return 1;
	}
	case 23:
		return document_info(e, x);
	case 24: { /* load file: the file the annotations go with */
		long n = 0;
		free(x->loaded);
		x->loaded = getstr(e, act, "szFilePath");
		unsigned char *b = slurp(x->loaded, &n);
		int res = b ? 1 : -4;
		free(b);
		return send(e, x, result(e, 16, 0, 0), res);
	}
	case 25: /* insert annotation: not kept, see the top */
		return send(e, x, result(e, 17, 0, 0), x->loaded ? 1 : -21);
	case 26:
		return annotation_document(e, x, act);
	default: /* timer, thread, flick, input, annotation modes: nothing to do for blank pages */
		return 1;
	}
}
