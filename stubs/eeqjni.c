/*
 ===========================================================================================
 = STAND-IN: eeqjni
 ===========================================================================================
 A stand-in for the host program's native library eeqjni, which can't be had here. It holds
 only the natives that the Java side calls: IMT.trace, Profile's profile file access (handed
 on to iniparser, which lower-cases section and key names), ReportNodeProxy's node access,
 and the three natives of the host stand-in NativeHost that build the node table.
 */

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <iniparser/iniparser.h>

/* A report node; its handle is its index in c_nodes. */
typedef struct
{
    char *m_name;
    char *m_value;            /* NULL for a group node */
    int m_numChildren;
    int *m_children;
    int m_numAttributes;
    char **m_attrNames;
    char **m_attrValues;
} Node;

static Node *c_nodes = NULL;
static int c_numNodes = 0;

//-----------------------------------------------------------------------------------------------------------------
static char *copyString(JNIEnv *env, jstring str)
{
    const char *chars;
    char *copy;

    if (str == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, str, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return copy;
}

//-----------------------------------------------------------------------------------------------------------------
static jstring newString(JNIEnv *env, const char *str)
{
    return str == NULL ? NULL : (*env)->NewStringUTF(env, str);
}

//-----------------------------------------------------------------------------------------------------------------
// IMT

JNIEXPORT void JNICALL Java_com_ibm_eeq_util_IMT_trace(JNIEnv *env, jclass cls, jstring msg)
{
    char *line = copyString(env, msg);
    fprintf(stderr, "%s\n", line == NULL ? "null" : line);
    free(line);
}

//-----------------------------------------------------------------------------------------------------------------
// Profile

/* Loads the file, or gives NULL where it is missing or unreadable. */
static dictionary *loadProfile(JNIEnv *env, jstring filename, jstring section, char **file, char **sec)
{
    *file = copyString(env, filename);
    *sec = copyString(env, section);
    return *file == NULL ? NULL : iniparser_load(*file);
}

//-----------------------------------------------------------------------------------------------------------------
/* "section:key", as iniparser names an entry. */
static char *entryName(const char *sec, const char *key)
{
    char *entry = malloc(strlen(sec) + strlen(key) + 2);
    sprintf(entry, "%s:%s", sec, key);
    return entry;
}

//-----------------------------------------------------------------------------------------------------------------
JNIEXPORT jstring JNICALL Java_com_ibm_eeq_util_Profile_readProfileString(JNIEnv *env, jclass cls,
        jstring filename, jstring section, jstring key)
{
    char *file, *sec, *k = copyString(env, key);
    dictionary *ini = loadProfile(env, filename, section, &file, &sec);
    jstring value = NULL;

    if (ini != NULL && sec != NULL && k != NULL) {
        char *entry = entryName(sec, k);
        value = newString(env, iniparser_getstring(ini, entry, NULL));
        free(entry);
    }
    if (ini != NULL)
        iniparser_freedict(ini);
    free(file);
    free(sec);
    free(k);
    return value;
}

//-----------------------------------------------------------------------------------------------------------------
JNIEXPORT jboolean JNICALL Java_com_ibm_eeq_util_Profile_writeProfileString(JNIEnv *env, jclass cls,
        jstring filename, jstring section, jstring key, jstring value)
{
    char *file = copyString(env, filename), *sec = copyString(env, section);
    char *k = copyString(env, key), *val = copyString(env, value);
    dictionary *ini;
    FILE *out;
    jboolean written = JNI_FALSE;

    if (file != NULL && sec != NULL && k != NULL) {
        // A missing file starts as an empty profile.
        ini = access(file, F_OK) == 0 ? iniparser_load(file) : dictionary_new(0);
        if (ini != NULL) {
            char *entry = entryName(sec, k);
            if (!iniparser_find_entry(ini, sec))
                iniparser_set(ini, sec, NULL);
            if (iniparser_set(ini, entry, val == NULL ? "" : val) == 0 && (out = fopen(file, "w")) != NULL) {
                iniparser_dump_ini(ini, out);
                written = fclose(out) == 0 ? JNI_TRUE : JNI_FALSE;
            }
            free(entry);
            iniparser_freedict(ini);
        }
    }
    free(file);
    free(sec);
    free(k);
    free(val);
    return written;
}

//-----------------------------------------------------------------------------------------------------------------
static jobjectArray newStringArray(JNIEnv *env, int count)
{
    return (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
}

//-----------------------------------------------------------------------------------------------------------------
JNIEXPORT jobjectArray JNICALL Java_com_ibm_eeq_util_Profile_readProfileSections(JNIEnv *env, jclass cls,
        jstring filename)
{
    char *file, *sec;
    dictionary *ini = loadProfile(env, filename, NULL, &file, &sec);
    jobjectArray sections = NULL;
    int i, count;

    if (ini != NULL) {
        count = iniparser_getnsec(ini);
        sections = newStringArray(env, count);
        for (i = 0; i < count; i++)
            (*env)->SetObjectArrayElement(env, sections, i, newString(env, iniparser_getsecname(ini, i)));
        iniparser_freedict(ini);
    }
    free(file);
    return sections;
}

//-----------------------------------------------------------------------------------------------------------------
JNIEXPORT jobjectArray JNICALL Java_com_ibm_eeq_util_Profile_readProfileKeys(JNIEnv *env, jclass cls,
        jstring filename, jstring section)
{
    char *file, *sec;
    dictionary *ini = loadProfile(env, filename, section, &file, &sec);
    jobjectArray keys = NULL;
    int i, count;

    if (ini != NULL && sec != NULL && iniparser_find_entry(ini, sec)) {
        const char **names;
        count = iniparser_getsecnkeys(ini, sec);
        names = malloc((count + 1) * sizeof(char *));
        iniparser_getseckeys(ini, sec, names);
        keys = newStringArray(env, count);
        // Each name comes as "section:key"; the key follows the colon.
        for (i = 0; i < count; i++)
            (*env)->SetObjectArrayElement(env, keys, i, newString(env, names[i] + strlen(sec) + 1));
        free(names);
    }
    if (ini != NULL)
        iniparser_freedict(ini);
    free(file);
    free(sec);
    return keys;
}

//-----------------------------------------------------------------------------------------------------------------
// ReportNodeProxy

JNIEXPORT jstring JNICALL Java_com_ibm_eeq_report_ReportNodeProxy_getName(JNIEnv *env, jobject obj, jint handle)
{
    return newString(env, c_nodes[handle].m_name);
}

JNIEXPORT jboolean JNICALL Java_com_ibm_eeq_report_ReportNodeProxy_isLeaf(JNIEnv *env, jobject obj, jint handle)
{
    return c_nodes[handle].m_value != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_ibm_eeq_report_ReportNodeProxy_getValue(JNIEnv *env, jobject obj, jint handle)
{
    return newString(env, c_nodes[handle].m_value);
}

JNIEXPORT jint JNICALL Java_com_ibm_eeq_report_ReportNodeProxy_getNumberOfChildren(JNIEnv *env, jobject obj, jint handle)
{
    return c_nodes[handle].m_numChildren;
}

JNIEXPORT jint JNICALL Java_com_ibm_eeq_report_ReportNodeProxy_getChild(JNIEnv *env, jobject obj, jint handle, jint i)
{
    return c_nodes[handle].m_children[i];
}

JNIEXPORT jint JNICALL Java_com_ibm_eeq_report_ReportNodeProxy_getNumberOfAttributes(JNIEnv *env, jobject obj, jint handle)
{
    return c_nodes[handle].m_numAttributes;
}

JNIEXPORT jstring JNICALL Java_com_ibm_eeq_report_ReportNodeProxy_getAttributeName(JNIEnv *env, jobject obj, jint handle, jint i)
{
    return newString(env, c_nodes[handle].m_attrNames[i]);
}

JNIEXPORT jstring JNICALL Java_com_ibm_eeq_report_ReportNodeProxy_getAttributeValue(JNIEnv *env, jobject obj, jint handle, jint i)
{
    return newString(env, c_nodes[handle].m_attrValues[i]);
}

//-----------------------------------------------------------------------------------------------------------------
// NativeHost: the host's part, which fills the node table

JNIEXPORT jint JNICALL Java_com_ibm_eeq_xml_NativeHost_newNode(JNIEnv *env, jclass cls, jstring name, jstring value)
{
    Node *node;

    c_nodes = realloc(c_nodes, (c_numNodes + 1) * sizeof(Node));
    node = &c_nodes[c_numNodes];
    memset(node, 0, sizeof(Node));
    node->m_name = copyString(env, name);
    node->m_value = copyString(env, value);
    return c_numNodes++;
}

JNIEXPORT void JNICALL Java_com_ibm_eeq_xml_NativeHost_addChild(JNIEnv *env, jclass cls, jint parent, jint child)
{
    Node *node = &c_nodes[parent];

    node->m_children = realloc(node->m_children, (node->m_numChildren + 1) * sizeof(int));
    node->m_children[node->m_numChildren++] = child;
}

JNIEXPORT void JNICALL Java_com_ibm_eeq_xml_NativeHost_addAttribute(JNIEnv *env, jclass cls, jint handle, jstring name, jstring value)
{
    Node *node = &c_nodes[handle];

    node->m_attrNames = realloc(node->m_attrNames, (node->m_numAttributes + 1) * sizeof(char *));
    node->m_attrValues = realloc(node->m_attrValues, (node->m_numAttributes + 1) * sizeof(char *));
    node->m_attrNames[node->m_numAttributes] = copyString(env, name);
    node->m_attrValues[node->m_numAttributes++] = copyString(env, value);
}
