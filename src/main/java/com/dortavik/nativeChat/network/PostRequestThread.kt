/*
 * Runs one POST on a background thread with a fresh Apache HttpClient. It copies headers from a
 * JSON array of key/value objects, attaches a form or JSON body, executes the request and checks
 * the status. A 401 whose X-ErrorId parses to the access-token-expired code clears the stored
 * token, queues the request in SessionManager as a PendingPostDataRequest and asks for a new
 * token. Other non-2xx statuses are logged together with the response body.
 */
package com.dortavik.nativeChat.network

import android.util.Log
import com.dortavik.authentication.ProfileManager
import cz.msebera.android.httpclient.HttpResponse
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity
import cz.msebera.android.httpclient.client.methods.HttpPost
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder
import cz.msebera.android.httpclient.message.BasicNameValuePair
import cz.msebera.android.httpclient.util.EntityUtils
import org.json.JSONArray
import org.json.JSONObject

internal class PostRequestThread(private val manager: NewNetworkManager,
                        private val url: String, private val headers: JSONArray?,
                        private val entitiesParameters: JSONArray?,
                        private val jsonBody: JSONObject?,
                        private val serverCallback: NewNetworkManager.ServerCallback?) : Thread() {

    override fun run() {

        val client = HttpClientBuilder.create().useSystemProperties().build()
        val post = HttpPost(url)
        // Any failure, network or parsing, ends in the catch below, which logs it; the client is
        // closed either way.
        try {
            var response: HttpResponse? = null
            var result: String? = null

            if (headers != null) {
                for (i in 0 until headers.length()) {
                    val headerJsonObject = headers.get(i) as JSONObject
                    // getString throws if "key" or "value" is missing, and a non-object entry
                    // fails the cast; in either case the catch logs it and nothing is sent.
                    val key = headerJsonObject.getString("key")
                    // The Authorization header always gets a fresh token, except when deactivating push
                    post.setHeader(key, if (key != null && key.equals("Authorization") && !url.endsWith("/Member/Notification/DeactivatePushSubscription")) "Bearer " + SessionManager.getInstance().getValidAccessToken() else headerJsonObject.getString("value"))
                }
            }

            // Builds a form body from key/value objects; if jsonBody is also given, its setEntity
            // below replaces this one.
            if (entitiesParameters != null) {
                val urlParameters = ArrayList<BasicNameValuePair>()
                for (i in 0 until entitiesParameters.length()) {
                    val jsonObject = entitiesParameters.get(i) as JSONObject
                    urlParameters.add(
                        BasicNameValuePair(
                            jsonObject.getString("key"),
                            jsonObject.getString("value")
                        )
                    )
                }
                post.setEntity(UrlEncodedFormEntity(urlParameters))
            }

            if (jsonBody != null) {
                val requestEntity = NewNetworkManager.createStringEntity(jsonBody)
                post.setEntity(requestEntity)
            }

            response = client.execute(post)
            // The body is read before the status check so that a failed call can log it; toString
            // consumes the entity.
            result = if (response!!.entity != null) EntityUtils.toString(response!!.entity) else null
            val statusCode = response.statusLine.statusCode
            // For example, 204 counts as success, while 300 or 199 goes to the error path.
            if (statusCode < 200 || statusCode >= 300) {
                if (statusCode == 401) {
                    // A 401 without an X-ErrorId header, or with a non-numeric value, throws here,
                    // so it is logged by the catch and not queued.
                    val xError = response!!.getHeaders("X-ErrorId")
                    val errorValue = xError[0].value
                    val errorCode = Integer.parseInt(errorValue)
                    if (NewNetworkManager.ErrorCode.ACCESS_TOKEN_EXPIRED.value == errorCode) {

                        // Invalidate the stored token and queue the request until a new one is fetched
                        val profileManager = ProfileManager.getInstance()
                        if (profileManager.mToken != null) {
                            profileManager.mToken!!.mAccessToken = ""
                            profileManager.mToken!!.mExpires = 0
                        }

                        // The request joins the queue before the token call, so it is already
                        // waiting when the new token arrives.
                        SessionManager.getInstance().requests
                            .add(
                                manager.PendingPostDataRequest(
                                    url,
                                    entitiesParameters, jsonBody, headers, serverCallback
                                )
                            )
                        SessionManager.getInstance().getValidAccessToken()
                        return
                    }
                }

                result = if (result != null) result else " Result is null"
                if (serverCallback != null) {
                    Exception(result)
                }
                Log.e("PostRequestThread", "$url failed with $statusCode: $result")
                return
            }

            if (serverCallback != null) {
            }
        } catch (e: Throwable) {
            Log.e("PostRequestThread", "$url failed", e)
        } finally {
            // Also runs after each return above, so the client is closed on every path.
            client.close()
        }

    }


}
