// Tests of the rename contexts given for Rust names.
package org.ixbetec.llm.context

import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking
import org.ixbetec.lang.core.psi.RsPsiFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class RustNameSuggestionContextProviderTest {
    private val text = "trait Shape {\n    fn area(&self, n: u32) -> u32 { let count = n; count * 2 }\n}\nfn free() {}\nstruct Point { a: i32, b: i32 }"
    private val file = RsPsiFactory(Project()).createPsiFile(text)

    /**
     * Takes the leaf at the first occurrence of at and asks for the context of its parent. So
     * `count =` reaches the let binding, while `count *` reaches a path that only uses it.
     */
    private fun context(at: String) = runBlocking {
        RustNameSuggestionContextProvider().getContext(file.project, file.findElementAt(text.indexOf(at))!!.parent!!)
    }?.run { "$objectType ${oldName.unwrap()} -> ${placeholderName.unwrap()}: ${prompt.unwrap()}" }

    @Test
    fun `gives the context of each kind of name from renamed copies`() {
        // The free function, the trait method and the local binding get this line; the struct and
        // its field get none.
        val snakeCase = "\n//You MUST use snake_case when generating 5 better options"
        // The prompt is the whole trait, with its new lines folded into single spaces and the
        // later use of count renamed too.
        assertEquals("VARIABLE count -> x: trait Shape { fn area(&self, n: u32) -> u32 { let x = n; x * 2 } }$snakeCase", context("count ="))
        assertEquals("METHOD area -> x: trait Shape { fn x(&self, n: u32) -> u32 { let count = n; count * 2 } }$snakeCase", context("area"))
        assertEquals("FUNCTION free -> x: fn x() {}$snakeCase", context("free"))
        assertEquals("CLASS Point -> x: struct x { a: i32, b: i32 }", context("Point"))
        assertEquals("FIELD b -> x: struct Point { a: i32, x: i32 }", context("b:"))
        // A use of count, not its declaration, gives no context.
        assertNull(context("count *"))
        // The renaming is done on copies, so the parsed file keeps its text.
        assertEquals(text, file.text)
    }
}
