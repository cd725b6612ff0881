/*
 * Renders the account sign-up form and hands the finished form to the session controller.
 * RegisterScreen takes the busy flag, the general error and the per-field error map from
 * SessionUiState, and passes two controller methods as callbacks. RegisterContent keeps one
 * RegistrationForm value in remembered state. Each input in Credentials and Consents replaces that
 * value with a copy that changes one property. Submitting passes the current value to onSubmit,
 * and field errors are looked up by string key and shown under the matching input.
 */
package com.selrovex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

import com.selrovex.app.session.PasswordPolicy
import com.selrovex.app.session.RegistrationForm
import com.selrovex.app.session.SessionController
import com.selrovex.app.session.SessionUiState
import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * Registration form — email + password + confirmation, optional invitation
 * code, and the two required acceptances (Terms, Risk Disclosure).
 *
 * [RegisterScreen] wires the controller into the presentational
 * [RegisterContent], which holds the form state locally until submit.
 */

@Composable
fun RegisterScreen(
    state: SessionUiState,
    controller: SessionController,
) {
    // Method references bind to this controller instance, so submit and cancel go straight to
    // register and cancelRegister with no checks in between.
    RegisterContent(
        busy = state.isBusy,
        errorMessage = state.errorMessage,
        fieldErrors = state.registerErrors,
        onSubmit = controller::register,
        onCancel = controller::cancelRegister,
    )
}

/**
 * Takes plain values and lambdas instead of the controller, so it can be composed with fixed
 * inputs. darkTheme defaults to the system setting, but a caller can force either palette.
 */
@Composable
internal fun RegisterContent(
    busy: Boolean,
    errorMessage: String?,
    fieldErrors: Map<String, String>,
    onSubmit: (RegistrationForm) -> Unit,
    onCancel: () -> Unit,
    darkTheme: Boolean = isSystemInDarkTheme(),
) {
    val palette = OWPalette.forDark(darkTheme)
    // Plain remember keeps the form across recompositions only while RegisterContent stays in
    // composition. Activity recreation starts again from an empty RegistrationForm().
    var form by remember { mutableStateOf(RegistrationForm()) }

    Box(modifier = Modifier.fillMaxSize().background(palette.background), contentAlignment = Alignment.TopCenter) {
        // verticalScroll comes before padding, so the padding scrolls with the content. This lets
        // the whole card move when the screen or the keyboard leaves too little height.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).fillMaxWidth().padding(OWTokens.Space.lg),
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.lg),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Header(palette)

            OWSurfaceCard(palette = palette) {
                // Both sections get the same form and write back through the same setter. Each
                // lambda copies the form it received at composition, and every change triggers
                // recomposition with the new value. As a result, an edit in Credentials keeps the
                // consent ticks, and the reverse also holds.
                Credentials(
                    palette = palette,
                    form = form,
                    fieldErrors = fieldErrors,
                    onChange = { form = it },
                )

                Consents(
                    palette = palette,
                    form = form,
                    fieldErrors = fieldErrors,
                    onChange = { form = it },
                )

                // Shows the general error, which is kept apart from the per-field messages in
                // fieldErrors.
                OWErrorText(palette = palette, text = errorMessage)

                // No checks run here. The form is passed on as it is, including unticked consents
                // or passwords that differ.
                PrimaryButton(
                    text = "Create account",
                    isBusy = busy,
                    onClick = { onSubmit(form) },
                )

                // Goes back to sign-in through onCancel, which RegisterScreen maps to
                // cancelRegister.
                TextButton(
                    onClick = onCancel,
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text("Already have an account? Sign in") },
                )
            }
        }
    }
}

@Composable
private fun Header(palette: OWPalette) {
    Column(verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xs), modifier = Modifier.fillMaxWidth().padding(top = OWTokens.Space.xl)) {
        Text(
            text = "Create your account",
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.hero.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(text = "Pounds & stablecoins, in one place.", color = palette.textSecondary, fontSize = OWTokens.FontSize.body.sp)
    }
}

@Composable
private fun Credentials(
    palette: OWPalette,
    form: RegistrationForm,
    fieldErrors: Map<String, String>,
    onChange: (RegistrationForm) -> Unit,
) {
    // Error keys are snake_case and do not always match the property names. For example, the error
    // for confirmPassword arrives under "password_confirm", and the invite code's error arrives
    // under "invite_token". A key missing from the map gives null.
    OWTextField(
        value = form.email,
        onValueChange = { onChange(form.copy(email = it)) },
        label = "Email",
        keyboardType = KeyboardType.Email,
        error = fieldErrors["email"],
    )

    // PasswordPolicy.SUMMARY is passed as helper text next to the password input.
    OWTextField(
        value = form.password,
        onValueChange = { onChange(form.copy(password = it)) },
        label = "Password",
        isPassword = true,
        error = fieldErrors["password"],
        helper = PasswordPolicy.SUMMARY,
    )

    OWTextField(
        value = form.confirmPassword,
        onValueChange = { onChange(form.copy(confirmPassword = it)) },
        label = "Confirm password",
        isPassword = true,
        error = fieldErrors["password_confirm"],
    )

    OWTextField(
        value = form.inviteCode,
        onValueChange = { onChange(form.copy(inviteCode = it)) },
        label = "Invitation code",
        helper = "If you were sent an invitation, enter its code here.",
        error = fieldErrors["invite_token"],
    )

    Text(
        text = "You'll verify your identity next — it takes a few minutes.",
        color = palette.textSecondary,
        fontSize = OWTokens.FontSize.caption.sp,
    )
}

@Composable
private fun Consents(
    palette: OWPalette,
    form: RegistrationForm,
    fieldErrors: Map<String, String>,
    onChange: (RegistrationForm) -> Unit,
) {
    // Each tick only copies the form with the new Boolean. Its error comes from "accept_terms" or
    // "accept_risk_disclosure" in fieldErrors.
    OWCheckbox(
        checked = form.acceptTerms,
        onCheckedChange = { onChange(form.copy(acceptTerms = it)) },
        label = "I accept the Terms of Service and Privacy Policy.",
        palette = palette,
        error = fieldErrors["accept_terms"],
    )
    OWCheckbox(
        checked = form.acceptRiskDisclosure,
        onCheckedChange = { onChange(form.copy(acceptRiskDisclosure = it)) },
        label = "I've read the Risk Disclosure Statement.",
        palette = palette,
        error = fieldErrors["accept_risk_disclosure"],
    )
}
