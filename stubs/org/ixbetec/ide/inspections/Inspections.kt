/*
 * Stand-ins for the Rust language support's inspections. RsUnresolvedPathInspection and
 * RsTypeCheckInspection make small real checks inside one file; the others need the Rust type
 * system and find nothing here.
 */
package org.ixbetec.ide.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import org.ixbetec.lang.core.psi.RsIdentifier
import org.ixbetec.lang.core.psi.RsLetDecl
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsPath

enum class AutoApplicabilityForFullLine { AutoApplicable, NotApplicable }

abstract class RsLocalInspectionTool : LocalInspectionTool() {
    open val useInFullLine = AutoApplicabilityForFullLine.NotApplicable
}

private val PRELUDE = "i8 i16 i32 i64 i128 isize u8 u16 u32 u64 u128 usize f32 f64 bool char str String Vec Option Some None Result Ok Err Box".split(" ")
private val INTEGERS = PRELUDE.take(12)

class RsUnresolvedPathInspection : RsLocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = object : PsiElementVisitor() {
        override fun visitElement(element: PsiElement) {
            val name = ((element as? RsPath)?.children?.singleOrNull() as? RsIdentifier)?.text ?: return
            val file = generateSequence<PsiElement>(element) { it.parent }.last()
            // Any non-path identifier anywhere in the file declares its text, whatever its scope,
            // so `let x` in one function resolves `x` in another, unlike Rust name resolution.
            val declared = SyntaxTraverser.psiTraverser(file).filter { it is RsIdentifier && PsiTreeUtil.getParentOfType(it, RsPath::class.java) == null }
            if (name !in PRELUDE && declared.none { it.text == name }) holder.registerProblem(element, "Unresolved reference: `$name`")
        }
    }
}

class RsTypeCheckInspection : RsLocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = object : PsiElementVisitor() {
        override fun visitElement(element: PsiElement) {
            val type = (element as? RsLetDecl)?.typeReference?.text ?: return
            val value = element.children.dropWhile { it.text != "=" }.drop(1).filter { it.text.isNotBlank() && it !is PsiComment && it.text != ";" }
            val literal = value.singleOrNull() as? RsLitExpr ?: return
            // The first character alone picks the kind, so 1.5 under `i32` counts as an integer
            // and passes, though Rust rejects it.
            val kind = when (literal.text[0]) { '"' -> "`&str`"; '\'' -> "`char`"; 't', 'f' -> "`bool`"; else -> "integer" }
            if (if (kind == "integer") type !in INTEGERS else kind != "`$type`") {
                holder.registerProblem(literal, "mismatched types: expected `$type`, found $kind")
            }
        }
    }
}

class RsUnresolvedMethodInspection : RsLocalInspectionTool()
class RsExperimentalUnresolvedPathInspection : RsLocalInspectionTool()
class RsExperimentalUnresolvedMethodInspection : RsLocalInspectionTool()
class RsExperimentalTraitObligationsInspection : RsLocalInspectionTool()
class RsExperimentalChecksInspection : RsLocalInspectionTool()
class RsAssociatedTypeMismatchInspection : RsLocalInspectionTool()
