/*
 * Reports the SDK's outcome to the host; initKasamba sends onFailure(0, …) for zero ids.
 */
package com

import androidx.annotation.Keep

@Keep
interface KasambaCallback {
    fun onSuccess()
    fun onFailure(code: Int, message: String)

}
