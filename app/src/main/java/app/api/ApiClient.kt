/*
 * Builds the Retrofit service for the main API server and fetches an object id through it. Every
 * call made through the service passes AuthInterceptor, which sends the key header, encrypts the
 * request body with PayloadCrypto and decrypts the body of each 200 response. with() builds a new
 * client, Retrofit instance and service on every call, reading Keys.aKey at that moment.
 * getObjectId enqueues its request and sends the outcome to ObjectIdCallback, which calls the
 * listener or the failure callback.
 */
package app.api

import android.content.Context
import app.constants.ExtraKeys
import app.util2.PayloadCrypto
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.network.model.ObjectIDData
import com.google.gson.GsonBuilder
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    // The settings mmt.api_server and mmt.web_server point these at another server (README).
    val MAIN_API_SERVER = System.getProperty("mmt.api_server", "http://server.example:8091/")
    val WEB_SERVER = System.getProperty("mmt.web_server", "http://server.example")

    /**
     * Kotlin fills these values through Keys.getFSURL when this nested object is first used, not
     * when ApiClient loads.
     */
    object FileServerUrls {
        val FS_BANNER = Keys.getFSURL("FS_BANNER")
        val FS_VOTE = Keys.getFSURL("FS_VOTE")
        val FS_PROFILE = Keys.getFSURL("FS_PROFILE")
        val FS_ARTIST = Keys.getFSURL("FS_ARTIST")
        val FS_BOARD = Keys.getFSURL("FS_BOARD")
        val FS_VOTE_BANNER = Keys.getFSURL("FS_VOTE_BANNER")
        val FS_NOTICE_POPUP = Keys.getFSURL("FS_NOTICE_POPUP")
        val FS_DOCUMENTS = Keys.getFSURL("FS_DOCUMENTS")
        val FS_ARTIST_BANNER = Keys.getFSURL("FS_ARTIST_BANNER")
    }

    var API_REVISION = 31

    private var retrofit: Retrofit? = null
    private var mApiService: ApiService? = null

    private val CONNECT_TIMEOUT = 60L
    private val WRITE_TIMEOUT = 60L
    private val READ_TIMEOUT = 60L

    /**
     * If with() returns null, nothing is enqueued and no callback ever runs.
     */
    fun getObjectId(context: Context, listener: ((objId: String) -> Unit)? = null) {
        with()?.let { apiService ->
            apiService.getObjectId()?.enqueue(ObjectIdCallback(context, listener))
        }
    }

    /** As getObjectId; [failed] runs when no id comes (the error is shown), so the caller can stop waiting. */
    fun getObjectId(context: Context, failed: () -> Unit, listener: (objId: String) -> Unit) {
        with()?.let { apiService ->
            apiService.getObjectId()?.enqueue(ObjectIdCallback(context, listener, failed))
        }
    }

    private class ObjectIdCallback(
        private val context: Context,
        private val listener: ((objId: String) -> Unit)? = null,
        private val failed: (() -> Unit)? = null
    ) : ApiCallback<ObjectIDData>(context, true) {
        override fun onResponse(result: Boolean, data: ObjectIDData?, message: String?) {
            if (result && data != null) {
                listener?.let {
                    // With a listener, a missing _id runs failed instead. Without a listener,
                    // nothing runs, even when the id is missing.
                    data._id?.let { it1 -> it(it1) } ?: failed?.invoke()
                }
            } else {
                // This covers both a false result and a null data object.
                failed?.invoke()
            }

        }
    }

    class AuthInterceptor(val akey: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // Passing this set to headers() later replaces all of the request's original headers,
            // so only the key header is sent.
            val headers = Headers.Builder().add(ExtraKeys.AKEY, akey).build()
            val request = chain.request()

            //body 암호화
            val buffer = Buffer()
            // With no body, the buffer stays empty, and an empty string still goes through Enc.
            request.body?.writeTo(buffer)

            val output = buffer.readUtf8()
            val result = PayloadCrypto.Enc(output)
            // The new body keeps the original content type, which is null when there was no body.
            val body = result.toRequestBody(request.body?.contentType())

            val response = chain.proceed(
                request.newBuilder().headers(headers).method(request.method, body).build()
            )

            //body 복호화
            val mediaType = response.body?.contentType()
            // string() consumes the body, so a new body has to be built below. A response with no
            // body is returned unchanged.
            var content = response.body?.string() ?: return response
            // Bodies of responses with any other status code are passed on as received, without
            // decryption.
            if (response.code == 200) {
                try {
                    val res = PayloadCrypto.Dec(content)
                    content = res
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If decryption fails, the converter receives an empty body instead of the
                    // encrypted text.
                    content = ""
                }
            }

            return response.newBuilder().body(content.toResponseBody(mediaType)).build()
        }
    }


    /**
     * The results are not cached. Each call overwrites retrofit and mApiService with new
     * instances, and a null aKey is sent as an empty header value.
     */
    fun with(): ApiService? {
        val aKey = Keys.aKey ?: ""

        // This pattern reads timestamps with milliseconds and a literal trailing Z.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create()

        // Configured but not attached to the client
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val okHttpClient = OkHttpClient().newBuilder()
            .addInterceptor(AuthInterceptor(aKey))
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .build()

        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(MAIN_API_SERVER)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        mApiService = retrofit?.create(ApiService::class.java)
        return mApiService
    }
}
