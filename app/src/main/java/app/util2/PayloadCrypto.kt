/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7Padding and carries the result as Base64 text.
 * Plaintext becomes UTF-8 bytes, goes through the cipher, and is Base64-encoded without line
 * wrapping; decryption runs the same steps in reverse. Both directions use the key from
 * Keys.getPublicKey() and the shared ivBytes. A value from Enc therefore decrypts with Dec only
 * while the key and ivBytes stay the same. Enc and Dec wrap the throwing aes functions and turn
 * any failure into "".
 */
package app.util2

import android.util.Base64
import com.dalnolin.mmt.application.Keys
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object PayloadCrypto {
    /**
     * This is a public, mutable array shared by both directions. Reassigning it changes every
     * later result and breaks decryption of text encrypted before the change. Its 16 bytes match
     * the AES block size that CBC requires for an IV.
     */
    var ivBytes = byteArrayOf(
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte(),
        0x00.toByte()
    )


    fun Enc(strParam: String): String {
        var strResult = ""
        try {
            // Even empty input is padded to one full 16-byte block (24 Base64 characters), so ""
            // from Enc only ever means that encryption failed.
            strResult = aesEncrypt(
                strParam,
                Keys.getPublicKey()
            )
            return strResult
        } catch (e: Exception) {
            return ""
        }
    }

    fun Dec(strParam: String): String {
        var strResult = ""

        try {
            // Bad Base64, a wrong key or bad padding all return "". An empty plaintext also
            // returns "", so callers cannot tell the two apart.
            strResult = aesDecrypt(
                strParam,
                Keys.getPublicKey()
            )
            return strResult
        } catch (e: Exception) {
            return ""
        }
    }

    @Throws(
        UnsupportedEncodingException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        InvalidAlgorithmParameterException::class,
        IllegalBlockSizeException::class,
        BadPaddingException::class
    )
    fun aesDecrypt(input: String, key: String): String {
        // If the input is not valid Base64, this throws IllegalArgumentException, which is not in
        // the @Throws list but is still caught by Dec.
        val encryptedBytes = Base64.decode(input, Base64.NO_WRAP)
        val ivParameterSpec =
            IvParameterSpec(ivBytes)
        val secretKeySpec =
            SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
        // A new Cipher is created on every call, so concurrent callers share no cipher state.
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
        val decryptedBytes = cipher.doFinal(encryptedBytes)
        return String(decryptedBytes, Charset.forName("UTF-8"))
    }

    @Throws(
        UnsupportedEncodingException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        InvalidAlgorithmParameterException::class,
        IllegalBlockSizeException::class,
        BadPaddingException::class
    )
    fun aesEncrypt(input: String, key: String): String {
        val inputBytes = input.toByteArray(charset("UTF-8"))
        val ivParameterSpec =
            IvParameterSpec(ivBytes)
        val secretKeySpec =
            SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
        val encryptedBytes = cipher.doFinal(inputBytes)
        // NO_WRAP keeps the output on one line, matching the flag aesDecrypt uses when decoding.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
    }
}
