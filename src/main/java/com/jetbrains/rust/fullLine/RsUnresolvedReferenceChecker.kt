/*
 * Runs an unresolved-reference inspection on the suggestion in the final checks, keeping the
 * full-line supporter that it was handed.
 */
package com.jetbrains.rust.fullLine

import org.ixbetec.ide.inspections.RsLocalInspectionTool

class RsUnresolvedReferenceChecker(
    private val supporter: RsFullLineSupporter,
    inspection: RsLocalInspectionTool
) : RsInspectionBasedChecker(inspection)
