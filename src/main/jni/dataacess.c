#include <jni.h>
#include <sqlite3.h>

/* DataAccess.GetDataById: the bytes of the entry stored under rowId in the contents table of the
 * SQLite file at path, or null when there is no such row. */
JNIEXPORT jbyteArray JNICALL Java_vn_com_elnetec_lladict_DataAccess_GetDataById(
        JNIEnv *env, jobject self, jint rowId, jstring path) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    sqlite3 *db = NULL;
    sqlite3_stmt *stmt = NULL;
    jbyteArray result = NULL;

    if (sqlite3_open_v2(file, &db, SQLITE_OPEN_READONLY, NULL) == SQLITE_OK
            && sqlite3_prepare_v2(db, "select c from contents where rowid = ?", -1, &stmt, NULL) == SQLITE_OK) {
        sqlite3_bind_int(stmt, 1, rowId);
        if (sqlite3_step(stmt) == SQLITE_ROW) {
            const void *data = sqlite3_column_blob(stmt, 0);
            int size = sqlite3_column_bytes(stmt, 0);
            result = (*env)->NewByteArray(env, size);
            (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) data);
        }
    }
    sqlite3_finalize(stmt);
    sqlite3_close(db);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return result;
}
