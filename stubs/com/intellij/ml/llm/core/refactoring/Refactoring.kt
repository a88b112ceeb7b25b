// Stand-in for the AI assistant's rename support, which asks a provider for the context of a name.
package com.intellij.ml.llm.core.refactoring

import com.intellij.ml.llm.privacy.PSString
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

enum class ObjectType { VARIABLE, FUNCTION, METHOD, CLASS, FIELD }

data class NameSuggestionContext(val placeholderName: PSString, val oldName: PSString, val objectType: ObjectType, val prompt: PSString)

interface NameSuggestionContextProvider {
    suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext?
}
