/*
 * Empty repository type that inherits all behaviour from BaseAuthRepository and adds nothing.
 */
package com.authentication.facebookAuthentication

import com.authentication.emailAuthentication.BaseAuthRepository

class FaceBookAuthRepository() : BaseAuthRepository() {

}
