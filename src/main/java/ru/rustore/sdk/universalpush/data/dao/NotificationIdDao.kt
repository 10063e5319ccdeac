/*
 * Runs raw SQL against the notification_ids table: an existence check, an insert, and a trim of
 * old rows. Each suspend function runs its query synchronously on the caller's thread before
 * resuming, so callers choose the dispatcher.
 */
package ru.rustore.sdk.universalpush.data.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import ru.rustore.sdk.universalpush.data.dto.NotificationIdDto
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationIdDao(
    private val db: SQLiteDatabase,
) {
    /**
     * Precondition: the handle must be open and writable, or construction throws
     * IllegalStateException.
     */
    init {
        if (!db.isOpen || db.isReadOnly) {
            error("db must be open on RW mode")
        }
    }

    suspend fun hasId(id: String): Boolean = suspendCoroutine { continuation ->
        val result = db.rawQuery("SELECT EXISTS(SELECT * FROM notification_ids WHERE notification_id = ?)", arrayOf(id))
            .use { cursor ->
                cursor.moveToFirst()
                // EXISTS always returns one row holding 0 or 1, so moveToFirst always lands on a
                // row.
                cursor.getInt(0) == 1
            }
        continuation.resume(result)
    }

    /**
     * Only _id is a key, and it is not supplied, so the replace rule does not stop a repeated
     * notification_id; UniversalPushRepository checks hasId first.
     */
    suspend fun insert(dto: NotificationIdDto): Unit = suspendCoroutine { continuation ->
        db.insertWithOnConflict("notification_ids", null, ContentValues().apply {
            put("notification_id", dto.id)
            put("timestamp", dto.timestamp)
        }, SQLiteDatabase.CONFLICT_REPLACE)
        continuation.resume(Unit)
    }

    /**
     * The query binds LIMIT 1 OFFSET 200, so it deletes at most one row, the 201st newest by
     * timestamp; with 200 or fewer rows it deletes nothing.
     */
    suspend fun removeOldNotificationIds(): Unit = suspendCoroutine { continuation ->
        db.execSQL(
            "DELETE FROM notification_ids WHERE _id IN(SELECT _id FROM notification_ids ORDER BY timestamp DESC LIMIT ? OFFSET ?)",
            arrayOf(
                idAmountInDatabase,
                amountForRemoving,
            )
        )
        continuation.resume(Unit)
    }

    companion object {
        private const val idAmountInDatabase = "1"
        private const val amountForRemoving = "200"
    }
}
