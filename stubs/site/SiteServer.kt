// Stand-in for the blog's WordPress site and its e-book form server, which can't be had here:
// answers the REST queries that SalesPop sends from the data in site-data.json.
//
// Every answer is computed from the data (filter, order, page, embed, counts) the way the
// WordPress REST API and the form server do it. Image URLs in the data are written with a
// "{base}" placeholder that is replaced with this server's base URL when answering.
package stubs.site

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Collections
import javax.imageio.ImageIO

class SiteServer {
    val server: MockWebServer = MockWebServer()

    /** Every request received, in order. */
    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(ArrayList())

    /** Accepted e-book form submissions (all parameters sent, formID included). */
    val submissions: MutableList<Map<String, String>> = Collections.synchronizedList(ArrayList())

    /** When true every request answers HTTP 500 (a broken server). */
    @Volatile
    var failing: Boolean = false

    /** Set once at start: reading server.port while answering would wait on a shutdown that waits for the answer. */
    lateinit var baseUrl: String
        private set

    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private val data: JsonObject = SiteServer::class.java.getResourceAsStream("/site-data.json")
        .let { it ?: throw IllegalStateException("site-data.json not found on the class path") }
        .use { JsonParser.parseReader(InputStreamReader(it, Charsets.UTF_8)).asJsonObject }

    private val posts = objects("posts")
    private val categories = objects("categories")
    private val mediaTypes = objects("media_types")
    private val users = objects("users")
    private val media = objects("media")
    private val form: JsonObject = data.getAsJsonObject("ebook_form")
    private val byName = compareBy<JsonObject>({ it.str("name").lowercase() }, { it.get("id").asInt })

    /** A post picture (green) and a user picture (blue), so that they tell apart. */
    private val postPng: ByteArray by lazy { png(0x2E7D32) }
    private val userPng: ByteArray by lazy { png(0x1565C0) }

    private fun png(color: Int): ByteArray {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, color)
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    init {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                if (failing) return error(500, "internal_server_error", "Simulated server failure.")
                return try {
                    route(request)
                } catch (e: Exception) {
                    error(500, "internal_server_error", e.toString())
                }
            }
        })
    }

    fun start(): SiteServer {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${server.port}"
        System.setProperty("salespop.baseUrl", baseUrl)
        System.setProperty("salespop.ebookFormUrl", baseUrl)
        System.setProperty("salespop.googleDocUrl", "$baseUrl/docs/uc?id=")
        return this
    }

    fun shutdown() {
        server.shutdown()
    }

    // ---- routing ----

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath().trimEnd('/')
        val method = request.method ?: "GET"
        // Only GET is routed here; any other method ends at the rest_no_route 404, where WordPress
        // answers a write without login with 401.
        if (path.startsWith("/wp-json/wp/v2/") && method == "GET") {
            val parts = path.removePrefix("/wp-json/wp/v2/").split('/')
            val id = if (parts.size == 2) parts[1].toIntOrNull() ?: return noRoute() else null
            if (parts.size > 2) return noRoute()
            return when (parts[0]) {
                "posts" -> if (id == null) listPosts(url) else single(posts, id, "rest_post_invalid_id", "Invalid post ID.") { renderPost(it, url) }
                "categories" -> if (id == null) page(categories.sortedWith(byName), url, false) { renderCategory(it) }
                    else single(categories, id, "rest_term_invalid", "Term does not exist.") { renderCategory(it) }
                "media_type" -> if (id == null) listMediaTypes(url)
                    else single(mediaTypes, id, "rest_term_invalid", "Term does not exist.") { renderMediaType(it) }
                "users" -> if (id == null) listUsers(url) else single(users, id, "rest_user_invalid_id", "Invalid user ID.") { renderUser(it) }
                "media" -> if (id == null) page(media.sortedByDescending { it.str("date_gmt") }, url, false) { it }
                    else single(media, id, "rest_post_invalid_id", "Invalid post ID.") { it }
                else -> noRoute()
            }
        }
        return when {
            path.startsWith("/api/hmw/get_fields/") -> getFields(path.removePrefix("/api/hmw/get_fields/"))
            path == "/api/hmw/set_fields" -> setFields(request)
            // Every /images/ path, whatever size it names, gets the same 8×8 picture; a real site
            // sends the stored file at that size.
            path.startsWith("/images/") -> bytes(if (path.startsWith("/images/user-")) userPng else postPng, "image/png")
            path == "/docs/uc" -> bytes(byteArrayOf(0x49, 0x44, 0x33, 3, 0, 0, 0, 0, 0, 0, -1, -5, -112, 0), "audio/mpeg")
            path.startsWith("/files/") && path.endsWith(".pdf") -> bytes("%PDF-1.4\n%%EOF\n".toByteArray(), "application/pdf")
            else -> noRoute()
        }
    }

    // ---- WordPress lists ----

    private fun listPosts(url: HttpUrl): MockResponse {
        val cats = ints(url.queryParameter("categories"))
        val types = ints(url.queryParameter("media_type_filter"))
        val authors = ints(url.queryParameter("author"))
        // Search looks only at the rendered title and content; WordPress also searches the
        // excerpt.
        val search = url.queryParameter("search")?.trim()?.lowercase().orEmpty()
        // No status filter: every post in the data is listed, where WordPress lists only published
        // posts unless asked for others.
        val found = posts.filter { p ->
            (cats.isEmpty() || p.ints("categories").any { it in cats }) &&
                (types.isEmpty() || p.ints("media_type").any { it in types }) &&
                (authors.isEmpty() || p.get("author").asInt in authors) &&
                (search.isEmpty() || p.rendered("title").lowercase().contains(search) ||
                    p.rendered("content").lowercase().contains(search))
        }
        val oldestFirst = compareBy<JsonObject>({ it.str("date_gmt") }, { it.get("id").asInt })
        val asc = url.queryParameter("order").equals("asc", ignoreCase = true)
        return page(found.sortedWith(if (asc) oldestFirst else oldestFirst.reversed()), url, false) { renderPost(it, url) }
    }

    private fun listMediaTypes(url: HttpUrl): MockResponse {
        val slugs = url.queryParameter("slug")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
        val found = mediaTypes.filter { slugs == null || it.str("slug") in slugs }
        return page(found.sortedWith(byName), url, false) { renderMediaType(it) }
    }

    private fun listUsers(url: HttpUrl): MockResponse {
        val search = url.queryParameter("search")?.trim()?.lowercase().orEmpty()
        // Search matches only the name field; WordPress also matches other user fields, such as
        // login and e-mail.
        val found = users.filter { search.isEmpty() || it.str("name").lowercase().contains(search) }
        val byUserName = compareBy<JsonObject>({ it.str("name").lowercase() }, { it.get("id").asInt })
        val desc = url.queryParameter("order").equals("desc", ignoreCase = true)
        // The app reads users page after page until an empty one, so past the end is [] here.
        return page(found.sortedWith(if (desc) byUserName.reversed() else byUserName), url, true) { renderUser(it) }
    }

    /** Pages [items] as WordPress does: 400 past the last page (or [] when [emptyPastEnd]). */
    private fun page(items: List<JsonObject>, url: HttpUrl, emptyPastEnd: Boolean, render: (JsonObject) -> JsonElement): MockResponse {
        // Any positive per_page is taken, and a bad or missing one falls back to 10, as a bad page
        // falls back to 1; WordPress rejects per_page above 100 or below 1, and page below 1, with
        // HTTP 400.
        val perPage = url.queryParameter("per_page")?.toIntOrNull()?.takeIf { it > 0 } ?: 10
        val page = url.queryParameter("page")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val total = items.size
        val totalPages = (total + perPage - 1) / perPage
        if (page > 1 && page > totalPages && !emptyPastEnd) {
            return error(400, "rest_post_invalid_page_number", "The page number requested is larger than the number of pages available.")
        }
        val answer = JsonArray()
        items.drop((page - 1) * perPage).take(perPage).forEach { answer.add(render(it)) }
        return json(200, answer)
            .setHeader("X-WP-Total", total.toString())
            .setHeader("X-WP-TotalPages", totalPages.toString())
    }

    private fun single(items: List<JsonObject>, id: Int, code: String, message: String, render: (JsonObject) -> JsonElement): MockResponse {
        val item = items.firstOrNull { it.get("id").asInt == id } ?: return error(404, code, message)
        return json(200, render(item))
    }

    // ---- rendering (copies of the data with computed parts) ----

    private fun renderPost(post: JsonObject, url: HttpUrl): JsonObject {
        val out = post.deepCopy()
        if ("_embed" !in url.queryParameterNames()) return out
        val embedded = JsonObject()
        val author = users.firstOrNull { it.get("id").asInt == post.get("author").asInt }
        embedded.add("author", JsonArray().apply { if (author != null) add(renderUser(author)) })
        val terms = JsonArray()
        post.ints("categories").forEach { id -> categories.firstOrNull { it.get("id").asInt == id }?.let { terms.add(renderCategory(it)) } }
        // wp:term holds only the category list; WordPress gives one list for each REST taxonomy of
        // the post, such as tags.
        embedded.add("wp:term", JsonArray().apply { add(terms) })
        val mediaId = post.get("featured_media")?.asInt ?: 0
        val featured = media.firstOrNull { it.get("id").asInt == mediaId }
        if (mediaId != 0 && featured != null) embedded.add("wp:featuredmedia", JsonArray().apply { add(featured.deepCopy()) })
        out.add("_embedded", embedded)
        return out
    }

    private fun renderCategory(category: JsonObject): JsonObject = category.deepCopy().apply {
        val id = category.get("id").asInt
        // Counted over every post in the data; WordPress counts only published posts.
        addProperty("count", posts.count { id in it.ints("categories") })
    }

    private fun renderMediaType(type: JsonObject): JsonObject = type.deepCopy().apply {
        val id = type.get("id").asInt
        addProperty("count", posts.count { id in it.ints("media_type") })
    }

    private fun renderUser(user: JsonObject): JsonObject = user.deepCopy().apply {
        getAsJsonArray("contributors_group")?.forEach { group ->
            val slug = group.asJsonObject.str("slug")
            group.asJsonObject.addProperty("count", users.count { u -> u.getAsJsonArray("contributors_group")?.any { it.asJsonObject.str("slug") == slug } == true })
        }
    }

    // ---- e-book form server ----

    private fun getFields(formId: String): MockResponse =
        if (formId == form.str("form_id")) json(200, form)
        else json(404, formResult("Unknown form: $formId", 404))

    private fun setFields(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val fields = LinkedHashMap<String, String>()
        url.queryParameterNames().forEach { fields[it] = url.queryParameter(it).orEmpty() }
        if (request.method == "POST") {
            request.body.clone().readUtf8().split('&').filter { it.isNotEmpty() }.forEach {
                val name = URLDecoder.decode(it.substringBefore('='), "UTF-8")
                fields[name] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }
        val problems = ArrayList<String>()
        if (fields["formID"] != form.str("form_id")) problems.add("unknown form: ${fields["formID"].orEmpty()}")
        form.getAsJsonArray("input_fields").map { it.asJsonObject }.forEach { field ->
            val name = field.str("name")
            val value = fields[name]?.trim().orEmpty()
            if (field.get("required")?.asBoolean == true && value.isEmpty()) problems.add("missing required field: $name")
            else if (field.str("input_type") == "email" && value.isNotEmpty() && !value.contains("@")) problems.add("invalid e-mail address: $value")
        }
        if (problems.isNotEmpty()) return json(200, formResult(problems.joinToString("; "), 400))
        submissions.add(fields)
        return json(200, formResult(null, 200))
    }

    private fun formResult(reason: String?, status: Int) = JsonObject().apply {
        addProperty("error", reason != null)
        add("reason", if (reason == null) JsonNull.INSTANCE else JsonPrimitive(reason))
        addProperty("status_code", status)
    }

    // ---- helpers ----

    private fun objects(key: String): List<JsonObject> = data.getAsJsonArray(key).map { it.asJsonObject }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun JsonObject.ints(key: String): List<Int> = getAsJsonArray(key)?.map { it.asInt } ?: emptyList()

    private fun JsonObject.rendered(key: String): String = getAsJsonObject(key)?.str("rendered").orEmpty()

    private fun ints(list: String?): Set<Int> =
        list.orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()

    private fun json(status: Int, body: JsonElement): MockResponse = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=UTF-8")
        .setBody(gson.toJson(body).replace("{base}", baseUrl))

    private fun bytes(content: ByteArray, type: String): MockResponse = MockResponse()
        .setHeader("Content-Type", type)
        .setBody(Buffer().write(content))

    private fun error(status: Int, code: String, message: String): MockResponse = json(status, JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", JsonObject().apply { addProperty("status", status) })
    })

    private fun noRoute() = error(404, "rest_no_route", "No route was found matching the URL and request method.")
}
