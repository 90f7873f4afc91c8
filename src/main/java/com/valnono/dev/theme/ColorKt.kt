/*
 * Holds the app's fixed palette as top-level Compose Color constants, and the dark color scheme in
 * ThemeKt gives them their Material roles. Every value is written as 0xAARRGGBB with alpha FF, so
 * all colors are fully opaque. JvmName keeps the Java facade class name as ColorKt.
 */
@file:JvmName("ColorKt")

package com.valnono.dev.theme

import androidx.compose.ui.graphics.Color

// Optimus Prime & Cybertronian Palette
val OptimusPrimeRed = Color(0xFFE51D24)        // Vibrant Cybertronian Red
val OptimusPrimeDeepRed = Color(0xFF9E0B13)     // Crimson Shadow Red
val OptimusFlameOrange = Color(0xFFFF5722)      // Flame Orange
val OptimusFlameYellow = Color(0xFFFFC107)      // Energon Yellow
val OptimusPrimeBlue = Color(0xFF134599)        // Cyber Blue
val OptimusCobaltDeep = Color(0xFF07142E)       // Deep Cobalt Blue

// Cybertronian Surfaces (High contrast Dark Theme)
val CybertronianVoid = Color(0xFF050B17)        // Deep space background
val CybertronianArmor = Color(0xFF0D1B33)       // Steel armor layer
val CybertronianArmorElevated = Color(0xFF162B4F) // Mech plating elevated
val MatrixCyanGlow = Color(0xFF00F5FF)          // Matrix Cyan accent
val MatrixCyanDim = Color(0xFF058896)           // Dimmed cyan
val EnergonGreen = Color(0xFF00E676)            // Energon Green
val EnergonAmber = Color(0xFFFFB300)            // Energon Amber
val CyberChrome = Color(0xFFE8EEF7)             // Chrome silver/white
val CyberSteel = Color(0xFF8E9EB8)              // Steel secondary labels
val CyberBorderLine = Color(0xFF1F3F6D)         // Subtle border line
val CyberBorderGlow = Color(0xFF285699)         // Glowing blue border
