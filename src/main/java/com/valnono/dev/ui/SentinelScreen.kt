/*
 * Draws the payment-capture dashboard as one scrolling column of cards, built only from the
 * parameters passed in, with no state of its own apart from a coroutine scope and the terminal's
 * scroll position. The cards are, in order: permission warnings, counters derived from the
 * transaction list, simulator buttons, and a live log terminal. The simulator buttons build a
 * PaymentNotification and hand it to LushaiNotificationListenerService.simulatePayment. Any
 * resulting change to transactions or terminalLogs must come back in through the caller's
 * parameters. Every user action except simulation goes out through the callback lambdas, so the
 * caller owns permission requests, battery whitelisting and log clearing.
 */
package com.valnono.dev.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.model.WebhookStatus
import com.valnono.dev.service.LushaiNotificationListenerService
import com.valnono.dev.theme.cyberBorderLine
import com.valnono.dev.theme.cyberChrome
import com.valnono.dev.theme.cyberSteel
import com.valnono.dev.theme.cybertronianVoid
import com.valnono.dev.theme.energonGreen
import com.valnono.dev.theme.matrixCyanGlow
import com.valnono.dev.theme.optimusFlameOrange
import com.valnono.dev.theme.optimusPrimeDeepRed
import com.valnono.dev.theme.optimusPrimeRed
import java.util.UUID

/**
 * Stateless with respect to its data: transactions and terminalLogs are read-only snapshots, and
 * the screen redraws whenever the caller supplies new lists. The two booleans only toggle warnings
 * and buttons; they are not rechecked here.
 */
@Composable
fun SentinelScreen(
    context: Context,
    hasNotificationPermission: Boolean,
    isIgnoringBattery: Boolean,
    onGrantNotificationPermission: () -> Unit,
    onRequestBatteryWhitelist: () -> Unit,
    transactions: List<PaymentNotification>,
    terminalLogs: List<String>,
    onClearTerminal: () -> Unit
) {
    // This scope belongs to the composition, so any work that simulatePayment launches on it is
    // cancelled once SentinelScreen leaves the screen.
    val scope = rememberCoroutineScope()
    // This state is attached to the inner terminal LazyColumn, not the outer one, so the
    // auto-scroll below moves only the log view.
    val listState = rememberLazyListState()

    // Keyed on the count, not the list, so the effect reruns only when lines are added or removed.
    // Replacing the logs with a list of the same length does not scroll.
    LaunchedEffect(terminalLogs.size) {
        // After CLEAR the size drops to 0 and the effect still runs, so this guard stops a scroll
        // to index -1.
        if (terminalLogs.isNotEmpty()) {
            // Scrolls to the newest line, which is the last index. With 5 logs, for example, the
            // target is item 4.
            listState.animateScrollToItem(terminalLogs.size - 1)
        }
    }

    // Stats
    val totalAmt = transactions.sumOf { it.amount }
    // Only entries whose webhook status is exactly SUCCESS count, so pending or failed ones are
    // excluded. The total above sums every amount regardless of status, and an empty list gives
    // 0.0.
    val successCount = transactions.count { it.webhookStatus == WebhookStatus.SUCCESS }

    // The outer list has a separate item per card so that each one can scroll off on its own, and
    // spacedBy adds 14dp between cards only, not at the ends.
    LazyColumn(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {

        // 1. Permission & Status checklist
        item {
            // The border turns red whenever notification access is missing. This is the only card
            // whose frame reflects state.
            CyberCard(borderColor = if (hasNotificationPermission) matrixCyanGlow.copy(alpha = 0.5f) else optimusPrimeRed) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon, its tint and the text below all switch on the same flag,
                            // so the card always shows one consistent state.
                            Icon(if (hasNotificationPermission) Icons.Default.CheckCircle else Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = if (hasNotificationPermission) energonGreen else optimusPrimeRed)
                            Spacer(modifier = Modifier.width(6.dp))
                            Text("NOTIFICATION ACCESS", color = cyberChrome, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                        // The message swaps between two fixed strings, and the colour switches
                        // from steel to orange when access is missing.
                        Text(
                            text = if (hasNotificationPermission) "PhonePe, Paytm, leh Google Pay alert te auto-capture turin a inbuatsaih e" else "HMAN THEIH NAN: Notification Access permission hi On a ngai e!",
                            color = if (hasNotificationPermission) cyberSteel else optimusFlameOrange,
                            fontSize = 11.sp,
                            modifier = Modifier.padding(top = 2.dp)
                        )
                    }
                    // The grant button and its spacer are only composed while access is missing.
                    // When access is granted, the text column takes the full width through
                    // weight(1f).
                    if (!hasNotificationPermission) {
                        Spacer(modifier = Modifier.width(8.dp))
                        AutobotButton(text = "GRANT ACCESS", onClick = onGrantNotificationPermission, isPrimary = true)
                    }
                }

                // Battery whitelist checklist
                if (!isIgnoringBattery) {
                    // The battery block depends only on isIgnoringBattery, so it can appear even
                    // when notification access is already granted, inside the same card.
                    Spacer(modifier = Modifier.height(10.dp))
                    // The clip and the border use the same 6dp rounded shape, so the tinted
                    // background and the outline line up at the corners.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .background(optimusPrimeDeepRed.copy(alpha = 0.3f))
                            .border(1.dp, optimusFlameOrange.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
                            .padding(8.dp)
                    ) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Battery Saver Exemption (Recommended)", color = optimusFlameOrange, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                Text("Background service thi lova tlan reng nan Battery saver exemption hi on rawh le", color = cyberSteel, fontSize = 10.sp)
                            }
                            // The button is not primary, so it is styled as secondary beside the
                            // red access button.
                            AutobotButton(text = "ALLOW", onClick = onRequestBatteryWhitelist, isPrimary = false)
                        }
                    }
                }
            }
        }

        // 2. Dynamic Status Dashboard stats
        item {
            // The three boxes share the width by weight 1 : 1.3 : 1. The middle one gets about 39%
            // of the space left after two 8dp gaps, because its currency text is longest.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                AutobotStatBox(
                    label = "CAPTURED",
                    value = transactions.size.toString(),
                    subLabel = "Transactions",
                    accentColor = matrixCyanGlow,
                    modifier = Modifier.weight(1f)
                )
                // "%.0f" rounds to a whole number using the default locale. For example, the three
                // test taps give 1950.0, which shows "Rs. 1950", and 249.5 shows "Rs. 250". The
                // total covers every transaction passed in, with no date filter applied here.
                AutobotStatBox(
                    label = "TOTAL VOLUME",
                    value = "Rs. ${String.format("%.0f", totalAmt)}",
                    subLabel = "Today's Amount",
                    accentColor = energonGreen,
                    modifier = Modifier.weight(1.3f)
                )
                // Shows successCount, so this box is at most equal to the CAPTURED count.
                AutobotStatBox(
                    label = "VERIFIED",
                    value = successCount.toString(),
                    subLabel = "Webhook Success",
                    accentColor = optimusFlameOrange,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // 3. Payment Testing Helper Panel
        item {
            // Each button below builds its own notification at tap time, so every press gives a
            // new entry rather than reusing one object.
            CyberCard(borderColor = matrixCyanGlow.copy(alpha = 0.4f)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Bolt, contentDescription = null, modifier = Modifier.size(16.dp), tint = matrixCyanGlow)
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("PAYMENT TEST SIMULATOR", color = matrixCyanGlow, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    }
                    Text("INSTANT TEST", color = cyberSteel, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                }
                // The fixed descriptive text has vertical padding that separates the header row
                // from the buttons.
                Text("Customer payment nghak kher lovin UPI Parser, Soundbox aw (TTS), leh Gateway in-connect tha em tih test chhinna.", color = cyberSteel, fontSize = 11.sp, modifier = Modifier.padding(vertical = 6.dp))

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // A fresh UUID per tap keeps ids unique across repeated presses. The ref is
                    // "4289" followed by a random number from 10000000 to 99999999, which always
                    // has 8 digits, giving a 12-character string. For example, 12345678 gives
                    // "428912345678". The rawText is fixed and is not built from ref.
                    AutobotButton(
                        text = "PhonePe Rs.500",
                        onClick = {
                            val txId = UUID.randomUUID().toString()
                            val ref = "4289" + (10000000..99999999).random()
                            val note = PaymentNotification(
                                id = txId,
                                amount = 500.0,
                                utr = ref,
                                sender = "Rahul Sharma",
                                appName = "PhonePe Business",
                                packageName = "com.phonepe.app.business",
                                rawTitle = "Payment Received",
                                rawText = "Rs. 500.00 received from Rahul Sharma (UPI Ref: 428987654321)"
                            )
                            LushaiNotificationListenerService.simulatePayment(context, note, scope)
                        },
                        modifier = Modifier.weight(1f),
                        isPrimary = true
                    )
                    // Same construction as the first button with a smaller amount and a different
                    // app id and text. It is secondary-styled so that only the first button reads
                    // as primary.
                    AutobotButton(
                        text = "Paytm Rs.250",
                        onClick = {
                            val txId = UUID.randomUUID().toString()
                            val ref = "4289" + (10000000..99999999).random()
                            val note = PaymentNotification(
                                id = txId,
                                amount = 250.0,
                                utr = ref,
                                sender = "Priya Roy",
                                appName = "Paytm for Business",
                                packageName = "com.paytm.business",
                                rawTitle = "Payment Received",
                                rawText = "Received Rs 250.00 via Paytm UPI. UTR: 428900112233"
                            )
                            LushaiNotificationListenerService.simulatePayment(context, note, scope)
                        },
                        modifier = Modifier.weight(1f),
                        isPrimary = false
                    )
                    // Same pattern again. Here rawTitle is not "Payment Received" and the rawText
                    // has a thousands separator, so the amount text differs in format from the
                    // other two samples.
                    AutobotButton(
                        text = "GPay Rs.1200",
                        onClick = {
                            val txId = UUID.randomUUID().toString()
                            val ref = "4289" + (10000000..99999999).random()
                            val note = PaymentNotification(
                                id = txId,
                                amount = 1200.0,
                                utr = ref,
                                sender = "Amit Verma",
                                appName = "Google Pay Business",
                                packageName = "com.google.android.apps.nbu.paisa.merchant",
                                rawTitle = "Google Pay for Business",
                                rawText = "Rs. 1,200 received from Amit Verma"
                            )
                            LushaiNotificationListenerService.simulatePayment(context, note, scope)
                        },
                        modifier = Modifier.weight(1f),
                        isPrimary = false
                    )
                }
            }
        }

        // 4. Real Time Hacker Terminal Log View
        item {
            // The terminal card has a neutral border, unlike the coloured status cards above it.
            CyberCard(borderColor = cyberBorderLine) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // An 8dp box clipped with a 4dp radius forms a green dot. It is always
                        // green and does not track any state.
                        Box(modifier = Modifier.size(8.dp).clip(RoundedCornerShape(4.dp)).background(energonGreen))
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("LIVE ACTIVITY TERMINAL", color = cyberChrome, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    }
                    // CLEAR only calls back. The lines disappear only when the caller passes an
                    // empty terminalLogs.
                    AutobotButton(text = "CLEAR", onClick = onClearTerminal, isPrimary = false)
                }

                // The fixed 180dp height of the box below bounds the inner LazyColumn. Compose
                // does not allow a vertically scrolling list nested in another one with unbounded
                // height, and without this limit the layout would fail.
                Spacer(modifier = Modifier.height(8.dp))
                // Liquid Log Stream screen
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .clip(CutCornerShape(6.dp))
                        .background(cybertronianVoid)
                        .border(1.dp, cyberBorderLine, CutCornerShape(6.dp))
                        .padding(8.dp)
                ) {
                    // When there are no logs, a placeholder is shown instead of the list, so
                    // listState has no items until the first line arrives.
                    if (terminalLogs.isEmpty()) {
                        Text(
                            text = "// Ready. UPI payment notification lo thleng nghak mek e...",
                            color = cyberSteel.copy(alpha = 0.6f),
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    } else {
                        // The inner list scrolls independently within the 180dp box, while the
                        // outer column scrolls the whole screen.
                        LazyColumn(
                            state = listState,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // Each line is coloured by matching the first marker it contains. The
                            // order of checks decides ties, so a line holding both "✅ WEBHOOK
                            // SUCCESS" and "🔔" turns green. Matching is a case-sensitive substring
                            // search that includes the emoji.
                            items(terminalLogs) { log ->
                                val textColor = when {
                                    log.contains("✅ WEBHOOK SUCCESS") -> energonGreen
                                    log.contains("🔊 SOUNDBOX PLAY") -> matrixCyanGlow
                                    log.contains("❌ WEBHOOK FAILED") -> optimusPrimeRed
                                    log.contains("⏳ QUEUE ENROLL") -> optimusFlameOrange
                                    // The bell matches any line with that emoji that none of the
                                    // earlier markers claimed. All other lines fall back to steel.
                                    log.contains("🔔") -> Color.White
                                    else -> cyberSteel
                                }
                                // Each line takes the full width, so long entries wrap inside the
                                // box instead of widening it.
                                Text(
                                    text = log,
                                    color = textColor,
                                    fontSize = 10.sp,
                                    fontFamily = FontFamily.Monospace,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }
                }
            }
        }

        // 5. Bottom spacing
        item {
            // The trailing spacer keeps the terminal card clear of the bottom edge when the list
            // is scrolled to its end.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
