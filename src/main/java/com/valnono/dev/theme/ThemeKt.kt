/*
 * Wraps app content in MaterialTheme with one fixed dark color scheme and the custom Typography.
 * There is no light scheme and no check of the system dark-mode setting, so the UI is always dark.
 */
@file:JvmName("ThemeKt")

package com.valnono.dev.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Any role not named here keeps the darkColorScheme default, for example error and
 * tertiaryContainer.
 */
private val OptimusDarkColorScheme = darkColorScheme(
    primary = OptimusPrimeRed,
    onPrimary = Color.White,
    primaryContainer = OptimusPrimeDeepRed,
    onPrimaryContainer = CyberChrome,
    secondary = MatrixCyanGlow,
    onSecondary = CybertronianVoid,
    secondaryContainer = OptimusCobaltDeep,
    onSecondaryContainer = MatrixCyanGlow,
    tertiary = OptimusFlameOrange,
    onTertiary = Color.White,
    background = CybertronianVoid,
    onBackground = CyberChrome,
    surface = CybertronianArmor,
    onSurface = CyberChrome,
    surfaceVariant = CybertronianArmorElevated,
    onSurfaceVariant = CyberSteel,
    outline = CyberBorderLine
)

@Composable
fun ValnoNoTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = OptimusDarkColorScheme,
        typography = Typography,
        content = content
    )
}
