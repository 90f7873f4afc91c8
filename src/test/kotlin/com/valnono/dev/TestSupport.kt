/*
 * Shared helpers for the Robolectric tests. They reset two static caches by reflection, reach the
 * repository for the test application, build a fixed incoming payment, and wait on either the main
 * looper or the compose tree.
 */
package com.valnono.dev

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.valnono.dev.data.TransactionRepository
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.service.LushaiNotificationListenerService
import org.robolectric.Shadows.shadowOf

/** Robolectric keeps one class loader across tests: drop the cached repository and speech engine. */
fun resetSingletons() {
    // Nulls the static INSTANCE field so the next getInstance builds a repository from preferences
    // again.
    TransactionRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    // Drops the cached speech manager so the next service creates its own.
    LushaiNotificationListenerService::class.java.getDeclaredField("ttsManager").apply { isAccessible = true }.set(null, null)
}

fun repository(): TransactionRepository = TransactionRepository.getInstance(ApplicationProvider.getApplicationContext())

/**
 * The id comes from the UTR, so two payments with the same UTR share an id unless it is copied.
 * The default text embeds the Double, e.g. "Rs. 500.0 received from …".
 */
fun payment(utr: String, amount: Double = 500.0, text: String = "Rs. $amount received from Rahul Sharma", pkg: String = "com.phonepe.app.business") =
    PaymentNotification(
        id = "id-$utr", amount = amount, utr = utr, sender = "Rahul Sharma", appName = "PhonePe Business",
        packageName = pkg, rawTitle = "Payment Received", rawText = text
    )

/** Runs the main looper until the condition holds, letting background HTTP calls finish. */
fun waitFor(condition: () -> Boolean) {
    // 200 rounds with a 25 ms sleep each allow about five seconds, plus looper time, before
    // failing.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("condition not met in time")
}

/**
 * Fails if no "Maybe Later" node is on screen.
 */
fun AndroidComposeTestRule<*, *>.dismissPrompt() = onNodeWithText("Maybe Later").performClick()

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
