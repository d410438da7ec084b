/*
 * Gives inserted rows ids 1, 2, 3… in insertion order and serves them back by id. getType reads
 * the MIME type column, and openFile opens the DATA path read-only. delete matches the DATA column
 * against the first selection argument and ignores the selection text. query finds nothing, and
 * update changes nothing.
 */
package com.talteren.arijitsinghringtonesong

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

// The host's part: the device's media provider, holding the rows the app writes in memory.
class MediaStoreProvider : ContentProvider() {
    val rows = LinkedHashMap<Long, ContentValues>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = rows.size + 1L
        rows[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val before = rows.size
        // A null selectionArgs compares DATA with null, so only rows without a path are removed.
        rows.values.removeAll { it.getAsString(MediaStore.MediaColumns.DATA) == selectionArgs?.get(0) }
        return before - rows.size
    }

    override fun getType(uri: Uri): String? = rows[ContentUris.parseId(uri)]?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    /**
     * An id with no row throws through the !!.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
        File(rows[ContentUris.parseId(uri)]!!.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
