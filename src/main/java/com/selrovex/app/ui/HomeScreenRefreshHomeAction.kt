/*
 * Adapts a SessionController into a no-argument callback whose every invocation calls refreshHome
 * on that controller.
 */
package com.selrovex.app.ui

import com.selrovex.app.session.SessionController

private class HomeScreenRefreshHomeAction(private val controller: SessionController) : () -> Unit {
    override fun invoke() = controller.refreshHome()
}
