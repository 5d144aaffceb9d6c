/*
 * Serves shared report files like a normal FileProvider, but wraps each query result so the
 * DISPLAY_NAME column returns a shortened name. Other columns pass through the wrapping cursor
 * unchanged, and the stored file keeps its full name.
 */
package com.renlalio.trident.app.database.provider

import android.database.Cursor
import android.database.CursorWrapper
import android.net.Uri
import android.provider.OpenableColumns.DISPLAY_NAME
import androidx.core.content.FileProvider
import org.apache.commons.io.FilenameUtils

class ReportsFileProvider : FileProvider() {
    companion object {
        val SPLIT_CHARACTER = Character.toString('\u000E')
    }

    // Shared file names carry a suffix after SPLIT_CHARACTER; only the part before it is shown.
    protected fun buildDisplayName(originalFileName: String): String {
        val array =  originalFileName.split(SPLIT_CHARACTER).toTypedArray()
        // Keeps the part before the first split character and adds the extension of the whole
        // name, e.g. "summary", SPLIT_CHARACTER, "77.pdf" gives "summary.pdf".
        return array[0] + "." + FilenameUtils.getExtension(originalFileName)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val cursor = super.query(uri, projection, selection, selectionArgs, sortOrder)
        return object : CursorWrapper(cursor){
            override fun getString(columnIndex: Int): String {
                var value = super.getString(columnIndex)
                // The column name is checked on every getString call, so the rewrite holds
                // whatever projection the caller asked for.
                if(DISPLAY_NAME == getColumnName(columnIndex)) {
                    value = buildDisplayName(value)
                }

                return value
            }
        }
    }
}
