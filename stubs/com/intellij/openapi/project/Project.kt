// Stand-in for the IDE platform's project: every parsed file belongs to one.
package com.intellij.openapi.project

class Project
