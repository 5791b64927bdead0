package stubs.server

import com.google.gson.JsonObject

/** A route's work: it gets the call and returns the reply model (null or Unit: the reply is "{}"). */
typealias Handler = (call: Call) -> Any?

/** An error reply: HTTP [status] with the plain body {"Message":"[name]"}, [name] being an app string resource. */
class ApiError(val status: Int, val name: String) : RuntimeException(name)

/** One API call: the decrypted JSON body, the akey header, and the store it works on. */
class Call(val store: Store, val body: JsonObject, val akey: String?) {

    /** The account named by the akey header; without one the call is answered 401. */
    val account: Account
        get() = store.accountByAkey(akey) ?: throw ApiError(401, "error_unauthorized")

    fun str(name: String): String? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString
    fun int(name: String): Int? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asInt
    fun long(name: String): Long? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asLong
    fun bool(name: String): Boolean? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean

    /** A field that the call can't do without; missing or blank it answers 400 error_invalid_request. */
    fun need(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "error_invalid_request")
}
