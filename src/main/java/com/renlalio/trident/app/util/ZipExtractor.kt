/*
 * Extracts a zip archive into a directory, skipping entry names that are absolute or climb upward
 * through parent segments. unzip opens the archive, unzipEntries filters its entries and hands
 * each to extractEntry, which either creates the directory or reopens the archive file as a
 * ZipInputStream, scans forward to the entry with the same name and copies its bytes to disk.
 * Failures inside the helpers come out as RuntimeException and are rewrapped as IOException in
 * unzipEntries.
 */
package com.renlalio.trident.app.util

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

object ZipExtractor {

    fun unzip(inputZip: File, extractionDirectory: File) {
        val zipFile = ZipFile(inputZip)
        unzipEntries(zipFile, extractionDirectory)
    }

    @Throws(IOException::class)
    private fun unzipEntries(zipFile: ZipFile, targetDirectory: File) {
        // entries that could point outside the target directory are skipped
        val separator = System.getProperty("file.separator") as String
        // These strings come from the platform separator, for example "../" and "/../" where it is
        // a slash, and the filters below compare entry names against them.
        val relativePath = StringBuilder().apply {
            append("..")
            append(separator)
        }.toString()

        val enclosedRelativePath = StringBuilder().apply {
            append(separator)
            append(relativePath)
        }.toString()

        try {
            zipFile.use { zip ->
                zip.entries().asSequence()
                    .filter { it.name.isNullOrEmpty().not() }
                    .filter { it.name.startsWith(separator, ignoreCase = true).not() }
                    .filter { it.name.startsWith(relativePath, ignoreCase = true).not() }
                    .filter { it.name.contains(enclosedRelativePath).not() }
                    .forEach { entry ->
                        extractEntry(zip, entry, targetDirectory)
                    }
            }
        } catch (e: RuntimeException) {
            // extraction failures are passed on to the caller as an IOException
            throw IOException(e.message, e)
        } finally {
            zipFile.close()
        }
    }

    fun extractEntry(zip: ZipFile, entry: ZipEntry, targetDirectory: File) = try {
        if (entry.isDirectory) {
            createDirectoryForEntry(entry, targetDirectory)
        } else {
            // Parent folders are created here, so a nested file does not need its directory entry
            // to come first.
            val unZippedFile = File(targetDirectory, entry.name)
            unZippedFile.parentFile?.mkdirs()
            // Each file entry rescans the archive from its start, and entry names are decoded as
            // UTF-8.
            ZipInputStream(FileInputStream(zip.name), Charset.forName("UTF-8"))
                .use { reader ->
                    // The stream is moved on to this entry before its bytes are copied.
                    generateSequence { reader.nextEntry }.firstOrNull { it.name == entry.name }?.let {
                        // Nothing is written when no entry with the same name is found in the
                        // scan.
                        writeStreamToFile(unZippedFile, reader)
                    }
                    reader.close()
                }
        }
    } catch (e: Exception) {
        throw RuntimeException("Unable to process a zip entry for ${entry.name}", e)
    }

    fun createDirectoryForEntry(entry: ZipEntry?, targetDirectory: File) {
        try {
            // Nested names resolve under the target, for example a/b/ becomes target/a/b.
            val unZippedDirectory = File(targetDirectory, entry?.name as String)
            // mkdirs returns false when the directory already exists, so an existing directory
            // is accepted.
            if (!unZippedDirectory.mkdirs() && !unZippedDirectory.isDirectory) {
                throw RuntimeException("Unable to create directory ${unZippedDirectory.name}")
            }
            if (!unZippedDirectory.isDirectory) {
                throw RuntimeException("Directory not valid!${unZippedDirectory.name}")
            }
        } catch (e: FileNotFoundException) {
            throw RuntimeException("Unable to unzip a file for ${entry?.name}", e)
        } catch (e: IOException) {
            throw RuntimeException("Unzip failed for ${entry?.name}", e)
        }
    }

    fun writeStreamToFile(unZippedFile: File, reader: ZipInputStream) = try {
        val bufferSize = 8192
        val byteArray = ByteArray(bufferSize)
        BufferedOutputStream(FileOutputStream(unZippedFile)).use {
            // Copies in 8192-byte chunks until read returns -1 at the end of the current entry; a
            // zero result also ends the loop.
            var len: Int = reader.read(byteArray)
            while (len > 0) {
                it.write(byteArray, 0, len)
                len = reader.read(byteArray)
            }
            it.flush()
        }
    } catch (e: Exception) {
        // Any failure, including opening the output file, is rethrown with the file name.
        throw RuntimeException("IOException when reading and writing zip entries ${unZippedFile.name}", e)
    }

}
