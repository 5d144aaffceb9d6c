/*
 * Checks that the share-intent factory writes a report bitmap to a file in the cache and returns
 * an ACTION_SEND intent that points to that file through a FileProvider URI.
 */
package com.renlalio.trident.app.ui.stats.share

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ReportShareIntentFactoryTest {
    @Test
    fun shareWritesTheReportThroughTheFileProviderAndHandsItsUri() {
        val context = RuntimeEnvironment.getApplication()
        val bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)

        // The error callback rethrows, so any failure while writing the file fails the test.
        val intent = ShareIntentFactoryProvider.createShareIntentFactory()
            .createShareIntent(context, bitmap, "Daily Patterns", "1 / 2 - 3 / 4") { throw it }!!

        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("image/png", intent.type)
        // The receiving app needs read permission on the content URI.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.freestylelibre3.app.gb.fileprovider", uri.authority)
        // Exactly one non-empty file must be in cache/reports.
        assertTrue(context.cacheDir.resolve("reports").listFiles()!!.single().length() > 0)
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)!!.use {
            it.moveToFirst()
            // Title and subtitle join into the file name: a space becomes an underscore, " / "
            // becomes one underscore and " - " becomes a plain hyphen.
            assertEquals("Daily_Patterns_1_2-3_4.png", it.getString(0))
        }
    }
}
