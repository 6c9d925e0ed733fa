/*
 * Runs the chat screen. onCreate builds the view model and a dependency component stored in
 * SdkApplication.appComponent, and onCreateView hands this fragment to the presenter, which then
 * calls back through the ChatViewInterface methods to switch offline and online styling, add
 * messages and show dialogs. Most callbacks that touch views are posted to mHandler, a Handler
 * bound to the thread that ran onCreate, so presenter calls from other threads reach the UI
 * thread. The adapter holds the message list, while unSeenMessage and the visibility of
 * scrollDownBtn together decide whether new items scroll into view or raise the badge count.
 * onDestroy clears the presenter's view references, the shared component and the session
 * singleton.
 */
package com.dortavik.nativeChat.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ConfigurationManager
import com.SdkApplication
import com.Utility
import com.bumptech.glide.Glide
import com.dortavik.R
import com.dortavik.nativeChat.ChatModule
import com.dortavik.nativeChat.ColorUtils
import com.dortavik.nativeChat.DaggerAppComponent
import com.dortavik.nativeChat.model.Advisor
import com.dortavik.nativeChat.model.ChatDialogButton
import com.dortavik.nativeChat.model.Kserver.KServerInteractor
import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo
import com.dortavik.nativeChat.model.Kserver.messageTypes.KM_StartTypingMessage
import com.dortavik.nativeChat.presenter.CharByCharPresenter
import com.dortavik.nativeChat.presenter.ChatEventsPresenter
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * Fragment that the presenter drives through ChatViewInterface; its arguments may carry an advisor
 * JSON string under the key "advisor".
 */
class ChatFragment : Fragment(), View.OnClickListener, ChatViewInterface {
    private lateinit var chatRecyclerView: RecyclerView
    /**
     * Replaced in onCreateView, onViewCreated and onStartChat; most methods dereference it with
     * !!, so they assume the view already exists.
     */
    private var adapter: ChatAdapter ?= null
    private lateinit var sendBtn: ImageView
    private lateinit var scrollDownBtn: ConstraintLayout
    private lateinit var mChangeStateBtn: TextView
    private lateinit var charEditor: EditText
    private lateinit var timer: TextView
    var mainLayout: RelativeLayout ?= null
    private lateinit var editorLayout: ConstraintLayout
    private lateinit var expertIcon: ImageView
    private lateinit var badgeNumber: TextView
    private lateinit var expertName: TextView
    private lateinit var connectingLayout: RelativeLayout
    private lateinit var expertIconConn: ImageView
    private lateinit var expertNameConn: TextView
    private lateinit var mPresenter: ChatEventsPresenter
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mHandler: Handler
    /**
     * Items inserted while the list is scrolled up and not yet seen. It is reset to 0 on reaching
     * the bottom or on onStartChat.
     */
    private var unSeenMessage: Int = 0
    /**
     * Thumbnail URL given to every new ChatAdapter; it stays empty if no advisor could be parsed.
     */
    private var expertImage: String = ""
    /**
     * ARGB color drawn as the main layout background, at 0.3 alpha offline and 1.0 alpha online.
     */
    private var mainColor: Int = 0
    /**
     * Milliseconds of the last text change; 0 means no typing session. The typing Timer thread
     * reads it as well as the main thread.
     */
    internal var lastTypingTime: Long = 0
    private var chatVm: ChatViewModel? = null

    private var mAdvisor: Advisor? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * The component must exist before onCreateView injects the message presenter. mPresenter is
     * the same object that the view model holds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatVm = ChatViewModel(this)
        SdkApplication.appComponent = DaggerAppComponent.builder().chatModule(ChatModule(chatVm!!)).build()
        chatVm!!.mPresenter = ChatEventsPresenter()
        mPresenter = chatVm!!.mPresenter
        if (arguments != null) {
            val bundleData = arguments
            val advisorData = bundleData!!.getString("advisor")
            if (advisorData != null) {
                // A malformed advisor string is ignored and leaves mAdvisor null.
                try {
                    val jsonAdvisor = JSONObject(advisorData)
                    mAdvisor = Advisor(jsonAdvisor)
                } catch (ignored: JSONException) {
                }

            }

        }

        mHandler = Handler()
        // getColor returns an ARGB int, which is turned into hex and parsed back. For example,
        // 0xFF2196F3 becomes "#ff2196f3", which parses to the same int.
        this.mainColor = Color.parseColor("#" + Integer.toHexString(this.activity!!.resources.getColor(R.color.chat_main)))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.chat_layout, container, false)
        // With ADJUST_RESIZE the window shrinks above the keyboard; the layout-change listener on
        // the list depends on this.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mChangeStateBtn = v.findViewById(R.id.changeStateBtn)

        charEditor = v.findViewById(R.id.inbox_text)
        expertIcon = v.findViewById(R.id.expert_icon)
        expertName = v.findViewById(R.id.expert_name)

        expertIconConn = v.findViewById(R.id.expert_icon_connecting)
        expertNameConn = v.findViewById(R.id.expert_name_conencting)
        connectingLayout = v.findViewById(R.id.connecting_layout)
        mainLayout = v.findViewById(R.id.main_chat)
        timer = v.findViewById(R.id.chat_status)
        chatRecyclerView = v.findViewById(R.id.text_messages)
        sendBtn = v.findViewById(R.id.send_btn)
        scrollDownBtn = v.findViewById(R.id.scroll_down_bt)
        badgeNumber = v.findViewById(R.id.badge)
        v.findViewById<View>(R.id.circle_progress_bar)
        editorLayout = v.findViewById(R.id.chat_editor)

        // Stays disabled until onTextChanged sees text that filterSpecialChars does not reduce to
        // empty.
        sendBtn.isEnabled = false
        // The filtered text is sent and added to the adapter before the editor is cleared.
        // setText("") runs the watcher with empty text, which disables the button again before
        // typing is cancelled.
        sendBtn.setOnClickListener { v1 ->
            var msgBody = CharByCharPresenter.filterSpecialChars(charEditor.text.toString())
            mPresenter.onMessageSent(msgBody, false)
            adapter!!.addNewMessage(ChatMessage(2, msgBody))
            updateUI()
            charEditor.setText("")
            chatVm!!.cancelTyping()
            scrollToLastMessage()
        }
        // Hides the button and syncs the badge; unSeenMessage itself is only reset by
        // onScrolledToBottom or onStartChat.
        scrollDownBtn.setOnClickListener { v1 ->
            scrollToLastMessage()
            setBadgeVisibility(false)
        }

        mChangeStateBtn.setOnClickListener { view ->
            mPresenter.onChangeStateClicked()
            Utility.hideKeyboard(activity)
        }

        charEditor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (lastTypingTime == 0L) {
                    // first keystroke: start the typing interval timer and notify the server
                    val mViewModel = this@ChatFragment.mPresenter.mViewModel
                    val typingTimer = Timer()
                    mViewModel.typingIntervalTimer = typingTimer
                    // Runs on the Timer's own thread, not the main thread. It ticks every 1000 ms
                    // after a 1000 ms delay and cancels typing once no key has come for over 1 s;
                    // a zero lastTypingTime means it is already cancelled. For example, last key at
                    // 5000 ms and a tick at 6200 ms gives 1200 > 1000, so typing is cancelled.
                    typingTimer.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            if (lastTypingTime != 0L && System.currentTimeMillis() - lastTypingTime > 1000L) {
                                mViewModel.cancelTyping()
                            }
                        }
                    }, 1000L, 1000L)
                    // The start-typing message is sent only on a live connection, but the interval
                    // timer above is started either way.
                    val mInteractor: KServerInteractor = this@ChatFragment.mPresenter.mInteractor
                    if (mInteractor.mConnection.isConnected()) {
                        mInteractor.mConnection.sendMessage(KM_StartTypingMessage().buildJson(), null)
                    }
                }
                // setText("") in the send handler also runs this listener and refreshes the
                // timestamp; onStartChat resets it to 0 after its setText("").
                lastTypingTime = System.currentTimeMillis()
                // Text made only of characters that filterSpecialChars strips keeps the button
                // disabled, just like empty text.
                if (s.isEmpty() || CharByCharPresenter.filterSpecialChars(s.toString()).isEmpty()) {
                    sendBtn.setImageResource(R.drawable.chat_send_btn_disabled)
                    sendBtn.isEnabled = false
                } else {
                    sendBtn.isEnabled = true
                    sendBtn.setImageResource(R.drawable.chat_send_btn)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // bottom < oldBottom means the list's bottom moved up. With SOFT_INPUT_ADJUST_RESIZE this
        // happens when the keyboard opens, and the newest message is kept in view.
        chatRecyclerView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom < oldBottom) {
                //resized up
                scrollToLastMessage()
            }
        }

        // The presenter keeps only a weak reference, while the message presenter keeps a strong
        // one that onDestroy clears. Injection depends on the appComponent built in onCreate, and
        // onStartChat runs only after all views are bound.
        mPresenter.mView = WeakReference(this)
        val messagePresenter = mPresenter.mMessageReceivedPresenter
        messagePresenter.mView = this
        SdkApplication.appComponent!!.inject(messagePresenter)
        mPresenter.onStartChat()
        // The adapter built here is replaced in onViewCreated, which runs after this method
        // returns. expertImage, set here, is what that later adapter receives.
        try {
            this.expertName.text = mAdvisor!!.getName()
            this.expertNameConn.text = mAdvisor!!.getName()
            Glide.with(this.activity!!).load(mAdvisor!!.thumbnailImageUrl).centerCrop()
                    .into(this.expertIcon)
            expertImage = mAdvisor!!.thumbnailImageUrl
            adapter = ChatAdapter(expertImage, activity)
            Glide.with(this.activity!!).load(mAdvisor!!.thumbnailImageUrl).centerCrop()
                    .into(this.expertIconConn)


        } catch (e: JSONException) {
            e.printStackTrace()

        }

        // Returning false lets the editor keep its normal focus and cursor handling after
        // notifyAlphaChanges.
        charEditor.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            mPresenter.notifyAlphaChanges()
            false
        })


        return v
    }

    /**
     * The list is hidden when enableLastTranscriptDisplay is nonzero; setOnlineMode makes it
     * visible again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (ConfigurationManager.getInstance().enableLastTranscriptDisplay() != 0)
            this.chatRecyclerView.visibility = View.GONE
        mLayoutManager = WrapContentLinearLayoutManager(activity!!)
        chatRecyclerView.layoutManager = mLayoutManager
        chatRecyclerView.itemAnimator = ChatItemAnimator()
        adapter = ChatAdapter(expertImage, activity)
        chatRecyclerView.adapter = adapter
        // Returning false lets the list still scroll after the keyboard is hidden.
        chatRecyclerView.setOnTouchListener(object: View.OnTouchListener { override fun onTouch(v: View, event: MotionEvent): Boolean { Utility.hideKeyboard(activity)
            mPresenter.notifyAlphaChanges()
            return false
        } })

        // Scrolling up shows scrollDownBtn, whose visibility is the isScrolled flag. Reaching the
        // bottom hides it and zeroes the unseen count.
        val scrollListener = object : OnVerticalScrollListener() {
            override fun onScrolledUp(dy: Int) {
                super.onScrolledUp(dy)
                setBadgeVisibility(true)
            }

            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                setBadgeVisibility(false)
                unSeenMessage = 0
            }
        }
        chatRecyclerView.addOnScrollListener(scrollListener)
        val activity = activity ?: return


        // Saves the current status bar color in ColorUtils.statusBarColor for onDestroy to
        // restore, then sets a white bar with the light flag so its icons are drawn dark.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                ColorUtils.statusBarColor = activity.window.statusBarColor
                view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                activity.window.statusBarColor = Color.WHITE
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Resets the chat to an empty adapter, zero unseen items, offline styling and the connecting
     * overlay. lastTypingTime is zeroed after setText(""), because that call runs the watcher,
     * which stamps the time.
     */
    override fun onStartChat() {
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        adapter = ChatAdapter(expertImage, activity)
        chatRecyclerView.adapter = adapter
        unSeenMessage = 0
        setOfflineMode()
        connectingLayout.visibility = View.VISIBLE
        editorLayout.visibility = View.VISIBLE
        setBadgeVisibility(false)
        charEditor.setText("")
        lastTypingTime = 0
    }

    /**
     * Posted because the presenter may call this from another thread. It adds the notice and shows
     * the timer as 00:00.
     */
    override fun showChatStarted() {
        mHandler.post {
            adapter!!.addNewMessage(
                    ChatMessage(0, "Keep your session safe! Please do not exchange contact information. By keeping all communication on Advisora, you enjoy a safe and secure environment; and assistance with dissatisfaction or billing disputes.")
            )
            updateTimer(0)
        }
    }

    /**
     * The builder is set up on the calling thread, and only create and show are posted. Confirming
     * scrolls to the end and then asks the presenter to close the chat; cancelling just dismisses.
     */
    fun showHangUpDialog() {

        val builder = AlertDialog.Builder(activity!!, R.style.DialogTheme)
        builder.setMessage(activity!!.getString(R.string.nativeChatHangUpDialog))
                .setPositiveButton(activity!!.getString(R.string.nativeChatEndChatButton)) { dialog, id ->
                    scrollToLastMessage()

                    mPresenter.onCloseChat()
                }
        builder.setNegativeButton(activity!!.getString(R.string.nativeChatCancelButton)) { dialog, id -> dialog.dismiss() }
        mHandler.post {
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }

    /**
     * activity is checked inside the post because the fragment may be detached by the time it
     * runs. The dialog ignores back presses and outside touches, so one of its two buttons must be
     * used. goto_refill closes the chat through mPresenter, and refill_later calls
     * onErrorDialogBtnClick on the passed presenter.
     */
    fun showRunOutOfFundsDialog(presenter: ChatEventsPresenter) {
        mHandler.post {
            if (activity == null) {
                return@post
            }
            val builder = AlertDialog.Builder(activity!!, R.style.DialogTheme)

            val inflater = activity!!.layoutInflater
            val view = inflater.inflate(R.layout.add_funds_popup, null)
            val later = view.findViewById<TextView>(R.id.refill_later)
            builder.setView(view)
            val dialog = builder.create()
            if(Build.VERSION.SDK_INT>20)
            dialog.window!!.setBackgroundDrawable(activity!!.getDrawable(R.drawable.popup_bg_drawable))
            dialog.setCancelable(false)

            val add = view.findViewById<TextView>(R.id.goto_refill)
            add.setOnClickListener { view ->
                dialog.dismiss()
                mPresenter.onCloseChat()
            }
            later.setOnClickListener { view ->
                dialog.dismiss()
                presenter.onErrorDialogBtnClick()

            }




            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

    }

    /**
     * posBtn supplies both the label and the click listener. With no other button and cancelling
     * disabled, the positive button is the only way to close the dialog.
     */
    override fun showDialog(title: String, message: String, posBtn: ChatDialogButton) {

        mHandler.post {
            if (activity == null) {
                return@post
            }
            val builder = AlertDialog.Builder(activity!!, R.style.DialogTheme)

            builder.setMessage(message)
                    .setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton(posBtn.mBtnText, posBtn)
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    /**
     * Runs directly rather than through mHandler, so it has to be called on the main thread.
     */
    fun setChangeStateBtnTxt(txt: String) {
        mChangeStateBtn.text = txt
        Utility.hideKeyboard(activity)

    }

    /**
     * Not posted, so it has to run on the main thread. It dims five views and the background to
     * 0.3 alpha and disables the editor; setOnlineMode fades the same views back.
     */
    override fun setOfflineMode() {
        expertName.alpha = 0.3f
        expertIcon.alpha = 0.3f
        timer.alpha = 0.3f
        this.mainLayout!!.setBackgroundColor(ColorUtils.getColorWithAlpha(this.mainColor, 0.3f))
        charEditor.isEnabled = false
        charEditor.alpha = 0.3f
        sendBtn.setImageResource(R.drawable.chat_send_btn_disabled)
        sendBtn.alpha = 0.3f
    }

    /**
     * Hides the connecting overlay and shows the list, then fades the five views from 0.3 to 1.0
     * over 400 ms. The background jumps to full alpha when the fade starts, and the editor is
     * enabled at once, not when the fade ends. The send button image is left to onTextChanged.
     */
    override fun setOnlineMode() {

        mHandler.post {

            connectingLayout.visibility = View.GONE
            chatRecyclerView.visibility = View.VISIBLE
            val animators = ArrayList<Animator>()
            animators.add(ObjectAnimator.ofFloat(expertName, "alpha", 0.3f, 1.0f))
            animators.add(ObjectAnimator.ofFloat(expertIcon, "alpha", 0.3f, 1.0f))
            animators.add(ObjectAnimator.ofFloat(timer, "alpha", 0.3f, 1.0f))
            animators.add(ObjectAnimator.ofFloat(sendBtn, "alpha", 0.3f, 1.0f))
            animators.add(ObjectAnimator.ofFloat(charEditor, "alpha", 0.3f, 1.0f))

            val animatorSet = AnimatorSet()
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    mainLayout!!.setBackgroundColor(ColorUtils.getColorWithAlpha(mainColor, 1.0f))

                }

                override fun onAnimationEnd(animation: Animator) {
                    activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    scrollToLastMessage()

                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            animatorSet.playTogether(animators)
            animatorSet.duration = 400
            animatorSet.start()
            charEditor.isEnabled = true
        }

    }

    override fun NotifyChatMessageChanged() {
        updateUI()
    }

    /**
     * Treats the last position as the removed one. With 5 items it removes 4 and rebinds positions
     * 0 to 3. A pending unseen count drops by one while scrolled up, and the list then jumps to
     * the end without animation.
     */
    override fun NotifyItemDeleted() {
        mHandler.post {

            val index = adapter!!.itemCount - 1
            adapter!!.notifyItemRemoved(index)
            adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount - 1)
            adapter!!.lastPosition--
            if (isScrolled() && unSeenMessage > 0) {
                unSeenMessage--
            }
            updateBadgeCounterOrScroll(true)

        }
    }

    /**
     * Does a full refresh. While scrolled up each insert adds one to the badge count, for example
     * from 2 to 3; otherwise the list scrolls to the end.
     */
    override fun NotifyItemInserted() {
        mHandler.post {

            adapter!!.notifyDataSetChanged()
            if (isScrolled()) {
                unSeenMessage++
            }
            updateBadgeCounterOrScroll(false)
        }
    }

    /**
     * The guard avoids smoothScrollToPosition(-1) on an empty list. With 7 items it scrolls to
     * position 6.
     */
    internal fun scrollToLastMessage() {
        if (adapter!!.itemCount == 0) {
            return
        }
        chatRecyclerView.smoothScrollToPosition(adapter!!.itemCount - 1)
    }

    private fun updateUI() {
        mHandler.post {
            adapter!!.notifyDataSetChanged()

            updateBadgeCounterOrScroll(false)
        }
    }

    /**
     * The visibility of scrollDownBtn, as set by setBadgeVisibility, is the only record of whether
     * the user has scrolled away from the bottom.
     */
    private fun isScrolled(): Boolean {
        return scrollDownBtn.visibility == View.VISIBLE
    }

    /**
     * When scrolled up with unSeenMessage 3, the badge fades out over 200 ms and its text becomes
     * "3" when the fade ends. It then draws at full alpha again, since fillAfter is not set. A
     * zero count clears the badge and hides the button only if the last item is visible. At the
     * bottom, a removal jumps straight to the end, and any other change smooth-scrolls there.
     */
    private fun updateBadgeCounterOrScroll(justRemoved: Boolean) {
        if (isScrolled()) {
            if (unSeenMessage > 0) {
                badgeNumber.visibility = View.VISIBLE
                val anim = AlphaAnimation(1.0f, 0.0f)
                anim.duration = 200 //You can manage the blinking time with this parameter
                anim.repeatCount = 0
                anim.repeatMode = Animation.REVERSE
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {

                    }

                    override fun onAnimationEnd(p0: Animation?) {
                        badgeNumber.text = Integer.toString(unSeenMessage)

                    }

                    override fun onAnimationRepeat(p0: Animation?) {
                    }

                })
                badgeNumber.startAnimation(anim)
            } else if (unSeenMessage == 0) {
                removeBadgeNumber()
                if (mLayoutManager.findLastVisibleItemPosition() == adapter!!.itemCount - 1)
                    setBadgeVisibility(false)
            }
        } else {
            if (justRemoved) {
                if (adapter!!.itemCount == 0)
                    return
                chatRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
            } else {
                scrollToLastMessage()
            }
        }
    }

    private fun removeBadgeNumber() {
        badgeNumber.text = ""
        badgeNumber.visibility = View.GONE
    }

    /**
     * Toggles the button that isScrolled reads and syncs the badge with the count. A count above 0
     * keeps the badge visible even when the button is hidden.
     */
    private fun setBadgeVisibility(visible: Boolean) {
        if (visible) {
            scrollDownBtn.visibility = View.VISIBLE
        } else {
            scrollDownBtn.visibility = View.GONE
        }
        if (unSeenMessage > 0) {
            badgeNumber.visibility = View.VISIBLE
        }
        if (unSeenMessage == 0) {
            removeBadgeNumber()
        }
    }

    override fun showPaidSessionBegun() {
        showSystemMessage(activity!!.getString(R.string.nativeChatPaidSessionStartedMessage))
    }

    /**
     * The adapter is changed on the calling thread, and the refresh is posted through
     * NotifyItemInserted, so scrolled-up users see the badge count rise.
     */
    override fun showSystemMessage(message: String) {
        adapter!!.addNewMessage(
                ChatMessage(3, message)
        )
        NotifyItemInserted()
    }

    override fun show3FM() {
        showSystemMessage(activity!!.getString(R.string.nativeChat3FMStartedMessage))
    }

    /**
     * Hides the input row so no more messages can be typed.
     */
    override fun onChatClosed() {
        editorLayout.visibility = View.GONE
        Utility.hideKeyboard(activity)

    }

    override fun showRate() {
        activity!!.finish()
    }


    override fun onExitScreen() {
        activity!!.finish()
    }

    /**
     * Inserts expertFee divided by 60.0 between the two strings; for example, a fee of 90 shows as
     * 1.5.
     */
    override fun showFeeChanged() {
        val message = activity!!.getString(R.string.nativeChatExpertChangedFeeMessage1) + java.lang.Double.valueOf(KserverSessionInfo.getInstance().expertFee) / 60.0 + activity!!.getString(R.string.nativeChatExpertChangedFeeMessage2)
        adapter!!.addNewMessage(
                ChatMessage(3, message)
        )
        NotifyItemInserted()

    }

    /**
     * View references are cleared before disposeRequests and moveToDisconnectedState run, so any
     * callback from them finds no view. The global component and session singleton are reset for
     * the next chat, and the status bar color is restored only if one was saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.mView = null
        mPresenter.mMessageReceivedPresenter.mView = null
        mPresenter.disposeRequests()
        chatVm!!.mPresenter.moveToDisconnectedState()
        SdkApplication.appComponent = null
        KserverSessionInfo.sInstance=null
        chatVm = null
        val activity = activity

        try {
            if (activity != null && Build.VERSION.SDK_INT >= 23 && ColorUtils.statusBarColor != 0) {
                activity.window.statusBarColor = ColorUtils.statusBarColor

            }
        } catch (e: Exception) {
        }

    }


    /**
     * Not posted, so callers must be on the main thread. 125 seconds gives 2 minutes and 5
     * seconds, shown as "02:05"; minutes do not wrap, so 3600 shows as "60:00".
     */
    internal fun updateTimer(seconds: Int) {
        val mins = seconds / 60
        val secs = seconds % 60

        this@ChatFragment.timer.text = String.format("%02d:%02d", mins, secs)
    }

    override fun onDetach() {
        super.onDetach()

    }

    override fun onClick(v: View) {

    }

    /**
     * Turns on predictive item animations for ChatItemAnimator; onLayoutChildren only delegates to
     * the superclass.
     */
    inner class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
            super.onLayoutChildren(recycler, state)
        }

        override fun supportsPredictiveItemAnimations(): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Passes no arguments, so an instance made here has no advisor and mAdvisor stays null.
         */
        fun newInstance(): ChatFragment {
            return ChatFragment()
        }
    }

}
