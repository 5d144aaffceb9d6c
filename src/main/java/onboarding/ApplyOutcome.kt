/*
 * Three singleton results that callers can match exhaustively with when.
 */
package onboarding

sealed class ApplyOutcome {
    object Success : ApplyOutcome()
    object Failure : ApplyOutcome()
    object Cancelled : ApplyOutcome()
}
