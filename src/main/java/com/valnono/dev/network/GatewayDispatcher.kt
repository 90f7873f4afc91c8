package com.valnono.dev.network

import com.valnono.dev.model.AppSettings
import com.valnono.dev.model.GatewayMode
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.model.WebhookStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object GatewayDispatcher {

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Shared client reused by every call in this object, so connections can be pooled; it allows
     * 15 s to connect, 20 s to read and 15 s to write, and retryOnConnectionFailure lets OkHttp
     * retry a failed connection attempt.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Sends incoming payment details to the configured gateway or custom webhook endpoint.
     * Runs suspend operations on Dispatchers.IO background thread.
     */
    suspend fun dispatchPayment(payment: PaymentNotification, settings: AppSettings): PaymentNotification = withContext(Dispatchers.IO) {
        // A paused service returns before any request is built, marking the payment SKIPPED and
        // leaving httpCode untouched.
        if (!settings.serviceActive) {
            return@withContext payment.copy(
                webhookStatus = WebhookStatus.SKIPPED,
                responseBody = "Payment Listener Service is paused"
            )
        }

        try {
            val payloadJson = JSONObject()
            val requestBuilder = Request.Builder()

            // Starts empty and is assigned by the branch below that matches the configured mode.
            var webhookUrl = ""
            when (settings.gatewayMode) {
                GatewayMode.UPI_GATEWAY_AUTO_CAPTURE -> {
                    webhookUrl = settings.gatewayBaseUrl.trim().removeSuffix("/")
                    if (!webhookUrl.endsWith("/api/email-listener/manual-verify")) {
                        webhookUrl += "/api/email-listener/manual-verify"
                    }

                    payloadJson.put("amount", payment.amount)
                    payloadJson.put("utr", payment.utr)
                    // The trimmed token is always sent in the body as user_token, even when blank.
                    // It is also sent as a Bearer header, but only when it is not blank.
                    payloadJson.put("user_token", settings.merchantToken.trim())
                    payloadJson.put("sender", payment.sender)
                    payloadJson.put("app_name", payment.appName)
                    // order_id is left out of the payload entirely when it is null or blank,
                    // rather than being sent as an empty value.
                    if (!payment.orderId.isNullOrBlank()) {
                        payloadJson.put("order_id", payment.orderId)
                    }

                    if (settings.merchantToken.isNotBlank()) {
                        requestBuilder.addHeader("Authorization", "Bearer ${settings.merchantToken.trim()}")
                    }
                }

                GatewayMode.CUSTOM_WEBHOOK -> {
                    webhookUrl = settings.customWebhookUrl.trim()
                    // A blank URL fails at once with a specific message, instead of reaching url()
                    // and ending in the generic network error below.
                    if (webhookUrl.isBlank()) {
                        return@withContext payment.copy(
                            webhookStatus = WebhookStatus.FAILED,
                            responseBody = "Custom Webhook URL is empty"
                        )
                    }

                    // This payload adds a fixed event name, package name, raw notification text
                    // and timestamp, none of which the auto-capture mode sends.
                    payloadJson.put("event", "payment_captured")
                    payloadJson.put("amount", payment.amount)
                    payloadJson.put("utr", payment.utr)
                    payloadJson.put("sender", payment.sender)
                    payloadJson.put("app_name", payment.appName)
                    payloadJson.put("package_name", payment.packageName)
                    payloadJson.put("raw_text", payment.rawText)
                    payloadJson.put("timestamp", payment.timestamp)

                    // The same trimmed secret is sent twice, as a Bearer token and in
                    // X-ValnoNo-Secret, so either header carries it.
                    if (settings.customWebhookSecret.isNotBlank()) {
                        requestBuilder.addHeader("Authorization", "Bearer ${settings.customWebhookSecret.trim()}")
                        requestBuilder.addHeader("X-ValnoNo-Secret", settings.customWebhookSecret.trim())
                    }
                }
            }

            val requestBody = payloadJson.toString().toRequestBody(jsonMediaType)
            val request = requestBuilder
                .url(webhookUrl)
                .post(requestBody)
                .build()

            // The blocking execute call runs on the IO dispatcher chosen above. A timeout or
            // connection error throws and is caught below, which records httpCode 0.
            val response = httpClient.newCall(request).execute()
            val httpCode = response.code
            // A missing body becomes an empty string, so the truncation below needs no null check.
            val bodyString = response.body?.string() ?: ""

            // Any 2xx code marks the payment SUCCESS. Every other code, including 4xx, marks it
            // FAILED while still recording the code.
            val isSuccess = response.isSuccessful || (httpCode in 200..299)
            // Response text longer than 500 characters is cut to its first 500 plus "...", so a
            // 600-character body is stored as 503 characters.
            val finalPayment = payment.copy(
                webhookStatus = if (isSuccess) WebhookStatus.SUCCESS else WebhookStatus.FAILED,
                httpCode = httpCode,
                responseBody = if (bodyString.length > 500) bodyString.substring(0, 500) + "..." else bodyString
            )

            // Notify the admin via WAPI if enabled and dispatch succeeded
            if (isSuccess && settings.wapiEnabled && settings.wapiApiKey.isNotBlank() && settings.wapiAdminPhone.isNotBlank()) {
                // The notification is awaited inline and its Boolean result is ignored. A slow
                // notification delays the return, but a failed one never changes the SUCCESS
                // status already built.
                sendWapiNotification(payment, settings)
            }

            finalPayment
        } catch (e: Exception) {
            // When the exception has no message, the stored text reads "Network Error: null".
            payment.copy(
                webhookStatus = WebhookStatus.FAILED,
                httpCode = 0,
                responseBody = "Network Error: ${e.message}"
            )
        }
    }

    /**
     * Notifies the Admin via WAPI when a payment is captured.
     */
    suspend fun sendWapiNotification(payment: PaymentNotification, settings: AppSettings): Boolean = withContext(Dispatchers.IO) {
        // Returns true only when the message endpoint answers with a 2xx code. Any other code, or
        // any thrown exception, yields false.
        try {
            // The time uses the device locale for the month abbreviation. The amount uses
            // Locale.US so the decimal separator is always a dot, for example 1500.5 becomes
            // "1500.50".
            val sdf = SimpleDateFormat("dd-MMM HH:mm", Locale.getDefault())
            val formattedTime = sdf.format(Date(payment.timestamp))
            val formattedAmount = String.format(Locale.US, "%.2f", payment.amount)

            // trimIndent removes the shared leading indentation, so each line of the message
            // starts at column zero.
            val messageText = """
                *ValnoNo UPI Alert*
                
                *Amount:* Rs. ${formattedAmount}
                *UTR:* ${payment.utr}
                *Sender:* ${payment.sender}
                *App:* ${payment.appName}
                *Time:* ${formattedTime}
                *Status:* Auto-Captured & Verified
            """.trimIndent()

            val wapiJson = JSONObject()
            // The phone number is trimmed and every "+" is removed, so " +15551234 " becomes
            // "15551234"; any inner spaces are kept.
            wapiJson.put("number", settings.wapiAdminPhone.trim().replace("+", ""))
            wapiJson.put("message", messageText)
            wapiJson.put("type", "text")

            // The system property points the alert at another WAPI server, such as a local stand-in.
            val wapiUrl = System.getProperty("valnono.wapiUrl") ?: "https://messaging.example/api/send-message"

            val request = Request.Builder()
                .url(wapiUrl)
                .addHeader("Authorization", "Bearer ${settings.wapiApiKey.trim()}")
                .addHeader("Content-Type", "application/json")
                .post(wapiJson.toString().toRequestBody(jsonMediaType))
                .build()

            httpClient.newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Tests the configured connection with a simulated payment check.
     */
    suspend fun pingGateway(settings: AppSettings): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        try {
            // This check always targets the auto-capture endpoint, whatever gatewayMode is set,
            // and normalises the URL the same way dispatchPayment does.
            var url = settings.gatewayBaseUrl.trim().removeSuffix("/")
            if (!url.endsWith("/api/email-listener/manual-verify")) {
                url += "/api/email-listener/manual-verify"
            }

            val testJson = JSONObject()
            // The test sends a fixed amount of 1.0, a dummy UTR and the real token, with no sender
            // or app_name.
            testJson.put("amount", 1.0)
            testJson.put("utr", "TEST00000000")
            testJson.put("user_token", settings.merchantToken.trim())

            val requestBuilder = Request.Builder()
                .url(url)
                .post(testJson.toString().toRequestBody(jsonMediaType))

            if (settings.merchantToken.isNotBlank()) {
                requestBuilder.addHeader("Authorization", "Bearer ${settings.merchantToken.trim()}")
            }

            val response = httpClient.newCall(requestBuilder.build()).execute()
            // Because any code below 500 counts as reachable, a 401 caused by a wrong token still
            // returns true together with the server's message.
            val statusCode = response.code
            val respBody = response.body?.string() ?: ""

            if (statusCode in 200..499) { // any non-5xx response counts as the server being reachable
                // Only the first 120 characters of the body are included in the result message.
                Pair(true, "Gateway connected! HTTP $statusCode: ${respBody.take(120)}")
            } else {
                Pair(false, "Gateway responded with HTTP $statusCode: ${respBody.take(120)}")
            }
        } catch (e: Exception) {
            // Unknown hosts, timeouts and base URLs that url() rejects all end up here, reported
            // as a failed connection.
            Pair(false, "Connection failed: ${e.message}")
        }
    }
}
