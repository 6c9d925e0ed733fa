/*
 * Retrofit service interface whose methods each POST to a path relative to the base URL supplied
 * when the service is created, for example the AppApiUrl preference used for getLastTranscript.
 * Request bodies are maps serialized by the configured converter, and getProfile sends none.
 * Observable methods return RxJava streams that emit the parsed body, while the caller must
 * execute or enqueue the Call methods.
 */
package com.dortavik.nativeChat.network;

import com.authentication.model.UserProfile;
import com.authentication.token.Token;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface KasambaAPI {

    @POST("Pages/ExpertProfile")
    Observable<ResponseBody> getExpertDetailsById(@Body Map<String, Object> hashMap);

    @POST("Member/Transcript/GetLastTranscript")
    Observable<ResponseBody> getLastTranscript(@Body Map<String, Object> hashMap);

    @POST("Experts/Experts/AddToFavoriteList")
    Call<ResponseBody> addToFavorite(@Body Map<String, Object> hashMap);

    @POST("Member/Tracking/AddSessionMetadata")
        Call<ResponseBody> addChatMemTracking(@Body Map<String, Object> hashMap);

    @POST("Member/Tracking/AddSessionUserAgentDetails")
    Call<ResponseBody> addChatSessionUserAgent(@Body Map<String, Object> hashMap);

    @POST("Member/Account/SignUp")
    Observable<Token> emailSignUp(@Body Map<String, Object> hashMap);

    @POST("Member/Account/SignIn")
    Observable<Token> emailSignIn(@Body Map<String, Object> hashMap);

    @POST("Member/Account/Profile")
    Observable<UserProfile> getProfile();

}
