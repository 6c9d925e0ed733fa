/*
 * Unit tests for the static readers of KserverJsonParser. They check that missing, non-numeric or
 * unparseable fields give 0, null or false instead of throwing, and that well-formed fields are
 * read.
 */
package com.dortavik.nativeChat.model.Kserver

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KserverJsonParserTest {
    /**
     * Pastes header and data between braces, so callers pass JSON members without braces, and an
     * empty string gives an empty object.
     */
    private fun msg(header: String, data: String) = """{"MSG":{"MSGH":{$header},"MSGDATA":{$data}}}"""

    @Test
    fun malformedMessagesGiveNeutralValues() {
        assertEquals(0, KserverJsonParser.getMessageId("not json"))
        assertEquals(0, KserverJsonParser.getMessageId("""{"MSG":{}}"""))
        // A SOURCE value that is not a number also gives 0.
        assertEquals(0, KserverJsonParser.getSource(msg(""""SOURCE":"advisor"""", "")))
        assertEquals(0, KserverJsonParser.showHangUpReason(msg("", "")))
        assertNull(KserverJsonParser.getMessageText(msg("", "")))
        assertNull(KserverJsonParser.getSessionId("{}"))
        assertFalse(KserverJsonParser.isAutoHire(msg("", "")))
        assertFalse(KserverJsonParser.is3FmStarted(msg("", """"Params":{}""")))
    }

    @Test
    fun wellFormedMessagesAreRead() {
        assertEquals(2028, KserverJsonParser.getMessageId(msg(""""MSGID":"2028"""", "")))
        assertEquals(3, KserverJsonParser.showHangUpReason(msg("", """"CLOSURE_REASON":"3"""")))
        assertTrue(KserverJsonParser.isAutoHire(msg("", """"AUTO_HIRE_EXPERT":"1"""")))
        // Both spellings of the auto-hire key count.
        assertTrue(KserverJsonParser.isAutoHire(msg("", """"AutoHireExpert":"1"""")))
        // With the same clusterFreeMinutes, fmValue 3 gives true and fmValue 0 gives false.
        assertTrue(KserverJsonParser.is3FmStarted(msg("", """"Params":{"FlashParams":{"clusterFreeMinutes":"0","fmValue":"3"}}""")))
        assertFalse(KserverJsonParser.is3FmStarted(msg("", """"Params":{"FlashParams":{"clusterFreeMinutes":"0","fmValue":"0"}}""")))
    }
}
