/*
 * A sink that appends text lines, with a shared 5 MB rotation limit and a fresh backup timestamp
 * formatter.
 */
package com.renlalio.trident.app.frameworks.log

import java.text.SimpleDateFormat
import java.util.Locale

interface FileProxy {

	fun append(line: String)

	companion object {

		/**
		 * 5MB
		 */
		const val MAX_FILE_SIZE = 5 * 1024 * 1024
		internal fun getBackupFileDateFormatter() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
	}
}
