/*
 * Runs the Rust type check inspection on the suggestion, in the dynamic or in the final checks.
 */
package com.jetbrains.rust.fullLine

import org.ixbetec.ide.inspections.RsTypeCheckInspection

class RsTypeCheckInspectionBasedChecker(isDynamic: Boolean) : RsInspectionBasedChecker(RsTypeCheckInspection(), isDynamic)
