/*
 * Wraps content in Material 3's MaterialTheme. It picks the light or dark palette, maps thirteen
 * of its colors onto Material color roles and adds the app typography. Its own status colors, such
 * as success, warning and the status text colors, are not passed into the scheme.
 */
package com.selrovex.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Root theme wrapper for SelroVex.
 *
 * Resolves [OWPalette] for the requested light/dark mode and feeds its values
 * into Material 3's [MaterialTheme] so that screens reading
 * `MaterialTheme.colorScheme.*` pick up the palette colors.
 */
@Composable
fun SelroVexTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The palette and the scheme builder below both follow the same darkTheme flag, so they always
    // match. By default the flag follows the system setting.
    val palette = OWPalette.forDark(darkTheme)

    // Material's surface role takes surfaceElevated, and surfaceVariant takes the plain surface.
    // onError reuses textOnBrand. Roles not passed here, such as tertiary, keep the library
    // defaults for the chosen mode.
    val colorScheme = if (darkTheme) {
        // This mapping is identical to the light branch. Any role change must be made in both.
        darkColorScheme(
            primary = palette.brand,
            onPrimary = palette.textOnBrand,
            secondary = palette.accent,
            onSecondary = palette.textOnAccent,
            background = palette.background,
            onBackground = palette.textPrimary,
            surface = palette.surfaceElevated,
            onSurface = palette.textPrimary,
            surfaceVariant = palette.surface,
            onSurfaceVariant = palette.textSecondary,
            error = palette.error,
            onError = palette.textOnBrand,
            outline = palette.border,
        )
    } else {
        lightColorScheme(
            primary = palette.brand,
            onPrimary = palette.textOnBrand,
            secondary = palette.accent,
            onSecondary = palette.textOnAccent,
            background = palette.background,
            onBackground = palette.textPrimary,
            surface = palette.surfaceElevated,
            onSurface = palette.textPrimary,
            surfaceVariant = palette.surface,
            onSurfaceVariant = palette.textSecondary,
            error = palette.error,
            onError = palette.textOnBrand,
            outline = palette.border,
        )
    }

    // Content reads these values through MaterialTheme.colorScheme and MaterialTheme.typography.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = selroVexTypography,
        content = content,
    )
}
