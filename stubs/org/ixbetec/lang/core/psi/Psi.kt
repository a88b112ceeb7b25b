/*
 * Stand-in for the Rust language support's PSI: the elements that the parser in RsParser.kt builds,
 * the factory that runs it and the recursive visitor.
 */
package org.ixbetec.lang.core.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.LeafPsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiFileImpl
import org.ixbetec.lang.core.psi.ext.RsNamedElement

class RsFile(project: Project) : PsiFileImpl(project) {
    var isFullLineCompletionCopy = false
}

class RsIdentifier(text: String) : LeafPsiElement(text)
class RsLitExpr(text: String) : LeafPsiElement(text)
class RsFunction : RsNamedElement()
class RsStructItem : RsNamedElement()
class RsNamedFieldDecl : RsNamedElement()
class RsTraitItem : RsNamedElement()
class RsTypeReference : PsiElement()

class RsImplItem : PsiElement() {
    val typeReference get() = children.lastOrNull { it is RsTypeReference }
}

class RsLetDecl : PsiElement() {
    val typeReference get() = children.firstOrNull { it is RsTypeReference }
}

class RsPatBinding : RsNamedElement() {
    override fun accept(visitor: PsiElementVisitor) = if (visitor is RsRecursiveVisitor) visitor.visitPatBinding(this) else super.accept(visitor)
}

class RsPath : PsiElement() {
    val referenceNameElement get() = children.lastOrNull { it is RsIdentifier }
    val referenceName get() = referenceNameElement?.text

    override fun accept(visitor: PsiElementVisitor) = if (visitor is RsRecursiveVisitor) visitor.visitPath(this) else super.accept(visitor)
}

open class RsRecursiveVisitor : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) = element.acceptChildren(this)
    open fun visitPatBinding(o: RsPatBinding) = visitElement(o)
    open fun visitPath(o: RsPath) = visitElement(o)
}

/**
 * eventSystemEnabled is never read here, whereas the platform's file factory, given true, sends
 * PSI change events for the files it creates.
 */
class RsPsiFactory(private val project: Project, eventSystemEnabled: Boolean = false) {
    fun createPsiFile(text: CharSequence): PsiFile = RsParser(RsFile(project), text).parse()
    fun createIdentifier(text: String): PsiElement = RsIdentifier(text)
}
