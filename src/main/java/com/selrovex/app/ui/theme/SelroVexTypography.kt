package com.selrovex.app.ui.theme

import androidx.compose.material3.Typography

/** Material's type scale; the screens set their sizes from OWTokens.FontSize. */
val selroVexTypography = Typography()
