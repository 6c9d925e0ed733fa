/*
 * Checks on the main thread whether the client stopped typing at least 3 s ago, then cancels
 * typing and its timer task.
 */
package com.dortavik.nativeChat.view

internal class TypingCheckRunnable(val task: TypingCheckTask) : Runnable {
    override fun run() {
        if ((task.viewModel.mListener.lastTypingTime != 0L)) {
            // Last keystroke 3500 ms ago gives 3 and cancels, while 2999 ms gives 2 and keeps
            // waiting.
            if ((System.currentTimeMillis() - task.viewModel.mListener.lastTypingTime) / 1000 >= 3) {
                task.viewModel.cancelTyping()
                task.cancel()
                return
            }
        }
    }
}
