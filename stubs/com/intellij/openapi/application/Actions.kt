// Stand-in for the IDE platform's read and write actions: one thread here, so the block runs at once.
package com.intellij.openapi.application

suspend fun <T> readAction(block: () -> T): T = block()

suspend fun <T> writeAction(block: () -> T): T = block()
