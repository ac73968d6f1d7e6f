/*
 * Stand-in for libmelmerio, the POS terminal's native library behind com.melmerio.trans.api (the
 * terminal vendor's code, served by no registry). This machine is no terminal: it holds only the
 * natives that the library's Java logic and a caller's example call. Devices answer as absent (no
 * modem line, no serial port, no card, no printer); the real work is done where the Java logic rests
 * on it: the ASCII/BCD conversions, the amount format (FormatAMT), the files (names NUL-terminated,
 * relative ones under the folder given to SystemInit_Api, else /tmp), the comm and EMV parameter
 * structs kept as given.
 * Built by the Maven build with the machine's C compiler (pom.xml), loaded by AppContext.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define F(cls, name) Java_com_melmerio_trans_api_##cls##_##name

static char appDir[512] = "/tmp";
static jbyte commPara[1024];
static jbyte emvParam[1024];
static jbyte pinPadSn[64];

/* ---------- ASCII and BCD ---------- */

static int nibble(int c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	return 0;
}

/* AscToBcd_Api(bcd, asc, ascLen): two digits a byte, an odd last digit in the high half. */
JNIEXPORT void JNICALL F(MathsApi, AscToBcd_1Api)(JNIEnv *env, jclass c, jbyteArray bcd, jbyteArray asc, jint len)
{
	jbyte *a = (*env)->GetByteArrayElements(env, asc, NULL);
	jbyte *b = (*env)->GetByteArrayElements(env, bcd, NULL);
	jint i;
	for (i = 0; i < len; i++) {
		int n = nibble(a[i]);
		if (i % 2 == 0) b[i / 2] = (jbyte)(n << 4);
		else b[i / 2] |= (jbyte)n;
	}
	(*env)->ReleaseByteArrayElements(env, asc, a, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, bcd, b, 0);
}

/* BcdToLongSub_Api(bcd, bcdLen): the decimal value of bcdLen BCD bytes. */
JNIEXPORT jlong JNICALL F(MathsApi, BcdToLongSub_1Api)(JNIEnv *env, jclass c, jbyteArray bcd, jint len)
{
	jbyte *b = (*env)->GetByteArrayElements(env, bcd, NULL);
	jlong v = 0;
	jint i;
	for (i = 0; i < len; i++)
		v = v * 100 + ((b[i] >> 4) & 0x0F) * 10 + (b[i] & 0x0F);
	(*env)->ReleaseByteArrayElements(env, bcd, b, JNI_ABORT);
	return v;
}

/* AscToLongSub_Api(asc, len): the decimal value of len ASCII digits. */
JNIEXPORT jlong JNICALL F(MathsApi, AscToLongSub_1Api)(JNIEnv *env, jclass c, jbyteArray asc, jint len)
{
	jbyte *a = (*env)->GetByteArrayElements(env, asc, NULL);
	jlong v = 0;
	jint i;
	for (i = 0; i < len; i++)
		v = v * 10 + (a[i] - '0');
	(*env)->ReleaseByteArrayElements(env, asc, a, JNI_ABORT);
	return v;
}

/* FormatAMT(out, digits, len, dec): len ASCII digits as an amount with dec decimals, "000000000100"
 * with 2 giving "1.00"; leading zeros dropped, NUL-terminated. */
JNIEXPORT void JNICALL F(Itwell, FormatAMT)(JNIEnv *env, jclass c, jbyteArray out, jbyteArray data, jint len, jint dec)
{
	jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
	char r[64];
	int i = 0, k = 0;
	while (i < len - dec - 1 && d[i] == '0') i++;
	for (; i < len && k < 60; i++) {
		if (i == len - dec && dec > 0) r[k++] = '.';
		r[k++] = d[i];
	}
	r[k++] = 0;
	(*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
	if (k > (*env)->GetArrayLength(env, out)) k = (*env)->GetArrayLength(env, out);
	(*env)->SetByteArrayRegion(env, out, 0, k, (jbyte *)r);
}

/* ---------- system ---------- */

JNIEXPORT jint JNICALL F(SystemApi, SystemInitSub_1Api)(JNIEnv *env, jclass c, jint argc, jbyteArray argr)
{
	jsize n = (*env)->GetArrayLength(env, argr);
	if (n > 0) {
		if (n >= (jsize)sizeof(appDir)) n = sizeof(appDir) - 1;
		(*env)->GetByteArrayRegion(env, argr, 0, n, (jbyte *)appDir);
		appDir[n] = 0;
		mkdir(appDir, 0755);
	}
	return 0;
}

/* No terminal environment: no variable is set. */
JNIEXPORT jint JNICALL F(SystemApi, GetEnv_1Api)(JNIEnv *env, jclass c, jbyteArray name, jbyteArray value, jint flag, jint size, jint min, jint max)
{
	return 1;
}

/* ---------- comm ---------- */

static jint keepStruct(JNIEnv *env, jbyteArray buf, jbyte *to, jsize cap)
{
	jsize n = (*env)->GetArrayLength(env, buf);
	(*env)->GetByteArrayRegion(env, buf, 0, n < cap ? n : cap, to);
	return 0;
}

JNIEXPORT jint JNICALL F(CommApi, CommModuleInit_1Api)(JNIEnv *env, jclass c, jbyteArray buf)
{
	return keepStruct(env, buf, commPara, sizeof(commPara));
}

JNIEXPORT void JNICALL F(CommApi, CommParamSet_1Api)(JNIEnv *env, jclass c, jbyteArray buf)
{
	keepStruct(env, buf, commPara, sizeof(commPara));
}

/* The modem: no telephone line on this machine. */
JNIEXPORT jint JNICALL F(CommApi, CommCheckSub_1Api)(JNIEnv *env, jclass c, jint sec) { return 8; }
JNIEXPORT void JNICALL F(CommApi, CommCloseSub_1Api)(JNIEnv *env, jclass c) { }
JNIEXPORT jint JNICALL F(CommApi, CommTxdSub_1Api)(JNIEnv *env, jclass c, jbyteArray b, jint len, jint mode) { return 255; }
JNIEXPORT jint JNICALL F(CommApi, CommRxdSub_1Api)(JNIEnv *env, jclass c, jbyteArray b, jbyteArray len, jint mode, jint esc, jint ms) { return 255; }

/* ---------- serial port and PIN pad: no serial port on this machine ---------- */

JNIEXPORT jint JNICALL F(Rs232Api, PortOpen_1Api)(JNIEnv *env, jclass c, jint port) { return 1; }
JNIEXPORT jint JNICALL F(Rs232Api, PortClose_1Api)(JNIEnv *env, jclass c, jint port) { return 0; }
JNIEXPORT jint JNICALL F(Rs232Api, PortReset_1Api)(JNIEnv *env, jclass c, jint port) { return 1; }
JNIEXPORT jint JNICALL F(Rs232Api, PortSetBaud_1Api)(JNIEnv *env, jclass c, jint port, jint baud, jint p, jint d, jint s) { return 1; }
JNIEXPORT jint JNICALL F(Rs232Api, PortRecv_1Api)(JNIEnv *env, jclass c, jint port, jbyteArray b, jint len, jint ms) { return 1; }
JNIEXPORT jint JNICALL F(Rs232Api, PortSends_1Api)(JNIEnv *env, jclass c, jint port, jbyteArray b, jint len) { return 1; }

JNIEXPORT jint JNICALL F(PedApi, PEDSavePinPadSn_1Api)(JNIEnv *env, jclass c, jbyteArray sn)
{
	return keepStruct(env, sn, pinPadSn, sizeof(pinPadSn));
}

/* ---------- cards: no card in the terminal's readers (APDU_RESP: LenOut 0, SW 6F 00) ---------- */

static void noCard(JNIEnv *env, jbyteArray resp)
{
	jsize n = (*env)->GetArrayLength(env, resp);
	jbyte sw[2] = { 0x6F, 0x00 };
	if (n >= 516)
		(*env)->SetByteArrayRegion(env, resp, 514, 2, sw);
}

JNIEXPORT void JNICALL F(IcApi, IccIsoCommand_1Api)(JNIEnv *env, jclass c, jint no, jbyteArray s, jbyteArray r) { noCard(env, r); }
JNIEXPORT void JNICALL F(IcExApi, IccIsoCommandEx_1Api)(JNIEnv *env, jclass c, jint no, jbyteArray s, jbyteArray r) { noCard(env, r); }
JNIEXPORT void JNICALL F(PiccApi, PiccIsoCommand_1Api)(JNIEnv *env, jclass c, jbyteArray s, jbyteArray r) { noCard(env, r); }
JNIEXPORT void JNICALL F(PiccExApi, PiccIsoCommandEx_1Api)(JNIEnv *env, jclass c, jbyteArray s, jbyteArray r) { noCard(env, r); }
JNIEXPORT void JNICALL Java_com_melmerio_trans_api_vd10i_IcApi_IccIsoCommand_1Api(JNIEnv *env, jclass c, jint no, jbyteArray s, jbyteArray r) { noCard(env, r); }
JNIEXPORT void JNICALL Java_com_melmerio_trans_api_vd10i_PiccApi_PiccIsoCommand_1Api(JNIEnv *env, jclass c, jbyteArray s, jbyteArray r) { noCard(env, r); }

/* ---------- EMV kernel parameters: kept as given ---------- */

JNIEXPORT void JNICALL F(EmvLibApi, EmvGetParam_1Api)(JNIEnv *env, jclass c, jbyteArray buf)
{
	jsize n = (*env)->GetArrayLength(env, buf);
	(*env)->SetByteArrayRegion(env, buf, 0, n < (jsize)sizeof(emvParam) ? n : (jsize)sizeof(emvParam), emvParam);
}
JNIEXPORT void JNICALL F(EmvLibApi, EmvSetParam_1Api)(JNIEnv *env, jclass c, jbyteArray buf) { keepStruct(env, buf, emvParam, sizeof(emvParam)); }
JNIEXPORT void JNICALL F(EmvLibApi, EmvSaveParam_1Api)(JNIEnv *env, jclass c, jbyteArray buf) { keepStruct(env, buf, emvParam, sizeof(emvParam)); }

/* ---------- printer, external display, debug output ---------- */

/* No printer: the line goes to standard output. */
JNIEXPORT jint JNICALL F(PrinterApi, PrnStr_1Api)(JNIEnv *env, jclass c, jbyteArray str)
{
	jbyte *s = (*env)->GetByteArrayElements(env, str, NULL);
	printf("%s", (char *)s);
	(*env)->ReleaseByteArrayElements(env, str, s, JNI_ABORT);
	return 0;
}
JNIEXPORT void JNICALL F(LcdExApi, ScrDispEx_1Api)(JNIEnv *env, jclass c, jint row, jint col, jbyteArray str, jint atr) { }
JNIEXPORT jint JNICALL F(Itwell, DbgOut_1Api)(JNIEnv *env, jclass c, jbyteArray name, jbyteArray title, jint prot, jint port, jint len, jbyteArray param)
{
	jbyte *s = (*env)->GetByteArrayElements(env, title, NULL);
	fprintf(stderr, "%s\n", (char *)s);
	(*env)->ReleaseByteArrayElements(env, title, s, JNI_ABORT);
	return 0;
}

/* ---------- files ---------- */

/* The path of a NUL-terminated file name; a relative one lies in appDir. */
static void path(JNIEnv *env, jbyteArray name, char *out, size_t cap)
{
	jbyte *s = (*env)->GetByteArrayElements(env, name, NULL);
	if (s[0] == '/') snprintf(out, cap, "%s", (char *)s);
	else snprintf(out, cap, "%s/%s", appDir, (char *)s);
	(*env)->ReleaseByteArrayElements(env, name, s, JNI_ABORT);
}

static jint renameFile(JNIEnv *env, jbyteArray from, jbyteArray to)
{
	char a[1024], b[1024];
	path(env, from, a, sizeof(a));
	path(env, to, b, sizeof(b));
	return rename(a, b) == 0 ? 0 : 1;
}

/* Length: 4 bytes, the count asked for in, the count read out. */
static jint readFile(JNIEnv *env, jbyteArray name, jbyteArray buf, jint start, jbyteArray length)
{
	char p[1024];
	jbyte l[4];
	jint want, got;
	jbyte *b;
	FILE *f;
	path(env, name, p, sizeof(p));
	if ((f = fopen(p, "rb")) == NULL) return 1;
	(*env)->GetByteArrayRegion(env, length, 0, 4, l);
	want = (l[0] & 0xFF) | (l[1] & 0xFF) << 8 | (l[2] & 0xFF) << 16 | (l[3] & 0xFF) << 24;
	if (want > (*env)->GetArrayLength(env, buf)) want = (*env)->GetArrayLength(env, buf);
	if (fseek(f, start, SEEK_SET) != 0) { fclose(f); return 1; }
	b = (*env)->GetByteArrayElements(env, buf, NULL);
	got = (jint)fread(b, 1, want, f);
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
	fclose(f);
	l[0] = (jbyte)got; l[1] = (jbyte)(got >> 8); l[2] = (jbyte)(got >> 16); l[3] = (jbyte)(got >> 24);
	(*env)->SetByteArrayRegion(env, length, 0, 4, l);
	return 0;
}

static jint writeAt(JNIEnv *env, jbyteArray name, jbyteArray buf, jint start, jint len, int whole)
{
	char p[1024];
	jbyte *b;
	size_t put;
	FILE *f;
	path(env, name, p, sizeof(p));
	f = whole ? NULL : fopen(p, "r+b");
	if (f == NULL && (f = fopen(p, "wb")) == NULL) return 1;
	if (fseek(f, start, SEEK_SET) != 0) { fclose(f); return 1; }
	b = (*env)->GetByteArrayElements(env, buf, NULL);
	put = fwrite(b, 1, len, f);
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	return fclose(f) == 0 && put == (size_t)len ? 0 : 1;
}

static jint fileSize(JNIEnv *env, jbyteArray name)
{
	char p[1024];
	struct stat st;
	path(env, name, p, sizeof(p));
	return stat(p, &st) == 0 ? (jint)st.st_size : -1;
}

static jint delFile(JNIEnv *env, jbyteArray name)
{
	char p[1024];
	path(env, name, p, sizeof(p));
	return remove(p) == 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL F(FileApi, ReNameFile_1Api)(JNIEnv *env, jclass c, jbyteArray a, jbyteArray b) { return renameFile(env, a, b); }
JNIEXPORT jint JNICALL F(FileApi, ReadFile_1Api)(JNIEnv *env, jclass c, jbyteArray n, jbyteArray b, jint s, jbyteArray l) { return readFile(env, n, b, s, l); }
JNIEXPORT jint JNICALL F(FileApi, WriteFile_1Api)(JNIEnv *env, jclass c, jbyteArray n, jbyteArray b, jint s, jint l) { return writeAt(env, n, b, s, l, 0); }
JNIEXPORT jint JNICALL F(FileApi, SaveWholeFile_1Api)(JNIEnv *env, jclass c, jbyteArray n, jbyteArray b, jint l) { return writeAt(env, n, b, 0, l, 1); }
JNIEXPORT jint JNICALL F(FileApi, GetFileSize_1Api)(JNIEnv *env, jclass c, jbyteArray n) { return fileSize(env, n); }
JNIEXPORT jint JNICALL F(FileApi, DelFile_1Api)(JNIEnv *env, jclass c, jbyteArray n) { return delFile(env, n); }
JNIEXPORT jint JNICALL F(FileExApi, ReNameFileEx_1Api)(JNIEnv *env, jclass c, jbyteArray a, jbyteArray b) { return renameFile(env, a, b); }
JNIEXPORT jint JNICALL F(FileExApi, ReadFileEx_1Api)(JNIEnv *env, jclass c, jbyteArray n, jbyteArray b, jint s, jbyteArray l) { return readFile(env, n, b, s, l); }
JNIEXPORT jint JNICALL F(FileExApi, WriteFileEx_1Api)(JNIEnv *env, jclass c, jbyteArray n, jbyteArray b, jint s, jint l) { return writeAt(env, n, b, s, l, 0); }
JNIEXPORT jint JNICALL F(FileExApi, SaveWholeFileEx_1Api)(JNIEnv *env, jclass c, jbyteArray n, jbyteArray b, jint l) { return writeAt(env, n, b, 0, l, 1); }
JNIEXPORT jint JNICALL F(FileExApi, GetFileSizeEx_1Api)(JNIEnv *env, jclass c, jbyteArray n) { return fileSize(env, n); }
JNIEXPORT jint JNICALL F(FileExApi, DelFileEx_1Api)(JNIEnv *env, jclass c, jbyteArray n) { return delFile(env, n); }

/* OpenFile: 0 when the file can be opened. */
JNIEXPORT jint JNICALL F(FileApi, OpenFile)(JNIEnv *env, jclass c, jbyteArray n)
{
	char p[1024];
	FILE *f;
	path(env, n, p, sizeof(p));
	if ((f = fopen(p, "rb")) == NULL) return 1;
	fclose(f);
	return 0;
}

/* FileCRC32: the CRC-32 (IEEE) of the file into lCRC, 4 bytes little-endian. */
JNIEXPORT jint JNICALL F(FileApi, FileCRC32)(JNIEnv *env, jclass c, jbyteArray n, jbyteArray crcOut)
{
	char p[1024];
	unsigned long crc = 0xFFFFFFFFUL;
	int ch, k;
	jbyte out[4];
	FILE *f;
	path(env, n, p, sizeof(p));
	if ((f = fopen(p, "rb")) == NULL) return 1;
	while ((ch = fgetc(f)) != EOF) {
		crc ^= (unsigned long)ch;
		for (k = 0; k < 8; k++)
			crc = (crc & 1) ? (crc >> 1) ^ 0xEDB88320UL : crc >> 1;
	}
	fclose(f);
	crc ^= 0xFFFFFFFFUL;
	for (k = 0; k < 4; k++) out[k] = (jbyte)(crc >> (8 * k));
	(*env)->SetByteArrayRegion(env, crcOut, 0, 4, out);
	return 0;
}
