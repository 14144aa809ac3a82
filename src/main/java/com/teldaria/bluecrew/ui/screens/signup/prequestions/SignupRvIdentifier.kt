/*
 * Tag pairing a question id with a sub-item marker for clicks.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

data class SignupRvIdentifier(
    val questionId: Int,
    private val subItemTag : Any?
)
