/*
 * Builds the context a name-suggestion feature needs for a Rust binding, function, struct or named
 * field: the current name, the placeholder "x", the kind of object and a prompt text. Each case
 * copies the item that holds the name, swaps the original name in the copy for the placeholder,
 * and renders the copy's text, so the edits stay on copies. Copies are made inside writeAction
 * blocks and PSI is read inside readAction blocks, in the order copy, rename, then read text.
 * Function and variable prompts are wrapped in their impl or trait header and end with a
 * snake_case instruction line.
 */
package org.ixbetec.llm.context

import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.privacy.extensions.privacySafe
import com.intellij.ml.llm.privacy.trustedStringBuilders.getPrivacyConst
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiElementProcessor
import com.intellij.psi.util.PsiTreeUtil
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsNamedFieldDecl
import org.ixbetec.lang.core.psi.RsPatBinding
import org.ixbetec.lang.core.psi.RsPath
import org.ixbetec.lang.core.psi.RsPsiFactory
import org.ixbetec.lang.core.psi.RsRecursiveVisitor
import org.ixbetec.lang.core.psi.RsStructItem
import org.ixbetec.lang.core.psi.ext.RsAbstractableOwner
import org.ixbetec.lang.core.psi.ext.RsNamedElement
import org.ixbetec.lang.core.psi.ext.owner

class RustNameSuggestionContextProvider : NameSuggestionContextProvider {

    /**
     * Dispatches on the element's PSI type; any other element yields null, which means no context
     * is offered.
     */
    override suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext? = when (element) {
        is RsPatBinding -> {
            suggestVariableName(element)
        }

        is RsFunction -> {
            suggestFunctionName(element)
        }

        is RsStructItem -> {
            suggestStructName(element)
        }

        is RsNamedFieldDecl -> readAction { PsiTreeUtil.getParentOfType(element, RsStructItem::class.java) }?.let {
            // A field with no enclosing struct item makes the safe call yield null, so no context
            // is built.
            suggestFieldName(element, it)
        }

        else -> null
    }

    /**
     * Returns null when the field has no name; otherwise the prompt is the whole enclosing struct
     * with the field renamed to the placeholder.
     */
    private suspend fun suggestFieldName(element: RsNamedFieldDecl, rsStructItem: RsStructItem): NameSuggestionContext? {
        val elementName = readAction { element.privacySafe.name } ?: return null
        val newName = getPrivacyConst("x")
        val objectType = ObjectType.FIELD
        val newNamePrompt = createFieldContextPrompt(newName.unwrap(), elementName.unwrap(), rsStructItem)
        return NameSuggestionContext(newName, elementName, objectType, newNamePrompt)
    }

    /**
     * Edits a copy of the struct so the renamed field never appears in the edited file.
     */
    private suspend fun createFieldContextPrompt(placeholderName: String, oldName: String, rsStructItem: RsStructItem): PSString {
        val elementCopy = writeAction {
            rsStructItem.copy() as RsStructItem
        }

        // processElements visits every descendant, and returning true keeps the walk going, so
        // every field declaration whose name equals oldName is renamed, duplicates included.
        return readAction {
            // Rename the field inside the copy so the prompt shows the placeholder instead of the original name
            PsiTreeUtil.processElements(elementCopy, PsiElementProcessor<PsiElement> { psi ->
                if (psi is RsNamedFieldDecl && psi.name == oldName) {
                    psi.setName(placeholderName)
                }
                true
            })
            // The text is read only after the renaming pass, so it shows the placeholder.
            elementCopy.privacySafe.text
        }
    }

    /**
     * A binding with no enclosing function gets a null prompt, which makes the whole result null.
     */
    private suspend fun suggestVariableName(element: RsPatBinding): NameSuggestionContext? {
        val elementName = readAction { element.privacySafe.name } ?: return null
        val suggestedName = getPrivacyConst("x")
        val objectType = ObjectType.VARIABLE
        val newNamePrompt = createVariableContextPrompt(element, suggestedName.unwrap(), elementName.unwrap()) ?: return null
        return NameSuggestionContext(suggestedName, elementName, objectType, newNamePrompt)
    }

    private suspend fun suggestFunctionName(function: RsFunction): NameSuggestionContext? {
        // An owner that is an impl or trait turns the kind into METHOD; any other owner gives
        // FUNCTION.
        val owner = readAction { function.owner }
        val isMethod = owner.isImplOrTrait
        val suggestedName = getPrivacyConst("x")
        val elementName = readAction { function.privacySafe.name } ?: return null
        val objectType = if (isMethod) ObjectType.METHOD else ObjectType.FUNCTION
        val newNamePrompt = createFunctionContextPrompt(function, owner, suggestedName.unwrap())
        return NameSuggestionContext(suggestedName, elementName, objectType, newNamePrompt)
    }

    private suspend fun suggestStructName(structItem: RsStructItem): NameSuggestionContext? {
        val newName = getPrivacyConst("x")
        val elementName = readAction { structItem.privacySafe.name } ?: return null
        val objectType = ObjectType.CLASS
        val newNamePrompt = createStructContextPrompt(structItem, newName.unwrap())
        return NameSuggestionContext(newName, elementName, objectType, newNamePrompt)
    }

    /**
     * Struct prompts are only the renamed copy's text, with no impl or trait wrapping and no
     * snake_case line.
     */
    private suspend fun createStructContextPrompt(structItem: RsStructItem, newName: String): PSString {
        val structCopy = copyWithPlaceholderName(structItem, newName)
        return readAction { structCopy.privacySafe.text }
    }


    /**
     * Renames the variable inside a copy of the whole function, keeps the function's own name,
     * then wraps the copy according to the original function's owner.
     */
    private suspend fun createVariableContextPrompt(element: RsPatBinding, newName: String, elementName: String): PSString? {
        val function = readAction { PsiTreeUtil.getParentOfType(element, RsFunction::class.java) } ?: return null
        val functionCopy = writeAction {
            function.copy() as RsFunction
        }
        readAction {
            // The project comes from the original function so the identifier factory belongs to
            // the same project as the copy.
            renameVariableOccurrences(function.project, functionCopy, elementName, newName)
        }
        val owner = readAction { function.owner }
        return createFunctionContextPrompt(functionCopy, owner)
    }

    /**
     * Renaming matches by text alone: every pattern binding and every path whose reference name
     * equals originalName is changed, shadowed bindings and same-named paths included. For
     * example, with "count" and "x", `let count = 1; foo(count)` becomes `let x = 1; foo(x)`.
     */
    fun renameVariableOccurrences(project: Project, functionCopy: RsFunction, originalName: String, newName: String) {
        val factory = RsPsiFactory(project)
        // Replace the bindings and usages of the variable with the placeholder name
        val variableVisitor = object : RsRecursiveVisitor() {
            override fun visitPatBinding(o: RsPatBinding) {
                if (o.name == originalName) {
                    o.identifier.replace(factory.createIdentifier(newName))
                }
                // Calling super keeps the visitor descending into nested patterns.
                super.visitPatBinding(o)
            }

            override fun visitPath(o: RsPath) {
                if (o.referenceName == originalName) {
                    // Paths with no reference name element are skipped by the safe call.
                    o.referenceNameElement?.replace(factory.createIdentifier(newName))
                }
                super.visitPath(o)
            }
        }
        functionCopy.accept(variableVisitor)
    }


    /**
     * Renames a copy to the placeholder and leaves the function itself unchanged.
     */
    private suspend fun createFunctionContextPrompt(function: RsFunction, owner: RsAbstractableOwner, namePlaceholder: String): PSString {
        val copy = copyWithPlaceholderName(function, namePlaceholder)
        return createFunctionContextPrompt(copy, owner)
    }

    /**
     * The cast assumes copy returns the same element type as its receiver.
     */
    private suspend fun <T : RsNamedElement> copyWithPlaceholderName(element: T, namePlaceholder: String): T {
        return writeAction {
            @Suppress("UNCHECKED_CAST")
            (element.copy() as T).apply { setName(namePlaceholder) }
        }
    }

    /**
     * For a method in `impl Foo`, the text becomes `impl Foo { fn x(...) ... }`; for a trait
     * member, the trait's name fills the header; free functions are used as they are.
     */
    private suspend fun createFunctionContextPrompt(functionCopy: RsFunction, owner: RsAbstractableOwner): PSString {
        return readAction {
            val functionItemText = when (owner) {
                is RsAbstractableOwner.Impl -> {
                    getPrivacyConst("impl %s { %s }").format(owner.impl.typeReference?.privacySafe?.text, functionCopy.privacySafe.text)
                }

                is RsAbstractableOwner.Trait -> {
                    getPrivacyConst("trait %s { %s }").format(owner.trait.privacySafe.name, functionCopy.privacySafe.text)
                }

                else -> functionCopy.privacySafe.text
            }

            // The same snake_case instruction is appended to function, method and variable
            // prompts.
            getPrivacyConst("%s\n//You MUST use snake_case when generating 5 better options").format(functionItemText)
        }
    }
}
