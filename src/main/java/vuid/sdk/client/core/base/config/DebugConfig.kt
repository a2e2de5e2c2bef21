/*
 * Keeps one process-wide test flag, false until code sets it.
 */
package vuid.sdk.client.core.base.config

object DebugConfig {
    var isTest = false
}
