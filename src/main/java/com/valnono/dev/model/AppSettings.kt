/*
 * Holds the app's whole configuration as one immutable value, with defaults that start a fresh
 * install with the service active, voice, sound and vibration on, WhatsApp off, and gateway
 * auto-capture selected.
 */
package com.valnono.dev.model

/**
 * Being a data class, settings change by copy(), which returns a new instance instead of altering
 * fields.
 */
data class AppSettings(
    val serviceActive: Boolean = true,
    val gatewayBaseUrl: String = "http://10.0.2.2:5000",
    val merchantToken: String = "",
    val gatewayMode: GatewayMode = GatewayMode.UPI_GATEWAY_AUTO_CAPTURE,
    val customWebhookUrl: String = "",
    val customWebhookSecret: String = "",
    val wapiApiKey: String = "",
    val wapiAdminPhone: String = "",
    val wapiEnabled: Boolean = false,
    val ttsEnabled: Boolean = true,
    val ttsLanguage: String = "en-IN",
    val soundEffectsEnabled: Boolean = true,
    val vibrationEnabled: Boolean = true,
    val autoRetryFailedWebhooks: Boolean = true,

)
