/*
 * Sends ApiClient calls and turns each callback into a returned Answer. The tests check a profile
 * fetched with a known account's key, a failure and its error text with an unknown key, and a new
 * account that is created, logged in and then used.
 */
package app.api

import org.robolectric.RuntimeEnvironment
import com.dalnolin.mmt.R
import com.dalnolin.mmt.StandIn
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.network.model.LoginData
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.ProfileData
import com.dalnolin.mmt.network.model.RequestSingleData
import com.dalnolin.mmt.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val context = RuntimeEnvironment.getApplication()

    private class Answer<T>(val success: Boolean, val body: T?, val msg: String?)

    /**
     * enqueue answers through a callback, so call waits until onResponse has stored the result
     * before it returns.
     */
    private fun <T> call(request: Call<T>): Answer<T> {
        var answer: Answer<T>? = null
        request.enqueue(object : ApiCallback<T>(context, false) {
            override fun onResponse(success: Boolean, body: T?, msg: String?) {
                answer = Answer(success, body, msg)
            }
        })
        waitFor { answer != null }
        return answer!!
    }

    @Before
    fun setUp() {
        StandIn.reset()
    }

    @Test
    fun signedInCallIsEncryptedAndItsAnswerDecrypted() {
        val account = StandIn.server.store.accountByNick("Starlight")!!
        // The profile request carries no id of its own, so Keys.aKey decides whose profile comes
        // back.
        Keys.aKey = account.akey!!

        val answer = call(ApiClient.with()!!.getProfile(RequestSingleData()))

        assertTrue(answer.success)
        assertEquals(account.point2, (answer.body as ProfileData).point2)
    }

    @Test
    fun serverErrorShowsTheStringOfItsName() {
        // A key that matches no account makes the request fail with the unauthorized message.
        Keys.aKey = "not-an-account"

        val answer = call(ApiClient.with()!!.getProfile(RequestSingleData()))

        assertFalse(answer.success)
        assertEquals(context.getString(R.string.error_unauthorized), answer.msg)
        // An error name that has no matching string falls back to error_unkown.
        assertEquals(context.getString(R.string.error_unkown), ErrorParser.get(context, "{\"Message\":\"no_such_name\"}"))
    }

    @Test
    fun createdAccountLogsInAndShowsItsNick() {
        val signup = LoginData(uid = "4400000001", did = "device", nick = "NewFan", email = "new@example.com")
        val created = call(ApiClient.with()!!.createAccount(signup))
        // The id returned by createAccount becomes the key for the calls that follow.
        Keys.aKey = (created.body as ObjectIDData)._id!!

        // A login with only the uid and device returns the nick given at signup.
        val login = call(ApiClient.with()!!.login(LoginData(uid = "4400000001", did = "device")))
        assertEquals("NewFan", login.body!!.nick)
        assertTrue(call(ApiClient.with()!!.getProfile(RequestSingleData())).success)
    }
}
