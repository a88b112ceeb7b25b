/*
 * Builds a Rust PSI copy of the edited file with a full-line completion suggestion spliced in at
 * the caret, and gives the base enricher the list of checkers to run against that copy. The
 * checker list is built once, when the class is constructed. It joins a fixed set of custom tools
 * with every Rust local inspection that is registered at error level, enabled by default and
 * marked auto-applicable for full line.
 */
package com.jetbrains.rust.fullLine

import com.intellij.codeHighlighting.HighlightDisplayLevel
import com.intellij.codeInspection.LocalInspectionEP
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiFileImpl
import org.ixbetec.ide.inspections.AutoApplicabilityForFullLine
import org.ixbetec.ide.inspections.RsAssociatedTypeMismatchInspection
import org.ixbetec.ide.inspections.RsExperimentalChecksInspection
import org.ixbetec.ide.inspections.RsExperimentalTraitObligationsInspection
import org.ixbetec.ide.inspections.RsExperimentalUnresolvedMethodInspection
import org.ixbetec.ide.inspections.RsExperimentalUnresolvedPathInspection
import org.ixbetec.ide.inspections.RsLocalInspectionTool
import org.ixbetec.ide.inspections.RsUnresolvedMethodInspection
import org.ixbetec.ide.inspections.RsUnresolvedPathInspection
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.psi.RsPsiFactory
import org.ixbetec.lang.core.psi.ext.setFullLineCompletionCopy

class RsCorrectnessChecker(supporter: RsFullLineSupporter) : SuggestionEnricherBase(
    getCustomEnrichmentTools(supporter) + getAutoApplicableInspectionCheckers()
) {

    override fun buildFileWithSuggestion(
        originalFile: PsiFile,
        suggestionOffset: Int,
        suggestion: String,
        suffix: String,
        matchedEnclosuresIndices: Set<Int>?
    ): PsiFile {
        val originalText = originalFile.text
        val fileWithSuggestion = buildString {
            append(originalText.take(suggestionOffset))
            append(suggestion)
            // The space keeps the suggestion's last token from fusing with the original text that
            // follows it.
            append(" ")
            // One original character after the offset is skipped per entry in
            // matchedEnclosuresIndices, and none when it is null; e.g. offset 10 with two indices
            // resumes the original text at index 12.
            append(originalText.drop(suggestionOffset + (matchedEnclosuresIndices?.size ?: 0)))
        }
        @Suppress("RsExperimental") val file = RsPsiFactory(
            originalFile.project,
            eventSystemEnabled = true,
        ).createPsiFile(fileWithSuggestion)
        (file as? PsiFileImpl)?.originalFile = originalFile
        file.setFullLineCompletionCopy(true)
        return file
    }
}

/**
 * Type checking runs in both its dynamic and non-dynamic variants, and each unresolved-reference
 * checker also receives the supporter.
 */
private fun getCustomEnrichmentTools(supporter: RsFullLineSupporter): List<EnrichmentTool> = listOf(
    RsSyntaxErrorEnrichmentTool(),
    RsTypeCheckInspectionBasedChecker(isDynamic = true),
    RsTypeCheckInspectionBasedChecker(isDynamic = false),
    RsInspectionBasedChecker(RsExperimentalTraitObligationsInspection(), isDynamic = true),
    RsInspectionBasedChecker(RsExperimentalChecksInspection(), isDynamic = true),
    RsUnresolvedReferenceChecker(supporter, RsUnresolvedPathInspection()),
    RsUnresolvedReferenceChecker(supporter, RsUnresolvedMethodInspection()),
    RsUnresolvedReferenceChecker(supporter, RsExperimentalUnresolvedPathInspection()),
    RsUnresolvedReferenceChecker(supporter, RsExperimentalUnresolvedMethodInspection()),
    RsInspectionBasedChecker(RsAssociatedTypeMismatchInspection()),
)


/**
 * Each extension point that passes the language, level and default filters is instantiated here.
 * Only RsLocalInspectionTool instances whose useInFullLine is AutoApplicable are kept and wrapped
 * as checkers.
 */
private fun getAutoApplicableInspectionCheckers(): List<RsInspectionBasedChecker> = LocalInspectionEP.LOCAL_INSPECTION.extensionList.asSequence()
    .filter { it.language == RsLanguage.id }
    .filter { it.level == HighlightDisplayLevel.ERROR.name }
    .filter { it.enabledByDefault }
    .map { it.instantiateTool() }
    .filterIsInstance<RsLocalInspectionTool>()
    .filter { it.useInFullLine == AutoApplicabilityForFullLine.AutoApplicable }
    .map { RsInspectionBasedChecker(it) }
    .toList()
