/*
 * Lists the app's lifecycle states, each tied to a fixed string key, and turns a stored key back
 * into its state.
 */
package com.renlalio.trident.app.core.state.application

enum class ApplicationStatus(val rawValue: String){
    APPSTATEFIRSTINIT("APP_STATE_INIT_FIRST"),
    APPSTATELOGGEDIN("APP_STATE_INIT_LOGGED_IN"),
    APPSTATELOGGEDOUT("APP_STATE_INIT_LOGGED_OUT"),
    APPSTATENOPATCH("APP_STATE_NO_PATCH"),
    APPSTATEPATCHWARMUP("APP_STATE_PATCH_WARMUP"),
    APPSTATEPATCHENDED("APP_STATE_PATCH_ENDED"),
    APPSTATEPATCHERROR("APP_STATE_PATCH_ERROR"),
    APPSTATEPATCHPAIRED("APP_STATE_PATCH_PAIRED");

    companion object {
        /**
         * Scans every value in declaration order; a null or unmatched string falls back to
         * APPSTATEFIRSTINIT, so an unknown key reads the same as a first launch.
         */
        fun getApplicationStatus(rawValue: String?): ApplicationStatus {
            for (status in values()){
                if(status.rawValue == rawValue)
                    return status
            }
            return APPSTATEFIRSTINIT
        }
    }
}
