/*
 * Returns two device details as strings: the SIM operator code, or an empty string on any
 * exception, and a MediaDrm device ID as colon-separated hex, falling back to the android_id
 * setting.
 */
package com.velrolin

import android.content.Context
import android.media.MediaDrm
import android.telephony.TelephonyManager
import java.util.UUID

object MyHelper {

    // 获取运营商信息
    fun getOperators(): String {
        return try {
            val telephonyManager = MLinkApplication.inst().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.simOperator
        } catch (e: Exception) {
            ""
        }
    }

    // 获取 UUID
    fun getUUID(): String {
        // Widevine DRM scheme UUID
        val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
        return try {
            val mediaDrm = MediaDrm(WIDEVINE_UUID)
            // release(), not close(): close() is missing below Android 9, which the app still runs on.
            val widevineId = try { mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID) } finally { mediaDrm.release() }
            // Each byte becomes two uppercase hex digits, so bytes 0x0A and 0xFF give "0A:FF".
            widevineId.joinToString(
                separator = ":"
            ) { String.format("%02X", it) }
        } catch (e: Exception) {
            // Reached if creating the MediaDrm or reading its property throws.
            android.provider.Settings.Secure.getString(MLinkApplication.inst().contentResolver, "android_id")
        }
    }
}
