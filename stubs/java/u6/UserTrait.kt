// Stand-in for the in-house analytics module's user trait (the module is not available here).
package u6

data class UserTrait(val key: String, val value: String?)
