package stubs.server

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The body cipher of the app (app.util2.PayloadCrypto): AES/CBC with a zero IV, the key is the
 * UTF-8 bytes of the shared setting mmt.public_key, and the text travels as Base64 without line
 * breaks. PKCS5 padding on the JVM is the app's PKCS7 for AES.
 */
class Crypto(key: String) {
    private val key = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
    private val iv = IvParameterSpec(ByteArray(16))

    fun enc(text: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, iv)
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    fun dec(text: String): String {
        if (text.isBlank()) return ""
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        return String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), Charsets.UTF_8)
    }
}
