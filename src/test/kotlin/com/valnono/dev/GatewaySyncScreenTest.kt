/*
 * Drives the GATEWAY tab of MainActivity under Robolectric. Each test closes the start prompt,
 * opens the tab, types or clicks, and then checks both the repository's in-memory settings and the
 * SharedPreferences file that backs them. Tests that need the network start their own
 * MockWebServer. tearDown clears the WAPI URL property and drops the cached singletons, so the
 * next test's repository is built anew.
 */
package com.valnono.dev

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasScrollToIndexAction
import android.content.Context
import com.valnono.dev.model.GatewayMode
import java.net.ServerSocket
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h720dp")
class GatewaySyncScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() {
        System.clearProperty("valnono.wapiUrl")
        resetSingletons()
    }

    private fun openGateway() {
        // A fresh start shows the daily prompt, so it is closed before the tab button is clicked.
        rule.dismissPrompt()
        rule.onNodeWithText("GATEWAY").performClick()
    }

    /**
     * The same preferences file the repository writes; reading it directly checks what was
     * persisted rather than what is held in memory.
     */
    private fun prefs() = rule.activity.getSharedPreferences("lushai_droid_prefs", Context.MODE_PRIVATE)

    @Test fun typedFieldsAreSavedTrimmedAndReadBack() {
        openGateway()
        rule.onNodeWithText("Gateway Base URL").performTextReplacement("  http://127.0.0.1:5000/  ")
        rule.onNodeWithText("Merchant Token").performTextReplacement(" tok123 ")
        assertEquals("http://127.0.0.1:5000/", repository().settings.value.gatewayBaseUrl)
        assertEquals("tok123", prefs().getString("merchant_token", null))
        // Dropping the singleton forces the next repository() call to rebuild from preferences,
        // which proves both values were written.
        resetSingletons()
        assertEquals("http://127.0.0.1:5000/", repository().settings.value.gatewayBaseUrl)
        assertEquals("tok123", repository().settings.value.merchantToken)
    }

    @Test fun customWebhookShowsItsFieldsAndSavesTheMode() {
        openGateway()
        rule.onNodeWithText("CUSTOM WEBHOOK").performClick()
        rule.onNodeWithText("Webhook URL").assertIsDisplayed()
        rule.onNodeWithText("Webhook Secret").assertIsDisplayed()
        // Picking the mode both reveals the webhook fields and stores the enum's name as a string.
        assertEquals(GatewayMode.CUSTOM_WEBHOOK, repository().settings.value.gatewayMode)
        assertEquals("CUSTOM_WEBHOOK", prefs().getString("gateway_mode", null))
    }

    @Test fun testConnectionReportsConnectedOrFailed() {
        // use closes the server at the end of this block, before the unreachable half of the test
        // runs.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"status\":\"success\"}"))
            openGateway()
            rule.onNodeWithText("Gateway Base URL").performTextReplacement(server.url("/").toString())
            rule.onNodeWithText("TEST CONNECTION").performClick()
            // The result appears only after the request completes, so the text is polled for up to
            // ten seconds.
            rule.waitForText("Gateway connected! HTTP 200", substring = true)
            // The connection test posts to the same manual-verify path that payment dispatch uses.
            assertEquals("/api/email-listener/manual-verify", server.takeRequest().path)
        }
        // A port that was free a moment ago and now has no listener gives a refused connection.
        val closedPort = ServerSocket(0).use { it.localPort }
        rule.onNodeWithText("Gateway Base URL").performTextReplacement("http://127.0.0.1:$closedPort")
        rule.onNodeWithText("TEST CONNECTION").performClick()
        rule.waitForText("Connection failed", substring = true)
    }

    @Test fun testWhatsAppMessageReportsOk() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"status\":\"success\"}"))
            System.setProperty("valnono.wapiUrl", server.url("/api/send-message").toString())
            openGateway()
            // Clicks the second toggleable node, the first one after the header's switch, before
            // the WAPI fields are filled.
            rule.onAllNodes(isToggleable())[1].performClick()
            rule.onNodeWithText("WAPI API Key").performTextReplacement("key1")
            rule.onNodeWithText("Admin WhatsApp Number").performTextReplacement("+919999999999")
            // At 720dp high the button lies below the visible area, so the scrollable list is
            // scrolled to it before the click.
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("TEST WHATSAPP MESSAGE"))
            rule.onNodeWithText("TEST WHATSAPP MESSAGE").performClick()
            rule.waitForText("[OK]", substring = true)
            val request = server.takeRequest()
            assertEquals("Bearer key1", request.getHeader("Authorization"))
            // The number typed with a plus sign is sent as digits only.
            assertEquals("919999999999", org.json.JSONObject(request.body.readUtf8()).getString("number"))
        }
    }
}
