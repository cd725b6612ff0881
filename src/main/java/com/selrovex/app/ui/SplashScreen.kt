/*
 * Draws a full-screen splash: a centred rounded card holding a circular logo mark, a title with a
 * localized tagline, and a chip naming the active theme. SplashScreen resolves one palette from
 * darkTheme and hands it to LogoMark and ThemeChip, so every part draws from the same colour set.
 * ThemeChip also gets darkTheme itself so its label matches that palette. Sizes, spacing and font
 * sizes come from OWTokens, plus local multipliers at the end.
 */
package com.selrovex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovex.app.R
import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * Splash screen composable that adapts to the active theme.
 *
 * The [darkTheme] parameter defaults to the system setting.
 */
@Composable
fun SplashScreen(darkTheme: Boolean = isSystemInDarkTheme()) {
    // The palette is resolved once per composition, so a new darkTheme value recomposes every
    // child with the other colour set.
    val palette = OWPalette.forDark(darkTheme)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters here: the first padding is margin outside the card, clip comes
        // before background so the fill gets rounded corners, and the last padding insets content
        // inside the border.
        Column(
            modifier = Modifier
                .padding(OWTokens.Space.lg)
                .fillMaxWidth()
                .clip(RoundedCornerShape(OWTokens.Radius.lg))
                .background(palette.surfaceElevated)
                .border(BORDER_WIDTH.dp, palette.border, RoundedCornerShape(OWTokens.Radius.lg))
                .padding(OWTokens.Space.xl),
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LogoMark(palette = palette)

            Column(
                verticalArrangement = Arrangement.spacedBy(OWTokens.Space.sm),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The title is a literal while the tagline comes from resources, so only the
                // tagline changes with locale.
                Text(
                    text = "ONE WORLD",
                    color = palette.brand,
                    fontSize = OWTokens.FontSize.hero.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = stringResource(R.string.splash_tagline),
                    color = palette.textSecondary,
                    fontSize = OWTokens.FontSize.body.sp,
                    textAlign = TextAlign.Center,
                )
            }

            ThemeChip(palette = palette, darkTheme = darkTheme)
        }
    }
}

@Composable
private fun LogoMark(palette: OWPalette) {
    // Children stack centred, ring first and text above it. For example, a 24.dp icon token gives
    // a 96.dp circle and a 72.dp ring, leaving 12.dp on each side.
    Box(
        modifier = Modifier
            .size(OWTokens.Size.icon * LOGO_SCALE)
            .clip(CircleShape)
            .background(palette.brand)
            .semantics { contentDescription = "One World" },
        contentAlignment = Alignment.Center,
    ) {
        // inner ring in the accent colour
        Box(
            modifier = Modifier
                .size(OWTokens.Size.icon * RING_SCALE)
                .border(RING_WIDTH.dp, palette.accent, CircleShape),
        )
        Text(
            text = "KXC",
            color = palette.textOnBrand,
            fontSize = OWTokens.FontSize.title.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun ThemeChip(palette: OWPalette, darkTheme: Boolean) {
    // The label is an English literal rather than a string resource. Padding comes after
    // background, so it widens the coloured pill around the text.
    Text(
        text = if (darkTheme) "Dark theme" else "Light theme",
        modifier = Modifier
            .clip(RoundedCornerShape(OWTokens.Radius.lg))
            .background(palette.accent)
            .padding(horizontal = OWTokens.Space.md, vertical = OWTokens.Space.xs),
        color = palette.textOnAccent,
        fontSize = OWTokens.FontSize.caption.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * RING_SCALE must stay below LOGO_SCALE, since the outer circle clip would cut off a larger ring.
 */
private const val LOGO_SCALE = 4
private const val RING_SCALE = 3
/**
 * Plain numbers, converted with .dp where they are used.
 */
private const val RING_WIDTH = 3
private const val BORDER_WIDTH = 1
