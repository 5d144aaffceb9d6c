package api

/**
 * List of possible error conditions when making requests to the gateway.
 */
public enum class ResultCode(val rawValue: Int) {

    // general responses

    success(0),

    invalidUser(1),

    invalidUserNameEmpty(2),

    invalidUserName(3),

    invalidUserPassword(4),

    invalidUserToken(5),

    invalidRegistrationParameters(6),

    invalidEmail(7),

    duplicateEmail(8),

    duplicateUserName(9),

    duplicateIdentityProvider(10),

    invalidAccountType(11),

    invalidDevice(20),

    invalidDomain(13),

    invalidAppKey(14),

    successReauthentication(15),

    successIsMinor(16),

    successIsNotMinor(17),

    successEmailNotValidated(18),

    invalidGatewayVersion(19),

    invalidRegionNotSupported(20),

    wrongRegion(21),

    // upload responses

    uploadSuccessNoNewItems(22),

    uploadSuccessSomeInvalidItems(23),

    corruptData(24),

    incorrectDeviceType(25),

    // download responses

    invalidUploadToken(26),

    expiredToken(27),

    // verify upload responses

    invalidAllItemsInFuture(28),

    invalidSomeItemsInFuture(29),

    // domain has changed to different one

    domainDoesNotMatch(30),

    // API custom errors

    networkUnreachable(31),

    networkError(32),

    httpError(33),

    jsonError(34),

    apiUnexpectedError(35),

    appAccountIdChanged(26);

    companion object {

        /**
         * Returns null for an unknown raw value. Raw values are not unique (20 and 26 each appear
         * twice), so the constant declared first is returned; for example, 20 gives invalidDevice
         * and never invalidRegionNotSupported.
         */
        fun fromRawValue(rawValue: Int): ResultCode? {

            return values().firstOrNull { it.rawValue == rawValue }
        }
    }

}
