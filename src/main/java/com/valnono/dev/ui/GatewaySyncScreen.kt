/*
 * Renders a scrollable settings screen with three cards: gateway mode, WAPI alerts, and
 * voice/vibration. All three are backed by local Compose state seeded from the incoming
 * AppSettings. Every edit writes one local state holder and then calls saveAll. saveAll rebuilds a
 * full AppSettings copy from all ten holders and hands it to onUpdateSettings, so the caller gets
 * a complete snapshot on each keystroke or toggle. Two test buttons launch coroutines that call
 * GatewayDispatcher's pingGateway and sendWapiNotification with a settings copy built from the
 * fields on screen. Each shows its result as a line colored by a substring check, and
 * cyberTextFieldColors gives every text field the same styling.
 */
package com.valnono.dev.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valnono.dev.model.AppSettings
import com.valnono.dev.model.GatewayMode
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.network.GatewayDispatcher
import com.valnono.dev.theme.cyberBorderLine
import com.valnono.dev.theme.cyberChrome
import com.valnono.dev.theme.cyberSteel
import com.valnono.dev.theme.cybertronianVoid
import com.valnono.dev.theme.energonGreen
import com.valnono.dev.theme.matrixCyanGlow
import com.valnono.dev.theme.optimusFlameOrange
import com.valnono.dev.theme.optimusPrimeBlue
import com.valnono.dev.theme.optimusPrimeRed

import java.util.UUID
import kotlinx.coroutines.launch

/**
 * This screen stores nothing itself: the caller owns AppSettings and must pass the updated object
 * back as settings. Each local holder is keyed on the matching field of the settings passed in, so
 * the screen only follows changes the caller feeds back.
 */
@Composable
fun GatewaySyncScreen(
    settings: AppSettings,
    onUpdateSettings: (AppSettings) -> Unit
) {
    // This scope is tied to the composition, so the test coroutines launched from it are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on the incoming field, so a settings object with a different gatewayBaseUrl recreates
    // this holder with that value. While the key stays the same, the holder keeps whatever the
    // user typed, including untrimmed text, because saveAll trims only the copy it sends out. The
    // other keyed holders below work the same way, each on its own field.
    val gatewayBaseUrl = remember(settings.gatewayBaseUrl) { mutableStateOf(settings.gatewayBaseUrl) }
    val merchantToken = remember(settings.merchantToken) { mutableStateOf(settings.merchantToken) }
    val gatewayMode = remember(settings.gatewayMode) { mutableStateOf(settings.gatewayMode) }
    val customWebhookUrl = remember(settings.customWebhookUrl) { mutableStateOf(settings.customWebhookUrl) }
    val customWebhookSecret = remember(settings.customWebhookSecret) { mutableStateOf(settings.customWebhookSecret) }
    val wapiEnabled = remember(settings.wapiEnabled) { mutableStateOf(settings.wapiEnabled) }
    val wapiApiKey = remember(settings.wapiApiKey) { mutableStateOf(settings.wapiApiKey) }
    val wapiAdminPhone = remember(settings.wapiAdminPhone) { mutableStateOf(settings.wapiAdminPhone) }
    val ttsEnabled = remember(settings.ttsEnabled) { mutableStateOf(settings.ttsEnabled) }
    val vibrationEnabled = remember(settings.vibrationEnabled) { mutableStateOf(settings.vibrationEnabled) }
    // The testing flags and result texts have no keys, so they survive settings changes and reset
    // only when the screen leaves composition. A null result hides the matching result line.
    val isTesting = remember { mutableStateOf(false) }
    val testResultState = remember { mutableStateOf<String?>(null) }
    val isTestingWapi = remember { mutableStateOf(false) }
    val wapiResultState = remember { mutableStateOf<String?>(null) }
    // Each card is its own lazy item, so the column places them 14 dp apart and composes them
    // independently as they scroll into view.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The gateway card holds the mode selector and then either the gateway fields with a
        // connection test, or the webhook fields, depending on the current mode.
        item {
            CyberCard(borderColor = matrixCyanGlow.copy(alpha = 0.5f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Cloud, contentDescription = null, tint = matrixCyanGlow, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("UPI GATEWAY CONFIGURATION", fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, fontSize = 12.sp, color = matrixCyanGlow)
                }
                Spacer(Modifier.height(10.dp))

                // Mode selector: UPI gateway API or custom webhook
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(CutCornerShape(6.dp))
                        .background(cybertronianVoid)
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Left segment of the mode switch. It is filled red only while the mode is
                    // UPI_GATEWAY_AUTO_CAPTURE and is otherwise transparent, so the selected mode
                    // stands out against the void background.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(CutCornerShape(4.dp))
                            .background(if (gatewayMode.value == GatewayMode.UPI_GATEWAY_AUTO_CAPTURE) optimusPrimeRed else Color.Transparent)
                            .clickable {
                                // The mode is set before saveAll runs because saveAll reads
                                // gatewayMode.value when it builds the copy. Swapping these two
                                // lines would send the previous mode. Every edit handler on this
                                // screen keeps this order.
                                gatewayMode.value = GatewayMode.UPI_GATEWAY_AUTO_CAPTURE
                                saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                            }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "UPI GATEWAY API",
                            fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.Bold,
                            fontSize = 10.sp,
                            color = Color.White
                        )
                    }
                    // Right segment, filled blue only while the mode is CUSTOM_WEBHOOK; clicking
                    // it sets that mode and saves right away.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(CutCornerShape(4.dp))
                            .background(if (gatewayMode.value == GatewayMode.CUSTOM_WEBHOOK) optimusPrimeBlue else Color.Transparent)
                            .clickable {
                                gatewayMode.value = GatewayMode.CUSTOM_WEBHOOK
                                saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                            }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "CUSTOM WEBHOOK",
                            fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.Bold,
                            fontSize = 10.sp,
                            color = Color.White
                        )
                    }
                }

                Spacer(Modifier.height(12.dp))

                // The gateway fields appear only for UPI_GATEWAY_AUTO_CAPTURE, and any other mode
                // falls to the webhook branch. The fields of the hidden branch keep their values
                // in state, and saveAll still writes them on every edit.
                if (gatewayMode.value == GatewayMode.UPI_GATEWAY_AUTO_CAPTURE) {
                    Text(
                        "UPI Gateway Server-ah direct-in payment alert a thawn ang a, Customer Order awm sa nen auto-verify in 'PAID' ah a dah nghal ang.",
                        color = cyberSteel,
                        fontSize = 11.sp
                    )
                    Spacer(Modifier.height(10.dp))
                    // Each keystroke saves the whole settings object. The URL is trimmed in the
                    // saved copy but stays exactly as typed in the field.
                    OutlinedTextField(
                        value = gatewayBaseUrl.value,
                        onValueChange = {
                            gatewayBaseUrl.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Gateway Base URL") },
                        placeholder = { Text("https://gateway.example") },
                        leadingIcon = { Icon(Icons.Default.Cloud, contentDescription = null) },
                        singleLine = true,
                        colors = cyberTextFieldColors()
                    )
                    Spacer(Modifier.height(10.dp))
                    // Uses the same save-on-every-keystroke flow as the URL field; the token is
                    // trimmed only in what gets saved and tested.
                    OutlinedTextField(
                        value = merchantToken.value,
                        onValueChange = {
                            merchantToken.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Merchant Token") },
                        placeholder = { Text("API token") },
                        leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
                        singleLine = true,
                        colors = cyberTextFieldColors()
                    )
                    Spacer(Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The click clears the old result and sets isTesting before launching.
                        // That disables this button and shows the spinner until the coroutine
                        // finishes, so a second test cannot start while one is running.
                        AutobotButton(
                            text = if (isTesting.value) "CONNECTING..." else "TEST CONNECTION",
                            onClick = {
                                isTesting.value = true
                                testResultState.value = null
                                scope.launch {
                                    // The test uses a copy of the incoming settings with only the
                                    // two gateway fields replaced by trimmed local values. It
                                    // therefore checks what is on screen even before the caller
                                    // feeds the saved settings back. All other fields come from
                                    // the settings of the last recomposition, and the returned
                                    // Pair's message becomes the result line.
                                    testResultState.value = GatewayDispatcher.pingGateway(
                                        settings.copy(
                                            gatewayBaseUrl = gatewayBaseUrl.value.trim(),
                                            merchantToken = merchantToken.value.trim()
                                        )
                                    ).second
                                    // Runs after pingGateway returns, which re-enables the
                                    // button and removes the spinner.
                                    isTesting.value = false
                                }
                            },
                            isPrimary = true,
                            enabled = !isTesting.value
                        )
                        // The spinner is drawn only while a test runs; SpaceBetween pushes it to
                        // the far end of the row from the button.
                        if (isTesting.value) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = matrixCyanGlow)
                        }
                    }
                    // Shown only after a test has produced a string; a fresh click resets it to
                    // null first, so an old result never sits next to a running test.
                    testResultState.value?.let { result ->
                        Spacer(Modifier.height(8.dp))
                        // The color comes from a case-insensitive substring match. A result of
                        // "Connected OK" contains "connected" and shows green, while "Timeout"
                        // shows orange.
                        Text(
                            result,
                            color = if (result.contains("connected", ignoreCase = true)) energonGreen else optimusFlameOrange,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                } else {
                    // The webhook branch is shown for any mode other than UPI_GATEWAY_AUTO_CAPTURE
                    // and has no test button.
                    Text(
                        "JSON payment payload (amount, UTR, sender, app) direct-in custom URL-ah a POST ang.",
                        color = cyberSteel,
                        fontSize = 11.sp
                    )
                    Spacer(Modifier.height(10.dp))
                    // Saves on each keystroke like the gateway fields; the URL is trimmed only in
                    // the saved copy.
                    OutlinedTextField(
                        value = customWebhookUrl.value,
                        onValueChange = {
                            customWebhookUrl.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Webhook URL") },
                        placeholder = { Text("https://hooks.example/payment") },
                        singleLine = true,
                        colors = cyberTextFieldColors()
                    )
                    Spacer(Modifier.height(10.dp))
                    // Because saveAll always trims, leading or trailing spaces typed here never
                    // reach the saved settings, though they stay visible in the field.
                    OutlinedTextField(
                        value = customWebhookSecret.value,
                        onValueChange = {
                            customWebhookSecret.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Webhook Secret") },
                        singleLine = true,
                        colors = cyberTextFieldColors()
                    )
                }
            }
        }

        // In the WAPI card, the switch and its text are always shown; the key, phone and test
        // controls appear only while the switch is on.
        item {
            CyberCard(borderColor = cyberBorderLine) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Phone, contentDescription = null, tint = energonGreen, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("WHATSAPP ALERTS (WAPI)", fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, fontSize = 12.sp, color = cyberChrome)
                    }
                    // Turning the switch off saves wapiEnabled = false but leaves the key and
                    // phone in state. saveAll keeps writing them, and they reappear when the
                    // switch is turned back on.
                    Switch(
                        checked = wapiEnabled.value,
                        onCheckedChange = {
                            wapiEnabled.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = energonGreen)
                    )
                }
                Text(
                    "Customer-in pawisa a pek rualin WhatsApp alert direct-in a thawn nghal ang (alerts.example).",
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = cyberSteel,
                    fontSize = 11.sp
                )

                // This whole block is hidden when the switch is off. The result line is inside it,
                // so a past result is hidden too but kept in wapiResultState.
                if (wapiEnabled.value) {
                    Spacer(Modifier.height(8.dp))
                    // Saved trimmed on each keystroke; its blank check also gates the test button
                    // below.
                    OutlinedTextField(
                        value = wapiApiKey.value,
                        onValueChange = {
                            wapiApiKey.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("WAPI API Key") },
                        placeholder = { Text("API key") },
                        singleLine = true,
                        colors = cyberTextFieldColors()
                    )

                    Spacer(Modifier.height(10.dp))

                    OutlinedTextField(
                        value = wapiAdminPhone.value,
                        onValueChange = {
                            wapiAdminPhone.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Admin WhatsApp Number") },
                        placeholder = { Text("Phone number") },
                        singleLine = true,
                        colors = cyberTextFieldColors()
                    )

                    Spacer(Modifier.height(10.dp))

                    // Enabled only when no send is running and both key and phone pass isNotBlank,
                    // so a value of only spaces counts as empty. For example, key "abc" with phone
                    // "" keeps the button disabled.
                    AutobotButton(
                        text = if (isTestingWapi.value) "SENDING..." else "TEST WHATSAPP MESSAGE",
                        onClick = {
                            isTestingWapi.value = true
                            wapiResultState.value = null
                            scope.launch {
                                // Like the gateway test, this sends a settings copy with only the
                                // WAPI key and phone replaced by trimmed local values. wapiEnabled
                                // and every other field are taken from the incoming settings, not
                                // from local state.
                                val sent = GatewayDispatcher.sendWapiNotification(
                                    PaymentNotification(
                                        id = UUID.randomUUID().toString(),
                                        amount = 1.0,
                                        utr = "TEST00000000",
                                        sender = "ValnoNo Test",
                                        appName = "ValnoNo",
                                        packageName = "com.valnono.dev",
                                        rawTitle = "Test Message",
                                        rawText = "WhatsApp alert test"
                                    ),
                                    settings.copy(
                                        wapiApiKey = wapiApiKey.value.trim(),
                                        wapiAdminPhone = wapiAdminPhone.value.trim()
                                    )
                                )
                                wapiResultState.value = if (sent) "[OK] Test message sent" else "WAPI did not accept the message"
                                // Clears the running flag after the send returns, which re-enables
                                // the button and switches its label back.
                                isTestingWapi.value = false
                            }
                        },
                        isPrimary = false,
                        enabled = !isTestingWapi.value && wapiApiKey.value.isNotBlank() && wapiAdminPhone.value.isNotBlank()
                    )

                    // The result line appears only once a send has returned text.
                    wapiResultState.value?.let { result ->
                        Spacer(Modifier.height(6.dp))
                        // Green only when the text contains the exact, case-sensitive marker
                        // "[OK]". A result with just "ok" or any other text shows red.
                        Text(
                            result,
                            color = if (result.contains("[OK]")) energonGreen else optimusPrimeRed,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }

        // The voice and vibration card has two switches, each saving the full settings object when
        // changed.
        item {
            CyberCard(borderColor = cyberBorderLine) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.VolumeUp, contentDescription = null, tint = matrixCyanGlow, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "SOUNDBOX VOICE & VIBRATION",
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        color = cyberChrome
                    )
                }

                Spacer(Modifier.height(12.dp))

                // Soundbox Voice Notification (TTS) Toggle
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("Soundbox Voice Alert (TTS)", color = cyberChrome, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
                        Text("Pawisa lo luh apiangin Soundbox ang deuhin aw-in puang rawh", color = cyberSteel, fontSize = 10.sp)
                    }
                    // Toggling writes ttsEnabled first and then saves, so the saved copy carries
                    // the new value.
                    Switch(
                        checked = ttsEnabled.value,
                        onCheckedChange = {
                            ttsEnabled.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = optimusPrimeRed
                        )
                    )
                }
                Spacer(Modifier.height(12.dp))

                // Device Vibration Notification Toggle
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("Device Vibration", color = cyberChrome, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
                        Text("Payment notification lo thlen rualin phone vibrate rawh", color = cyberSteel, fontSize = 10.sp)
                    }
                    // Same flow for vibrationEnabled, with a blue track when the switch is on.
                    Switch(
                        checked = vibrationEnabled.value,
                        onCheckedChange = {
                            vibrationEnabled.value = it
                            saveAll(onUpdateSettings, settings, gatewayBaseUrl, merchantToken, gatewayMode, customWebhookUrl, customWebhookSecret, wapiEnabled, wapiApiKey, wapiAdminPhone, ttsEnabled, vibrationEnabled)
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = optimusPrimeBlue
                        )
                    )
                }
            }
        }
    }
}

/**
 * Shared outlined-field colors for every text field on this screen. It is composable because
 * OutlinedTextFieldDefaults.colors must be called during composition.
 */
@Composable
fun cyberTextFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = cyberChrome,
    unfocusedTextColor = cyberChrome,
    focusedContainerColor = cybertronianVoid,
    unfocusedContainerColor = cybertronianVoid,
    cursorColor = matrixCyanGlow,
    focusedBorderColor = matrixCyanGlow,
    unfocusedBorderColor = cyberBorderLine
)

/**
 * Builds one AppSettings from all ten local holders and passes it to onUpdateSettings, so even a
 * one-field edit sends a complete snapshot. The base is the settings captured at the last
 * recomposition, and fields this screen does not edit are copied from it unchanged.
 */
private fun saveAll(
    onUpdateSettings: (AppSettings) -> Unit,
    settings: AppSettings,
    gatewayBaseUrl: MutableState<String>,
    merchantToken: MutableState<String>,
    gatewayMode: MutableState<GatewayMode>,
    customWebhookUrl: MutableState<String>,
    customWebhookSecret: MutableState<String>,
    wapiEnabled: MutableState<Boolean>,
    wapiApiKey: MutableState<String>,
    wapiAdminPhone: MutableState<String>,
    ttsEnabled: MutableState<Boolean>,
    vibrationEnabled: MutableState<Boolean>
) {
    // Text values are trimmed in the copy, while toggles and the mode are copied as they are. For
    // example, a merchant token typed as "  tok123 " is saved as "tok123".
    onUpdateSettings(
        settings.copy(
            gatewayBaseUrl = gatewayBaseUrl.value.trim(),
            merchantToken = merchantToken.value.trim(),
            gatewayMode = gatewayMode.value,
            customWebhookUrl = customWebhookUrl.value.trim(),
            customWebhookSecret = customWebhookSecret.value.trim(),
            wapiApiKey = wapiApiKey.value.trim(),
            wapiAdminPhone = wapiAdminPhone.value.trim(),
            wapiEnabled = wapiEnabled.value,
            ttsEnabled = ttsEnabled.value,
            vibrationEnabled = vibrationEnabled.value
        )
    )
}
