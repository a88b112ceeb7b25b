// Stand-in for the IDE platform's PSI tree utilities.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiElementProcessor

fun PsiElement.getPrevLeafs(): Sequence<PsiElement> = generateSequence(prevLeaf(this), ::prevLeaf)

private fun prevLeaf(element: PsiElement): PsiElement? {
    val parent = element.parent ?: return null
    var leaf = parent.children.getOrNull(parent.children.indexOf(element) - 1) ?: return prevLeaf(parent)
    while (leaf.children.isNotEmpty()) leaf = leaf.children.last()
    return leaf
}

object PsiTreeUtil {
    /**
     * Climbs parents until null, whereas the platform's version returns null on reaching a
     * PsiFile.
     */
    fun <T : PsiElement> getParentOfType(element: PsiElement, aClass: Class<T>): T? =
        generateSequence(element.parent) { it.parent }.filterIsInstance(aClass).firstOrNull()

    fun processElements(element: PsiElement, processor: PsiElementProcessor<PsiElement>): Boolean =
        processor.execute(element) && element.children.toList().all { processElements(it, processor) }
}
