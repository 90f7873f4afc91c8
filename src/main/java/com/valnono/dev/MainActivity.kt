/*
 * The launcher activity: shows MainScreen in the app theme over the shared repository, and reads
 * again on every resume whether notification access and the battery exemption are granted, so
 * that coming back from the system settings updates the dashboard.
 */
package com.valnono.dev

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.NotificationManagerCompat
import com.valnono.dev.data.TransactionRepository
import com.valnono.dev.service.LushaiNotificationListenerService
import com.valnono.dev.theme.ValnoNoTheme
import com.valnono.dev.ui.MainScreen

class MainActivity : ComponentActivity() {

    private var hasNotificationPermission by mutableStateOf(false)
    private var isIgnoringBattery by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = TransactionRepository.getInstance(this)
        // Starts the speech engine now, so that it is ready when the first payment arrives.
        LushaiNotificationListenerService.ttsManager(this)
        setContent {
            ValnoNoTheme {
                MainScreen(
                    context = this,
                    repository = repository,
                    hasNotificationPermission = hasNotificationPermission,
                    isIgnoringBattery = isIgnoringBattery,
                    onGrantNotificationPermission = {
                        startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                    },
                    onRequestBatteryWhitelist = {
                        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hasNotificationPermission = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)
        isIgnoringBattery = getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(packageName) == true
    }
}
