/*
 * Each timer run hands a TypingCheckRunnable to the main thread, because the typing check touches
 * the view model and fragment.
 */
package com.dortavik.nativeChat.view

import android.os.Handler
import android.os.Looper
import java.util.TimerTask

class TypingCheckTask(val viewModel: ChatViewModel) : TimerTask() {

    override fun run() {
        val mainHandler = Handler(Looper.getMainLooper())
        val task = TypingCheckRunnable(this)
        mainHandler.post(task)
    }
}
