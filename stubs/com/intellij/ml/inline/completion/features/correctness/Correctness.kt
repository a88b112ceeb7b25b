// Stand-in for the full-line completion plug-in's correctness checks, which call the enrichment tools.
package com.intellij.ml.inline.completion.features.correctness

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

enum class Severity { CRITICAL }

open class SpecialRange(val rangeInSuggestion: TextRange)

class CorrectnessError(rangeInSuggestion: TextRange, val severity: Severity, val title: String) : SpecialRange(rangeInSuggestion) {
    override fun toString() = "${rangeInSuggestion.startOffset}..${rangeInSuggestion.endOffset} $severity $title"
}

abstract class EnrichmentTool(val isDynamic: Boolean = false) {
    abstract fun run(
        editor: Editor, originalFile: PsiFile, suggestionOffset: Int, suggestion: String, fileWithSuggestion: PsiFile, suggestionRange: TextRange
    ): List<SpecialRange>
}

abstract class RawEnrichmentTool(isDynamic: Boolean = false) : EnrichmentTool(isDynamic) {
    protected fun getLocationInSuggestion(rangeInFile: TextRange, suggestionStartOffset: Int, suggestion: String): TextRange? =
        TextRange(rangeInFile.startOffset - suggestionStartOffset, rangeInFile.endOffset - suggestionStartOffset)
            .takeIf { it.startOffset >= 0 && it.endOffset <= suggestion.length }
}

abstract class SuggestionEnricherBase(private val tools: List<EnrichmentTool>) {
    abstract fun buildFileWithSuggestion(
        originalFile: PsiFile, suggestionOffset: Int, suggestion: String, suffix: String, matchedEnclosuresIndices: Set<Int>?
    ): PsiFile

    fun enrich(
        editor: Editor, originalFile: PsiFile, suggestionOffset: Int, suggestion: String, suffix: String, matchedEnclosuresIndices: Set<Int>?, isDynamic: Boolean
    ): List<SpecialRange> {
        val file = buildFileWithSuggestion(originalFile, suggestionOffset, suggestion, suffix, matchedEnclosuresIndices)
        val range = TextRange(suggestionOffset, suggestionOffset + suggestion.length)
        return tools.filter { it.isDynamic == isDynamic }.flatMap { it.run(editor, originalFile, suggestionOffset, suggestion, file, range) }
    }
}
