// Stand-in for the IDE platform's PSI element processor.
package com.intellij.psi.search

fun interface PsiElementProcessor<T> {
    fun execute(element: T): Boolean
}
