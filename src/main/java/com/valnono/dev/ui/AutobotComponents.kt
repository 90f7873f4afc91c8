/*
 * The building blocks that every screen stacks: the armour card, the command button, the dashboard
 * stat box, the header above each tab and the card of one recorded payment. Each draws with the
 * theme palette, cut corners and monospace labels, and keeps no state of its own.
 */
package com.valnono.dev.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valnono.dev.R
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.model.WebhookStatus
import com.valnono.dev.theme.cyberBorderLine
import com.valnono.dev.theme.cyberChrome
import com.valnono.dev.theme.cyberSteel
import com.valnono.dev.theme.cybertronianArmor
import com.valnono.dev.theme.cybertronianArmorElevated
import com.valnono.dev.theme.energonAmber
import com.valnono.dev.theme.energonGreen
import com.valnono.dev.theme.matrixCyanGlow
import com.valnono.dev.theme.optimusFlameOrange
import com.valnono.dev.theme.optimusPrimeRed
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Clip comes before background so the fill follows the cut corners, and the border repeats the
 * same shape. Padding comes last, so the content sits 14 dp inside the border. The content lambda
 * gets a ColumnScope, so its children stack vertically.
 */
@Composable
fun CyberCard(
    borderColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(CutCornerShape(10.dp))
            .background(cybertronianArmor)
            .border(1.dp, borderColor, CutCornerShape(10.dp))
            .padding(14.dp),
        content = content
    )
}

/**
 * A primary button is filled red, a secondary one is outlined in cyan, and a disabled one is grey
 * and ignores clicks.
 */
@Composable
fun AutobotButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isPrimary: Boolean = true,
    enabled: Boolean = true,
    fullWidth: Boolean = false
) {
    // Each of the three whens checks enabled first, so disabled wins over isPrimary. For example,
    // isPrimary true with enabled false gives a grey fill, grey edge and steel label.
    val fill = when {
        !enabled -> cyberBorderLine.copy(alpha = 0.4f)
        isPrimary -> optimusPrimeRed
        else -> cybertronianArmorElevated
    }
    val edge = when {
        !enabled -> cyberBorderLine
        isPrimary -> optimusPrimeRed
        else -> matrixCyanGlow
    }
    val label = when {
        !enabled -> cyberSteel
        isPrimary -> Color.White
        else -> matrixCyanGlow
    }
    // The Text itself is the button. fullWidth is applied to the caller's modifier before
    // clipping. Clickable comes before padding, so the padded area also takes taps. With enabled
    // false, clickable ignores taps.
    Text(
        text = text,
        color = label,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        textAlign = TextAlign.Center,
        modifier = (if (fullWidth) modifier.fillMaxWidth() else modifier)
            .clip(CutCornerShape(6.dp))
            .background(fill)
            .border(1.dp, edge, CutCornerShape(6.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp)
    )
}

/**
 * Unlike CyberCard, this box takes the caller's modifier and does not fill the width, so its size
 * comes from the caller, for example a weight in a Row.
 */
@Composable
fun AutobotStatBox(
    label: String,
    value: String,
    subLabel: String,
    accentColor: Color,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clip(CutCornerShape(8.dp))
            .background(cybertronianArmor)
            .border(1.dp, accentColor.copy(alpha = 0.5f), CutCornerShape(8.dp))
            .padding(10.dp)
    ) {
        Text(label, color = cyberSteel, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        // The value uses the full accent color, while the border uses it at half alpha.
        Text(value, color = accentColor, fontSize = 17.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
        Text(subLabel, color = cyberSteel, fontSize = 9.sp)
    }
}

/**
 * Shows the app's name and whether the payment listener is active or paused; the switch hands the
 * new state to onToggleService.
 */
@Composable
fun AutobotCommandHeader(
    serviceActive: Boolean,
    onToggleService: (Boolean) -> Unit
) {
    // The border is translucent green when active and solid orange when paused.
    CyberCard(borderColor = if (serviceActive) energonGreen.copy(alpha = 0.6f) else optimusFlameOrange) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    stringResource(R.string.app_name).uppercase(),
                    color = cyberChrome,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    if (serviceActive) "LISTENER ACTIVE" else "LISTENER PAUSED",
                    color = if (serviceActive) energonGreen else optimusFlameOrange,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
            // The header holds no state. The switch only reports the requested value, and it moves
            // only when the caller passes back a new serviceActive.
            Switch(
                checked = serviceActive,
                onCheckedChange = onToggleService,
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = energonGreen)
            )
        }
    }
}

/**
 * One recorded payment with its delivery outcome. RETRY is offered while the record is neither
 * delivered nor already on its way.
 */
@Composable
fun TransactionItemCard(
    txn: PaymentNotification,
    onManualRetry: () -> Unit
) {
    // The when has no else branch, so adding a WebhookStatus value will not compile until it is
    // given a color here.
    val statusColor = when (txn.webhookStatus) {
        WebhookStatus.PENDING -> cyberSteel
        WebhookStatus.DISPATCHING -> matrixCyanGlow
        WebhookStatus.SUCCESS -> energonGreen
        WebhookStatus.FAILED -> optimusPrimeRed
        WebhookStatus.DUPLICATE_BLOCKED -> energonAmber
        WebhookStatus.SKIPPED -> optimusFlameOrange
    }
    CyberCard(borderColor = statusColor.copy(alpha = 0.6f)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Locale.US fixes the decimal point and two decimals, with no grouping. For example,
            // 1234.5 shows as "Rs. 1234.50".
            Text(
                "Rs. ${String.format(Locale.US, "%.2f", txn.amount)}",
                color = cyberChrome,
                fontSize = 15.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
            Text(txn.webhookStatus.name, color = statusColor, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        }
        Spacer(Modifier.height(4.dp))
        // The timestamp is read as epoch milliseconds. The month abbreviation follows the device
        // locale, and the pattern has no year.
        val time = SimpleDateFormat("dd-MMM HH:mm:ss", Locale.getDefault()).format(Date(txn.timestamp))
        // listOfNotNull drops the ORDER and HTTP lines when they are null. The response body is
        // shown without a label, and only when it is not blank.
        listOfNotNull(
            "FROM: ${txn.sender}",
            "APP: ${txn.appName}",
            "UTR: ${txn.utr}",
            txn.orderId?.let { "ORDER: $it" },
            "TIME: $time",
            txn.httpCode?.let { "HTTP: $it" },
            txn.responseBody?.takeIf { it.isNotBlank() }
        ).forEach { line ->
            Text(line, color = cyberSteel, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
        }
        // RETRY appears for PENDING, FAILED, DUPLICATE_BLOCKED and SKIPPED.
        if (txn.webhookStatus != WebhookStatus.SUCCESS && txn.webhookStatus != WebhookStatus.DISPATCHING) {
            Spacer(Modifier.height(8.dp))
            AutobotButton(text = "RETRY", onClick = onManualRetry, isPrimary = false)
        }
    }
}
