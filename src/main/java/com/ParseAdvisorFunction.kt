/*
 * Maps a raw response body to an Advisor via the view model's parser; reading the body consumes
 * it.
 */
package com

import io.reactivex.functions.Function
import okhttp3.ResponseBody

class ParseAdvisorFunction<T, R>(val model : MainSdkViewModel) : Function<T, R> {

    override fun apply(t: T): R =
        model.expertParserInterface.parseAdvisor((t as ResponseBody).string()) as R
}
