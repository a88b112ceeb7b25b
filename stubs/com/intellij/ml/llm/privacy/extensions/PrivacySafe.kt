// Stand-in for the AI assistant's privacy-safe view of a PSI element.
package com.intellij.ml.llm.privacy.extensions

import com.intellij.ml.llm.privacy.PSString
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

class PrivacySafeElement(private val element: PsiElement) {
    val name get() = (element as? PsiNamedElement)?.name?.let(::PSString)
    val text get() = PSString(element.text)
}

val PsiElement.privacySafe get() = PrivacySafeElement(this)
