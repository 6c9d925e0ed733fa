/*
 * Tests how CharByCharPresenter builds chat messages from streamed characters. Backspaces delete
 * characters or whole messages, while newlines and long text start new messages. The presenter
 * gets its view model through the generated members injector and a view whose methods do nothing.
 * incoming reads the type-1 messages by reflection and strips special characters from them.
 */
package com.dortavik.nativeChat.presenter

import com.dortavik.nativeChat.model.ChatDialogButton
import com.dortavik.nativeChat.view.ChatFragment
import com.dortavik.nativeChat.view.ChatMessage
import com.dortavik.nativeChat.view.ChatViewInterface
import com.dortavik.nativeChat.view.ChatViewModel
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CharByCharPresenterTest {
    private val viewModel = ChatViewModel(ChatFragment())
    private val presenter = CharByCharPresenter()

    init {
        // Seeds a type-0 notice so the incoming text does not start the list, and the second test
        // clears it to cover that case.
        viewModel.addNewMessage(ChatMessage(0, "notice"))
        CharByCharPresenter_MembersInjector.injectMViewModel(presenter, viewModel)
        presenter.mView = object : ChatViewInterface {
            override fun showRate() {}
            override fun setOnlineMode() {}
            override fun setOfflineMode() {}
            override fun show3FM() {}
            override fun showPaidSessionBegun() {}
            override fun showFeeChanged() {}
            override fun NotifyChatMessageChanged() {}
            override fun NotifyItemInserted() {}
            override fun NotifyItemDeleted() {}
            override fun showDialog(title: String, message: String, button: ChatDialogButton) {}
            override fun showSystemMessage(message: String) {}
            override fun onStartChat() {}
            override fun onChatClosed() {}
            override fun showChatStarted() {}
            override fun onExitScreen() {}
        }
    }

    private fun receive(text: String) = presenter.onMessageReceived(text.toCharArray())

    // ChatMessage.message is package-private to the view package
    private fun incoming() = viewModel.mChatMessages.values.filter { it.type == 1 }.map {
        CharByCharPresenter.filterSpecialChars(ChatMessage::class.java.getDeclaredField("message")
            .apply { isAccessible = true }.get(it) as String)
    }

    @Test
    fun backspacesDeleteAndNewlinesAndLongTextSplit() {
        // a and b form a message, the first backspace leaves a, and the second deletes the only
        // character, which removes the message. c then starts a new message, and the newline ends
        // it.
        receive("ab\b\bc\n")
        assertEquals("deleting the only character removes the message", listOf("c"), incoming())

        receive("next\n")
        assertEquals(listOf("c", "next"), incoming())

        // 41 copies of "word " make 205 characters, and the test expects them as one trimmed
        // message, with tail starting the next.
        val long = "word ".repeat(41)
        receive(long + "tail")
        assertEquals(listOf("c", "next", long.trim(), "tail"), incoming())
    }

    @Test
    fun aBackspaceRemovesAOneCharacterMessageFirstInTheList() {
        viewModel.mChatMessages.clear()
        receive("x\b")
        assertEquals(emptyList<String>(), incoming())
    }

    @Test
    fun aCollectedViewCountsAsDetached() {
        val events = ChatEventsPresenter()
        events.mView = WeakReference(null)
        events.onServerError()
        assertFalse(events.isViewAttached)
    }

    @Test
    fun aBackspaceWithNoMessageSkipsOnlyItself() {
        // A leading backspace with nothing to delete is dropped. filterSpecialChars strips the
        // outer space, newlines and backspaces without applying them, so " h\ni\b\b\n" gives hi.
        receive("\bhello")
        assertEquals(listOf("hello"), incoming())
        assertEquals("hi", CharByCharPresenter.filterSpecialChars(" h\ni\b\b\n"))
    }
}
