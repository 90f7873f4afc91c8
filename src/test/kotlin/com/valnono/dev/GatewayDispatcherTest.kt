/*
 * Exercises GatewayDispatcher against a local MockWebServer. Each test builds AppSettings aimed at
 * the server, runs a dispatch or alert call inside runBlocking, then reads back the recorded
 * request and the returned result. The server starts before and shuts down after every test.
 * tearDown also clears the system property that redirects WAPI messages, so one test's setting
 * cannot leak into the next. The tests cover payload fields and headers, how failures map to
 * status and code, the paused case, connection reuse and the ping's reachability rule.
 */
package com.valnono.dev

import com.valnono.dev.model.AppSettings
import com.valnono.dev.model.GatewayMode
import com.valnono.dev.model.WebhookStatus
import com.valnono.dev.network.GatewayDispatcher
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class GatewayDispatcherTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own server and
     * response queue.
     */
    private val server = MockWebServer()

    @Before fun setUp() = server.start()

    @After fun tearDown() {
        server.shutdown()
        System.clearProperty("valnono.wapiUrl")
    }

    /**
     * Settings in the default gateway mode, posting to the server's root, with every other field
     * left at its AppSettings default.
     */
    private fun gateway(token: String = "") = AppSettings(gatewayBaseUrl = server.url("/").toString(), merchantToken = token)

    /**
     * Every dispatch sends the same fixture payment with a fixed UTR; only the order id varies.
     * runBlocking makes the call finish before the server is inspected.
     */
    private fun dispatch(settings: AppSettings, orderId: String? = null) =
        runBlocking { GatewayDispatcher.dispatchPayment(payment("428987654321").copy(orderId = orderId), settings) }

    @Test fun gatewayPayloadPathAndBearer() {
        server.enqueue(MockResponse().setBody("paid"))
        // The token has spaces around it; the header and user_token assertions below show it is
        // trimmed in both places.
        val result = dispatch(gateway(" tok1 "), orderId = "ORD1")
        val request = server.takeRequest()
        assertEquals("/api/email-listener/manual-verify", request.path)
        assertEquals("Bearer tok1", request.getHeader("Authorization"))
        val body = JSONObject(request.body.readUtf8())
        // 500.0 is the default amount of the payment() fixture.
        assertEquals(500.0, body.getDouble("amount"), 0.0)
        assertEquals("428987654321", body.getString("utr"))
        assertEquals("tok1", body.getString("user_token"))
        assertEquals("Rahul Sharma", body.getString("sender"))
        assertEquals("PhonePe Business", body.getString("app_name"))
        assertEquals("ORD1", body.getString("order_id"))
        // A default 200 reply with body "paid" maps to SUCCESS, and the code and body are both
        // kept on the result.
        assertEquals(WebhookStatus.SUCCESS, result.webhookStatus)
        assertEquals(200, result.httpCode)
        assertEquals("paid", result.responseBody)
    }

    @Test fun customWebhookPayloadAndSecretHeaders() {
        server.enqueue(MockResponse())
        // In CUSTOM_WEBHOOK mode the request goes to customWebhookUrl. The padded secret is
        // trimmed and sent both as a Bearer token and in the X-ValnoNo-Secret header.
        dispatch(AppSettings(gatewayMode = GatewayMode.CUSTOM_WEBHOOK, customWebhookUrl = server.url("/hook").toString(), customWebhookSecret = " s3 "))
        val request = server.takeRequest()
        assertEquals("/hook", request.path)
        assertEquals("Bearer s3", request.getHeader("Authorization"))
        assertEquals("s3", request.getHeader("X-ValnoNo-Secret"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("payment_captured", body.getString("event"))
        assertEquals("com.phonepe.app.business", body.getString("package_name"))
        // Only the presence of these two fields is checked, not their values.
        assertTrue(body.has("raw_text") && body.has("timestamp"))
    }

    @Test fun failuresKeepTheirCode() {
        // An empty custom URL fails before any request is made, and the reason comes back in
        // responseBody.
        val empty = dispatch(AppSettings(gatewayMode = GatewayMode.CUSTOM_WEBHOOK))
        assertEquals(WebhookStatus.FAILED to "Custom Webhook URL is empty", empty.webhookStatus to empty.responseBody)

        server.enqueue(MockResponse().setResponseCode(401).setBody("bad token"))
        // A 401 reply still yields FAILED, but the HTTP code is kept on the result.
        val refused = dispatch(gateway("wrong"))
        assertEquals(WebhookStatus.FAILED to 401, refused.webhookStatus to refused.httpCode)

        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there. The refused connection is reported with httpCode 0, not null.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = dispatch(AppSettings(gatewayBaseUrl = "http://127.0.0.1:$closedPort"))
        assertEquals(WebhookStatus.FAILED to 0, unreachable.webhookStatus to unreachable.httpCode)
    }

    @Test fun pausedServiceIsSkippedWithoutRequest() {
        // With serviceActive false the result is SKIPPED, httpCode is null and the server sees no
        // request at all.
        val result = dispatch(gateway().copy(serviceActive = false))
        assertEquals(WebhookStatus.SKIPPED, result.webhookStatus)
        assertNull(result.httpCode)
        assertEquals(0, server.requestCount)
    }

    @Test fun successWithWapiOnSendsTheWhatsAppMessage() {
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        // Both the gateway post and the WAPI message go to this one server, so two responses are
        // queued, one for each.
        System.setProperty("valnono.wapiUrl", server.url("/api/send-message").toString())
        // The padded "+91…" number is expected back as digits only, with the plus sign and spaces
        // gone.
        dispatch(gateway().copy(wapiEnabled = true, wapiApiKey = "key1", wapiAdminPhone = " +919999999999 "))
        // The first request is the gateway post, so it is discarded.
        server.takeRequest()
        val message = server.takeRequest()
        assertEquals("/api/send-message", message.path)
        assertEquals("Bearer key1", message.getHeader("Authorization"))
        val body = JSONObject(message.body.readUtf8())
        assertEquals("919999999999", body.getString("number"))
        assertTrue(body.getString("message").contains("*UTR:* 428987654321"))
    }

    @Test fun wapiAlertsReuseOneConnection() {
        // Against these replies each sendWapiNotification call is expected to return true.
        repeat(2) { server.enqueue(MockResponse().setBody("{\"status\":true}")) }
        System.setProperty("valnono.wapiUrl", server.url("/api/send-message").toString())
        val settings = gateway().copy(wapiApiKey = "key1", wapiAdminPhone = "919999999999")
        repeat(2) { assertTrue(runBlocking { GatewayDispatcher.sendWapiNotification(payment("428987654321"), settings) }) }
        server.takeRequest()
        // MockWebServer numbers requests per connection from 0. A sequence number of 1 on the
        // second request means it reused the first request's connection.
        assertEquals(1, server.takeRequest().sequenceNumber)
    }

    @Test fun pingCountsAnyAnswerBelow500AsReachable() {
        // Two replies are queued, one for each ping: 401 first, then 500.
        server.enqueue(MockResponse().setResponseCode(401).setBody("invalid token"))
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        val refused = runBlocking { GatewayDispatcher.pingGateway(gateway("t")) }
        // A 401 counts as reachable, and its code and body are folded into the message.
        assertEquals(true to "Gateway connected! HTTP 401: invalid token", refused)
        val broken = runBlocking { GatewayDispatcher.pingGateway(gateway("t")) }
        assertFalse(broken.first)
        assertEquals("Gateway responded with HTTP 500: down", broken.second)
        // The first recorded request is the first ping, whose payload carries the fixed test UTR.
        assertEquals("TEST00000000", JSONObject(server.takeRequest().body.readUtf8()).getString("utr"))
    }
}
