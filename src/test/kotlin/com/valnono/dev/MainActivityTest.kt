/*
 * UI tests on MainActivity at a 400x720dp screen. Each test starts the activity through the
 * compose rule and usually closes the daily prompt first. It then acts through visible text or
 * toggleable nodes and checks the screen, the repository, or the intents the activity started.
 * tearDown drops the cached singletons, so each test builds its own repository.
 */
package com.valnono.dev

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import com.valnono.dev.model.WebhookStatus
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h720dp")
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = resetSingletons()

    /**
     * Robolectric records started activities instead of launching them; this takes the next
     * recorded intent.
     */
    private fun nextStartedIntent(): Intent = shadowOf(rule.activity.application).nextStartedActivity

    @Test fun headerAndEveryTabOpen() {
        rule.dismissPrompt()
        rule.onNodeWithText("VALNONO").assertIsDisplayed()
        listOf(
            "GATEWAY" to "UPI GATEWAY CONFIGURATION",
            "RULES" to "PhonePe Business Auto-Capture",
            "HISTORY" to "PAYMENT HISTORY",
            "DASHBOARD" to "PAYMENT TEST SIMULATOR"
        ).forEach { (tab, content) ->
            rule.onNodeWithText(tab).performClick()
            // Each tab is identified by a heading that only its content shows.
            rule.onNodeWithText(content).assertIsDisplayed()
        }
    }

    @Test fun headerSwitchPausesAndResumesTheService() {
        rule.dismissPrompt()
        // The first toggleable node is the header's service switch; one click pauses the service
        // and a second resumes it.
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        rule.onNodeWithText("LISTENER PAUSED").assertIsDisplayed()
        assertFalse(repository().settings.value.serviceActive)
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        rule.onNodeWithText("LISTENER ACTIVE").assertIsDisplayed()
        assertTrue(repository().settings.value.serviceActive)
    }

    @Test fun subscribeNowOpensTheChannel() {
        // The prompt stays open here. Clicking this text starts a view intent and, as the last
        // assertion shows, marks the daily prompt as shown.
        rule.onNodeWithText("SUBSCRIBE NOW", substring = true).performClick()
        val intent = nextStartedIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://www.youtube.com/@ExampleStudio"), intent.data)
        assertFalse(repository().shouldShowDailySubscribePrompt())
    }

    @Test fun grantAccessOpensListenerSettings() {
        rule.dismissPrompt()
        rule.onNodeWithText("GRANT ACCESS").performClick()
        // GRANT ACCESS starts the system notification-listener settings screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStartedIntent().action)
    }

    @Test fun simulatorButtonCapturesAPayment() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"status\":\"success\"}"))
            repository().updateSettings(repository().settings.value.copy(gatewayBaseUrl = server.url("/").toString()))
            rule.dismissPrompt()
            rule.onNodeWithText("PhonePe Rs.500").performClick()
            // The captured amount shows up on screen before delivery finishes, so the test then
            // waits separately for SUCCESS.
            rule.waitForText("Rs. 500")
            rule.waitUntil(10_000) { repository().transactions.value.firstOrNull()?.webhookStatus?.name == "SUCCESS" }
            // CAPTURED and VERIFIED both read 1.
            rule.onAllNodesWithText("1").assertCountEquals(2)
            // The simulator button records its payment under the same package name that real
            // notifications use.
            assertEquals("com.phonepe.app.business", repository().transactions.value.single().packageName)
        }
    }

    @Test fun ruleSwitchSavesTheRule() {
        rule.dismissPrompt()
        rule.onNodeWithText("RULES").performClick()
        // The header's switch comes first, then the first rule's.
        rule.onAllNodes(isToggleable())[1].performClick()
        assertFalse(repository().rules.value.first { it.id == "rule_phonepe" }.enabled)
        // The rule is checked again after a rebuild from preferences, which proves the switch
        // persisted it.
        resetSingletons()
        assertFalse(repository().rules.value.first { it.id == "rule_phonepe" }.enabled)
    }

    @Test fun historyShowsRetriesAndClears() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"status\":\"success\"}"))
            repository().updateSettings(repository().settings.value.copy(gatewayBaseUrl = server.url("/").toString()))
            // A FAILED record with code 500 is seeded directly, so the HISTORY tab lists it with a
            // RETRY button.
            repository().addTransaction(payment("428911112222").copy(webhookStatus = WebhookStatus.FAILED, httpCode = 500))
            rule.dismissPrompt()
            rule.onNodeWithText("HISTORY").performClick()
            rule.onNodeWithText("UTR: 428911112222").assertIsDisplayed()
            rule.onNodeWithText("RETRY").performClick()
            rule.waitForText("SUCCESS")
            // The retry resends the stored record, which is why the server sees the seeded UTR.
            assertEquals("428911112222", org.json.JSONObject(server.takeRequest().body.readUtf8()).getString("utr"))
            // onFirst picks the first node reading CLEAR, in case more than one matches.
            rule.onAllNodesWithText("CLEAR").onFirst().performClick()
            rule.onNodeWithText("// No payment recorded yet.").assertIsDisplayed()
            assertTrue(repository().transactions.value.isEmpty())
        }
    }
}
