package com.obvevex.photos_uploader.itf_local.helper

import android.database.Cursor

/**
 * Remembers the index of each column name, so a cursor's columns are looked up once per name.
 */
class ColumnIndexCache {
    /**
     * Keyed by column name only, so one cache must only serve cursors with the same column layout.
     */
    private val indexes = HashMap<String, Int>()

    fun getColumnIndex(cursor: Cursor, columnName: String): Int {
        return indexes.getOrPut(columnName) { cursor.getColumnIndexOrThrow(columnName) }
    }
}
