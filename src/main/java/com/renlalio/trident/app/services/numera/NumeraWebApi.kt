/*
 * Declares the Retrofit contract for a remote account, profile, consent, configuration,
 * measurement-upload and report service, with the Gson-mapped request and response classes and the
 * status codes it returns. Each suspend method sends either a parameter object or query values.
 * Most parameter objects extend BaseApiParameters, so Domain and GatewayType go into each such
 * body. Every reply arrives as a NumeraResponse envelope, whose status must be checked with
 * isSuccessful before result is read. Field-level TypeAdapters turn Joda dates, glucose units and
 * report sets into fixed wire formats, and all of them except LocalDateJsonAdapter can only write.
 */
package com.renlalio.trident.app.services.numera

import com.renlalio.trident.app.account.UserConsentsLogin
import com.renlalio.trident.app.account.UserConsentsStatus
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.upload.UDOWorker.UDODataUpload
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.ISODateTimeFormat
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Retrofit builds the implementation, and the relative paths resolve against the base URL of the
 * Retrofit instance. A service-level error still comes back as a parsed NumeraResponse, while an
 * HTTP-level failure is thrown from the suspend call.
 */
interface NumeraWebApi {

    /**
     * The header map comes from the caller on each call; this method adds no headers itself, so
     * any session or key header must already be in the map.
     */
    @POST("api/measurements")
    suspend fun uploadMeasurements(
        @HeaderMap headers: Map<String, String>,
        @Body measurementData: UploadUDOData.Parameters
    ): NumeraResponse<UploadUDOData.Result>

    /**
     * Takes no header map, only query values, so it needs no session.
     */
    @GET("api/version")
    suspend fun getVersion(
        @Query("Domain") domain: String,
        @Query("GatewayType") gatewayType: String
    ): NumeraResponse<GetVersionResult>

    /**
     * The date of birth is a raw query string and does not go through LocalDateJsonAdapter, so the
     * caller picks its format; the result is a bare Boolean inside the envelope.
     */
    @GET("api/rules/CheckMinor")
    suspend fun checkMinor(
        @HeaderMap headers: Map<String, String>,
        @Query("GatewayType") gatewayType: String,
        @Query("Country") country: String,
        @Query("DateOfBirth") dateOfBirth: String
    ): NumeraResponse<Boolean>

    /**
     * The e-mail is sent as a query parameter, so Retrofit URL-encodes it instead of putting it in
     * a body.
     */
    @GET("api/passwordreset")
    suspend fun resetPassword(
        @HeaderMap headers: Map<String, String>,
        @Query("Domain") domain: String,
        @Query("GatewayType") gatewayType: String,
        @Query("Email") email: String
    ): NumeraResponse<PasswordResetResult>

    /**
     * Returns the same AuthenticationResult type as registerUser, so login and sign-up replies
     * have the same shape.
     */
    @POST("api/nisperson/getauthentication")
    suspend fun authenticateUser(
        @HeaderMap headers: Map<String, String>,
        @Body parameters: AuthenticateParameters
    ): NumeraResponse<AuthenticationResult>

    @POST("api/nisperson/register")
    suspend fun registerUser(
        @HeaderMap headers: Map<String, String>,
        @Body parameters: RegisterParameters
    ): NumeraResponse<AuthenticationResult>

    @GET("api/username")
    suspend fun getUserName(
        @Query("Domain") domain: String,
        @Query("GatewayType") gatewayType: String,
        @Query("Email") email: String
    ): NumeraResponse<UserNameResult>

    /**
     * Despite using POST, this reads the profile; the token travels in the body through
     * GetProfileParameters.
     */
    @POST("api/nisperson/getAccountInfo")
    suspend fun getProfile(
        @HeaderMap headers: Map<String, String>,
        @Body getProfileParameters: GetProfileParameters
    ): NumeraResponse<ProfileFetchResult>

    /**
     * updateProfile and updateProfileDomainData share this PUT path but differ in body shape and
     * in the result type Gson parses. Here the result is ProfileFetchResult, and only this method
     * sends headers.
     */
    @PUT("api/nisperson")
    suspend fun updateProfile(
        @HeaderMap headers: Map<String, String>,
        @Body parameters: ProfileUpdateParameters
    ): NumeraResponse<ProfileFetchResult>

    /**
     * The body's DateOfBirth is a plain string, unlike ProfileParameters, which formats it with
     * LocalDateJsonAdapter, so the caller must format it.
     */
    @PUT("api/nisperson")
    suspend fun updateProfileDomainData(
        @Body parameters: DomainDataUpdateParameters
    ): NumeraResponse<AuthenticationResult>

    /**
     * Reuses the profile-fetch body, so only Domain, GatewayType and UserToken are sent;
     * SignOutResult carries its own Status next to the envelope status.
     */
    @POST("api/nisperson/signout")
    suspend fun signOut(
        @HeaderMap headers: Map<String, String>,
        @Body parameters: GetProfileParameters
    ): NumeraResponse<SignOutResult>

    /**
     * The result type is the root of the authentication hierarchy and holds only AccountId.
     */
    @POST("api/passwordreset/updateKnownPassword")
    suspend fun changePassword(
        @HeaderMap headers: Map<String, String>,
        @Body parameters: ChangePasswordParameters
    ): NumeraResponse<ChangePasswordResult>

    /**
     * Each call sends one consent flag, tagged by its Type string.
     */
    @POST("api/nisperson/consent")
    suspend fun updateConsent(
        @HeaderMap headers: Map<String, String>,
        @Body parameters: GetConsentParameters
    ): NumeraResponse<UpdateConsentResult>

    /**
     * The four body keys of GetConfigParameters are lowercase, while the inherited Domain and
     * GatewayType stay capitalised.
     */
    @POST("api/config")
    suspend fun getConfig(
        @HeaderMap headers: Map<String, String>,
        @Body parameters: GetConfigParameters
    ): NumeraResponse<GetConfigResult>

    /**
     * Takes a prebuilt string body and returns an untyped JsonElement, so the caller must
     * interpret the result itself.
     */
    @POST("api/expected")
    suspend fun uploadExpected(@Body expectedJson: String): NumeraResponse<JsonElement>

    /**
     * All four values are query parameters; Parameters is a string, so a structured report request
     * must be turned into text before this call.
     */
    @GET("api/LibreReport")
    suspend fun generateReport(
        @Query("UserToken") userToken: String,
        @Query("Domain") domain: String,
        @Query("GatewayType") gatewayType: String,
        @Query("Parameters") reportParameters: String
    ): NumeraResponse<GenerateReportResult>

    /**
     * Generic envelope for every endpoint. Gson fills it through the no-arg constructor, so status
     * starts at UNEXPECTED_ERROR. A body without a status key therefore reads as 26, and
     * isSuccessful returns false. result stays null whenever its key is absent, even on success.
     */
    class NumeraResponse<ResultType> {
        @SerializedName("status")
        var status = Companion.UNEXPECTED_ERROR

        @SerializedName("reason")
        var reason: String? = null

        // Error details; stays null unless the service sends a data object.
        @SerializedName("data")
        var data: ErrorData? = null

        @SerializedName("result")
        var result: ResultType? = null

        // Only status 0 counts as success, and every other code fails, including the default 26.
        // Callers compare status with the companion constants to tell failures apart.
        fun isSuccessful(): Boolean {
            return status == Companion.SUCCESS
        }
    }

    /**
     * Every subclass inherits these two keys, so they are part of each body built from it.
     */
    open class BaseApiParameters {
        @SerializedName("Domain")
        var domain: String? = null

        @SerializedName("GatewayType")
        var gatewayType: String? = null
    }

    /**
     * SetDevice is a non-null Boolean, so it is always present as a boolean and is false unless
     * set.
     */
    class AuthenticateParameters : NumeraWebApi.BaseApiParameters() {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("Password")
        var password: String? = null

        @SerializedName("SetDevice")
        var setDevice = false

        /**
         * Sent under the key DeviceId even though the property is applicationId; renaming the
         * property leaves the wire key unchanged.
         */
        @SerializedName("DeviceId")
        var applicationId: String? = null

        @SerializedName("Culture")
        var appCultureCode: String? = null
    }

    /**
     * Shared by ProfileUpdateParameters and RegisterParameters, so a field added here shows up in
     * both the update body and the register body.
     */
    open class ProfileParameters : NumeraWebApi.BaseApiParameters() {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("GuardianFirstName")
        var guardianFirstName: String? = null

        @SerializedName("GuardianLastName")
        var guardianLastName: String? = null

        /**
         * Written by LocalDateJsonAdapter as an eight-digit yyyyMMdd string rather than in Gson's
         * default object form.
         */
        @SerializedName("DateOfBirth")
        @JsonAdapter(LocalDateJsonAdapter::class)
        var dateOfBirth: LocalDate? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("DomainData")
        var domainData: String? = null

        @SerializedName("Culture")
        var appCultureCode: String? = null
    }

    /**
     * Does not extend ProfileParameters: it has no UserName, Email, Country or Culture, and its
     * DateOfBirth is a preformatted string.
     */
    class DomainDataUpdateParameters : NumeraWebApi.BaseApiParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("GuardianFirstName")
        var guardianFirstName: String? = null

        @SerializedName("GuardianLastName")
        var guardianLastName: String? = null

        @SerializedName("DateOfBirth")
        var dateOfBirth: String? = null

        @SerializedName("DomainData")
        var domainData: String? = null
    }

    class ProfileUpdateParameters : NumeraWebApi.ProfileParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null
    }

    class GetProfileParameters : NumeraWebApi.BaseApiParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null
    }

    class GetConsentParameters : NumeraWebApi.BaseApiParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null

        @SerializedName("Type")
        var type: String? = null

        @SerializedName("Consent")
        var consent: Boolean? = null
    }

    /**
     * Inherits all profile fields and adds credentials, device, time zone and consent data;
     * CrmAgreement is non-null and is sent as false unless set.
     */
    class RegisterParameters : NumeraWebApi.ProfileParameters() {
        @SerializedName("Password")
        var password: String? = null

        @SerializedName("DeviceId")
        var applicationId: String? = null

        @SerializedName("CrmAgreement")
        var crmAgreement = false

        @SerializedName("Timezone")
        var timeZone: String? = null

        @SerializedName("PhoneLanguage")
        var phoneCultureCode: String? = null

        @SerializedName("Consents")
        var consents: UserConsentsLogin? = null
    }

    /**
     * Nested under the envelope's data key; code defaults to UNEXPECTED_ERROR in the same way as
     * the envelope status.
     */
    class ErrorData {
        @SerializedName("data")
        var data: EmbeddedErrorData? = null

        @SerializedName("code")
        var code = Companion.UNEXPECTED_ERROR

        @SerializedName("message")
        var message: String? = null
    }

    /**
     * Extra details of a validation error: a numeric limit, the key it applies to and a regular
     * expression as text. Each is nullable because any of them may be absent.
     */
    class EmbeddedErrorData {
        @SerializedName("limit")
        var limit: Int? = null

        @SerializedName("key")
        var key: String? = null

        @SerializedName("regex")
        var regexString: String? = null
    }

    /**
     * Root of a small hierarchy: AuthenticationData adds UserToken and AuthenticationResult adds
     * the account fields, so a parsed subtype can be passed where a base type is expected.
     */
    open class ChangePasswordResult {
        @SerializedName("AccountId")
        var accountId: String? = null
    }

    open class AuthenticationData : ChangePasswordResult() {
        @SerializedName("UserToken")
        var userToken: String? = null
    }

    class AuthenticationResult : AuthenticationData() {
        /**
         * Separate from the inherited AccountId because JSON keys are case-sensitive; one response
         * can fill both, and each stays null if its key is missing.
         */
        @SerializedName("AccountID")
        var accountID: String? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("Culture")
        var culture: String? = null

        @SerializedName("DateOfBirth")
        @JsonAdapter(LocalDateJsonAdapter::class)
        var dateOfBirth: LocalDate? = null

        @SerializedName("DomainData")
        var domainData: String? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("GuardianFirstName")
        var parentFirstName: String? = null

        @SerializedName("GuardianLastName")
        var parentLastName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("Timezone")
        var timeZone: String? = null

        @SerializedName("UserName")
        var userName: String? = null

        /**
         * Defaults to 0 when the key is absent, unlike ProfileFetchResult.minorRule, which stays
         * null.
         */
        @SerializedName("MinorRule")
        var minorRule = 0

        @SerializedName("Consents")
        var consents: UserConsentsStatus? = null
    }

    /**
     * The Boolean and Int fields are nullable, so a missing key can be told apart from false or
     * zero.
     */
    class ProfileFetchResult {
        @SerializedName("AccountId")
        var accountId: String? = null

        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("FirstName")
        var firstName: String? = null

        @SerializedName("LastName")
        var lastName: String? = null

        @SerializedName("Email")
        var email: String? = null

        @SerializedName("UILanguage")
        var uILanguage: String? = null

        @SerializedName("CommunicationLanguage")
        var communicationLanguage: String? = null

        @SerializedName("GuardianFirstName")
        var guardianFirstName: String? = null

        @SerializedName("GuardianLastName")
        var guardianLastName: String? = null

        @SerializedName("DateOfBirth")
        @JsonAdapter(LocalDateJsonAdapter::class)
        var dateOfBirth: LocalDate? = null

        @SerializedName("Country")
        var country: String? = null

        @SerializedName("Culture")
        var culture: String? = null

        @SerializedName("IsHCP")
        var isHCP: Boolean? = null

        @SerializedName("MinorRule")
        var minorRule: Int? = null

        @SerializedName("Validated")
        var validated: Boolean? = null

        @SerializedName("NeedToAcceptPolicies")
        var needToAcceptPolicies: Boolean? = null

        class Response(
            @SerializedName("UserToken")
            val userToken: String,

            @SerializedName("AccountId")
            val accountId: String,

            @SerializedName("UserName")
            val userName: String,

            @SerializedName("FirstName")
            val firstName: String,

            @SerializedName("LastName")
            val lastName: String,

            @SerializedName("Password")
            val password: String,

            @SerializedName("Email")
            val email: String,

            @SerializedName("Country")
            val country: String,

            @SerializedName("Culture")
            val culture: String
        )
    }

    /**
     * The versions are Ints defaulting to 0, so missing keys read as 0, and IsMinimumVersion reads
     * as false.
     */
    class GetVersionResult {
        @SerializedName("Version")
        var version = 0

        @SerializedName("MinimumVersion")
        var minimumVersion = 0

        @SerializedName("IsMinimumVersion")
        var isMinimumVersion = false
    }

    /**
     * This Status lives inside result and is separate from the envelope status.
     */
    class SignOutResult {
        @SerializedName("Status")
        var status = 0
    }

    class UpdateConsentResult {
        @SerializedName("Status")
        var status = 0
    }

    /**
     * Groups the request body and the reply type used by uploadMeasurements.
     */
    class UploadUDOData {
        class Parameters : NumeraWebApi.BaseApiParameters() {
            @SerializedName("UserToken")
            var userToken: String? = null

            @SerializedName("DeviceData")
            var deviceData: UDODataUpload? = null
        }

        /**
         * Counts default to 0 when absent; CreatedDateTime is kept as the raw string and is not
         * parsed.
         */
        class Result {
            @SerializedName("UploadId")
            var uploadId: String? = null

            @SerializedName("Status")
            var status = 0

            @SerializedName("SerialNumber")
            var serialNumber: String? = null

            @SerializedName("CreatedDateTime")
            var createdDateTime: String? = null

            @SerializedName("ItemCount")
            var itemCount = 0

            @SerializedName("MeasurementCounts")
            var measurementCounts: MeasurementCounts? = null
        }

        /**
         * Per-category counts for one upload; TotalCount is read from the service and is not
         * computed here from the other counts.
         */
        class MeasurementCounts {
            @SerializedName("BloodGlucoseCount")
            var bloodGlucoseCount = 0

            @SerializedName("ScheduledGlucoseCount")
            var scheduledGlucoseCount = 0

            @SerializedName("FoodCount")
            var foodCount = 0

            @SerializedName("GenericCount")
            var genericCount = 0

            @SerializedName("TotalCount")
            var totalCount = 0
        }
    }

    class UserNameResult {
        @SerializedName("UserName")
        var userName: String? = null
    }

    class PasswordResetResult {
        @SerializedName("Message")
        var message: String? = null

        @SerializedName("UserName")
        var userName: String? = null
    }

    /**
     * The password property is sent under the key NewPassword.
     */
    class ChangePasswordParameters : NumeraWebApi.BaseApiParameters() {
        @SerializedName("UserName")
        var userName: String? = null

        @SerializedName("NewPassword")
        var password: String? = null

        @SerializedName("UserToken")
        var userToken: String? = null
    }

    class RegisterActiveDeviceParameters : NumeraWebApi.BaseApiParameters() {
        @SerializedName("UserToken")
        var userToken: String? = null

        @SerializedName("ActiveDeviceId")
        var activeDeviceId: String? = null
    }

    /**
     * Constant names are only used in code; the names sent on the wire come from
     * ReportNamesJsonAdapter.getReportName, not from Gson's enum handling.
     */
    enum class SharedReportType {
        DAILY_PATTERNS,
        GLUCOSE_PATTERN_INSIGHTS,
        SNAPSHOT,
        MEALTIME_PATTERNS,
        DAILY_LOG,
        MONTHLY_SUMMARY,
        WEEKLY_SUMMARY
    }

    /**
     * Each field picks its own adapter. TodayDate keeps milliseconds while StartDate and EndDate
     * drop them, reports becomes an array of names, and glucoseUnits becomes a number. All four of
     * these adapters throw on read, so this class can be written to JSON but not parsed back.
     */
    class ReportParameters {
        @SerializedName("TodayDate")
        @JsonAdapter(DateTimeJsonAdapter::class)
        var dateToday: DateTime? = null

        @SerializedName("ReportName")
        @JsonAdapter(ReportNamesJsonAdapter::class)
        var reports: Set<SharedReportType>? = null

        @SerializedName("EndDate")
        @JsonAdapter(DateTimeJsonAdapterNoMillis::class)
        var endDate: DateTime? = null

        @SerializedName("StartDate")
        @JsonAdapter(DateTimeJsonAdapterNoMillis::class)
        var startDate: DateTime? = null

        @SerializedName("GlucoseUnits")
        @JsonAdapter(GlucoseUnitsJsonAdapter::class)
        var glucoseUnits: GlucoseUnit? = null

        /**
         * Both bounds are non-null doubles, so they are always sent, as 0.0 when unset.
         */
        @SerializedName("TargetRangeLow")
        var targetRangeLow = 0.0

        @SerializedName("TargetRangeHigh")
        var targetRangeHigh = 0.0

        @SerializedName("CultureCode")
        var cultureCode: String? = null
    }

    class GenerateReportResult {
        @SerializedName("ReportUrl")
        var reportUrl: String? = null
    }

    class GetConfigParameters : BaseApiParameters() {
        @SerializedName("appVersion")
        var appVersion: String? = null

        @SerializedName("deviceManufacturer")
        var deviceManufacturer: String? = null

        @SerializedName("deviceModel")
        var deviceModel: String? = null

        @SerializedName("country")
        var country: String? = null
    }

    class GetConfigResult {
        @SerializedName("compatibility")
        var compatibility: ConfigCompatibility? = null
    }

    /**
     * The key contains a literal dot; Gson matches it as one whole name, not as a nested path, so
     * the reply must hold a key spelled app.compatibility.
     */
    data class ConfigCompatibility(
        @SerializedName("app.compatibility")
        var app: ConfigCompatibilityApp?
    )

    /**
     * Both values are kept as raw strings; this class gives them no meaning of its own.
     */
    data class ConfigCompatibilityApp(
        @SerializedName("action")
        var action: String?,

        @SerializedName("actionCode")
        var actionCode: String?
    )

    /**
     * A GSON adapter for converting glucose units.
     */
    class GlucoseUnitsJsonAdapter : TypeAdapter<GlucoseUnit>() {
        /**
         * Both millimole variants write 0 and any other value writes 1, so a newly added unit is
         * sent as 1 unless it is listed here. For example, MMOL_PER_LITER_APPROXIMATE goes out as
         * 0, the same as the exact unit.
         */
        override fun write(out: JsonWriter, glucoseUnit: GlucoseUnit?) {
            when (glucoseUnit) {
                GlucoseUnit.MMOL_PER_LITER,
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> out.value(0L)
                else -> out.value(1L)
            }
        }

        /**
         * Reading is unsupported, so a field using this adapter can be serialised but not
         * deserialised.
         */
        override fun read(`in`: JsonReader): GlucoseUnit {
            throw UnsupportedOperationException("Not implemented")
        }
    }

    /**
     * A GSON adapter for encoding date and time.
     */
    class DateTimeJsonAdapter : TypeAdapter<DateTime>() {
        override fun write(out: JsonWriter, date: DateTime) {
            out.value(date.toString(ISODateTimeFormat.dateTime()))
        }

        override fun read(`in`: JsonReader): DateTime {
            throw UnsupportedOperationException("Not implemented")
        }
    }

    /**
     * A GSON adapter for encoding date and time without millis.
     */
    class DateTimeJsonAdapterNoMillis : TypeAdapter<DateTime>() {
        /**
         * Same as DateTimeJsonAdapter but with the pattern yyyy-MM-dd'T'HH:mm:ssZZ, so
         * milliseconds on the value do not appear in the text.
         */
        override fun write(out: JsonWriter, date: DateTime) {
            out.value(date.toString(ISODateTimeFormat.dateTimeNoMillis()))
        }

        override fun read(`in`: JsonReader): DateTime {
            throw UnsupportedOperationException("Not implemented")
        }
    }

    /**
     * A GSON adapter for encoding just the date as an ISO8601 basic date.
     */
    class LocalDateJsonAdapter : TypeAdapter<LocalDate>() {
        /**
         * Writes the basic ISO form yyyyMMdd without separators, or an explicit JSON null.
         */
        override fun write(out: JsonWriter, date: LocalDate?) {
            if (date != null) {
                out.value(date.toString(ISODateTimeFormat.basicDate()))
            } else {
                out.nullValue()
            }
        }

        /**
         * Reverses write. A JSON null is consumed with nextNull so the reader moves past it, and
         * any string is parsed as yyyyMMdd; a string in another layout, such as one with dashes,
         * makes LocalDate.parse throw.
         */
        override fun read(`in`: JsonReader): LocalDate? {
            var result: LocalDate? = null

            if (`in`.peek() == JsonToken.NULL) {
                `in`.nextNull()
            } else {
                result = LocalDate.parse(`in`.nextString(), ISODateTimeFormat.basicDate())
            }

            return result
        }
    }

    /**
     * A GSON adapter for producing the report names array. These names are encoded using the "ALL_CAPS_WITH_APOLLO"
     * naming convention.
     */
    class ReportNamesJsonAdapter : TypeAdapter<Set<SharedReportType>>() {
        companion object {
            /**
             * Maps each constant to its own name plus an _APOLLO suffix. The else branch is
             * reached by null, and also by any constant added later without its own branch; both
             * return null, and write leaves null names out of the array.
             */
            fun getReportName(reportType: SharedReportType?): String? {
                return when (reportType) {
                    SharedReportType.DAILY_LOG -> "DAILY_LOG_APOLLO"
                    SharedReportType.DAILY_PATTERNS -> "DAILY_PATTERNS_APOLLO"
                    SharedReportType.GLUCOSE_PATTERN_INSIGHTS -> "GLUCOSE_PATTERN_INSIGHTS_APOLLO"
                    SharedReportType.MEALTIME_PATTERNS -> "MEALTIME_PATTERNS_APOLLO"
                    SharedReportType.SNAPSHOT -> "SNAPSHOT_APOLLO"
                    SharedReportType.WEEKLY_SUMMARY -> "WEEKLY_SUMMARY_APOLLO"
                    SharedReportType.MONTHLY_SUMMARY -> "MONTHLY_SUMMARY_APOLLO"
                    else -> null
                }
            }
        }

        /**
         * Writes a JSON array in the set's iteration order and skips names that map to null. For
         * example, a set of SNAPSHOT then DAILY_LOG becomes
         * ["SNAPSHOT_APOLLO","DAILY_LOG_APOLLO"], and an empty set becomes [].
         */
        override fun write(out: JsonWriter, reports: Set<SharedReportType>?) {
            out.beginArray()

            // The non-null assertion relies on the default null-safe @JsonAdapter wrapper, which
            // writes a null field as null before this method runs.
            for (reportType in reports!!) {
                val reportName = getReportName(reportType)

                if (reportName != null) {
                    out.value(reportName)
                }
            }

            out.endArray()
        }

        override fun read(`in`: JsonReader): Set<SharedReportType> {
            throw UnsupportedOperationException("Not implemented")
        }
    }

    /**
     * Service status codes to compare with NumeraResponse.status or ErrorData.code, plus two
     * method names and a reason string. Some values repeat across groups: 12 is
     * DUPLICATE_USERNAME, REGISTER_PASSWORD_RESET_CHANGE_CONTEXT and NS_DUPLICATE_USER, and 15 and
     * 16 are each shared too, so a code on its own cannot tell these apart.
     */
    companion object {
        /**
         * The only value isSuccessful accepts.
         */
        const val SUCCESS = 0
        const val DUPLICATE_PROFESSIONAL_ACCOUNT = 51
        const val INVALID_USER = 10
        /**
         * Also the default of NumeraResponse.status and ErrorData.code, so it stands for a missing
         * status as well.
         */
        const val UNEXPECTED_ERROR = 26
        const val USER_DOES_NOT_EXIST = 27
        const val ACCOUNT_LOCKED = 60
        const val DUPLICATE_EMAIL = 11
        const val DUPLICATE_USERNAME = 12
        const val INVALID_APP_KEY = 16
        const val INVALID_VERSION = 37
        const val INVALID_PASSWORD = 25
        const val INVALID_DEVICE = 20
        const val INVALID_REGION_NOT_SUPPORTED = 50
        const val WRONG_REGION = 52
        const val INVALID_TOKEN = 24
        const val INVALID_TOKEN_UPLOAD = 5
        const val INVALID_DOMAIN = 15

        const val INVALID_REGISTRATION_PARAMETERS = 30
        const val REGISTER_PASSWORD_RESET_DICTIONARY = 17
        const val REGISTER_PASSWORD_RESET_REPEAT = 15
        const val REGISTER_PASSWORD_RESET_CHANGE_CONTEXT = 12
        const val REGISTER_PASSWORD_RESET_SEQUENTIAL_VALUE = 16

        const val NS_DUPLICATE_USER = 12
        const val NS_DUPLICATE_PROFESSIONAL_ACCOUNT = 13
        const val NS_INVALID_USER_PROFILE_UPDATE = 16

        const val INVALID_USER_NAME = 29

        const val SECURITY_RESPONSE_TYPE1 = 411
        const val SECURITY_RESPONSE_TYPE2 = 429

        /**
         * Plain strings, not codes; the first two equal the Kotlin names of authenticateUser and
         * registerUser declared above.
         */
        const val API_AUTHENTICATE_USER = "authenticateUser"
        const val API_REGISTER_USER = "registerUser"
        /**
         * A string rather than a numeric code, so it is compared with text fields, not with
         * status.
         */
        const val INVALID_DEVICE_REASON = "wrongDeviceForUser"
    }
}
