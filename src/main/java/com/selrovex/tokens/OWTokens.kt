/*
 * Holds the design constants for a Compose UI: a light and a dark color palette, a spacing scale,
 * corner radii, font names and sizes, and component sizes. Both palettes declare the same eighteen
 * property names, so calling code can read one name from whichever palette is active.
 */
package com.selrovex.tokens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object OWTokens {

    // ─── Color: Light Theme ───────────────────────────────────────────
    object Light {
        val background       = Color(0xFFFFFFFF)
        val surface          = Color(0xFFF8FAFC)
        val surfaceElevated  = Color(0xFFFFFFFF)
        val border           = Color(0xFFE2E8F0)
        val textPrimary      = Color(0xFF0F172A)
        val textSecondary    = Color(0xFF64748B)
        val brand            = Color(0xFF2563EB)
        /**
         * The accent color is identical in both palettes.
         */
        val accent           = Color(0xFFD4AF37)
        /**
         * White text on the light brand blue; the dark palette uses its own background color here
         * instead.
         */
        val textOnBrand      = Color(0xFFFFFFFF)
        val textOnAccent     = Color(0xFF0F172A)
        val success          = Color(0xFF16A34A)
        val error            = Color(0xFFDC2626)
        val warning          = Color(0xFFD97706)
        val info             = Color(0xFF2563EB)
        /**
         * Darker shades of the status colors above, for text on light surfaces.
         */
        val successText      = Color(0xFF15803D)
        val errorText        = Color(0xFFB91C1C)
        val warningText      = Color(0xFFB45309)
        val infoText         = Color(0xFF1D4ED8)
    }

    // ─── Color: Dark Theme ────────────────────────────────────────────
    object Dark {
        val background       = Color(0xFF0B1220)
        val surface          = Color(0xFF111C2E)
        val surfaceElevated  = Color(0xFF17233B)
        val border           = Color(0xFF1E2A44)
        val textPrimary      = Color(0xFFF8FAFC)
        val textSecondary    = Color(0xFF94A3B8)
        val brand            = Color(0xFF3B82F6)
        val accent           = Color(0xFFD4AF37)
        val textOnBrand      = Color(0xFF0B1220)
        val textOnAccent     = Color(0xFF0B1220)
        val success          = Color(0xFF16A34A)
        /**
         * Error and warning use lighter shades than in the light palette.
         */
        val error            = Color(0xFFF87171)
        val warning          = Color(0xFFFBBF24)
        val info             = Color(0xFF3B82F6)
        /**
         * Unlike the light palette, each status text color equals its status color.
         */
        val successText      = Color(0xFF16A34A)
        val errorText        = Color(0xFFF87171)
        val warningText      = Color(0xFFFBBF24)
        val infoText         = Color(0xFF3B82F6)
    }

    // ─── Spacing (4pt grid) ───────────────────────────────────────────
    object Space {
        /**
         * Every step is a multiple of 4 dp, from 4 up to 32.
         */
        val xs  = 4.dp
        val sm  = 8.dp
        val md  = 12.dp
        val lg  = 16.dp
        val xl  = 24.dp
        val xxl = 32.dp
    }

    // ─── Corner Radius ────────────────────────────────────────────────
    object Radius {
        val sm = 8.dp
        val md = 12.dp
        val lg = 16.dp
    }

    // ─── Typography (font names only) ─────────────────────────────────
    object FontFamily {
        /**
         * Both entries hold the same family name, stored as a plain string.
         */
        const val primary   = "Inter"
        const val secondary = "Inter"
    }

    object FontSize {
        /**
         * Plain Ints with no unit attached, unlike the dp values elsewhere.
         */
        val caption = 12
        val body    = 16
        val title   = 22
        val hero    = 34
    }

    // ─── Sizing ───────────────────────────────────────────────────────
    object Size {
        val icon       = 24.dp
        /**
         * 48 dp is twice the 24 dp icon size.
         */
        val touchTarget = 48.dp
    }
}
