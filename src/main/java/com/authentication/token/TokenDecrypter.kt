/*
 * Encrypts and decrypts token strings by passing each one to the MyCrypt singleton.
 */
package com.authentication.token

class TokenDecrypter : TokenDecrypterInterface {

    override fun encryptToken(token: String): String = MyCrypt.getInstance().encrypt(token)

    override fun decryptToken(token: String): String = MyCrypt.getInstance().decrypt(token)
}
