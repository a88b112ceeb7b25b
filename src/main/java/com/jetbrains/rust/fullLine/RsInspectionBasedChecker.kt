/*
 * Runs one Rust inspection over the elements of the file-with-suggestion that meet the suggestion
 * range, and turns each problem inside the suggestion into a critical correctness error titled with
 * the problem's description. Problems in the original text and non-Rust originals yield no errors.
 */
package com.jetbrains.rust.fullLine

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.RawEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.features.correctness.SpecialRange
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import org.ixbetec.ide.inspections.RsLocalInspectionTool
import org.ixbetec.lang.core.psi.RsFile

open class RsInspectionBasedChecker(
    private val inspection: RsLocalInspectionTool,
    isDynamic: Boolean = false
) : RawEnrichmentTool(isDynamic) {
    override fun run(
        editor: Editor,
        originalFile: PsiFile,
        suggestionOffset: Int,
        suggestion: String,
        fileWithSuggestion: PsiFile,
        suggestionRange: TextRange
    ): List<SpecialRange> {
        if (originalFile !is RsFile) return emptyList()

        val holder = ProblemsHolder()
        val visitor = inspection.buildVisitor(holder, isOnTheFly = false)
        SyntaxTraverser.psiTraverser(fileWithSuggestion).onRange(suggestionRange).forEach { it.accept(visitor) }
        return holder.results.mapNotNull { problem ->
            getLocationInSuggestion(problem.psiElement.textRange, suggestionRange.startOffset, suggestion)
                ?.let { CorrectnessError(it, Severity.CRITICAL, problem.descriptionTemplate) }
        }
    }
}
