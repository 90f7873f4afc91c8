/*
 * Shows a modal prompt asking the user to subscribe before Autobot Mode can be used. It holds no
 * state, so the caller decides when it appears and responds through the two callbacks.
 */
package com.valnono.dev.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valnono.dev.theme.cybertronianArmorElevated
import com.valnono.dev.theme.matrixCyanGlow

/**
 * Neither callback closes the dialog by itself, so the caller must stop composing it after
 * onDismiss or onSubscribe, or it stays on screen.
 */
@Composable
fun AutobotSubscribeDialog(
    onDismiss   : () -> Unit,
    onSubscribe : () -> Unit,
) {
    // onDismiss is wired to both the dismiss request (back press or tapping outside) and the
    // "Maybe Later" button, so every way of declining runs the same handler.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape            = CutCornerShape(12.dp),
        containerColor   = cybertronianArmorElevated,
        modifier         = Modifier.border(1.5.dp, matrixCyanGlow, CutCornerShape(12.dp)),
        title = {
            Text(
                text       = "AUTOBOT SUBSCRIPTION REQUIRED",
                fontSize   = 16.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
                color      = MaterialTheme.colorScheme.onSurface,
            )
        },
        text = {
            Column {
                Text(
                    text = "Autobot Mode requires an active Hint Castle subscription for AI-powered hint generation.",
                    fontSize = 13.sp,
                    color    = MaterialTheme.colorScheme.onSurface,
                    lineHeight = 19.sp,
                )
                Spacer(Modifier.height(12.dp))
                // The feature list is kept secondary to the description above through a smaller
                // size and cyan at 80% opacity.
                Text(
                    text     = "Includes: AI hint generation, hint caching, on-demand analysis, and priority support.",
                    fontSize = 11.sp,
                    color    = matrixCyanGlow.copy(alpha = 0.8f),
                    lineHeight = 17.sp,
                )
            }
        },
        confirmButton = {
            AutobotButton(
                text    = "SUBSCRIBE NOW \u25B6",
                onClick = onSubscribe,
                fullWidth = true,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // onSurfaceVariant gives the decline action lower emphasis than the subscribe
                // button.
                Text(
                    "Maybe Later",
                    fontSize   = 11.sp,
                    color      = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp,
                )
            }
        },
    )
}
