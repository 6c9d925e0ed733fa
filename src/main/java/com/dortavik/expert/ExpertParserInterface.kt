/*
 * Contract for turning a response string into an Advisor, throwing JSONException on bad input.
 */
package com.dortavik.expert

import com.dortavik.nativeChat.model.Advisor
import org.json.JSONException

interface ExpertParserInterface {

    @Throws(JSONException::class)
    fun parseAdvisor(res: String): Advisor

}
