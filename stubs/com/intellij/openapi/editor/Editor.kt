// Stand-in for the IDE platform's editor, handed to the enrichment tools, which don't use it.
package com.intellij.openapi.editor

interface Editor
