/*
 * Turns parser error elements in the file-with-suggestion into critical correctness errors,
 * located by offsets inside the suggestion text. Non-Rust originals yield no errors. An error
 * element directly before the insertion point blames the whole suggestion and ends the check
 * early. Otherwise each error inside the suggestion range is reported from where it starts to the
 * end of the suggestion.
 */
package com.jetbrains.rust.fullLine

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.RawEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.features.correctness.SpecialRange
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.getPrevLeafs
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.lang.core.psi.ext.startOffset

class RsSyntaxErrorEnrichmentTool : RawEnrichmentTool() {
    override fun run(
        editor: Editor,
        originalFile: PsiFile,
        suggestionOffset: Int,
        suggestion: String,
        fileWithSuggestion: PsiFile,
        suggestionRange: TextRange
    ): List<SpecialRange> {
        if (originalFile !is RsFile) return emptyList()

        // a syntax error directly before the place where the suggestion is inserted
        // is reported for the whole suggestion
        val leafElementAtSuggestionPlace = fileWithSuggestion.findElementAt(suggestionRange.startOffset)
        // Walks backwards over whitespace and comments to the nearest meaningful leaf. If no
        // element is found at the offset, prevLeaf is null and the range scan below runs instead.
        val prevLeaf = leafElementAtSuggestionPlace?.getPrevLeafs()?.firstOrNull { it !is PsiWhiteSpace && it !is PsiComment }

        if (prevLeaf is PsiErrorElement) {
            return listOf(prevLeaf.toCorrectnessError(suggestionRange, suggestionRange, suggestion))
        }

        // otherwise report syntax errors found within the suggestion range,
        // except those starting exactly at its end
        val syntaxErrors = SyntaxTraverser.psiTraverser(fileWithSuggestion)
            .onRange(suggestionRange)
            .filterIsInstance<PsiErrorElement>()
        // An error starting exactly at the range end is dropped, since it sits where the following
        // original text begins.
        return syntaxErrors.mapNotNull { error ->
            if (error.startOffset == suggestionRange.endOffset) return@mapNotNull null

            // The reported span is clipped to run from the error's start to the suggestion's end;
            // e.g. suggestion 20..30 with an error at 25 gives 25..30. An empty intersection falls
            // back to the whole range.
            val rangeInFile = suggestionRange.intersection(TextRange(error.startOffset, Int.MAX_VALUE)) ?: suggestionRange
            error.toCorrectnessError(rangeInFile, suggestionRange, suggestion)
        }
    }

    /**
     * If the file range cannot be mapped into the suggestion, the error covers the whole
     * suggestion from 0 to its length. The parser's errorDescription becomes the title.
     */
    private fun PsiErrorElement.toCorrectnessError(rangeInFile: TextRange, suggestionRange: TextRange, suggestion: String) =
        CorrectnessError(
            rangeInSuggestion = getLocationInSuggestion(rangeInFile, suggestionRange.startOffset, suggestion)
                ?: TextRange(0, suggestion.length),
            severity = Severity.CRITICAL,
            title = errorDescription
        )
}
