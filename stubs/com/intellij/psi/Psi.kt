// Stand-in for the IDE platform's PSI: a tree of elements whose leaves hold the file's text.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

open class PsiElement : Cloneable {
    var parent: PsiElement? = null
    var children = mutableListOf<PsiElement>()
    open val text: String get() = children.joinToString("") { it.text }
    open val project: Project get() = parent!!.project
    val textRange: TextRange get() = (parent?.let { p -> p.textRange.startOffset + p.children.takeWhile { it !== this }.sumOf { it.text.length } } ?: 0).let { TextRange(it, it + text.length) }

    fun copy(): PsiElement = (clone() as PsiElement).also { copy ->
        copy.parent = null
        copy.children = children.mapTo(mutableListOf()) { it.copy().also { child -> child.parent = copy } }
    }

    /**
     * Puts newElement itself into the tree and leaves this element's parent unchanged. In the
     * platform, the replaced element becomes invalid.
     */
    fun replace(newElement: PsiElement): PsiElement {
        parent!!.children.let { it[it.indexOf(this)] = newElement }
        newElement.parent = parent
        return newElement
    }

    open fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)

    fun acceptChildren(visitor: PsiElementVisitor) = children.toList().forEach { it.accept(visitor) }
}

open class LeafPsiElement(override val text: String) : PsiElement()

class PsiWhiteSpace(text: String) : LeafPsiElement(text)

class PsiComment(text: String) : LeafPsiElement(text)

class PsiErrorElement(val errorDescription: String) : PsiElement()

interface PsiNamedElement {
    val name: String?
    fun setName(name: String): PsiElement
}

open class PsiFile(override val project: Project) : PsiElement() {
    fun findElementAt(offset: Int): PsiElement? =
        SyntaxTraverser.psiTraverser(this).firstOrNull { it.children.isEmpty() && offset >= it.textRange.startOffset && offset < it.textRange.endOffset }
}

open class PsiElementVisitor {
    open fun visitElement(element: PsiElement) {}
}

class SyntaxTraverser private constructor(private val elements: Sequence<PsiElement>) : Iterable<PsiElement> {
    fun onRange(range: TextRange) = SyntaxTraverser(elements.filter { it.textRange.intersection(range) != null })

    override fun iterator() = elements.iterator()

    companion object {
        fun psiTraverser(root: PsiElement): SyntaxTraverser = SyntaxTraverser(sequence {
            yield(root)
            root.children.forEach { yieldAll(psiTraverser(it)) }
        })
    }
}
