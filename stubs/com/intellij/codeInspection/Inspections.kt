// Stand-in for the IDE platform's local inspections and their registry, read from META-INF/plugin.xml.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

open class LocalInspectionTool {
    open fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor()
}

class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String)

/**
 * Built with no arguments here. The platform's ProblemsHolder takes an inspection manager, the
 * file and the on-the-fly flag.
 */
class ProblemsHolder {
    val results = mutableListOf<ProblemDescriptor>()

    fun registerProblem(element: PsiElement, descriptionTemplate: String) {
        results += ProblemDescriptor(element, descriptionTemplate)
    }
}

class LocalInspectionEP(val language: String, val level: String, val enabledByDefault: Boolean, private val implementationClass: String) {
    fun instantiateTool() = Class.forName(implementationClass).getDeclaredConstructor().newInstance() as LocalInspectionTool

    object LOCAL_INSPECTION {
        val extensionList = LocalInspectionEP::class.java.classLoader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
            val tags = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.getElementsByTagName("localInspection")
            (0 until tags.length).map { tags.item(it) as Element }.map {
                LocalInspectionEP(it.getAttribute("language"), it.getAttribute("level"), it.getAttribute("enabledByDefault").toBoolean(), it.getAttribute("implementationClass"))
            }
        }
    }
}
