/*
 * Finds, downloads and caches on-device HTML for labeling documents, agreements and the user
 * manual, choosing between the version the server reports and the version stored locally through
 * labelingUtil. Each flow builds a server path from an AssetListConfig field and asks
 * labelingServerApi for the latest version. It then either returns the index page of a cached
 * folder, or downloads a zip to a temp file, unzips it under context.filesDir, records the new
 * version and removes the old folder. The lazy assetListConfig is shared by most lookups, and
 * agreement calls prefer a freshly retrieved config.
 */
package com.renlalio.trident.app.services.labeling

import android.content.Context
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigRetriever
import com.renlalio.trident.app.core.appConfig.AssetListConfig
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsDataStore
import com.renlalio.trident.app.ui.settings.data.UnitOfMeasureSettings
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.DeviceStorageFullException
import com.renlalio.trident.app.util.ZipExtractor
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fileutils.FileCleaner

/**
 * Implements LabelingService against the server behind labelingServerApi. labelingUtil supplies
 * both the mapping from asset names to server paths and the stored per-document version strings
 * that act as the cache index.
 */
class DistributionServerLabelingService(
    private val context: Context,
    private val labelingServerApi: LabelingServerApi,
    private val labelingUtil: LabelingUtil,
) : LabelingService {
    /**
     * Used by the agreement calls to get a current asset list on every request; when it yields
     * null, those calls fall back to the lazy assetListConfig below.
     */
    private var appConfigRetriever = AppConfigRetriever()

    /**
     * Loaded from AppConfig on first access and localized with the context. If no config is
     * stored, or localizing returns null, access throws IllegalStateException. Kotlin's lazy does
     * not cache a thrown exception, so the next access runs the initializer again. Version lookups
     * catch this and return null, while getBrazeWhiteList does not catch it.
     */
    val assetListConfig: AssetListConfig by lazy {
        val assetListConfig = AppConfig.retrieveAssetListConfig()
        if (assetListConfig != null) {
            assetListConfig.updateLocalePlaceholders(context) ?: throw IllegalStateException("Asset list not found")
        } else {
            throw IllegalStateException("Asset list not found")
        }
    }

    /**
     * Uses an empty environment suffix, so for a name such as "assets" the path ends in
     * "/assets.json"; the parsed result is returned as is, null included.
     */
    override suspend fun getAssetListConfig(name: String): AssetListConfig? {
        val urlPath = getAssetListPath(name, "")
        return labelingServerApi.getAssetListJson(urlPath)
    }

    /**
     * Joins the fixed server folder, the asset-list version, the file name, the suffix and
     * ".json"; no separator sits between fileName and envExtension, so the suffix "_Development"
     * gives "assets_Development.json".
     */
    private fun getAssetListPath(fileName: String, envExtension: String): String {
        val url = "Payloads/Mobile/FSLibre3/Android/Assets/" + APP_VERSION_ASSETLIST + "/" + fileName + envExtension + ".json"
        "Asset-list download path->$url"
        return url
    }

    /**
     * API failures are not caught here and reach the caller.
     */
    override suspend fun getConfigFile(assetName: String): SystemConfiguration? {
        return labelingServerApi.getConfigJson(labelingUtil.getAssetListPath(assetName))
    }

    /**
     * Maps the four labeling types to their version fields in the asset list, and any other name
     * to an empty endpoint. Every exception, a missing asset list included, is logged and becomes
     * null, which getLabelingResource treats as an unreachable server.
     */
    override suspend fun getLatestLabelingResourceVersion(labelTypeName: String): String? {
        try {
            val webEndPoint: String = when (labelTypeName) {
                "quick_reference_guide" -> labelingUtil.getAssetListPath(assetListConfig.QuickReferenceGuideVersion)
                "safety_information" -> labelingUtil.getAssetListPath(assetListConfig.SafetyInformationVersion)
                "product_insert" -> labelingUtil.getAssetListPath(assetListConfig.ProductInsertVersion)
                "quick_start_guide" -> labelingUtil.getAssetListPath(assetListConfig.QuickStartGuideVersion)
                else -> ""
            }
            return labelingServerApi.getLabelingVersion(webEndPoint)
        } catch (ex: Exception) {
            Logger.error(TAG, "Error LabelingService.getLatestLabelingResourceVersion(): " + ex.localizedMessage)
            return null
        }
    }

    /**
     * Worked cases: server "5" and cache "4" downloads 5, deletes the folder for 4 and passes true
     * as the third AgreementInfo argument. Server null and cache "4" serves 4 from the cache with
     * false. Server "4" and cache "4" also goes to the cache. Both null throws
     * IllegalStateException. wantedLocale is only passed on to getLatestAgreementVersion.
     */
    override suspend fun getLatestAgreementAndCacheIt(
            wantedLocale: String,
            type: String,
        ): LabelingService.AgreementInfo {
            val latestVersion = getLatestAgreementVersion(wantedLocale, type)
            val cachedVersion = retrieveCachedVersion(type)

            // If the server is not accessible but we have a cached version of the agreement we show the cached version instead
            val versionToFetch = if (cachedVersion != null && latestVersion == null) {
                cachedVersion
            } else {
                // Reached when the server answered, or when neither source has a version; in that
                // second case the call fails rather than picking a default.
                latestVersion ?: throw IllegalStateException("Unable to resolve a valid agreement version")
            }
            "Remote Agreement version is: $latestVersion for $type"
            "Local Agreement version is: $cachedVersion for $type"

            // Matching versions should already be on disk, but the cache helper still downloads
            // when no index page is found there.
            if (versionToFetch == cachedVersion) {
                return getAgreementInfoFromCacheAndFallBackToRemote(type, versionToFetch)
            }

            // The download runs before the old folder is deleted, so a failed download, which
            // throws, leaves the previous agreement in place.
            val path = fetchRemoteAgreementsAndCacheIt(type, versionToFetch)
            // Delete outdated agreement, if any
            cachedVersion?.let {
                val outdatedAgreementDir = getAgreementDirectory(cachedVersion, type)
                FileCleaner.removeDirectory(outdatedAgreementDir)
            }

            // toInt throws NumberFormatException for a non-numeric version, after the new files
            // and stored version have already been written.
            val versionInt = versionToFetch.toInt()
            val result = LabelingService.AgreementInfo(path, versionInt, true)
            return result
        }

    /**
     * Reads the version last recorded for each agreement type. The privacy notice counts as cached
     * only once it has been accepted, so an unaccepted notice gives null and is fetched from the
     * server. Unknown types throw IllegalArgumentException.
     */
    private fun retrieveCachedVersion(type: String): String? = when (type) {
        "phone_warnings" -> labelingUtil.getAgreementPhoneWarningsVersion()
        "hipaa" -> labelingUtil.getAgreementHipaaVersion()
        "terms_of_use" -> labelingUtil.getAgreementTouVersion()
        "privacy_notice" -> cachedVersionPNIfAccept()
        else -> throw IllegalArgumentException("Unrecognized agreement type $type")
    }

    /**
     * Returns the stored privacy-notice version only when hasAcceptedPrivacyNotice is exactly
     * true; false and null both give null.
     */
    private fun cachedVersionPNIfAccept(): String? {
        val isAccepted = Bootstrapper.agreementsManager.hasAcceptedPrivacyNotice
        val cachedVersion = labelingUtil.getAgreementPnVersion()
        "PN Agreement Accept=$isAccepted version=$cachedVersion"
        return if (Bootstrapper.agreementsManager.hasAcceptedPrivacyNotice == true) labelingUtil.getAgreementPnVersion() else null
    }

    /**
     * Uses the cached folder when its index page is found, otherwise downloads the same version
     * again; either way the third AgreementInfo argument is false.
     */
    private suspend fun getAgreementInfoFromCacheAndFallBackToRemote(type: String, version: String): LabelingService.AgreementInfo {
        val path = getCachedAgreementPath(type, version) ?: fetchRemoteAgreementsAndCacheIt(type, version)
        return LabelingService.AgreementInfo(path, version.toInt(), false)
    }

    /**
     * Prefers a freshly retrieved and localized asset list and falls back to the lazy one. Any
     * exception, including an unknown type from the path lookup, becomes null, which
     * getLatestAgreementAndCacheIt reads as server unavailable. locale appears only in the log
     * message.
     */
    override suspend fun getLatestAgreementVersion(locale: String, type: String): String? {
        return try {
            val assetListConfig =
                appConfigRetriever.getAssetListConfig()?.updateLocalePlaceholders(context)
            val urlPath = getAgreementVersionAssetPath(type, assetListConfig ?: this.assetListConfig)
            val latestAgreementVersion = labelingServerApi.getAgreementVersion(urlPath)
            latestAgreementVersion
        } catch (ex: Exception) {
            Logger.error(
                TAG,
                "labelingServerApi.getAgreementVersion($locale, $type)" +
                    " failed: ${ex.localizedMessage}",
            )
            null
        }
    }

    /**
     * Picks the asset-list field that names the version resource for each agreement type;
     * getAgreementAssetPath is the matching lookup for the content itself.
     */
    private fun getAgreementVersionAssetPath(type: String, assetListConfig: AssetListConfig) =
        when (type) {
            "phone_warnings" -> labelingUtil.getAssetListPath(assetListConfig.PhoneWarningsVersion)
            "hipaa" -> labelingUtil.getAssetListPath(assetListConfig.HipaaVersion)
            "terms_of_use" -> labelingUtil.getAssetListPath(assetListConfig.TermsOfUseVersion)
            "privacy_notice" -> labelingUtil.getAssetListPath(assetListConfig.PrivacyNoticeVersion)
            else -> throw IllegalArgumentException("Unrecognized agreement type $type")
        }

    /**
     * Returns the index page inside filesDir/type/version, or null when none is found, so callers
     * can decide to download.
     */
    override suspend fun getCachedAgreementPath(
        type: String,
        version: String,
    ): String? {

        if (shouldShowMockHTMLPageForAgreements(version, type)) {
            return createMockPage(version, type).htmlPath
        } else {
            val cachedAgreementPath = getAgreementDirectory(version, type)
            return DeviceInfo.findIndexHtmlPath(cachedAgreementPath)
        }
    }

    // When true, a locally generated mock page is shown instead of the cached agreement.
    private fun shouldShowMockHTMLPageForAgreements(version: String, type: String): Boolean {
        // Returns false for every input, so getCachedAgreementPath always looks in the cached
        // directory.
        return false
    }

    /**
     * Server null and no cache downloads version "1". Server null with a cache uses the cached
     * folder if it exists, else downloads that cached version again. Server equal to cache does
     * the same existence check. A differing server version is downloaded, and the cached folder is
     * removed only if the download produced an index page. Example: server "3", cache "2" fetches
     * 3, then removes filesDir/type/2.
     */
    override suspend fun getLabelingResource(labelTypeName: String): LabelingService.LabelTypeInfo {
        val latestVersion = getLatestLabelingResourceVersion(labelTypeName)
        var cachedVersion: String? = null
        // Names outside the four types leave cachedVersion null.
        when (labelTypeName) {
            "quick_reference_guide" -> cachedVersion = labelingUtil.getQuickReferenceGuideVersion()
            "safety_information" -> cachedVersion = labelingUtil.getSafetyInformationVersion()
            "product_insert" -> cachedVersion = labelingUtil.getProductInsertVersion()
            "quick_start_guide" -> cachedVersion = labelingUtil.getQuickStartGuideVersion()
        }

        if (latestVersion == null) {
            if (cachedVersion == null) {
                // With no version from either source, "1" serves as both the folder name and the
                // stored version.
                return fetchRemoteLabelingAndCacheIt(labelTypeName, "1")
            } else {
                val cachedLabelPath = getLabelDirectory(cachedVersion, labelTypeName)
                if (cachedLabelPath.exists()) {
                    // This toInt is outside any try, so a non-numeric stored version throws to the
                    // caller.
                    return LabelingService.LabelTypeInfo(DeviceInfo.findIndexHtmlPath(cachedLabelPath), cachedVersion.toInt())
                } else {
                    return fetchRemoteLabelingAndCacheIt(labelTypeName, cachedVersion)
                }
            }
        } else {
            if (latestVersion == cachedVersion) {
                val cachedLabelPath = getLabelDirectory(latestVersion, labelTypeName)
                if (cachedLabelPath.exists()) {
                    return LabelingService.LabelTypeInfo(DeviceInfo.findIndexHtmlPath(cachedLabelPath), latestVersion.toInt())
                } else {
                    return fetchRemoteLabelingAndCacheIt(labelTypeName, latestVersion)
                }
            } else {
                val result = fetchRemoteLabelingAndCacheIt(labelTypeName, latestVersion)
                // htmlPath is null when the fetch caught an exception or when no index page was
                // found after unzipping, and in both cases the older folder is kept.
                if (result.htmlPath != null) {
                    val outdatedLabelFolder = getLabelDirectory(cachedVersion, labelTypeName)
                    FileCleaner.removeDirectory(outdatedLabelFolder)
                }
                return result
            }
        }
    }

    /**
     * Runs on the IO dispatcher. The storage check throws DeviceStorageFullException before the
     * try, so callers receive it. Every failure inside the try is logged and becomes
     * LabelTypeInfo(null, -1).
     */
    private suspend fun fetchRemoteLabelingAndCacheIt(
        labelType: String,
        version: String,
    ): LabelingService.LabelTypeInfo {
        return withContext(Dispatchers.IO) {
            // Abort when there is not enough free storage
            val freeSpace = DeviceInfo.getAvailableStorageBytes(context)
            // Minimum free bytes before a labeling download; for example, 5000000 free bytes is
            // below 5242880 and aborts.
            val ANTICIPATED_LABELING_SIZE = 5242880L
            if (freeSpace < ANTICIPATED_LABELING_SIZE) {
                throw DeviceStorageFullException()
            }

            var downloadedContentFile: File? = null
            try {
                // 1. Download the content
                var downloadPath: String = when (labelType) {
                    "quick_reference_guide" -> labelingUtil.getAssetListPath(assetListConfig.QuickReferenceGuide)
                    "safety_information" -> labelingUtil.getAssetListPath(assetListConfig.SafetyInformation)
                    "product_insert" -> labelingUtil.getAssetListPath(assetListConfig.ProductInsert)
                    "quick_start_guide" -> labelingUtil.getAssetListPath(assetListConfig.QuickStartGuide)
                    else -> ""
                }
                // The response is written to a temp file, and the finally block deletes it even
                // when unzipping fails.
                downloadedContentFile = DeviceInfo.saveResponseToTempFile(labelingServerApi.getLabeling(downloadPath), null, context)

                // 2. Move it to our local folder
                val localDestination = getLabelDirectory(version, labelType)
                DeviceInfo.createDirectory(localDestination)
                // Unzipping comes before storing the version, so the recorded version changes only
                // once the files are in place.
                ZipExtractor.unzip(downloadedContentFile, localDestination)
                FileCleaner.removeFile(downloadedContentFile)

                // 3. Store Version
                when (labelType) {
                    "quick_reference_guide" -> labelingUtil.setQuickReferenceGuideVersion(version)
                    "safety_information" -> labelingUtil.setSafetyInformationVersion(version)
                    "product_insert" -> labelingUtil.setProductInsertVersion(version)
                    "quick_start_guide" -> labelingUtil.setQuickStartGuideVersion(version)
                }

                // 4. We return resource path in our device
                LabelingService.LabelTypeInfo(DeviceInfo.findIndexHtmlPath(localDestination), version.toInt())
            } catch (ex: Exception) {
                Logger.error(
                    TAG,
                    "Error LabelingService.fetchRemoteLabelingAndCacheIt(): " + ex.localizedMessage,
                )
                // -1 marks failure; getLabelingResource checks htmlPath, not this number.
                LabelingService.LabelTypeInfo(null, -1)
            } finally {
                downloadedContentFile?.delete()
            }
        }
    }

    /**
     * Chooses the mg or mmol manual version resource; any other uom, null included, gives an empty
     * endpoint. Exceptions become null, which getUserManual treats as the server being
     * unavailable.
     */
    override suspend fun getLatestUserManualVersion(uom: String?): String? {
        return try {
            val webEndPoint = when {
                uom == "mg" -> labelingUtil.getAssetListPath(assetListConfig.ManualMgVersion)
                uom == "mmol" -> labelingUtil.getAssetListPath(assetListConfig.ManualMmolVersion)
                else -> ""
            }
            labelingServerApi.getManualVersion(webEndPoint)
        } catch (io: Exception) {
            Logger.error(TAG, "Error LabelingService.getLatestUserManualVersion: ${io.localizedMessage}")
            null
        }
    }

    /**
     * Serves the cached manual when the server gives no version or the same one. Example: cache
     * "7" and server "8" with enough space unzips into manual/8, stores "8", deletes manual/7 and
     * returns manual/8's index. With too little space it returns manual/7's index instead. With no
     * cache and too little space it throws DeviceStorageFullException.
     */
    override suspend fun getUserManual(uom: String?): String? {
        return withContext(Dispatchers.IO) {
            // 1. Acquiring latest version of manual
            val cachedVersion = labelingUtil.getManualVersion()
            val latestVersion = getLatestUserManualVersion(uom)

            // Latest version is null, fallback to cached path
            if (cachedVersion != null && latestVersion == null) {
                return@withContext DeviceInfo.findIndexHtmlPath(getManualDirectory(cachedVersion))
            }

            // Cached not exists or Latest version != Cached version
            if (cachedVersion == null || cachedVersion != latestVersion) {
                // Without enough free storage, fall back to the cached manual if there is one
                val freeSpace = DeviceInfo.getAvailableStorageBytes(context)
                // Free-byte threshold for a manual download, larger than the 5242880 used for
                // labeling and agreements.
                val ANTICIPATED_MANUAL_SIZE = 104857600L
                var downloadedContentFile: File? = null
                if (freeSpace < ANTICIPATED_MANUAL_SIZE) {
                    if (cachedVersion != null) {
                        Logger.error(
                            TAG,
                            "Device storage full while attempting to download new user manual, falling back to previous version.",
                        )
                        return@withContext DeviceInfo.findIndexHtmlPath(getManualDirectory(cachedVersion))
                    } else {
                        throw DeviceStorageFullException()
                    }
                }

                // sourcePath is null only when both versions are null, and then setManualVersion
                // is skipped.
                var sourcePath = latestVersion
                try {
                    // 2. Download the content
                    val downloadPath = when {
                        uom == "mg" -> labelingUtil.getAssetListPath(assetListConfig.ManualMg)
                        uom == "mmol" -> labelingUtil.getAssetListPath(assetListConfig.ManualMmol)
                        else -> ""
                    }
                    downloadedContentFile = DeviceInfo.saveResponseToTempFile(labelingServerApi.getManual(downloadPath), null, context)

                    // 3. Move it to our local folder
                    val localDestination = getManualDirectory(sourcePath)
                    DeviceInfo.createDirectory(localDestination)
                    ZipExtractor.unzip(downloadedContentFile, localDestination)
                    // The version is stored only after unzip succeeds and before the old folder is
                    // removed.
                    sourcePath?.let {
                        labelingUtil.setManualVersion(it)
                    }
                    // The previous version's folder is removed only after the new one is unpacked,
                    // so a failed unzip keeps the old manual.
                    val outdatedLabelFolder = getManualDirectory(cachedVersion)
                    FileCleaner.removeDirectory(outdatedLabelFolder)

                    // 4. Remove the downloaded file
                    FileCleaner.removeFile(downloadedContentFile)

                    // 5. We return Html path in our device
                    return@withContext DeviceInfo.findIndexHtmlPath(localDestination)
                } catch (io: IOException) {
                    // Only IOException is caught here; other exceptions propagate after the
                    // finally runs. On a first download that left no index page, the stored
                    // version becomes "-1" and the partial folder is removed. A later call then
                    // sees a cached version that differs from the server's and downloads again.
                    if (cachedVersion == null) {
                        val manualFolder = getManualDirectory(sourcePath)
                        if (DeviceInfo.findIndexHtmlPath(manualFolder) == null) {
                            labelingUtil.setManualVersion("-1")
                            FileCleaner.removeDirectory(manualFolder)
                        }
                    }

                    Logger.error(TAG, "Error LabelingService.getUserManual(): " + io.localizedMessage)
                } finally {
                    downloadedContentFile?.delete()
                }

                // After a caught IOException, falls back to the cached version's folder; the
                // result is null when no index page is found there.
                return@withContext DeviceInfo.findIndexHtmlPath(getManualDirectory(cachedVersion))
            } else {
                // Existing already version
                return@withContext DeviceInfo.findIndexHtmlPath(getManualDirectory(cachedVersion))
            }
        }
    }

    /**
     * Unlike the labeling fetch, this logs and rethrows every failure, so
     * getLatestAgreementAndCacheIt fails instead of returning an empty path. The storage check
     * also throws DeviceStorageFullException.
     */
    private suspend fun fetchRemoteAgreementsAndCacheIt(
        type: String,
        version: String,
    ): String {
        return withContext(Dispatchers.IO) {
            // Abort when there is not enough free storage
            val freeSpace = DeviceInfo.getAvailableStorageBytes(context)
            // Same free-byte threshold as labeling downloads.
            val ANTICIPATED_AGREEMENT_SIZE = 5242880L
            if (freeSpace < ANTICIPATED_AGREEMENT_SIZE) {
                throw DeviceStorageFullException()
            }

            var downloadedContentFile: File? = null
            try {
                // 1. Download the content
                val assetListConfig =
                    appConfigRetriever.getAssetListConfig()?.updateLocalePlaceholders(context)
                // The this@ label is needed because the local assetListConfig shadows the lazy
                // property of the same name.
                downloadedContentFile = DeviceInfo.saveResponseToTempFile(
                    labelingServerApi.getAgreement(getAgreementAssetPath(type, assetListConfig ?: this@DistributionServerLabelingService.assetListConfig)),
                    null,
                    context,
                )

                // 2. Move it to our local folder
                val localPath: File = getAgreementDirectory(version, type)
                DeviceInfo.createDirectory(localPath)
                ZipExtractor.unzip(downloadedContentFile, localPath)
                FileCleaner.removeFile(downloadedContentFile)

                // 3. Store Version
                when (type) {
                    "phone_warnings" -> {
                        // Each branch stores the version and then notifies AgreementsDataStore for
                        // that type; an unrecognized type has already thrown in
                        // getAgreementAssetPath.
                        labelingUtil.setAgreementPhoneWarningsVersion(version)
                        AgreementsDataStore.onPhoneWarningsCached()
                    }
                    "hipaa" -> {
                        labelingUtil.setAgreementHipaaVersion(version)
                        AgreementsDataStore.onHipaaCached()
                    }
                    "terms_of_use" -> {
                        labelingUtil.setAgreementTouVersion(version)
                        AgreementsDataStore.onTouCached()
                    }
                    "privacy_notice" -> {
                        labelingUtil.setAgreementPnVersion(version)
                        AgreementsDataStore.onPnCached()
                    }
                }

                // 4. We return Html path in our device
                val path = DeviceInfo.findIndexHtmlPath(localPath)
                // A missing index page throws IllegalStateException, which the catch below logs
                // and rethrows.
                checkNotNull(path) { "Cache was not created successfully" }
                path
            } catch (ex: Exception) {
                Logger.error(
                    TAG,
                    "LabelingService.fetchRemoteAgreementsAndCacheIt(): " + ex.localizedMessage,
                )
                throw ex
            } finally {
                downloadedContentFile?.delete()
            }
        }
    }

    /**
     * This is not inside a try, so a missing asset list or an API exception reaches the caller.
     */
    override suspend fun getBrazeWhiteList(): String? {
        val webEndPoint = labelingUtil.getAssetListPath(assetListConfig.Braze)
        // The safe calls give a null result when no response object or no body is returned.
        val response = labelingServerApi.getBrazeWhiteListJson(webEndPoint)?.body()?.toString()
        return response
    }

    /**
     * Maps each agreement type to its content field in the asset list; unknown types throw
     * IllegalArgumentException, which fetchRemoteAgreementsAndCacheIt logs and rethrows.
     */
    private fun getAgreementAssetPath(type: String, assetListConfig: AssetListConfig) =
        when (type) {
            "phone_warnings" -> labelingUtil.getAssetListPath(assetListConfig.PhoneWarnings)
            "hipaa" -> labelingUtil.getAssetListPath(assetListConfig.Hipaa)
            "terms_of_use" -> labelingUtil.getAssetListPath(assetListConfig.TermsOfUse)
            "privacy_notice" -> labelingUtil.getAssetListPath(assetListConfig.PrivacyNotice)
            else -> throw IllegalArgumentException("Unrecognized agreement type $type")
        }

    /**
     * Agreements use the layout filesDir/<type>/<version>, for example filesDir/hipaa/3.
     */
    private fun getAgreementDirectory(version: String, type: String): File {
        return File(context.filesDir.path + "/" + type + "/" + version)
    }

    /**
     * Same layout as agreements; version is nullable because getLabelingResource may pass a cached
     * version that was never set.
     */
    private fun getLabelDirectory(version: String?, type: String): File {
        return File(context.filesDir.path + "/" + type + "/" + version)
    }

    /**
     * Manual folders are also scoped by app version, so manual version "8" lives at
     * filesDir/<APP_VERSION>/manual/8.
     */
    private fun getManualDirectory(folderName: String?): File {
        return File(context.filesDir.path + "/$APP_VERSION/manual/" + folderName)
    }

    /**
     * Reads a debug preference and maps four known environment names to a file suffix; any other
     * value, or "DEFAULT" when unset, returns envSuffix unchanged.
     */
    private fun getLabelingServerDebugEnvSuffix(envSuffix: String): String {
        val pref = DeviceInfo.PrefsHolder().sharedPrefs
        val assetListVersion = pref.getString("PREFKEY_DEBUG_DRAWER_LABELING_SERVER_OPTION", "DEFAULT")
        return when (assetListVersion) {
            "DEVELOPMENT" -> "_Development"
            "PRODUCTION" -> "_Production"
            "INTEGRATION" -> "_Integration"
            "PREPROD" -> "_PreProduction"
            else -> envSuffix
        }
    }

    /**
     * Creates the label folder and writes guide.html into it through createHtmlFile. It then
     * copies that file with DeviceInfo.copyFile and returns the folder's index path with version
     * 0.
     */
    private fun createMockPage(version: String, type: String): LabelingService.LabelTypeInfo {
        val localDestination = getLabelDirectory(version, type)
        DeviceInfo.createDirectory(localDestination)
        DeviceInfo.copyFile(createHtmlFile(type, version).path, "guide.html", localDestination.path)
        return LabelingService.LabelTypeInfo(DeviceInfo.findIndexHtmlPath(localDestination), 0)
    }

    private fun createHtmlFile(
        type: String,
        version: String,
    ): File {
        // Builds a placeholder page showing country code, unit of measure, document type and
        // version around fixed text.
        val htmlContent =
            "\n        <html>\n        <body>\n            App Name: FSLibre App <br/ > <br/ >\n        OS: Android <br/ > <br/ >\n        AppVersion: 3.0 <br/ > <br/ >\n        CountryCode: " +
                APP_COUNTRY + " <br/ > <br/ >\n        UOM: " + UnitOfMeasureSettings.getUnitOfMeasure() +
                " <br/ ><br/ >\n        Document : " + type + "  <br/ > <br/ >\n        Version: " + version +
                "<br/ > <br/ >\n        Source: Local \n        </body>\n        </html>\n          "

        // Folder for this label type and version
        val folder = getLabelDirectory(version, type)
        // Create an HTML file within the folder
        val filename = "guide.html"
        // The folder must already exist for writeText to succeed; createMockPage creates it before
        // calling this.
        val htmlFile = File(folder, filename)

        // Write the HTML content to the file
        htmlFile.writeText(htmlContent, Charset.defaultCharset())
        return htmlFile
    }

    /**
     * Computed once when the class is first used; APP_VERSION scopes the manual folders and
     * APP_VERSION_ASSETLIST scopes the asset-list path.
     */
    companion object {
        /**
         * Evaluated inside the companion object, so javaClass here is the companion's class.
         */
        private val TAG = javaClass.name
        private val APP_VERSION: String = DeviceInfo.getFullVersion()
        private val APP_COUNTRY: String = DeviceInfo.getCountryCode()
        private val APP_VERSION_ASSETLIST: String = DeviceInfo.assetListVersion()
    }
}
