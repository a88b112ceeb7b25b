// Stand-in for the IDE platform's file implementation, which knows the file it was copied from.
package com.intellij.psi.impl.source

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

open class PsiFileImpl(project: Project) : PsiFile(project) {
    var originalFile: PsiFile = this
}
