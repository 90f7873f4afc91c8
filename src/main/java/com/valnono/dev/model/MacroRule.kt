/*
 * Describes one rule that picks payments by package pattern, comma-separated keywords and an
 * amount range, with flags for which actions run.
 */
package com.valnono.dev.model

/**
 * By default a rule matches any package and amounts from 1 to 1,000,000, and only WhatsApp is off.
 */
data class MacroRule(
    val id: String,
    val name: String,
    val enabled: Boolean = true,
    val packagePattern: String = "*",
    val keywordPattern: String = "received,credited,paid you,deposited",
    val minAmount: Double = 1.0,
    val maxAmount: Double = 1_000_000.0,
    val actionWebhook: Boolean = true,
    val actionTtsVoice: Boolean = true,
    val actionWhatsApp: Boolean = false,
    val description: String = ""
)
