/*
 * Shared Compose building blocks for forms and actions: full-width buttons, a text field, a
 * radio-style select list, a labelled checkbox, an elevated card and an error line, all sized and
 * spaced from OWTokens. None of them holds its own state. The caller owns each current value,
 * receives changes through a callback and recomposes with the new value. The select, checkbox,
 * card and error line take their colors from an OWPalette, while the buttons and the text field
 * use the Material theme. OWSelectField reuses OWErrorText for its error line, and OWCheckbox
 * draws an equivalent line itself.
 */
package com.selrovex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * Stroke width in dp of the busy spinner inside PrimaryButton.
 */
private const val PROGRESS_STROKE = 2
/**
 * Border width in dp shared by the select list outline and the surface card.
 */
private const val BORDER_WIDTH = 1
/**
 * Row weight that lets a label take all the width left after its radio button or checkbox.
 */
private const val FULL_WEIGHT = 1f

/**
 * Full-width main action button that is at least one touch target tall; while busy it swaps its
 * label for a spinner and stops accepting taps.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isBusy: Boolean = false
) {
    Button(
        onClick     = onClick,
        modifier    = modifier
            .fillMaxWidth()
            .heightIn(min = OWTokens.Size.touchTarget),
        enabled     = enabled && !isBusy,
        shape       = RoundedCornerShape(OWTokens.Radius.lg),
    ) {
        if (isBusy) {
            // Drawn in onPrimary, the content color paired with the button's primary container, so
            // the spinner stays visible on it.
            CircularProgressIndicator(
                modifier = Modifier.size(OWTokens.Size.icon),
                color    = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = PROGRESS_STROKE.dp
            )
        } else {
            Text(
                text       = text,
                fontSize   = OWTokens.FontSize.body.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
fun OWTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    error: String? = null,
    helper: String? = null,
) {
    // Single-line field whose error state depends only on error being non-null, so even an empty
    // error string marks it as errored; for example, error = "Required" with helper = "Min 8"
    // shows "Required", and both null leaves no supporting text.
    OutlinedTextField(
        value         = value,
        onValueChange = onValueChange,
        label         = { Text(label) },
        modifier      = modifier
            .fillMaxWidth()
            .heightIn(min = OWTokens.Size.touchTarget),
        isError               = error != null,
        // An error message takes precedence over the helper text.
        supportingText        = (error ?: helper)?.let { msg ->
            { Text(text = msg, fontSize = OWTokens.FontSize.caption.sp) }
        },
        visualTransformation  = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions       = KeyboardOptions(keyboardType = keyboardType),
        singleLine            = true,
        textStyle             = LocalTextStyle.current.copy(fontSize = OWTokens.FontSize.body.sp)
    )
}

/**
 * Shows every option as a visible radio row instead of a dropdown. Selection compares raw strings,
 * so a value missing from options leaves no row selected and duplicate options are all marked
 * selected together.
 */
@Composable
fun OWSelectField(
    value: String,
    options: List<String>,
    onValueChange: (String) -> Unit,
    label: String,
    labelOf: (String) -> String,
    palette: OWPalette,
    modifier: Modifier = Modifier,
    error: String? = null,
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xs)) {
        Text(
            text = label,
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.caption.sp,
            fontWeight = FontWeight.Medium,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(OWTokens.Radius.md))
                .border(BORDER_WIDTH.dp, palette.border, RoundedCornerShape(OWTokens.Radius.md)),
            verticalArrangement = Arrangement.Top,
        ) {
            // Each row is the selectable target with radio semantics; tapping an already selected
            // row still calls onValueChange with the same option.
            options.forEach { option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = OWTokens.Size.touchTarget)
                        .selectable(
                            selected = option == value,
                            onClick = { onValueChange(option) },
                            role = Role.RadioButton,
                        )
                        .padding(horizontal = OWTokens.Space.md),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null onClick keeps the radio button from being a second click target, so
                    // taps and accessibility go through the row's selectable modifier.
                    RadioButton(
                        selected = option == value,
                        onClick = null
                    )
                    Text(
                        text = labelOf(option),
                        color = palette.textPrimary,
                        fontSize = OWTokens.FontSize.body.sp,
                        modifier = Modifier
                            .padding(start = OWTokens.Space.md)
                            .weight(FULL_WEIGHT),
                    )
                }
            }
        }
        // Renders nothing when error is null, so a valid field takes up no extra line.
        OWErrorText(palette = palette, text = error)
    }
}

/**
 * Labelled checkbox where the whole row toggles; toggleable passes the inverted checked value to
 * onCheckedChange.
 */
@Composable
fun OWCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    palette: OWPalette,
    modifier: Modifier = Modifier,
    error: String? = null,
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = OWTokens.Size.touchTarget)
                .toggleable(
                    value = checked,
                    onValueChange = onCheckedChange,
                    role = Role.Checkbox,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Null callback so the row's toggleable modifier alone handles input and semantics.
            Checkbox(
                checked = checked,
                onCheckedChange = null
            )
            Text(
                text = label,
                color = palette.textPrimary,
                fontSize = OWTokens.FontSize.caption.sp,
                modifier = Modifier
                    .padding(start = OWTokens.Space.md)
                    .weight(FULL_WEIGHT),
            )
        }
        // Inline counterpart of OWErrorText, with the same color and size, shown only for a
        // non-null error.
        if (error != null) {
            Text(
                text      = error,
                color     = palette.errorText,
                fontSize  = OWTokens.FontSize.caption.sp,
            )
        }
    }
}

/**
 * Outlined, full-width companion to PrimaryButton with no busy state and a lighter Medium label
 * weight.
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    OutlinedButton(
        onClick  = onClick,
        modifier = modifier.fillMaxWidth().heightIn(min = OWTokens.Size.touchTarget),
        enabled  = enabled,
        shape    = RoundedCornerShape(OWTokens.Radius.lg),
    ) {
        Text(
            text       = text,
            fontSize   = OWTokens.FontSize.body.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Elevated container that stacks its content vertically with md spacing between children.
 */
@Composable
fun OWSurfaceCard(
    palette: OWPalette,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Clipping comes before background so the fill stays inside the rounded corners, and padding
    // comes last so the content is inset inside the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(OWTokens.Radius.lg))
            .background(palette.surfaceElevated)
            .border(BORDER_WIDTH.dp, palette.border, RoundedCornerShape(OWTokens.Radius.lg))
            .padding(OWTokens.Space.lg),
        verticalArrangement = Arrangement.spacedBy(OWTokens.Space.md),
    ) {
        content()
    }
}

@Composable
fun OWErrorText(palette: OWPalette, text: String?, modifier: Modifier = Modifier) {
    // A null text draws nothing, but an empty string still places an empty Text.
    if (text != null) {
        Text(text = text, color = palette.errorText, fontSize = OWTokens.FontSize.caption.sp, modifier = modifier)
    }
}
