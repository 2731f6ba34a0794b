/*
 * Checks MyHelper's two device lookups against values planted through Robolectric: the SIM
 * operator on the shadow TelephonyManager and the Android ID written to Settings.Secure.
 */
package com.velrolin

import android.provider.Settings
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyHelperTest {

    @Test
    fun getOperatorsReturnsTheOperatorThatTelephonyReports() {
        val telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setSimOperator("46001")

        assertEquals("46001", MyHelper.getOperators())
    }

    @Test
    fun getUUIDFallsBackToTheAndroidIdWhenTheDrmIdCantBeRead() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5f2c9a8e41b7d036")

        // The expected value is the planted Android ID itself, so getUUID must fall back to it
        // here.
        assertEquals("5f2c9a8e41b7d036", MyHelper.getUUID())
    }
}
