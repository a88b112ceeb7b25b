// Tests of the correctness checks of full-line suggestions, run as the host runs them.
package com.jetbrains.rust.fullLine

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import org.ixbetec.ide.inspections.AutoApplicabilityForFullLine
import org.ixbetec.ide.inspections.RsLocalInspectionTool
import org.ixbetec.lang.core.psi.RsIdentifier
import org.ixbetec.lang.core.psi.RsPsiFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

// Registered by META-INF/plugin.xml among the tests, once at ERROR and once at WARNING.
class ForbiddenNameInspection : RsLocalInspectionTool() {
    /**
     * Overrides the NotApplicable default of RsLocalInspectionTool. The `forbidden name` error
     * expected in the first test can only come from this visitor.
     */
    override val useInFullLine = AutoApplicabilityForFullLine.AutoApplicable

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = object : PsiElementVisitor() {
        override fun visitElement(element: PsiElement) {
            // Only an identifier leaf whose text is exactly forbidden is reported, so the range is
            // that word's: 4..13 in `let forbidden = 1;`.
            if (element is RsIdentifier && element.text == "forbidden") holder.registerProblem(element, "forbidden name")
        }
    }
}

class RsCorrectnessCheckerTest {
    private val project = Project()
    private val editor = object : Editor {}
    private val checker = RsCorrectnessChecker(RsFullLineSupporter())
    /**
     * The caret sits inside main, after the declaration of a. check closes the block with a new
     * line and }, so a is in scope and c is not.
     */
    private val body = "fn main() {\n    let a = 1;\n    "

    /**
     * The suggestion starts at before.length, so expected ranges count from its first character.
     * The suffix is empty, no enclosures are matched, and each error is compared as text:
     * start..end SEVERITY title.
     */
    private fun check(suggestion: String, isDynamic: Boolean = false, before: String = body) =
        checker.enrich(editor, RsPsiFactory(project).createPsiFile("$before\n}"), before.length, suggestion, "", null, isDynamic).map { it.toString() }

    @Test
    fun `reports the errors that a suggestion brings`() {
        assertEquals(listOf<String>(), check("let b = a;") + check("let b = a;", isDynamic = true))
        // c, at offset 8 of the suggestion, is declared nowhere.
        assertEquals(listOf("8..9 CRITICAL Unresolved reference: `c`"), check("let b = c;"))
        val mismatch = listOf("12..15 CRITICAL mismatched types: expected `u8`, found `&str`")
        // The string literal spans 12..15, and the same mismatch is expected from the dynamic
        // checks and from the final checks.
        assertEquals(mismatch, check("let b: u8 = \"s\";", isDynamic = true))
        assertEquals(mismatch, check("let b: u8 = \"s\";"))
        assertEquals(listOf("4..13 CRITICAL forbidden name"), check("let forbidden = 1;"))
    }

    @Test
    fun `locates syntax errors in the suggestion`() {
        // The name after let is missing, so the expected error runs from there, 4, to the
        // suggestion's end, 8.
        assertEquals(listOf("4..8 CRITICAL identifier expected"), check("let = 1;"))
        // The line before the caret lacks its ';', so the parser's error element lands at the
        // suggestion's start, and the error spans all ten characters.
        assertEquals(listOf("0..10 CRITICAL ';' expected"), check("let b = a;", before = "fn main() {\n    let a = 1\n    "))
        // A plain PsiFile is not an RsFile, so nothing is expected, even with a syntax error and
        // the undeclared c.
        assertEquals(listOf<Any>(), checker.enrich(editor, PsiFile(project), 0, "let = c;", "", null, false))
        val file = RsPsiFactory(project).createPsiFile("fn main() { let b = 1}")
        // The missing ';' error sits at 21, the very end of the suggestion range 12..21, and no
        // error is expected for it.
        assertEquals(listOf<Any>(), RsSyntaxErrorEnrichmentTool().run(editor, file, 12, "let b = 1", file, TextRange(12, 21)))
    }

    @Test
    fun `skips one original character for each matched enclosure`() {
        val file = RsPsiFactory(project).createPsiFile("f(g());")
        // With two matched enclosures, the two ) after the caret are skipped, so only the ; of the
        // original )); follows the suggestion, after a space.
        assertEquals("f(g(1)) ;", checker.buildFileWithSuggestion(file, 4, "1))", "", setOf(0, 1)).text)
    }
}
