// Stand-in for the AI assistant's privacy-safe string: a wrapped string.
package com.intellij.ml.llm.privacy

class PSString(private val value: String) {
    fun unwrap() = value

    fun format(vararg args: PSString?) = PSString(value.format(*args.map { it?.value }.toTypedArray()))
}
