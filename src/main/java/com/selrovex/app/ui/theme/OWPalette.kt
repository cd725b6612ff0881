/*
 * Holds the sixteen semantic colors the app draws with, grouped as surfaces, text, brand and
 * accent, and status colors. Each color has a plain text variant or an on-color variant. Exactly
 * two fixed instances exist, one for light and one for dark. Each one copies every matching field
 * by name from the token set for its mode. Callers pick one through forDark. Because it is a data
 * class, two palettes compare equal when all sixteen colors match.
 */
package com.selrovex.app.ui.theme

import androidx.compose.ui.graphics.Color
import com.selrovex.tokens.OWTokens

/**
 * Semantic color palette for SelroVex, bridged from [OWTokens].
 *
 * - [light] / [dark] expose every color, sourced from [OWTokens.Light] /
 *   [OWTokens.Dark].
 * - Composables/tests can read semantic values (e.g. `OWPalette.light.brand`)
 *   without duplicating the token values.
 */
data class OWPalette(
    // Surfaces
    val background: Color,
    val surface: Color,
    val surfaceElevated: Color,
    val border: Color,
    // Text
    val textPrimary: Color,
    val textSecondary: Color,
    // Brand / accent
    val brand: Color,
    val accent: Color,
    val textOnBrand: Color,
    val textOnAccent: Color,
    // Semantic
    val success: Color,
    val warning: Color,
    val error: Color,
    val successText: Color,
    val warningText: Color,
    val errorText: Color,
) {
    /**
     * Both palettes are built once, when the class is initialized, and shared. forDark never
     * builds a new palette, so the same flag always returns the same object. The constructor has
     * no defaults, so a new field must be added to both light and dark here, or the code will not
     * compile.
     */
    companion object {
        /** Light-theme palette sourced from [OWTokens.Light]. */
        val light: OWPalette = OWPalette(
            background = OWTokens.Light.background,
            surface = OWTokens.Light.surface,
            surfaceElevated = OWTokens.Light.surfaceElevated,
            border = OWTokens.Light.border,
            textPrimary = OWTokens.Light.textPrimary,
            textSecondary = OWTokens.Light.textSecondary,
            brand = OWTokens.Light.brand,
            accent = OWTokens.Light.accent,
            textOnBrand = OWTokens.Light.textOnBrand,
            textOnAccent = OWTokens.Light.textOnAccent,
            success = OWTokens.Light.success,
            warning = OWTokens.Light.warning,
            error = OWTokens.Light.error,
            successText = OWTokens.Light.successText,
            warningText = OWTokens.Light.warningText,
            errorText = OWTokens.Light.errorText,
        )

        /** Dark-theme palette sourced from [OWTokens.Dark]. */
        val dark: OWPalette = OWPalette(
            background = OWTokens.Dark.background,
            surface = OWTokens.Dark.surface,
            surfaceElevated = OWTokens.Dark.surfaceElevated,
            border = OWTokens.Dark.border,
            textPrimary = OWTokens.Dark.textPrimary,
            textSecondary = OWTokens.Dark.textSecondary,
            brand = OWTokens.Dark.brand,
            accent = OWTokens.Dark.accent,
            textOnBrand = OWTokens.Dark.textOnBrand,
            textOnAccent = OWTokens.Dark.textOnAccent,
            success = OWTokens.Dark.success,
            warning = OWTokens.Dark.warning,
            error = OWTokens.Dark.error,
            successText = OWTokens.Dark.successText,
            warningText = OWTokens.Dark.warningText,
            errorText = OWTokens.Dark.errorText,
        )

        /** Selects [dark] or [light] based on the flag. */
        fun forDark(isDark: Boolean): OWPalette = if (isDark) dark else light
    }
}
