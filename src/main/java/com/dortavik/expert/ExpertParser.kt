/*
 * Parses a JSON response string, takes its "Advisors" object and builds an Advisor from it;
 * malformed JSON or a missing key throws JSONException.
 */
package com.dortavik.expert

import com.dortavik.nativeChat.model.Advisor
import org.json.JSONException
import org.json.JSONObject

class ExpertParser : ExpertParserInterface {

    @Throws(JSONException::class)
    override fun parseAdvisor(res: String): Advisor {

        val jsonObject = JSONObject(res)
        val advisorJson = jsonObject.getJSONObject("Advisors")

        return Advisor(advisorJson)

    }

}
