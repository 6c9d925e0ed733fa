/*
 * Exposes a React Native module named KasambaSdk whose one JavaScript-callable method starts the
 * Kasamba SDK with an expert id and a ban id. The constructor keeps the React context in a static
 * field, and initKasamba uses that context's current activity as host. The login outcome is only
 * logged, and nothing is reported back to JavaScript.
 */
package com.lanbedor;

import android.util.Log;

import com.KasambaApi;
import com.KasambaCallback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ui.KasambaData;

public class KasambaSdk extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private static ReactApplicationContext reactContext;

    KasambaSdk(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "KasambaSdk";
    }

    @ReactMethod
    public void initKasamba(int expertId, String banId) {

       Log.i("BanId received from React Native", banId);
       Log.i("Expert ID received from React Native", expertId + "");

        // getCurrentActivity can be null when no activity is in the foreground, and that value is
        // passed on unchanged.
        KasambaApi.INSTANCE.initKasamba(reactContext.getCurrentActivity(),
                                        new KasambaData(expertId, banId),
                                        new KasambaCallback() {
                                            @Override
                                            public void onSuccess() {
                                                Log.i("info","Success Login");

                                            }

                                            @Override
                                            public void onFailure(int code, String message) {
                                                Log.wtf("info","Login Error");
                                                Log.wtf("info",message);


                                            }
                                        }
        );
    }

}
