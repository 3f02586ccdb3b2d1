/*
 * Immutable snapshot of this device's server-side status, published through DeviceManager state.
 */
package app.device2

data class DeviceState(
    val deviceId: String,
    val deviceKey: String,
    val status: String,
    val until: String?,
    val portal: String?,
    val free: Boolean,
    val account: String?,
    val adultAccess: Boolean,
    val contact: String?,
)
