/*
 * Retrofit callback that reads a response body as JSON and logs its responseStatus under the
 * UserAgent tag, and logs the error message on failure; a null response or body is ignored.
 */
package com.dortavik.nativeChat.network

import android.util.Log
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UserAgentCallback (private val manager: NewNetworkManager): Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
        if (response != null && response.body() != null) {
            try {
                // string() consumes the body; bad JSON or a missing field is printed by the catch.
                val responseBody = response.body()!!.string()
                val responseObject = JSONObject(responseBody)
                val responseStatus = responseObject.getString("responseStatus")
                Log.i("UserAgent", responseStatus)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.e("UserAgent", t.message)


    }


}
