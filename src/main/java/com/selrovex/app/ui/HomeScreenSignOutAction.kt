/*
 * Adapts a SessionController into a no-argument callback that calls signOut on that controller
 * each time it runs.
 */
package com.selrovex.app.ui

import com.selrovex.app.session.SessionController

private class HomeScreenSignOutAction(private val controller: SessionController) : () -> Unit {
    override fun invoke() = controller.signOut()
}
