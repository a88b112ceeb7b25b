// Stand-in for the AI assistant's builder of trusted constant strings.
package com.intellij.ml.llm.privacy.trustedStringBuilders

import com.intellij.ml.llm.privacy.PSString

fun getPrivacyConst(value: String) = PSString(value)
