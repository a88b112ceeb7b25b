// Stand-in for the IDE platform's highlighting levels.
package com.intellij.codeHighlighting

enum class HighlightDisplayLevel { ERROR }
