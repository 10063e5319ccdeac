/*
 * Opens a version-1 SQLite database holding one table of seen notification IDs with timestamps.
 * Any version change, up or down, drops that table and recreates it empty, losing stored IDs.
 */
package ru.rustore.sdk.universalpush.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class UniversalPushDbHelper(
    context: Context,
) : SQLiteOpenHelper(context, "UniversalNotification.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notification_ids (`notification_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, _id INTEGER PRIMARY KEY)")
    }

    /**
     * SQLiteOpenHelper rejects downgrades with an exception by default; here a downgrade is
     * handled like an upgrade.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS notification_ids")

        onCreate(db)
    }
}
