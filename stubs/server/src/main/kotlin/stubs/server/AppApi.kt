package stubs.server

/** The app/ group of ApiService. */
fun appRoutes(): Map<String, Handler> = mapOf(
    "app/getObjectId" to { _ -> ObjectIDData(Store.newId()) },
    "app/getVersionCheck" to ::getVersionCheck,
)

/** VersionCheckParameter -> AppVersionData; during maintenance an error, upon which the app shows FS_DOCUMENTS. */
private fun getVersionCheck(call: Call): AppVersionData {
    if (call.store.maintenance) throw ApiError(503, "error_server_maintenance")
    val v = call.store.version
    val behind = (call.int("ver_code") ?: 0) < v.ver_code
    return AppVersionData(v.os, v.ver_code, v.ver_name, v.force, v.update && behind)
}
