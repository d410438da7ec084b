// Stand-in for the catalogue server, which can't be had here. It answers the app's song and image
// requests with JSON built from stubs/catalogue/data/catalogue.json and serves the media files that
// the data names. The client's page cursor travels under a hidden (empty) name, so songs are handed
// out a page at a time to successive song requests; once all are out it answers statuscode 202
// until it is restarted.
package catalogue

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class CatalogueServer(private val port: Int, private val dataDir: File = File("stubs/catalogue/data")) {
    private val catalogue = JsonParser().parse(File(dataDir, "catalogue.json").readText()).asJsonObject
    private var server: HttpServer? = null
    private var handedOut = 0

    // The path of every request, in order.
    val requests = CopyOnWriteArrayList<String>()

    fun start(): CatalogueServer {
        handedOut = 0
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> answer(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(path)
        val base = "http://" + exchange.requestHeaders.getFirst("Host") + "/"
        when {
            path == "/songs" -> send(exchange, 200, "application/json", Gson().toJson(songPage(base)).toByteArray())
            path == "/images" -> {
                val body = JsonObject()
                body.add("data", withUrls(catalogue.getAsJsonArray("images"), base))
                send(exchange, 200, "application/json", Gson().toJson(body).toByteArray())
            }
            path.startsWith("/media/") && File(dataDir, path.substring(1)).isFile ->
                send(exchange, 200, "application/octet-stream", File(dataDir, path.substring(1)).readBytes())
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    @Synchronized
    private fun songPage(base: String): JsonObject {
        val songs = catalogue.getAsJsonArray("songs")
        val page = JsonArray()
        val end = minOf(songs.size(), handedOut + catalogue.get("pageSize").asInt)
        for (i in handedOut until end) page.add(songs[i])
        handedOut = end
        val body = JsonObject()
        body.addProperty("statuscode", if (page.size() == 0) 202 else 200)
        if (page.size() > 0) body.add("data", withUrls(page, base))
        return body
    }

    // The data file names media by relative paths; the answer carries them as full URLs.
    private fun withUrls(items: JsonArray, base: String): JsonArray {
        val out = JsonArray()
        for (item: JsonElement in items) {
            val copy = item.asJsonObject.deepCopy()
            for (key in copy.keySet())
                if (copy.get(key).asString.startsWith("media/")) copy.addProperty(key, base + copy.get(key).asString)
            out.add(copy)
        }
        return out
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
