/*
 * Builds the app's object graph each time the activity is created. One SharedPreferences token
 * store is shared by the API client and the repository, so tokens the API refreshes are the same
 * ones the repository reports as the stored session. Both controllers run in lifecycleScope, so
 * their work is cancelled when the activity is destroyed. An expired session on the sessions
 * screen goes back to sign-in through the session controller's usePasswordInstead. The controller
 * is started before the Compose tree is set, and the root receives both controllers and the
 * capture host.
 */
package com.selrovex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.selrovex.app.session.ActiveSessionsController
import com.selrovex.app.session.ApiSessionRepository
import com.selrovex.app.session.BiometricPromptAuthenticator
import com.selrovex.app.session.IdentityCaptureHost
import com.selrovex.app.session.SessionController
import com.selrovex.app.session.SharedPrefsBiometricPreference
import com.selrovex.app.session.SharedPrefsTokenStore
import com.selrovex.app.ui.SelroVexRoot
import com.selrovex.network.ApiConfig
import com.selrovex.network.SelroVexApi

/**
 * The app's start: builds the real classes, joins them and shows [SelroVexRoot].
 * A FragmentActivity, because the biometric prompt needs one.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tokenStore = SharedPrefsTokenStore(this)
        // Only a missing extra falls back to DEV; any string given is used as the base URL as it
        // stands. The tests set this extra to reach their stub backend.
        val config = intent.getStringExtra(EXTRA_BASE_URL)?.let { ApiConfig(it) } ?: ApiConfig.DEV
        val repo = ApiSessionRepository(SelroVexApi(config, tokenStore), tokenStore)
        val captureHost = IdentityCaptureHost()
        val controller = SessionController(
            repo,
            BiometricPromptAuthenticator(this),
            captureHost,
            SharedPrefsBiometricPreference(this),
            lifecycleScope,
        )
        val sessions = ActiveSessionsController(repo, lifecycleScope, onSessionExpired = controller::usePasswordInstead)
        controller.start()
        setContent {
            SelroVexRoot(controller, sessions, captureHost, onContactSupport = ::contactSupport)
        }
    }

    private fun contactSupport() {
        // ACTION_SENDTO with a mailto: URI is answered only by mail apps; if none is installed,
        // startActivity throws ActivityNotFoundException.
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_EMAIL")))
    }

    companion object {
        /** Launch extra: the backend's base URL (ending in '/'); without it the app talks to [ApiConfig.DEV]. */
        const val EXTRA_BASE_URL = "com.selrovex.app.BASE_URL"
        const val SUPPORT_EMAIL = "support@helpdesk.example"
    }
}
