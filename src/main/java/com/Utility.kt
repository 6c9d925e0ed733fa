/*
 * Shared helpers for matching a speaker to the stored member, converting dp to pixels and hiding
 * the soft keyboard.
 */
package com

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.inputmethod.InputMethodManager
import android.content.res.Resources

import com.dortavik.PrefsManager

class Utility {
    companion object {

        fun isUserMsg(speakerId: Int): Boolean {
            var memberId = 0
            // A stored member id that is not a number leaves memberId at 0, so only a speakerId of
            // 0 matches then.
            try {
                memberId = PrefsManager.getInstance(SdkApplication.appContext).memberId.toInt()
            } catch (e: NumberFormatException) {
            }
            return memberId == speakerId
        }

        fun dpToPx(dp: Int): Int {
            // Truncates toward zero: 3 dp at density 1.5 is 4.5, returned as 4.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        fun hideKeyboard(activity: Activity?) {
            // Handler() uses the calling thread's looper, so focus is read only after queued work
            // runs; a null activity or no focused view does nothing.
            Handler().post {
                activity?.currentFocus?.let { currentFocus ->
                    val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
            }
        }
    }
}
