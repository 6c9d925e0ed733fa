/*
 * A WebView value callback that ignores the value it receives and flushes the shared CookieManager
 * so cookies are persisted.
 */
package com.dortavik.nativeChat.network;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

public final class CookieFlushCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object value) {
        CookieManager.getInstance().flush();
    }
}
