/*
 * The Rust supporter of full-line completion, handed to the correctness checker and on to each
 * unresolved-reference checker.
 */
package com.jetbrains.rust.fullLine

class RsFullLineSupporter
