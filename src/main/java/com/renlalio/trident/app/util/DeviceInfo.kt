/*
 * Gathers app-wide helpers for device identity, dialogs, file copying and download saving, HTML
 * lookup, locale and version strings, configuration flags and sensor status timestamps. Most
 * persistent state lives in the default shared preferences, reached through a new PrefsHolder on
 * each use, while the device ID is also cached in the deviceUniqueId field after its first read. A
 * download flows from saveResponseToTempFile into a zip file in the cache directory, which is
 * returned to the caller. createDirectory and findIndexHtmlPath work on directory trees the caller
 * supplies. Storing the status twenty timestamp removes the status zero one, and storing status
 * zero removes status twenty.
 */
package com.renlalio.trident.app.util

import android.accounts.NetworkErrorException
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.StatFs
import android.provider.Settings
import android.view.View

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.labeling.LabelingService
import com.freestylelibre3.app.gb.R

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.apache.commons.io.IOUtils

import retrofit2.Response

object DeviceInfo : DeviceIdentityProvider {

    /**
     * Accepts exactly three dot-separated digit groups with nothing around them, so "3.3.1"
     * matches while "3.3.1-beta" and "3.3" do not.
     */
    private val VERSION_PATTERN: Pattern = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)$")
    private const val ACTION_CUSTOM_TABS_CONNECTION =
        "android.support.customtabs.action.CustomTabsService"
    private const val LOCAL_PACKAGE = "com.google.android.apps.chrome"
    private const val STABLE_PACKAGE = "com.android.chrome"
    private const val BETA_PACKAGE = "com.chrome.beta"
    private const val DEV_PACKAGE = "com.chrome.dev"
    private const val LANGUAGE_TAG_FORMAT = "%s-%s"
    private val TAG = DeviceInfo::class.java.name
    /**
     * In-memory copy of the persisted device ID; null until getDeviceId first runs in this
     * process.
     */
    private var deviceUniqueId: String? = null
    private var customTabPackageName: String? = null

    const val ABBR_APPLICATION_NAME = "FSL3"
    const val PLATFORM_NAME = "Android"

    /**
     * Starting from zero, multiplies by 0x811C9DC5 and xors in each character.
     */
    private fun computeFnv1aHash(s: String): Int {
        // Int arithmetic wraps on overflow, and acc starts at 0, so a one-character string hashes
        // to its character code; for example, "a" gives 97.
        return s.fold(0) { acc, c -> (acc * -2128831035) xor c.code }
    }

    @JvmStatic
    fun showAlertDialog(
        context: Context,
        title: String?,
        message: String
    ) {
        // setTitle is called only for a non-empty title, so a null or "" title adds nothing. The message
        // and the OK button are always added.
        context.showAlertDialog {

            title?.let {
                if (it.isNotEmpty()) {
                    setTitle(title)
                }
            }

            setMessage(message)
            setPositiveButton(context.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        }
    }

    /**
     * A null unit falls back to the mg/dL label, and every unit other than MG_PER_DECILITER gets
     * the mmol label; a null context yields null.
     */
    fun getGlucoseUnitLabel(context: Context?, unit: GlucoseUnit?): String? {
        return if (unit != null) {
            if (unit == GlucoseUnit.MG_PER_DECILITER) context?.getString(R.string.mgdl) else context?.getString(
                R.string.mmol
            )
        } else {
            context?.getString(R.string.mgdl)
        }
    }

    /**
     * Reads a stored flag from the default preferences; it is false when the flag has never been
     * written.
     */
    fun isUserOnHomeScreen(): Boolean = PrefsHolder().sharedPrefs.getBoolean("USER_IS_HOME_SCREEN", false)

    /**
     * The first call loads PREF_UNIQUE_ID from preferences, or creates a random UUID and stores it
     * when none exists, so the ID survives restarts. Later calls return the cached field without
     * reading preferences again.
     */
    override fun getDeviceId(): String {
        deviceUniqueId = deviceUniqueId ?: run {
            deviceUniqueId = PrefsHolder().sharedPrefs.getString("PREF_UNIQUE_ID", null)
            if (deviceUniqueId == null) {
                deviceUniqueId = UUID.randomUUID().toString()
                // The core-ktx edit block applies asynchronously by default, so the value is in
                // memory at once and reaches disk later.
                PrefsHolder().sharedPrefs.edit {
                    putString("PREF_UNIQUE_ID", deviceUniqueId)
                }
            }
            deviceUniqueId
        }
        return deviceUniqueId ?: ""
    }

    /**
     * Any IOException, subclasses included, is treated as a lost network: an analytics event with
     * reason ns_unreachable is logged and the localized not-connected message is returned. Other
     * throwables give their own message, and a null throwable gives null.
     */
    override fun getErrorMessage(e: Throwable?): String? = when (e) {
        is IOException -> {
            ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                "app_error ",
                Bundle().apply { putString("app_error_reason", "ns_unreachable") }
            )
            "${ServiceDirectory.INSTANCE.application.getString(R.string.networkNotConnectedDefault)}"
        }
        else -> {
            e?.message
        }
    }

    /**
     * Copies inputFile from inputPath to outputPath.
     */
    fun copyFile(
        inputPath: String,
        inputFile: String,
        outputPath: String
    ) {
        // Paths are joined by plain string concatenation, so inputPath and outputPath must end
        // with a separator; for example, "/a/" plus "f.txt" reads "/a/f.txt".
        try {
            // The output directory and any missing parents are created before the output file is
            // opened.
            File(outputPath).apply {
                if (!exists()) {
                    mkdirs()
                }
            }
            // Create the input stream from the source file.
            val inputStream = FileInputStream(inputPath + inputFile)
            // use closes each stream even when the copy throws, and the output stream closes
            // before the input stream.
            inputStream.use {
                // The output stream, created as the output file.
                val out: OutputStream = FileOutputStream(outputPath + inputFile)
                out.use {
                    // Copy the data
                    inputStream
                        .copyTo(out, bufferSize = 1024)
                    out.flush()
                }
            }

        } catch (fileNotFound: FileNotFoundException) {
            // Copy failures are ignored.
        } catch (e: Exception) {
            // Copy failures are ignored.
        }
    }

    /**
     * Deletes the directory and all its contents first, so the caller always gets a new empty
     * directory. A failed delete or a failed mkdirs surfaces as an IOException.
     */
    fun createDirectory(directory: File) {

        org.apache.commons.io.FileUtils.deleteDirectory(directory)

        if (!directory.mkdirs()) {
            throw IOException("Unable to create directory: ${directory.path}")
        }
    }

    fun saveResponseToTempFile(
        response: Response<ResponseBody>,
        back: LabelingService.DownloadCallBack?,
        context: Context
    ): File {
        // A non-2xx response has its body closed before the throw, because the finally block below
        // is not reached on this path.
        if (response.isSuccessful.not()) {
            IOUtils.closeQuietly(response.body())
            throw NetworkErrorException(
                "Server communication error, response: ${response.code()}"
            )
        } else {
            // A successful response with no body is also treated as a network error.
            val responseBody = response.body() ?: throw NetworkErrorException("Null response body")
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                var read: Int
                val buf = ByteArray(4096)

                var progress = 0

                // contentLength is -1 when the server gives no length; fileSize is then not
                // positive, so no progress update is ever sent.
                val fileSize = responseBody.contentLength()
                var downloaded = 0L

                // Each call creates a new, uniquely named zip in the cache directory, and the
                // returned file is left for the caller to use and remove.
                val tempFile = File.createTempFile("downloadedZip", ".zip", context.cacheDir)

                inputStream = responseBody.byteStream().buffered()
                outputStream = tempFile.outputStream()

                while (inputStream.read(buf).also { read = it } != -1) {
                    // The percentage uses the bytes counted before this chunk, with Long math so
                    // large sizes do not overflow. For a 10000-byte body read in full 4096-byte
                    // chunks, the loop reports 40 and then 81.
                    val if_progress = if (fileSize > 0) ((downloaded * 100) / fileSize).toInt() else progress
                    downloaded += read
                    outputStream.write(buf, 0, read)

                    // back => progress update
                    if (back != null) {
                        // Reports only when the whole-number percentage changes, so the callback
                        // runs at most once per distinct value.
                        if (progress != if_progress) {
                            progress = if_progress
                            back.onProgressUpdate(progress)
                        }
                    }
                }
                return tempFile
            } catch (e: IOException) {
                // An IOException during the copy surfaces as an unchecked RuntimeException that
                // wraps the cause.
                throw RuntimeException(e)
            } finally {
                // Closing quietly keeps a close failure from replacing the return value or the
                // original exception. The response body is closed as well as its stream.
                IOUtils.closeQuietly(inputStream)
                IOUtils.closeQuietly(outputStream)
                IOUtils.closeQuietly(responseBody)
            }
        }
    }

    /**
     * Breadth-first search, one directory level at a time. Within a level, an exact index.html in
     * any case wins; otherwise the first name containing ".html" is returned, so a shallower page
     * beats a deeper index.html. For root/a.html and root/sub/index.html, the result is
     * root/a.html. Returns null when no level has a match.
     */
    fun findIndexHtmlPath(directory: File): String? {
        var currentLayerFiles = mutableListOf<File>().apply {
            add(directory)
        }
        do {
            currentLayerFiles.forEach { file ->
                if (file.name.lowercase() == "index.html") {
                    file.path
                    return file.path
                }
            }

            val tmpFileList = mutableListOf<File>()
            currentLayerFiles.forEach { file ->
                if (file.name.lowercase().contains(".html")) {
                    val path = file.path
                    return path
                }

                if (file.isDirectory) {
                    // listFiles returns null when a directory cannot be read, and the !! then
                    // throws a NullPointerException. Sibling order is whatever listFiles returns.
                    tmpFileList.addAll(listOf(*file.listFiles()!!))
                }
            }
            currentLayerFiles = tmpFileList

        } while (currentLayerFiles.isNotEmpty())

        return null
    }

    /**
     * A missing or non-String configuration value gives an empty string.
     */
    fun getCountryCode(): String =
        AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.CountryCode.toString())
            as? String ?: ""

    /**
     * This method will return the current available storage
     * for this application.
     */
    fun getAvailableStorageBytes(context: Context): Long {
        // Measures the file system that holds the app's files directory, counting only the blocks
        // available to the app.
        return StatFs(context.filesDir.absolutePath).run {
            // avoid integer overflow (as we get Longs out of StatFs)
            blockSizeLong * availableBlocksLong
        }
    }

    /**
     * Uses the first configured locale. Language is lowercased and country uppercased with
     * Locale.ROOT, so the device locale cannot change the casing. "en" and "us" give "en-US", and
     * a locale with no country gives "en-".
     */
    fun getLocaleTag(context: Context): String {
        val locale = context.resources.configuration.locales[0]
        return String.format(
            LANGUAGE_TAG_FORMAT,
            locale.language.lowercase(Locale.ROOT),
            locale.country.uppercase(Locale.ROOT)
        )
    }

    /**
     * Calls getDeviceId, so this may create and persist the ID on first use.
     */
    fun getHashedDeviceId(): String = hashId(getDeviceId())

    /**
     * The signed Int hash is printed as unsigned, so a hash of -1 gives "4294967295". An empty
     * input returns an empty string without hashing.
     */
    fun hashId(inputID: String): String =
        if (inputID.isEmpty()) {
            ""
        } else {
            computeFnv1aHash(inputID).toUInt().toString()
        }

    /**
     * Any unit other than MG_PER_DECILITER, including null, yields "mmol".
     */
    fun getGlucoseUnitName(): String {
        return if (GlucoseUnit.MG_PER_DECILITER == NutritionSettings.glucoseUnit)
            "mg"
        else
            "mmol"
    }

    /**
     * The version string is fixed here, so this returns "3.3"; the throw is reached only if that
     * literal stops matching x.y.z.
     */
    fun getMajorMinorVersion() =
        VERSION_PATTERN.matcher("3.3.1").run {
            if (matches()) "${this.group(1)}.${this.group(2)}"
            else throw RuntimeException("version is not in x.y.z format")
        }

    /**
     * The asset list is kept under the app's major.minor version.
     */
    fun assetListVersion(): String = getMajorMinorVersion()

    /**
     * True when the context's layout runs right to left.
     */
    fun isRightToLeft(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * Returns all three groups, "3.3.1", under the same format check.
     */
    fun getFullVersion() =
        VERSION_PATTERN.matcher("3.3.1").run {
            if (matches()) "${this.group(1)}.${this.group(2)}.${this.group(3)}"
            else throw RuntimeException("version is not in x.y.z format")
        }

    /**
     * The two leading spaces separate the warning sign from the text it is appended to.
     */
    fun getWarningSuffix(): String {
        return "  ⚠️"
    }

    fun isInitialAccountCreatedMinor() =
        PrefsHolder().sharedPrefs.getBoolean("INITIAL_ACCOUNT_CREATED_IS_MINOR", false)

    /**
     * A missing key defaults to -1, so only a stored 20 gives true.
     */
    fun isServerStatusTwenty() =
        PrefsHolder().sharedPrefs.getInt("SERVER_STATUS_KEY", -1) == 20

    fun isAutoTimeEnabled(context: Context): Boolean {
        // AUTO_TIME is 1 when the device takes its time from the network; a missing setting counts
        // as off.
        return Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1
    }

    /**
     * The config value goes through toString, and String.toBoolean is true only for "true" in any
     * case. A null value (which becomes "null"), "1" or "yes" therefore all give false, and the
     * same holds for the three flags below.
     */
    fun isProductInsertEnabled(): Boolean =
        (AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.EnableProductInsert.toString()
        ).toString().toBoolean())

    fun isQuickReferenceGuideEnabled() =
        (AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.EnableQuickReferenceGuide.toString()
        ).toString().toBoolean())

    fun isQuickStartGuideEnabled() =
        (AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.EnableQuickStartGuide.toString()
        ).toString().toBoolean())

    fun isSafetyInformationEnabled() =
        (AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString()
        ).toString().toBoolean())

    /**
     * Utility fn to retrieve status twenty timestamp.  Sets it if it's never been set before.
     *  If it's 0, then we set the pref to the current time and clear the status zero timestamp
     * Else we return the timestamp
     */
    fun getStatusTwentyTimestamp(): Long {
        // 0 serves as the not-set marker, so a stored timestamp of exactly 0 is treated as missing
        // and replaced.
        var startStatusTwentyTimestamp =
            PrefsHolder().sharedPrefs.getLong("STATUS_TWENTY_PREF", 0)
        //no status twenty saved so we set it
        if (startStatusTwentyTimestamp == 0L) {
            startStatusTwentyTimestamp = TimeUtils.currentDateTime(AppCore.timeOsFunctions).millis
            // Writing the new timestamp and removing the status zero key are separate asynchronous
            // edits.
            PrefsHolder().sharedPrefs
                .edit()
                .putLong(
                    "STATUS_TWENTY_PREF",
                    startStatusTwentyTimestamp
                )
                .apply()
            //clear the status zero timestamp
            PrefsHolder().sharedPrefs
                .edit()
                .remove("STATUS_ZERO_PREF")
                .apply()
        }
        return startStatusTwentyTimestamp
    }

    /**
     * A sensor start (server status 20) records the status twenty timestamp if none is stored.
     */
    fun handleSensorStarted() {
        // Only the storing side effect of getStatusTwentyTimestamp is wanted; its return value is
        // dropped.
        getStatusTwentyTimestamp()
    }

    /**
     * A sensor end records the status zero timestamp and clears the status twenty one.
     */
    fun handleSensorEnded() {
        // Only the overwrite side effect of getStatusZeroTimestamp is wanted; the returned
        // previous value is dropped.
        getStatusZeroTimestamp()
    }

    /**
     * Utility fn to retrieve the previously stored status zero timestamp.
     * Always stores the current time as the new status zero timestamp
     * and clears the status twenty timestamp.
     */
    fun getStatusZeroTimestamp(): Long {
        // The read must come before the put below, because the returned value is the previous
        // status zero time, or 0 when none was stored.
        val startStatusZeroTimestamp =
            PrefsHolder().sharedPrefs.getLong("STATUS_ZERO_PREF", 0)
        PrefsHolder().sharedPrefs.edit().putLong(
            "STATUS_ZERO_PREF",
            TimeUtils.currentDateTime(AppCore.timeOsFunctions).millis
        ).apply()
        //clear the status twenty timestamp
        PrefsHolder().sharedPrefs
            .edit()
            .remove("STATUS_TWENTY_PREF")
            .apply()
        return startStatusZeroTimestamp
    }

    /**
     * Each instance looks up the default preferences of the application instance, so
     * TridentMainApplication must exist before any DeviceInfo call that reads preferences.
     */
    class PrefsHolder {
        val sharedPrefs: SharedPreferences = PreferenceManager
            .getDefaultSharedPreferences(TridentMainApplication.getInstance())
    }
}
