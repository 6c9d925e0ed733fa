/*
 * Holds a chat session's messages, its unsent texts and its timers. Messages sit in a
 * LinkedHashMap under random UUID keys, and insertion order doubles as the list position used by
 * the index lookups. The chat timer posts the elapsed seconds to the fragment. The reconnection
 * countdown retries the connection or ends the session, and the three-minute countdown asks the
 * interactor to hire an expert. mPresenter must be set before either countdown or the typing
 * cancel runs.
 */
package com.dortavik.nativeChat.view

import android.content.Context
import android.net.ConnectivityManager
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.SdkApplication
import com.dortavik.nativeChat.presenter.ChatEventsPresenter
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class ChatViewModel(internal var mListener: ChatFragment) {
    var typingIntervalTimer: Timer? = null
    private var chatTimer: Timer? = null
    internal var initialTime: Long = 0
    lateinit var mPresenter: ChatEventsPresenter
    @JvmField val mChatMessages = LinkedHashMap<String, ChatMessage>()
    @JvmField val unSentMessages = ArrayList<String>()
    @JvmField var chatDuration: Int = 0

    /**
     * Checks connectivity every second for up to 25 s; cancel() inside onTick stops onFinish, so
     * the session only ends if no connected network is seen within that window.
     */
    @JvmField val reconnectionTimer: CountDownTimer = object :
        CountDownTimer(25000, 1000) {
        override fun onTick(l: Long) {
            Log.i("reconnectTimer", "started")
            val cm = SdkApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            val isConnected = activeNetwork != null && activeNetwork.isConnected
            if (isConnected) {
                // Reconnects only when a transport exists, but the countdown is cancelled either
                // way once the network is up.
                if (mPresenter.mInteractor.mConnection.conn!!.transport!= null ) {
                    mPresenter.mInteractor.mConnection.conn!!.reconnect()
                }
                Log.i("reconnectTimer", "network detected")
                cancel()
            }
        }

        override fun onFinish() {
            mPresenter.moveToDisconnectedState()
            if (mPresenter.isViewAttached()) {
                mPresenter.mView.get()!!.showDialog("Something went wrong",
                    "The session has ended due to internet connectivity issues", mPresenter.mChatEndedDialog)
            }
        }
    }

    /**
     * Runs 3 × 60 × 1000 = 180000 ms; the ticks do nothing.
     */
    @JvmField val threeFmTimer: CountDownTimer = object :
        CountDownTimer(3 * 60 * 1000, 1000) {
        override fun onTick(l: Long) {

        }

        override fun onFinish() {
            mPresenter.mInteractor.sendHireExpert()
        }
    }

    fun startChatTimer() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // duration stays steady.
        initialTime = SystemClock.elapsedRealtime()
        chatTimer = Timer()
        val chatTimeTask = object : TimerTask() {
            override fun run() {
                // Integer division truncates, so 61500 ms elapsed gives 61.
                chatDuration = ((SystemClock.elapsedRealtime() - initialTime) / 1000).toInt()
                // TimerTask runs on the Timer's background thread, so the UI update is posted to
                // the main looper.
                val mainHandler = Handler(Looper.getMainLooper())

                mainHandler.post(object : Runnable {
                    override fun run() {
                        mListener.updateTimer(chatDuration)
                    }
                })


            }
        }
        // The first tick comes after 1 s and then one every second.
        chatTimer!!.scheduleAtFixedRate(chatTimeTask, 1000, 1000)

    }

    fun stopAllTimers() {
        stopTypingTimer()
        stopChatTimer()
        reconnectionTimer.cancel()
        threeFmTimer.cancel()
    }

    fun cancelTyping() {
        mPresenter.onClientCancelledTyping()
        // Zero tells TypingCheckRunnable that the client is not typing.
        mListener.lastTypingTime = 0
    }

    private fun stopTypingTimer() {
        if (typingIntervalTimer != null)
            typingIntervalTimer!!.cancel()
    }

    fun stopChatTimer() {
        if (chatTimer != null)
            chatTimer!!.cancel()
    }

    fun addNewMessage(msg: ChatMessage) {
        // A random key stops equal messages from overwriting each other, and the new message
        // always lands at the last position.
        mChatMessages[UUID.randomUUID().toString()] = msg
    }

    fun updateLastMessage(guid: String, message: String) {
        // guid must be an existing key, or the !! throws.
        mChatMessages[guid]!!.message = message
    }

    fun getElementByIndex(position: Int): ChatMessage? {
        // Builds a key array on each call, so position must lie in 0 until size.
        return mChatMessages[mChatMessages.keys.toTypedArray()[position]]
    }

    fun getItemType(position: Int): Int {
        return try {
            // Any failure, such as a position out of range, falls back to type 1.
            getElementByIndex(position)!!.type
        } catch (e: Exception) {
            1
        }

    }

    fun getKeyByPosition(position: Int): String {
        return try {
            mChatMessages.keys.toTypedArray()[position].toString()
        } catch (e: IndexOutOfBoundsException) {
            // A position one past the end yields the last key, while anything further still
            // throws.
            mChatMessages.keys.toTypedArray()[position-1].toString()
        }
    }

    fun getLastIncomingMessage(): String? {
        if (mChatMessages.isEmpty()) {
            return null
        }
        var i = mChatMessages.size - 1
        while (i >= 0) {
            // Scans from newest to oldest for a type 1 message that did not come from the
            // transcript.
            if (getElementByIndex(i)!!.type == 1 && !getElementByIndex(i)!!.fromTranscript)
                return getElementByIndex(i)!!.message
            i--
        }
        return null
    }

    fun getLastMessageGUID(): String? {
        if (mChatMessages.isEmpty()) {
            return null
        }
        var i = mChatMessages.size - 1
        while (i >= 0) {
            // Unlike getLastIncomingMessage, this also accepts transcript messages.
            if (getElementByIndex(i)!!.type == 1)
                return getKeyByPosition(i)
            i--
        }
        return null
    }

    fun addUnSentMessage(message: String) {
        unSentMessages.add(message)
    }

    fun clearUnSentMessages() {
        unSentMessages.clear()
    }


}
