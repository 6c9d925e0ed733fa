/*
 * Immutable pair of expert id and ban id, and @Keep protects it from code shrinking.
 */
package com.ui

import androidx.annotation.Keep

@Keep
data class KasambaData(val expertId: Int, val banId: String)
