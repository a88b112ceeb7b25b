// Stand-in for the Rust language support's PSI extensions.
package org.ixbetec.lang.core.psi.ext

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsIdentifier
import org.ixbetec.lang.core.psi.RsImplItem
import org.ixbetec.lang.core.psi.RsTraitItem

/**
 * Supplies extension members on named elements, functions, offsets and files, resolving names and
 * owners from direct children and parent only.
 */
abstract class RsNamedElement : PsiElement(), PsiNamedElement {
    val identifier get() = children.first { it is RsIdentifier }
    override val name get() = children.firstOrNull { it is RsIdentifier }?.text

    override fun setName(name: String): PsiElement = apply { identifier.replace(RsIdentifier(name)) }
}

sealed class RsAbstractableOwner {
    object Free : RsAbstractableOwner()
    class Trait(val trait: RsTraitItem) : RsAbstractableOwner()
    class Impl(val impl: RsImplItem) : RsAbstractableOwner()

    val isImplOrTrait get() = this !is Free
}

val RsFunction.owner
    get() = when (val parent = parent) {
        is RsTraitItem -> RsAbstractableOwner.Trait(parent)
        is RsImplItem -> RsAbstractableOwner.Impl(parent)
        else -> RsAbstractableOwner.Free
    }

val PsiElement.startOffset get() = textRange.startOffset

fun PsiFile.setFullLineCompletionCopy(value: Boolean) {
    (this as? RsFile)?.isFullLineCompletionCopy = value
}
