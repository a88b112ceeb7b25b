/*
 * Stand-in for the Rust language support's parser, which covers a part of Rust: fn, struct, impl and
 * trait items with generics; let, item and expression statements; literals, paths, macro calls,
 * tuples, arrays, blocks, if, while, loop and for, with prefix, binary and postfix operators and no
 * precedence; reference, tuple, array and path types; binding, `_` and tuple patterns. It builds the
 * PSI as it goes, and where the text leaves this grammar it puts an empty error element right before
 * the token that breaks it.
 */
package org.ixbetec.lang.core.psi

import com.intellij.psi.LeafPsiElement
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace

private val TOKEN = Regex("""\s+|//[^\n]*|/\*[\s\S]*?\*/|\w+|"(\\.|[^"\\])*"|'(\\.|[^'\\])'|::|->|=>|&&|\|\||\.\.|[-+*/%^&|<>=!]=|[\s\S]""")
/**
 * Words left out of this list, such as return, match or use, count as identifiers. So `return x;`
 * parses as the path return followed by a ';' expected error before x, where Rust accepts it.
 */
private val KEYWORDS = "fn struct impl trait pub let mut ref if else while loop for in self Self super crate true false _".split(" ")
private val PATH_KEYWORDS = listOf("self", "Self", "super", "crate")
private val ITEMS = listOf("fn", "struct", "impl", "trait")
private val PREFIX = listOf("-", "!", "&", "*")
private val BINARY = "+ - * / % ^ & | < > == != <= >= && || = += -= *= /= %= ^= &= |= ..".split(" ")
private val CLOSING = mapOf("(" to ")", "[" to "]", "{" to "}")

private fun isTrivia(token: String) = token.isBlank() || token.startsWith("//") || token.startsWith("/*")
private fun isIdent(token: String) = token.isNotEmpty() && (token[0].isLetter() || token[0] == '_') && token !in KEYWORDS
private fun isLiteral(token: String) =
    token.isNotEmpty() && (token[0].isDigit() || token[0] == '"' || token[0] == '\'' && token.length > 2) || token == "true" || token == "false"

internal class RsParser(private val file: RsFile, text: CharSequence) {
    private val tokens = TOKEN.findAll(text).map { it.value }.toList()
    private val significant = tokens.indices.filterNot { isTrivia(tokens[it]) }
    private var next = 0
    private var added = 0
    private val open = mutableListOf<PsiElement>(file)
    private val cur get() = la(0)

    fun parse(): RsFile {
        items("")
        flush()
        return file
    }

    private fun la(k: Int) = significant.getOrNull(next + k)?.let { tokens[it] } ?: ""
    private fun at(token: String) = cur == token
    private fun eat(token: String) = at(token).also { if (it) bump() }
    private fun expect(token: String) = if (eat(token)) Unit else error("'$token' expected")
    private fun ident() = if (isIdent(cur)) bump() else error("identifier expected")
    private fun isItem() = (if (at("pub")) la(1) else cur) in ITEMS

    private fun add(element: PsiElement) {
        open.last().children += element
        element.parent = open.last()
    }

    private fun leaf(token: String) = when {
        token.isBlank() -> PsiWhiteSpace(token)
        isTrivia(token) -> PsiComment(token)
        isIdent(token) -> RsIdentifier(token)
        isLiteral(token) -> RsLitExpr(token)
        else -> LeafPsiElement(token)
    }

    private fun flush() {
        while (added < (significant.getOrNull(next) ?: tokens.size)) add(leaf(tokens[added++]))
    }

    private fun bump() {
        flush()
        add(leaf(tokens[added++]))
        next++
    }

    private fun error(message: String) {
        flush()
        add(PsiErrorElement(message))
    }

    private fun node(element: PsiElement, body: () -> Unit) {
        flush()
        add(element)
        open += element
        body()
        open.removeAt(open.lastIndex)
    }

    private fun list(close: String, element: () -> Unit) {
        while (!at(close) && cur != "") {
            element()
            if (!eat(",")) break
        }
        expect(close)
    }

    private fun items(close: String) {
        while (!at(close) && cur != "") if (isItem()) item() else {
            error("item expected")
            bump()
        }
    }

    private fun item() {
        val keyword = if (at("pub")) la(1) else cur
        node(when (keyword) { "fn" -> RsFunction(); "struct" -> RsStructItem(); "impl" -> RsImplItem(); else -> RsTraitItem() }) {
            eat("pub")
            bump()
            if (keyword != "impl") ident()
            if (eat("<")) list(">") { ident(); if (eat(":")) type() }
            when (keyword) {
                "fn" -> { expect("("); list(")", ::param); if (eat("->")) type(); if (!eat(";")) block() }
                "struct" -> if (!eat(";")) { expect("{"); list("}") { node(RsNamedFieldDecl()) { eat("pub"); ident(); expect(":"); type() } } }
                else -> { if (keyword == "impl") { type(); if (eat("for")) type() }; expect("{"); items("}"); expect("}") }
            }
        }
    }

    private fun param() {
        var k = 0
        while (la(k) == "&" || la(k) == "mut") k++
        if (la(k) == "self") repeat(k + 1) { bump() } else { pat(); expect(":"); type() }
    }

    private fun block() {
        expect("{")
        while (!at("}") && cur != "") statement()
        expect("}")
    }

    private fun statement() {
        val start = next
        val blockLike = cur in listOf("if", "while", "loop", "for", "{")
        when {
            eat(";") -> {}
            at("let") -> node(RsLetDecl()) { bump(); pat(); if (eat(":")) type(); if (eat("=")) expr(); expect(";") }
            isItem() -> item()
            else -> { expr(); if (next == start) bump() else if (!blockLike && !at("}")) expect(";") }
        }
    }

    private fun expr() {
        unary()
        while (cur in BINARY) { bump(); unary() }
    }

    private fun unary() {
        while (cur in PREFIX) if (eat("&")) eat("mut") else bump()
        when {
            isLiteral(cur) -> bump()
            eat("(") -> list(")", ::expr)
            eat("[") -> list("]", ::expr)
            at("{") -> block()
            eat("if") -> { expr(); block(); if (eat("else")) if (at("if")) unary() else block() }
            eat("while") -> { expr(); block() }
            eat("loop") -> block()
            eat("for") -> { pat(); expect("in"); expr(); block() }
            // Macro arguments are read as a comma-separated list of expressions, so vec![0; 3]
            // gets a ']' expected error at the ;, while Rust takes any token tree there.
            isIdent(cur) && la(1) == "!" -> { bump(); bump(); CLOSING[cur]?.let { bump(); list(it, ::expr) } ?: error("'(' expected") }
            isIdent(cur) || cur in PATH_KEYWORDS -> path(false)
            else -> return error("expression expected")
        }
        while (true) when {
            eat("(") -> list(")", ::expr)
            eat("[") -> { expr(); expect("]") }
            eat(".") -> if (isIdent(cur) || cur.firstOrNull()?.isDigit() == true) bump() else error("identifier expected")
            !eat("?") -> break
        }
    }

    private fun path(inType: Boolean) = node(RsPath()) {
        do if (eat("<")) list(">", ::type) else if (isIdent(cur) || cur in PATH_KEYWORDS) bump() else error("identifier expected")
        while (eat("::"))
        if (inType && eat("<")) list(">", ::type)
    }

    private fun type(): Unit = node(RsTypeReference()) {
        when {
            eat("&") -> { eat("mut"); type() }
            eat("(") -> list(")", ::type)
            eat("[") -> { type(); if (eat(";")) expr(); expect("]") }
            else -> path(true)
        }
    }

    private fun pat() {
        if (eat("(")) list(")", ::pat) else if (!eat("_")) node(RsPatBinding()) { eat("ref"); eat("mut"); ident() }
    }
}
