// The start: does the host's part for a Rust file with one <caret> marker. `check FILE SUGGESTION`
// prints the correctness errors of the suggestion at the caret; `name FILE` prints the rename context.
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rust.fullLine.RsCorrectnessChecker
import com.jetbrains.rust.fullLine.RsFullLineSupporter
import java.io.File
import kotlinx.coroutines.runBlocking
import org.ixbetec.lang.core.psi.RsPsiFactory
import org.ixbetec.llm.context.RustNameSuggestionContextProvider

fun main(args: Array<String>) {
    val text = File(args[1]).readText()
    val caret = text.indexOf("<caret>")
    val project = Project()
    val file = RsPsiFactory(project).createPsiFile(text.replace("<caret>", ""))
    if (args[0] == "check") {
        val checker = RsCorrectnessChecker(RsFullLineSupporter())
        for (dynamic in listOf(true, false)) {
            checker.enrich(object : Editor {}, file, caret, args[2], "", null, dynamic)
                .forEach { println((if (dynamic) "dynamic " else "final ") + it) }
        }
    } else {
        val context = runBlocking { RustNameSuggestionContextProvider().getContext(project, file.findElementAt(caret)!!.parent!!) }
        if (context == null) println("no context")
        else println("${context.objectType} ${context.oldName.unwrap()} -> ${context.placeholderName.unwrap()}\n${context.prompt.unwrap()}")
    }
}
