// Stand-in for the Rust language support's language.
package org.ixbetec.lang

object RsLanguage {
    val id = "Rust"
}
