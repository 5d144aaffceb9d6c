/*
 * Writes log lines into an encrypted log file through Libre3SKBCryptoLib.process1, which takes an
 * operation code and a token from TokenHandler. The native side is first latched to the current
 * file path by an open-for-append call. Appends only write while it is latched, and close releases
 * it. Once the file reaches 5 MB it is closed and renamed to a timestamped backup, and a fresh
 * file is latched. Old backups are then pruned on the IO dispatcher while the caller blocks until
 * pruning ends.
 */
package com.renlalio.trident.app.frameworks.log

import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.util.TokenHandler
import java.io.Closeable
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SecureFile (private val directory: String) : FileProxy, Closeable {

    companion object {
        /**
         * Operation codes passed as the first argument of process1, each selecting one log
         * operation on the native side.
         */
        private const val CRYPTO_EXTENSION_OPEN_LOG_CREATE     = 10
        private const val CRYPTO_EXTENSION_OPEN_LOG_APPEND     = 11
        private const val CRYPTO_EXTENSION_CLOSE_LOG           = 12
        private const val CRYPTO_EXTENSION_WRITE_LOG           = 13
        private const val CRYPTO_EXTENSION_LOG_SIZE            = 15
        private const val CRYPTO_EXTENSION_LOG_ERROR           = 16

        private const val RETENTION_POLICY_BY_DATE = 1
        private const val RETENTION_POLICY_BY_FILES = 2
        /**
         * Status process1 returns on success; any other value leads to an extendedError query.
         */
        private const val SFS_SUCCESS = 1
        private const val MILLISECONDS_PER_DAY = 86400000

        private const val LOG_FILE_NAME = "diagnostics.elog"
    }

    /**
     * True only between a successful open-for-append and the next close, so writes and closes are
     * sent only while the native side is open.
     */
    private var skbLatched = false

    internal val retentionPolicy = RETENTION_POLICY_BY_DATE
    internal val retention_param: Int = 14

    private val subdir = "Logs"

    /**
     * mkdir creates only the last level, so the given directory must already exist.
     */
    internal val dir: File by lazy {
        val directory = File(directory, subdir)
        if (!directory.exists()) {
            directory.mkdir()
        }
        directory
    }

    private var tokenHandler: TokenHandler? = TokenHandler()

    private var file: File = File(dir, LOG_FILE_NAME)
        /**
         * Reading maxSizeExceeded calls getFile, so construction also creates and latches the log
         * file and rotates an already oversized one.
         */
        init {
            if (maxSizeExceeded) {
                backUpFile()
            }
        }

    private fun backUpFile() {
        // Rename the current SKB file and replace with a new one.
        close()

        val timestamp: String = FileProxy.getBackupFileDateFormatter().format(Date())
        // A space becomes "--" and a colon "-", so "a b:c" gives "backup-a--b-c.elog", which
        // matches the cleanUpBackups filter.
        val fileName = "backup-${timestamp.replace(" ", "--").replace(":", "-")}.elog"
        val backup = File(dir, fileName)

        // Use what SKB calls the current file
        file.renameTo(backup)

        // Get a new SKB file
        file = File(dir, LOG_FILE_NAME)
        getFile()

        val deferred = cleanUpBackups()
        // Blocking here means rotation returns only after pruning, so secureFileLogs never lists a
        // backup about to be deleted.
        runBlocking {
            deferred.join()
        }
    }

    private fun cleanUpBackups() = GlobalScope.launch(Dispatchers.IO) {
        withContext(Dispatchers.IO) {
            // List all files in the log directory whose names start with "backup" and end with ".elog"
            val files = dir.listFiles { f -> f.name.startsWith("backup") && f.name.endsWith(".elog") } ?: emptyArray()

            if(retentionPolicy == RETENTION_POLICY_BY_DATE) {
                files.forEach { f ->
                    if (expired(f)) {
                        f.delete()
                    }
                }
            } else {
                if (files.size > 1) {
                    // Sort the files by last modified date in descending order
                    files.sortByDescending { it.lastModified() }
                }
                // After the descending sort, index 0 is the newest backup.
                val filesToDelete = files.filterIndexed { index, _ -> index > retention_param }
                filesToDelete.forEach { f -> f.delete() }
            }
        }
    }

    internal fun expired(file: File): Boolean {
        val currentDate = Date()
        // currentDate.time -> current time in UNIX format
        val dateLimit = currentDate.time - (retention_param * MILLISECONDS_PER_DAY)
        return file.lastModified() < dateLimit
    }

    private fun extendedError(): Int {
        return Libre3SKBCryptoLib.process1(CRYPTO_EXTENSION_LOG_ERROR, null, null, tokenHandler?.token)
    }

    private fun getFile(): File {
        if (!file.exists()) {
            file.createNewFile()
        }
        if (!skbLatched) {
            latchSkb(file.absolutePath)
        }
        return file
    }

    private val maxSizeExceeded: Boolean
        /**
         * 5 × 1024 × 1024 = 5,242,880 bytes; the check here is strictly greater, while append
         * rotates at equal or greater.
         */
        private get() = getFile().length() > 5 * 1024 * 1024 // 5MB

    private fun latchSkb(path: String) {
        val buf = path.toByteArray(Charsets.UTF_8)
        var status: Int = Libre3SKBCryptoLib.process1(CRYPTO_EXTENSION_OPEN_LOG_APPEND, buf, null, tokenHandler?.token)
        if(status != SFS_SUCCESS) {
            status = extendedError()
        } else {
            skbLatched = true
        }

    }


    override fun append(line: String) {
        getFile()
        // If latching failed, the line is dropped without any error reaching the caller.
        if (skbLatched) {
            // Rotating before the write puts this line into the new file.
            if (getFile().length() >= 5 * 1024 * 1024) {
                backUpFile()
            }

            val buf = line.toByteArray(Charsets.UTF_8)
            val status: Int = Libre3SKBCryptoLib.process1(CRYPTO_EXTENSION_WRITE_LOG, buf, null, tokenHandler?.token)
            if(status != SFS_SUCCESS) {
                val errorNum: Int = extendedError()
            }
        }
    }

    override fun close() {
        if (skbLatched) {
            Libre3SKBCryptoLib.process1(CRYPTO_EXTENSION_CLOSE_LOG, null, null, tokenHandler?.token)
            skbLatched = false
        }
    }

    /**
     * Rotating first turns the current log into a backup, so the returned array holds the backups
     * plus the new, empty diagnostics.elog.
     */
    fun secureFileLogs(): Array<File> {
        backUpFile()
        return try {
            dir.listFiles { it -> it.name.endsWith(".elog") } ?: emptyArray()
        } catch (e: Exception) {
            Logger.error("SecureFile", "could not fetch diagnotic logs")
            arrayOf()
        }
    }
}
