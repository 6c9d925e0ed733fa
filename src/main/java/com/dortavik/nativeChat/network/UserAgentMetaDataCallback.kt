/*
 * Retrofit callback that parses the response body as JSON and logs its responseStatus under the
 * UserAgentMetaData tag; a null response or body, bad JSON and network failures lead to no further
 * action.
 */
package com.dortavik.nativeChat.network

import android.util.Log
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UserAgentMetaDataCallback(private val manager: NewNetworkManager) : Callback<ResponseBody> {


    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
        if (response != null && response.body() != null) {
            try {
                val responseBody = response.body()!!.string()
                val responseObject = JSONObject(responseBody)
                val responseStatus = responseObject.getString("responseStatus")
                Log.i("UserAgentMetaData", responseStatus)
                if (responseStatus == "0") {

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Failures are dropped without logging.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
    }


}
