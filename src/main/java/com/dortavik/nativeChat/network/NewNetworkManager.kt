/*
 * Builds Retrofit services whose OkHttp clients carry a connectivity interceptor and a bearer
 * token that is fetched once, when the service is built. It also hands raw POSTs to
 * PostRequestThread. getInstance lazily makes one shared manager. createAPIServiceWithHeader reads
 * its base URL from shared preferences and stores its builder and client in companion fields that
 * each call replaces, while the Rx variant keeps them local and takes the URL from the caller.
 * postData starts one thread per request, and PendingPostDataRequest is the record that thread
 * queues in SessionManager when the access token has expired.
 */
package com.dortavik.nativeChat.network

import android.util.Log
import com.ConfigurationManager
import com.SdkApplication
import com.dortavik.nativeChat.model.Kserver.KserverSessionInfo
import cz.msebera.android.httpclient.HttpEntity
import cz.msebera.android.httpclient.entity.StringEntity
import java.io.IOException
import java.nio.charset.UnsupportedCharsetException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class NewNetworkManager {


    /**
     * Declares no methods; the shown code only carries it along with a request, from postData into
     * PostRequestThread and PendingPostDataRequest.
     */
    interface ServerCallback

    /**
     * Being inner, each instance is tied to a NewNetworkManager, so PostRequestThread builds it as
     * manager.PendingPostDataRequest. It holds postData's arguments in a different order, so map
     * them by name when resending.
     */
    inner class PendingPostDataRequest(
        var url: String?, var entitiesParameters: JSONArray?,
        var jsonBody: JSONObject?, var headers: JSONArray?,
        var serverCallback: NewNetworkManager.ServerCallback?
    )

    /**
     * value is matched against the integer in a 401 response's X-ErrorId header; PostRequestThread
     * checks only ACCESS_TOKEN_EXPIRED, so a header of "1" takes the token refresh path.
     */
    enum class ErrorCode private constructor(@JvmField val value: Int) {

        ACCESS_TOKEN_EXPIRED(1),
        REFRESH_TOKEN_EXPIRED(2)
    }


    companion object {
        private var instance: NewNetworkManager? = null
        /**
         * Set only by createAPIServiceWithHeader and overwritten on each call; reading any of
         * these three before that first call throws UninitializedPropertyAccessException.
         */
        private lateinit var client: OkHttpClient
        private lateinit var httpClient: OkHttpClient.Builder
        private lateinit var builder: Retrofit.Builder

        @JvmStatic
        fun getInstance(): NewNetworkManager {

            if (instance == null) {
                instance = NewNetworkManager()
            }
            return instance!!
        }


        /**
         * Wraps the JSON text as a UTF-8 entity with a JSON content type. Only
         * UnsupportedCharsetException is caught, giving null, while a null jsonObject throws a
         * NullPointerException at the !!.
         */
        @JvmStatic
        fun createStringEntity(jsonObject: JSONObject?): HttpEntity? {

            var entity: StringEntity? = null
            try {
                entity = StringEntity(jsonObject!!.toString(), "UTF-8")
                entity!!.setContentType("application/json; charset=UTF-8")
            } catch (e: UnsupportedCharsetException) {
            }

            return entity
        }

    }


    /**
     * The base URL comes from the "ApiServiceUrl" preference with a built-in fallback. Every call
     * builds a new client, so services made earlier keep the token they were built with.
     */
    fun <S> createAPIServiceWithHeader(
        c: Class<S>
    ): S {
        httpClient = OkHttpClient.Builder()
        builder = Retrofit.Builder()
            .baseUrl(ConfigurationManager.getInstance().mSharedPrefs.getString("ApiServiceUrl",
                "https://api.advisor-service.example/")!!)
            .addConverterFactory(GsonConverterFactory.create())

        // If fetching the token throws, the exception is printed and requests go out with the
        // header "Bearer " and no token.
        var accessToken = ""
        try {
            accessToken = SessionManager.getInstance().getValidAccessToken()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        client = httpClient
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(ConnectivityInterceptor(SdkApplication.appContext))
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()

                    // header() replaces any Authorization header already on the request rather
                    // than adding a second one; method and body are copied unchanged.
                    val request = original.newBuilder()
                        .header("Authorization", "Bearer $accessToken")
                        .method(original.method(), original.body())
                        .build()

                    return chain.proceed(request)
                }
            })
            .build()

        return builder.client(client)
            .build()
            .create(c)
    }

 /**
  * Sends an asynchronous request that marks the session's expert as a favourite for its member,
  * with contact permission off. The response is only logged and parsed, so callers get no result.
  */
 fun addToFavorite() {
        val params = HashMap<String, Any>()
        params["guid"] = KserverSessionInfo.getInstance().token
        params["memberID"] = KserverSessionInfo.getInstance().clientId
        params["expertID"] = KserverSessionInfo.getInstance().expertId
        params["allowExpertToContactMember"] = false
        params["addToFavoriteList"] = true
        val kasambaAPI = createAPIServiceWithHeader(KasambaAPI::class.java)
        kasambaAPI.addToFavorite(params)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>?) {
                        Log.i("NativeChat", "addedToFav")
                        if (response != null) {
                            try {
                                if (response.body() != null) {
                                    // string() consumes the body, so it can be read only once; a
                                    // non-JSON body or a missing responseStatus lands in the
                                    // catch.
                                    val responseObject = JSONObject(response.body()!!.string())
                                    if (responseObject.getString("responseStatus") == "0") {

                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Log.e("NativeChat", "error-addedToFav")
                    }
                })


    }


    /**
     * Sends the POST on its own thread; a request that meets an expired access token is queued in
     * SessionManager and sent again through here once a new token is fetched.
     */
    fun postData(url: String?, headers: JSONArray?, entitiesParameters: JSONArray?,
                 jsonBody: JSONObject?, serverCallback: ServerCallback?) {
        // url!! throws on the caller's thread, before any thread starts, if url is null.
        PostRequestThread(this, url!!, headers, entitiesParameters, jsonBody, serverCallback).start()
    }

    /**
     * Unlike createAPIServiceWithHeader, this keeps the builder and client local and takes the
     * base URL as a parameter. It also adds the RxJava2 adapter, so the interface may return Rx
     * types.
     */
    fun <S> createAPIServiceWithHeaderRx(
        c: Class<S>, baseUrl: String
    ): S {
        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())

        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        val httpClient = OkHttpClient.Builder()
        // As in the non-Rx builder, the token is read once here and used by the interceptor for
        // every call the service makes.
        var accessToken = ""
        try {
            accessToken = SessionManager.getInstance().getValidAccessToken()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val client = httpClient
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(ConnectivityInterceptor(SdkApplication.appContext))
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()

                    val request = original.newBuilder()
                        .header("Authorization", "Bearer $accessToken")
                        .method(original.method(), original.body())
                        .build()

                    return chain.proceed(request)
                }
            })
            .build()

        return builder.client(client)
            .build()
            .create(c)
    }
}
