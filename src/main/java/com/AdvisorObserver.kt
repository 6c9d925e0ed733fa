package com

import android.util.Log
import com.dortavik.nativeChat.model.Advisor
import io.reactivex.observers.DisposableObserver

class AdvisorObserver(val model : MainSdkViewModel) : DisposableObserver<Any>() {
    override fun onNext(advisor: Any) {
       // The advisor is set before startChat fires, so startChat observers read the new advisor.
       model.advisorParam.value = advisor as Advisor
        model.startChat.value = true
    }

    override fun onError(e: Throwable) {
        // Log rejects a null message, so errors without one are logged as "null"
        Log.e("error", e.message.toString())
    }

    override fun onComplete() {

    }
}
