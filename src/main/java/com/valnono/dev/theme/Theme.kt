/*
 * Wraps app content in MaterialTheme with one fixed dark color scheme and the custom Typography.
 * There is no light scheme and no check of the system dark-mode setting, so the UI is always dark.
 */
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
    primary = optimusPrimeRed,
    onPrimary = Color.White,
    primaryContainer = optimusPrimeDeepRed,
    onPrimaryContainer = cyberChrome,
    secondary = matrixCyanGlow,
    onSecondary = cybertronianVoid,
    secondaryContainer = optimusCobaltDeep,
    onSecondaryContainer = matrixCyanGlow,
    tertiary = optimusFlameOrange,
    onTertiary = Color.White,
    background = cybertronianVoid,
    onBackground = cyberChrome,
    surface = cybertronianArmor,
    onSurface = cyberChrome,
    surfaceVariant = cybertronianArmorElevated,
    onSurfaceVariant = cyberSteel,
    outline = cyberBorderLine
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
