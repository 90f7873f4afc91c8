/*
 * Immutable record of one payment, holding amount, UTR, sender, source app and raw notification
 * text, plus its webhook delivery outcome.
 */
package com.valnono.dev.model

data class PaymentNotification(
    val id: String,
    val amount: Double,
    val utr: String,
    val sender: String,
    val appName: String,
    val packageName: String,
    val rawTitle: String,
    val rawText: String,
    val orderId: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val webhookStatus: WebhookStatus = WebhookStatus.PENDING,
    val httpCode: Int? = null,
    val responseBody: String? = null
)
