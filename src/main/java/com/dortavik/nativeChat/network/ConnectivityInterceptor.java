/*
 * OkHttp interceptor that, for each call, looks up the active network through the stored Context,
 * then passes a request built from the original one down the chain and returns the chain's
 * response.
 */
package com.dortavik.nativeChat.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ConnectivityInterceptor implements Interceptor {
    /**
     * Used on every intercepted call to reach the system ConnectivityManager.
     */
    private Context mContext;

    public ConnectivityInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            activeNetwork.isConnected();
        }

        Request original = chain.request();

        Request request = original.newBuilder().build();

        return chain.proceed(request);
    }

}
