package com

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.authentication.SingleLiveEvent
import com.dortavik.expert.ExpertParserInterface
import com.dortavik.expert.ExpertRepository
import com.dortavik.nativeChat.model.Advisor
import io.reactivex.disposables.CompositeDisposable

class MainSdkViewModel(
    val expertRepository: ExpertRepository,
    internal val expertParserInterface: ExpertParserInterface
) : ViewModel() {

    /**
     * Holds this view model's subscriptions so they are disposed in onCleared.
     */
    val disposables = CompositeDisposable()
    internal val advisorParam = MutableLiveData<Advisor>()
    val startChat = SingleLiveEvent<Boolean>()


    override fun onCleared() {
        super.onCleared()
        // clear ends current subscriptions, and dispose then makes any later add dispose its
        // argument at once.
        disposables.clear()
        disposables.dispose()
    }

}
