/*
 * Tests the chat screen end to end against a local chat hub and API. openChat signs a member up
 * and launches the SDK. It hands the funnel the startChat event with the hub's session and waits
 * until the connecting layout is gone. The helpers read the hub's received frames by msgID, the
 * view model's messages by type, and the dialogs still showing, while advisorEvent sends a server
 * message with a given MSGID. The tests cover the start, messages both ways, fee changes, a
 * hang-up for lack of funds, ending and reconnecting, and the last transcript.
 */
package com.dortavik.nativeChat.view

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ConfigurationManager
import com.StandInServers
import com.authentication.AuthenticationActivity
import com.dortavik.R
import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo
import com.dortavik.nativeChat.presenter.CharByCharPresenter
import com.funnelEvent
import com.launchSdk
import com.screen
import com.sessionInfo
import com.signUpMember
import com.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {
    private val standIns = StandInServers()
    private val hub = standIns.hub
    /**
     * Set by openChat, which every test calls first, so reading these earlier throws.
     */
    private lateinit var memberId: String
    private lateinit var activity: AuthenticationActivity
    private lateinit var chat: ChatFragment

    @After
    fun stop() = standIns.close()

    /** Signs a member in, opens the funnel and hands it the session, as the funnel's page does. */
    private fun openChat(pauseBeforeStart: Long = 0) {
        memberId = signUpMember()
        activity = launchSdk()
        waitUntil("the payment funnel") { activity.screen() is HybridFunnel }
        funnelEvent(activity.screen()!!, "startChat", sessionInfo(hub, memberId))
        // The optional pause falls after startChat and before the wait, and only the transcript
        // test uses it.
        Thread.sleep(pauseBeforeStart)
        waitUntil("the chat to start") {
            (activity.screen() as? ChatFragment)?.view?.findViewById<View>(R.id.connecting_layout)?.visibility == View.GONE
        }
        chat = activity.screen() as ChatFragment
    }

    private fun <T : View> view(id: Int): T = chat.view!!.findViewById(id)

    private fun viewModel() = (view<RecyclerView>(R.id.text_messages).adapter as ChatAdapter).mViewModel

    /**
     * In these tests type 0 is the notice, 1 the advisor's text, 2 the member's text, 3 a fee
     * change and 5 the transcript divider.
     */
    private fun messages(type: Int) = viewModel().mChatMessages.values.filter { it.type == type }
        .map { CharByCharPresenter.filterSpecialChars(it.message) }

    /**
     * Keeps arrival order, so tests can check both which frames the app sent and their sequence.
     */
    private fun sentIds() = hub.received.toList().map { it.getAsJsonObject("HEADER").get("msgID").asInt }

    private fun advisorEvent(msgId: Int, data: String) =
        hub.advisorSays("""{"MSG":{"MSGH":{"MSGID":"$msgId","SOURCE":"0"},"MSGDATA":$data}}""")

    /**
     * ShadowDialog lists every dialog that has been shown, so only those still showing count.
     */
    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    @Test
    fun theChatStartsWithTheLoginTheNoticeTheTimerAndTheReports() {
        openChat()

        // the login is found by its id among the hub's messages
        val login = hub.received.toList().single { it.getAsJsonObject("HEADER").get("msgID").asInt == 2035 }
        assertEquals("5f0c1d2e-member-session", login.getAsJsonObject("DATA").get("GUID").asString)
        assertTrue(messages(0).single().startsWith("Keep your session safe!"))
        assertEquals("00:00", view<TextView>(R.id.chat_status).text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.text_messages).visibility)
        assertEquals("Mira Solace", view<TextView>(R.id.expert_name).text.toString())
        // Both reports come after the start, so the test waits for them; each carries the current
        // session id, and the user-agent report also carries the member id as a number.
        waitUntil("the two reports") { standIns.api.userAgentReports.size == 1 && standIns.api.sessionReports.size == 1 }
        val sessionId = KserverSessionInfo.getInstance().sessionId
        assertEquals(sessionId, standIns.api.userAgentReports[0].get("sessionId").asString)
        assertEquals(memberId.toInt(), standIns.api.userAgentReports[0].get("memberId").asInt)
        assertEquals(sessionId, standIns.api.sessionReports[0].get("sessionId").asString)

        // A 2041 from the advisor must bring a dialog without restarting the chat, so there is
        // still one notice and the same session id.
        advisorEvent(2041, "{}")
        waitUntil("the failed start's dialog") { shownDialogs().isNotEmpty() }
        assertEquals("the chat is not started again", 1, messages(0).size)
        assertEquals(sessionId, KserverSessionInfo.getInstance().sessionId)
    }

    @Test
    fun messagesGoBothWays() {
        openChat()

        hub.advisorSays("Hello there")
        // Fine, thx loses x and h to the two backspaces, and hanks then gives Fine, thanks.
        advisorEvent(1084, """{"TEXT":"Fine, thx\b\bhanks"}""")
        waitUntil("the advisor's text") { messages(1) == listOf("Hello there", "Fine, thanks") }
        // The newline ends Fine, thanks, so x starts a third message, which the lone backspace
        // below removes.
        advisorEvent(1084, """{"TEXT":"\nx"}""")
        waitUntil("a one-letter message") { messages(1).size == 3 }
        advisorEvent(1084, """{"TEXT":"\b"}""")
        val recycler = view<RecyclerView>(R.id.text_messages)
        // Besides the count, every row must be visible and recyclable, and the row count must
        // equal the adapter's, so the deleted message leaves no leftover row.
        waitUntil("its row to go, each row shown once and its holder free") {
            val rows = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            messages(1).size == 2 && rows.size == recycler.adapter!!.itemCount &&
                rows.all { it.visibility == View.VISIBLE && recycler.getChildViewHolder(it).isRecyclable }
        }

        // Clearing first lets sentIds see only the frames that sending Hi! produces.
        hub.received.clear()
        view<EditText>(R.id.inbox_text).setText("Hi!")
        view<View>(R.id.send_btn).performClick()
        waitUntil("the member's message") { sentIds().containsAll(listOf(2082, 1084, 2083)) }
        val ids = sentIds()
        // Expects 2082, then the 1084 text frame, then a 2083 after it; the text goes out with a
        // trailing newline and the member id as its source.
        assertTrue(ids.toString(), ids.indexOf(2082) < ids.indexOf(1084) && ids.indexOf(1084) < ids.lastIndexOf(2083))
        val message = hub.received[ids.indexOf(1084)]
        assertEquals(memberId, message.getAsJsonObject("HEADER").get("source").asString)
        assertEquals("Hi!\n", message.getAsJsonObject("DATA").get("TEXT").asString)
        assertEquals(listOf("Hi!"), messages(2))
        // After a further 2.2 s there must still be exactly one 2083 from the text frame on.
        Thread.sleep(2200)
        assertEquals("typing is cancelled once", 1, sentIds().drop(ids.indexOf(1084)).count { it == 2083 })
    }

    @Test
    fun aFeeChangeShowsOnlyAfterTheInitialFee() {
        openChat()

        // The 1227 event comes first. The first 1085 fee of 120 is only stored, while the later
        // 150 shows as $2.5 per minute, which is 150 divided by 60.
        advisorEvent(1227, """{"Params":{"FlashParams":{"clusterFreeMinutes":"0","fmValue":"0"}}}""")
        advisorEvent(1085, """{"TEXT":"120"}""")
        waitUntil("the initial fee") { KserverSessionInfo.getInstance().expertFee == "120" }
        assertEquals(emptyList<String>(), messages(3))

        advisorEvent(1085, """{"TEXT":"150"}""")
        waitUntil("the fee change") { messages(3) == listOf("Your advisor changed the fee to $2.5 per minute") }
    }

    @Test
    fun aHangUpForLackOfFundsShowsItsDialogAndTheOfflineLook() {
        openChat()

        advisorEvent(2028, """{"CLOSURE_REASON":"3"}""")

        // Reason 3 is expected to open two dialogs, one holding goto_refill, and to disable the
        // input at alpha 0.3.
        waitUntil("the funds dialogs") { shownDialogs().size == 2 }
        assertTrue(shownDialogs().any { it.findViewById<View>(R.id.goto_refill) != null })
        val editor = view<EditText>(R.id.inbox_text)
        assertFalse(editor.isEnabled)
        assertEquals(0.3f, editor.alpha)
    }

    @Test
    fun endChatClosesTheSessionAndLeavesAndReconnectStartsAgain() {
        openChat()

        // The state button asks first, and confirming must send 1078, finish the activity and
        // relabel the button Reconnect; a second tap must send a second 2035.
        view<View>(R.id.changeStateBtn).performClick()
        waitUntil("the hang-up question") { shownDialogs().isNotEmpty() }
        (shownDialogs().single() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil("the close message") { sentIds().contains(1078) }
        assertTrue(activity.isFinishing)
        assertEquals("Reconnect", view<TextView>(R.id.changeStateBtn).text.toString())

        view<View>(R.id.changeStateBtn).performClick()
        waitUntil("a second login") { sentIds().count { it == 2035 } == 2 }
    }

    @Test
    fun theLastTranscriptShowsDimmedAboveItsDivider() {
        // Enables the transcript setting before the chat opens, and commit writes at once, so
        // openChat reads it.
        ConfigurationManager.getInstance().mSharedPrefs.edit().putString("transcriptChatEnableAndroid",
            """{"State":true,"Percentage":100,"MinUserID":0,"MaxUserID":99999,"MinBuildVersion":1}""").commit()
        // lets the transcript arrive before the hub's answers are handled
        openChat(pauseBeforeStart = 1500)

        val all = viewModel().mChatMessages.values.toList()
        // Expected: the transcript's member line, its two advisor lines, the divider, then the
        // notice, with only the first three marked fromTranscript.
        assertEquals(listOf(2, 1, 1, 5, 0), all.map { it.type })
        assertEquals(listOf(true, true, true, false, false), all.map { it.fromTranscript })
        assertEquals("Hi Mira, I have a question about my new job.", all[0].message)
        assertTrue(all[3].message, all[3].message.matches(Regex("Last conversation · \\d\\d:\\d\\d")))
        val recycler = view<RecyclerView>(R.id.text_messages)
        val adapter = recycler.adapter as ChatAdapter
        // Binds position 1, an advisor line from the transcript, into a new holder and expects it
        // at half alpha.
        val row = adapter.onCreateViewHolder(recycler, 1)
        adapter.onBindViewHolder(row, 1)
        assertEquals(0.5f, row.itemView.alpha)
    }
}
