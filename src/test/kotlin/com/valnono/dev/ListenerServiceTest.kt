/*
 * Tests LushaiNotificationListenerService in two ways. Some tests post StatusBarNotifications into
 * a service built by Robolectric; others call simulatePayment directly with the service paused.
 * Results are read from the shared repository, so tearDown drops it and the cached speech engine
 * after every test. One test follows a notification all the way to a parsed transaction, a spoken
 * alert and a gateway request. The others check what is recorded for an outgoing payment, a
 * repeated UTR, and disabled or unmatched rules.
 */
package com.valnono.dev

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import android.speech.tts.TextToSpeech
import androidx.test.core.app.ApplicationProvider
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.model.WebhookStatus
import com.valnono.dev.service.LushaiNotificationListenerService
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class ListenerServiceTest {

    @After fun tearDown() = resetSingletons()

    private fun post(service: LushaiNotificationListenerService, pkg: String, title: String, text: String) {
        // The notification carries only a title and text; it is wrapped with the package as both
        // package names and handed straight to onNotificationPosted.
        val notification = Notification.Builder(service, "payments")
            .setContentTitle(title).setContentText(text).build()
        service.onNotificationPosted(
            StatusBarNotification(pkg, pkg, 1, null, 1000, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis())
        )
    }

    /** The simulator's path: the pipeline on the given scope, with the service paused so nothing is sent. */
    private fun simulate(vararg payments: PaymentNotification) {
        // Pausing lets the pipeline record a transaction while skipping the network send.
        repository().updateSettings(repository().settings.value.copy(serviceActive = false))
        // simulatePayment gets runBlocking's scope, so anything it launches there finishes before
        // runBlocking returns and the assertions run.
        runBlocking { payments.forEach { LushaiNotificationListenerService.simulatePayment(ApplicationProvider.getApplicationContext(), it, this) } }
    }

    @Test fun postedPaymentIsRecordedSpokenAndDelivered() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"status\":\"success\"}"))
            // The gateway URL is pointed at the server so the delivered payment reaches it.
            repository().updateSettings(repository().settings.value.copy(gatewayBaseUrl = server.url("/").toString()))
            val service = Robolectric.setupService(LushaiNotificationListenerService::class.java)
            // The system's speech engine reports ready.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
            post(service, "com.phonepe.app.business", "Payment Received", "Rs. 500.00 received from Rahul Sharma (UPI Ref: 428987654321)")
            // Delivery finishes asynchronously, so waitFor polls until the stored record shows
            // SUCCESS.
            waitFor { repository().transactions.value.firstOrNull()?.webhookStatus == WebhookStatus.SUCCESS }
            val txn = repository().transactions.value.single()
            assertEquals(500.0, txn.amount, 0.0)
            assertEquals("428987654321", txn.utr)
            assertEquals("Rahul Sharma", txn.sender)
            assertEquals("PhonePe Business", txn.appName)
            // The amount "500.00" from the text is spoken as "500", followed by the parsed sender
            // and app name.
            assertEquals(
                "Alert. Payment of Rupees 500 received from Rahul Sharma via PhonePe Business.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
            )
            assertEquals("/api/email-listener/manual-verify", server.takeRequest().path)
        }
    }

    @Test fun outgoingPaymentRecordsNothing() {
        val service = Robolectric.setupService(LushaiNotificationListenerService::class.java)
        post(service, "com.phonepe.app.business", "Payment", "Rs. 200 debited from your account to Shop. UTR 428911112222")
        // A condition that is always true just runs the main looper once, giving posted work a
        // chance to run before the check.
        waitFor { true }
        // The text describes a debit, so nothing is recorded.
        assertTrue(repository().transactions.value.isEmpty())
    }

    @Test fun repeatedUtrIsBlockedAsDuplicate() {
        simulate(payment("428900001111"), payment("428900001111").copy(id = "second"))
        // The list is newest first: the second payment, blocked as a duplicate of the first UTR,
        // comes before the first payment, which was SKIPPED because the service is paused.
        assertEquals(listOf(WebhookStatus.DUPLICATE_BLOCKED, WebhookStatus.SKIPPED), repository().transactions.value.map { it.webhookStatus })
    }

    @Test fun disabledOrUnmatchedRuleRecordsNothing() {
        // With both rules off, none of the three payments below is recorded. They are one from the
        // same package, one from an unknown package, and one of 2,000,000 from another payment
        // package.
        repository().rules.value.filter { it.id == "rule_phonepe" || it.id == "rule_bank_sms" }
            .forEach { repository().updateRule(it.copy(enabled = false)) }
        simulate(
            payment("428900002222"),
            payment("428900003333", text = "Payment of Rs 5 done", pkg = "com.other.wallet"),
            payment("428900004444", amount = 2_000_000.0, pkg = "com.paytm.business")
        )
        assertTrue(repository().transactions.value.isEmpty())
    }
}
