/*
 * Webhook delivery states for a PaymentNotification, which starts as PENDING by default.
 */
package com.valnono.dev.model

enum class WebhookStatus {
    PENDING,
    DISPATCHING,
    SUCCESS,
    FAILED,
    DUPLICATE_BLOCKED,
    SKIPPED
}
