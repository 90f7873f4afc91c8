/*
 * Lists the two ways a payment can be forwarded, and gives each a readable title and a description
 * of where the payment goes.
 */
package com.valnono.dev.model

enum class GatewayMode(
    val title: String,
    val endpointDescription: String
) {
    /**
     * AppSettings uses this mode by default, and its title names the endpoint path it calls.
     */
    UPI_GATEWAY_AUTO_CAPTURE(
        title = "UPI Gateway Native (/api/email-listener/manual-verify)",
        endpointDescription = "Directly auto-captures and completes pending orders on your UPI-Gateway-React platform"
    ),
    CUSTOM_WEBHOOK(
        title = "Universal JSON Webhook (POST)",
        endpointDescription = "Sends a standard JSON payment payload to any custom API or server endpoint"
    )
}
