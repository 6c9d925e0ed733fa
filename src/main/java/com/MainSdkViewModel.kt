/*
 * Holds the state for starting a chat. startChat requests the expert's details by id,
 * ParseAdvisorFunction turns the body into an Advisor, and AdvisorObserver stores it in
 * advisorParam and then fires the startChat event. Subscriptions live in disposables until the
 * view model is cleared.
 */
package com

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.authentication.SingleLiveEvent
import com.dortavik.expert.ExpertParserInterface
import com.dortavik.expert.ExpertRepository
import com.dortavik.nativeChat.model.Advisor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

class MainSdkViewModel(
    val expertRepository: ExpertRepository,
    internal val expertParserInterface: ExpertParserInterface
) : ViewModel() {

    val disposables = CompositeDisposable()
    internal val advisorParam = MutableLiveData<Advisor>()
    val startChat = SingleLiveEvent<Boolean>()


    /**
     * Fetches the advisor's profile off the main thread; startChat fires on the main thread once
     * advisorParam holds it.
     */
    fun startChat(expertId: Int) {
        // The request body is a map with the single key "ExpertId"; any failure, including one
        // thrown while parsing in map, reaches AdvisorObserver.onError, and startChat then never
        // fires.
        disposables.add(expertRepository.service.getExpertDetailsById(hashMapOf<String, Any>("ExpertId" to expertId))
            .subscribeOn(Schedulers.io())
            .map(ParseAdvisorFunction<ResponseBody, Any>(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(AdvisorObserver(this)))
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any pending request, so AdvisorObserver cannot write to this view
        // model once it is cleared.
        disposables.clear()
        disposables.dispose()
    }

}
