/*
 * The stand-in server: it stands in for the app's backend (ApiClient.MAIN_API_SERVER and the file
 * servers behind the FS_* URLs), which can't be had here. It does the real work in memory, seeded
 * from the module's seed.json, and speaks the app's wire format: POST /api/<group>/<name> with an
 * AES body both ways (Crypto), the account named by the akey header, errors as a non-200 plain
 * {"Message":"<string resource name>"}. Under /fs/ it serves the shipped and the uploaded files.
 * Tests run it in-process (start() on a free port); main() runs it alone (stubs/server/README.md).
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.util.Properties
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StandInServer(settings: Properties) {
    var store: Store = Store.load()

    /** Route ("group/name") -> handler; each group's file adds its routes here. */
    val routes: MutableMap<String, Handler> = HashMap<String, Handler>().apply {
        putAll(appRoutes())
        putAll(customerRoutes())
        putAll(voteRoutes())
        putAll(contentsRoutes())
        putAll(clapRoutes())
        putAll(serviceRoutes())
        putAll(artistRoutes())
        putAll(pointRoutes())
    }

    private val crypto = Crypto(settings.getProperty("mmt.public_key") ?: error("mmt.public_key is not set"))
    private val gson = Gson()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    /** Listens on 127.0.0.1:[port] (0: a free port) and returns the port. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/api/") { serve(it, ::api) }
        server.createContext("/fs/") { serve(it, ::file) }
        server.createContext("/oembed") { serve(it, ::oembed) }
        server.createContext("/") { serve(it, ::page) }
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        server.executor = pool
        server.start()
        http = server
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
        pool = null
    }

    private class Reply(val status: Int, val body: ByteArray, val type: String)

    private fun serve(ex: HttpExchange, work: (HttpExchange) -> Reply) {
        try {
            val reply = try {
                work(ex)
            } catch (e: ApiError) {
                errorReply(e.status, e.name)
            } catch (e: Exception) {
                e.printStackTrace()
                errorReply(500, "error_unkown")
            }
            ex.responseHeaders.set("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
            ex.responseBody.write(reply.body)
        } finally {
            ex.close()
        }
    }

    private fun errorReply(status: Int, name: String) =
        Reply(status, gson.toJson(mapOf("Message" to name)).toByteArray(), "application/json; charset=utf-8")

    /** POST /api/<group>/<name>: decrypt, run the route on the store, encrypt its reply. */
    private fun api(ex: HttpExchange): Reply {
        val handler = routes[ex.requestURI.path.removePrefix("/api/")]
        if (handler == null || ex.requestMethod != "POST") throw ApiError(404, "error_unknown_api")
        val text = try {
            crypto.dec(String(ex.requestBody.readBytes(), Charsets.UTF_8))
        } catch (e: Exception) {
            throw ApiError(400, "error_invalid_request")
        }
        val body = runCatching { JsonParser.parseString(text) }.getOrNull()
            ?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val json = synchronized(store) {
            val result = handler(Call(store, body, ex.requestHeaders.getFirst("akey")))
            if (result == null || result == Unit) "{}" else gson.toJson(result)
        }
        return Reply(200, crypto.enc(json).toByteArray(), "text/plain; charset=utf-8")
    }

    /** GET /fs/<path>: an uploaded file, else the module's resource fs/<path>; POST or PUT stores the body there. */
    private fun file(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.removePrefix("/fs/")
        if (path.split('/').any { it.isEmpty() || it == "." || it == ".." }) throw ApiError(404, "error_file_not_found")
        when (ex.requestMethod) {
            "POST", "PUT" -> store.files[path] = ex.requestBody.readBytes()
            "DELETE" -> store.files.remove(path)
            else -> {
                val bytes = store.files[path] ?: resource(path) ?: throw ApiError(404, "error_file_not_found")
                val type = URLConnection.guessContentTypeFromName(path)
                    ?: URLConnection.guessContentTypeFromStream(ByteArrayInputStream(bytes)) ?: "application/octet-stream"
                return Reply(200, bytes, if (type.startsWith("text/")) "$type; charset=utf-8" else type)
            }
        }
        return Reply(200, "{}".toByteArray(), "application/json; charset=utf-8")
    }

    /**
     * GET /oembed?url=<video link>&format=json, as YouTube's oEmbed answers it (the setting
     * mmt.oembed points the app's title lookup here): a video of store.videos gives its title,
     * another link 404 "Not Found".
     */
    private fun oembed(ex: HttpExchange): Reply {
        val url = (ex.requestURI.rawQuery ?: "").split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "url" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        val vid = url.substringAfterLast('/').substringAfter("watch?v=").substringBefore('?').substringBefore('&')
        val video = synchronized(store) { store.videos.find { it.vid == vid } }
            ?: return Reply(404, "Not Found".toByteArray(), "text/html; charset=utf-8")
        val json = gson.toJson(mapOf("title" to video.title, "type" to "video", "provider_name" to "YouTube"))
        return Reply(200, json.toByteArray(), "application/json; charset=utf-8")
    }

    /** GET /<name>.html: the web pages of ApiClient.WEB_SERVER (terms, privacy, legal), the module's resources web/<name>.html. */
    private fun page(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.removePrefix("/")
        if (ex.requestMethod != "GET" || path.contains('/')) throw ApiError(404, "error_file_not_found")
        val bytes = resource(path, "web") ?: throw ApiError(404, "error_file_not_found")
        return Reply(200, bytes, "text/html; charset=utf-8")
    }

    private fun resource(path: String, folder: String = "fs"): ByteArray? {
        val url = StandInServer::class.java.getResource("/$folder/$path") ?: return null
        if (url.protocol == "file" && File(url.toURI()).isDirectory) return null
        return url.readBytes()
    }
}

/** Runs the server alone on the port of mmt.api_server; args[0] names the settings file. */
fun main(args: Array<String>) {
    val file = File(args.getOrElse(0) { "settings.properties" })
    val settings = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
    val url = URL(settings.getProperty("mmt.api_server") ?: error("mmt.api_server is not set in $file"))
    val port = StandInServer(settings).start(if (url.port >= 0) url.port else url.defaultPort)
    println("Stand-in server listening on http://127.0.0.1:$port/ (settings: ${file.absolutePath})")
}
