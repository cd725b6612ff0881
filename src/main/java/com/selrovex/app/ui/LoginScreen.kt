/*
 * Builds the login screen in Jetpack Compose from session state, showing either an
 * email-and-password form or a two-factor code form inside a card below a branded header.
 * LoginScreen copies the step, busy flag and error message out of SessionUiState and wraps
 * SessionController methods in LoginActions. LoginContent then picks the palette and the form for
 * the current step. Each form keeps its typed text in local Compose state and only hands it to the
 * controller when its button is pressed.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovex.app.session.LoginStep
import com.selrovex.app.session.SessionController
import com.selrovex.app.session.SessionUiState
import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * Border thickness for the form card, in dp.
 */
private const val BORDER_WIDTH = 1
/**
 * Width and height of the round logo badge, in dp.
 */
private const val LOGO_SIZE = 64
/**
 * Minimum code length that enables Verify; the hint text above the field also says six digits.
 */
private const val TWO_FACTOR_CODE_LENGTH = 6

/**
 * Entry screen: sign in with email and password, complete a two-factor challenge,
 * or switch to registration. Driven by [com.selrovex.app.session.SessionUiState];
 * [LoginContent] below renders it from plain inputs.
 */
@Composable
fun LoginScreen(
  state: SessionUiState,
  controller: SessionController,
) {
  // Passes controller methods as function references, so each action calls straight into the
  // controller with no state of its own here.
  LoginContent(
    step = state.loginStep,
    isBusy = state.isBusy,
    errorMessage = state.errorMessage,
    actions =
      LoginActions(
        onSignIn = controller::signIn,
        onSubmitTwoFactor = controller::submitTwoFactor,
        onCancel = controller::cancelTwoFactor,
        onCreateAccount = controller::showRegister,
      ),
  )
}

/**
 * Renders the login form for [step] from plain inputs. See [LoginScreen] for the
 * state-aware shell that drives it from [com.selrovex.app.session.SessionController].
 */
@Composable
fun LoginContent(
  step: LoginStep,
  isBusy: Boolean,
  errorMessage: String?,
  actions: LoginActions,
  isDark: Boolean = isSystemInDarkTheme(),
) {
  // Callers can pass isDark explicitly; otherwise it follows the system theme.
  val palette = OWPalette.forDark(isDark)

  Box(
    modifier =
      Modifier
        .fillMaxSize()
        .background(palette.background),
    contentAlignment = Alignment.TopCenter,
  ) {
    // Scrolling is applied to the column, so forms taller than the screen can be scrolled; padding
    // sits inside the scrolled area.
    Column(
      modifier =
        Modifier
          .verticalScroll(rememberScrollState())
          .fillMaxWidth()
          .padding(OWTokens.Space.lg),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xl),
    ) {
      LoginHeader(palette = palette)

      // The steps emit their children directly into the card's column, so each title, field, error
      // and button gets the card's lg spacing.
      FormCard(palette = palette) {
        // Any step other than CREDENTIALS falls into else and shows the two-factor form.
        when (step) {
          LoginStep.CREDENTIALS -> {
            CredentialsStep(
              palette = palette,
              isBusy = isBusy,
              errorMessage = errorMessage,
              actions = actions,
            )
          }
          else -> {
            TwoFactorStep(
              palette = palette,
              isBusy = isBusy,
              errorMessage = errorMessage,
              actions = actions,
            )
          }
        }
      }
    }
  }
}

@Composable
private fun CredentialsStep(
  palette: OWPalette,
  isBusy: Boolean,
  errorMessage: String?,
  actions: LoginActions,
) {
  // Typed values live only while CredentialsStep is composed, so switching to the two-factor step
  // and back clears them.
  var email by remember { mutableStateOf("") }
  var password by remember { mutableStateOf("") }

  Text(
    text = "Sign in",
    color = palette.textPrimary,
    fontSize = OWTokens.FontSize.title.sp,
    fontWeight = FontWeight.SemiBold,
  )

  OWTextField(
    value = email,
    onValueChange = { email = it },
    label = "Email",
    keyboardType = KeyboardType.Email,
  )

  OWTextField(
    value = password,
    onValueChange = { password = it },
    label = "Password",
    isPassword = true,
  )

  ErrorText(palette = palette, errorMessage = errorMessage)

  // Email needs a non-whitespace character, but password only needs to be non-empty; for example,
  // email "  " keeps the button disabled, while password "  " enables it.
  PrimaryButton(
    text = "Sign in",
    onClick = { actions.onSignIn(email, password) },
    enabled = email.isNotBlank() && password.isNotEmpty(),
    isBusy = isBusy,
  )

  // Switches to registration through the controller; nothing typed here is passed along.
  TextButton(
    onClick = actions.onCreateAccount,
    modifier = Modifier.fillMaxWidth(),
  ) {
    Text("New here? Create an account")
  }
}

@Composable
private fun TwoFactorStep(
  palette: OWPalette,
  isBusy: Boolean,
  errorMessage: String?,
  actions: LoginActions,
) {
  // The code starts empty each time the two-factor step enters composition.
  var code by remember { mutableStateOf("") }

  Text(
    text = "Two-factor code",
    color = palette.textPrimary,
    fontSize = OWTokens.FontSize.title.sp,
    fontWeight = FontWeight.SemiBold,
  )

  Text(
    text = "Enter the 6-digit code from your authenticator app.",
    color = palette.textSecondary,
    fontSize = OWTokens.FontSize.body.sp,
  )

  OWTextField(
    value = code,
    onValueChange = { code = it },
    label = "6-digit code",
    keyboardType = KeyboardType.NumberPassword,
  )

  ErrorText(palette = palette, errorMessage = errorMessage)

  // Enables at six or more characters with no digit check here, so "1234567" also enables Verify;
  // the keyboard type only chooses the soft keyboard.
  PrimaryButton(
    text = "Verify",
    onClick = { actions.onSubmitTwoFactor(code) },
    enabled = code.length >= TWO_FACTOR_CODE_LENGTH,
    isBusy = isBusy,
  )

  // Back calls onCancel, which leaves the two-factor step through the controller.
  TextButton(
    onClick = actions.onCancel,
    modifier = Modifier.fillMaxWidth(),
  ) {
    Text("Back")
  }
}

@Composable
private fun LoginHeader(palette: OWPalette) {
  Column(
    modifier = Modifier.padding(top = OWTokens.Space.xl),
    verticalArrangement = Arrangement.spacedBy(OWTokens.Space.sm),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // clearAndSetSemantics with an empty block removes the badge and its text from accessibility,
    // so screen readers skip the logo.
    Box(
      modifier =
        Modifier
          .size(LOGO_SIZE.dp)
          .clip(CircleShape)
          .background(palette.brand)
          .clearAndSetSemantics {},
      contentAlignment = Alignment.Center,
    ) {
      Text(
        text = "KXC",
        color = palette.textOnBrand,
        fontSize = OWTokens.FontSize.title.sp,
        fontWeight = FontWeight.Bold,
      )
    }

    Text(
      text = "One World",
      color = palette.brand,
      fontSize = OWTokens.FontSize.hero.sp,
      fontWeight = FontWeight.SemiBold,
    )

    Text(
      text = "Pounds & stablecoins, in one place.",
      color = palette.textSecondary,
      fontSize = OWTokens.FontSize.body.sp,
      textAlign = TextAlign.Center,
    )
  }
}

@Composable
private fun FormCard(
  palette: OWPalette,
  content: @Composable () -> Unit,
) {
  // Clipping comes before background so the fill follows the rounded corners; the border reuses
  // the same shape, and padding after it keeps content inset inside the border.
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(OWTokens.Radius.lg))
        .background(palette.surfaceElevated)
        .border(
          width = BORDER_WIDTH.dp,
          color = palette.border,
          shape = RoundedCornerShape(OWTokens.Radius.lg),
        ).padding(OWTokens.Space.xl),
    verticalArrangement = Arrangement.spacedBy(OWTokens.Space.lg),
    horizontalAlignment = Alignment.Start,
  ) {
    content()
  }
}

@Composable
private fun ErrorText(
  palette: OWPalette,
  errorMessage: String?,
) {
  // Null renders nothing and adds no spacing slot; an empty string still emits an empty Text that
  // takes up a spacing gap.
  if (errorMessage != null) {
    Text(
      text = errorMessage,
      color = palette.errorText,
      fontSize = OWTokens.FontSize.caption.sp,
    )
  }
}
