package com.selrovex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

import com.selrovex.app.session.ActiveSessionsController
import com.selrovex.app.session.IdentityCaptureHost
import com.selrovex.app.session.SessionController
import com.selrovex.app.session.SessionPhase
import com.selrovex.app.ui.theme.SelroVexTheme

/**
 * The whole app surface: a screen switch over the phase of [SessionController.state],
 * replaced by the identity-capture overlay while a capture is active.
 *
 * Whether the home phase shows the active sessions list is kept in saveable state.
 */
@Composable
fun SelroVexRoot(
    controller: SessionController,
    sessions: ActiveSessionsController,
    captureHost: IdentityCaptureHost,
    /** Support contact hook, handed to the onboarding screen. */
    onContactSupport: () -> Unit,
) {
    val state by controller.state.collectAsState()
    val capture by captureHost.active.collectAsState()
    // Leaving the home phase drops the sessions list, so re-entering home
    // shows the home view rather than a stale list.
    var showingSessions by rememberSaveable { mutableStateOf(false) }
    // Keyed on the phase, so this check runs on first composition and again only when the phase
    // changes.
    LaunchedEffect(state.phase) {
        if (state.phase != SessionPhase.HOME) showingSessions = false
    }

    SelroVexTheme {
        // Copied into a local so the null check below smart-casts; a delegated property cannot be
        // smart-cast.
        val active = capture
        // An active capture takes precedence over every phase, so no phase screen is composed
        // while it is active.
        if (active != null) {
            IdentityCaptureOverlay(
                task = active,
                onFinish = captureHost::finish,
            )
        } else {
            when (state.phase) {
                SessionPhase.STARTING -> SplashScreen()
                SessionPhase.LOGIN -> LoginScreen(state, controller)
                SessionPhase.REGISTER -> RegisterScreen(state, controller)
                SessionPhase.ONBOARDING -> OnboardingScreen(state, controller, onContactSupport)
                SessionPhase.BIOMETRIC_OFFER -> BiometricEnrolmentScreen(state, controller)
                SessionPhase.LOCKED -> BiometricLockScreen(state, controller)
                // The flag is held with rememberSaveable, so an open sessions list stays open
                // across configuration changes.
                SessionPhase.HOME ->
                    if (showingSessions) {
                        ActiveSessionsScreen(
                            controller = sessions,
                            onClose = { showingSessions = false },
                        )
                    } else {
                        HomeScreen(state, controller, onShowSessions = { showingSessions = true })
                    }
            }
        }
    }
}
