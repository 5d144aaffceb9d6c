/*
 * Appends text to Logs/log.txt under a given directory and rotates it by size. At construction and
 * before each append, a file over 5 MB is renamed to a timestamped backup and an empty log.txt
 * replaces it. A file can therefore pass the limit by at most one appended line.
 */
package com.renlalio.trident.app.frameworks.log

import java.io.File
import java.util.Date

class LogFile(private val directory: String) : FileProxy {

	private val subDir = "Logs"

	private val dir by lazy {
		val directory = File(directory, subDir)
		if (directory.exists().not()) {
			directory.mkdir()
		}
		directory
	}

	private val fileName = "log.txt"
	private var file = File(dir, fileName)

	init {
		if (maxSizeExceeded()) {
			backUpFile()
		}
	}

	private fun backUpFile() {
		val currentFile = getCurrentFile()

		val backupFileName: String = getBackupFileName()
		val currentFileBackedUp = File(dir, backupFileName)
		currentFile.renameTo(currentFileBackedUp)

		val newFile = File(dir, fileName)
		newFile.createNewFile()
		file = newFile
	}

	/**
	 * Spaces become -- and colons become -, giving names shaped like
	 * backup-yyyy-MM-dd--HH-mm-ss.txt.
	 */
	private fun getBackupFileName(): String =
		("backup-" + FileProxy.getBackupFileDateFormatter().format(Date()) + ".txt")
		.replace(" ", "--")
		.replace(":", "-")

	private fun getCurrentFile(): File {
		if (file.exists().not()) {
			file.createNewFile()
		}
		return file
	}

	private fun maxSizeExceeded(): Boolean = getCurrentFile().length() > FileProxy.MAX_FILE_SIZE

	override fun append(line: String) {
		if (maxSizeExceeded()) {
			backUpFile()
		}
		getCurrentFile().appendText(line)
	}
}
