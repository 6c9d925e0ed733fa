/*
 * Declares an empty handler type that callers may pass to the Facebook ViewModel.
 */
package com.authentication.facebookAuthentication

interface ThirdPartyAuthenticationEventsHandler
