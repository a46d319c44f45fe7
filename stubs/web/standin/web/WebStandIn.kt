package standin.web

import com.alibaba.fastjson.JSON
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import standin.qq.ConsoleQQ
import ws.schild.jave.Encoder
import ws.schild.jave.MultimediaObject
import ws.schild.jave.encode.AudioAttributes
import ws.schild.jave.encode.EncodingAttributes
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.sin

/**
 * Stand-in for the web APIs the bot calls (not the real services): the lolicon setu API, the hibi
 * pixiv API's illust path, the pixiv picture proxy, QQ's picture host and the music API server,
 * answered on this machine from a small catalogue of its own. stubs/web/hosts points those names
 * here and keys.sh makes the TLS key (system property standin.keystore) and the callers' trust store.
 */
object WebStandIn {
    class Illust(val pid: Long, val title: String, val tags: List<String>, val r18: Boolean, val pages: Int)
    class Song(val id: Long, val name: String, val artist: String, val hertz: Double)

    val illusts = listOf(
        Illust(1001, "午睡的猫", listOf("猫", "睡觉"), false, 2),
        Illust(1002, "窗边的猫", listOf("猫", "窗"), false, 1),
        Illust(1003, "夜里的猫", listOf("猫"), true, 1),
        Illust(1004, "散步的狗", listOf("狗"), false, 1),
        Illust(1005, "樱花", listOf("风景", "花"), false, 1),
    )
    val songs = listOf(
        Song(2001, "晴天", "周杰伦", 440.0),
        Song(2002, "晴天 (Live)", "周杰伦", 494.0),
        Song(2003, "晴天娃娃", "小荷", 523.0),
        Song(2004, "七里香", "周杰伦", 587.0),
    )
    private const val PICTURE_PATH = "/img-original/img/2020/01/01/00/00/00/"
    private val mp3s = HashMap<Long, ByteArray>()
    private var servers: List<HttpServer> = emptyList()

    @JvmStatic
    @Synchronized
    fun start() {
        if (servers.isNotEmpty()) return
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("standin.keystore", "target/stand-in/keystore.p12")).use { keys.load(it, "changeit".toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, "changeit".toCharArray()) }.keyManagers
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        https.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        servers = listOf(https, HttpServer.create(InetSocketAddress("127.0.0.1", 3000), 0))
        servers.forEach {
            it.createContext("/", ::answer)
            it.start()
        }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        servers.forEach { it.stop(0) }
        servers = emptyList()
    }

    private fun answer(exchange: HttpExchange) = exchange.use {
        val host = exchange.requestHeaders.getFirst("Host").substringBefore(':')
        val path = exchange.requestURI.path
        val body = String(exchange.requestBody.readAllBytes())
        val params = parameters(exchange.requestURI.rawQuery) + (if (body.startsWith("{")) JSON.parseObject(body).mapValues { "${it.value}" } else parameters(body))
        val (status, bytes) = when {
            host == "api.lolicon.app" && path == "/setu/v2" -> 200 to json(setu(params))
            host == "api.obfs.dev" && path == "/api/pixiv/illust" -> illust(params["id"]?.toLongOrNull())
            host == "i.pixiv.re" && path.startsWith(PICTURE_PATH) -> picture(path.removePrefix(PICTURE_PATH))
            host == "gchat.qpic.cn" -> File(ConsoleQQ.imageStore, path.split("/").getOrElse(3) { "" }.removePrefix("0-0-"))
                .let { if (it.isFile) 200 to it.readBytes() else 404 to ByteArray(0) }
            host == "yumbo.top" && path == "/search" -> 200 to json(search(params["keywords"] ?: ""))
            host == "yumbo.top" && path == "/song/url" -> 200 to json(songUrl(params["id"]?.toLongOrNull()))
            host == "yumbo.top" && path.startsWith("/mp3/") ->
                songs.find { "${it.id}.mp3" == path.removePrefix("/mp3/") }?.let { 200 to mp3(it) } ?: (404 to ByteArray(0))
            else -> 404 to ByteArray(0)
        }
        if (bytes.firstOrNull() == '{'.code.toByte()) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parameters(text: String?): Map<String, String> = (text ?: "").split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun json(value: Any) = JSON.toJSONString(value).toByteArray()

    private fun pictureUrl(host: String, pid: Long, page: Int) = "https://$host$PICTURE_PATH${pid}_p$page.png"

    /** Random pages of the illusts that fit r18 (0 no, 1 yes, 2 both) and the keyword. */
    private fun setu(params: Map<String, String>): Map<String, Any> {
        val r18 = params["r18"]?.toIntOrNull() ?: 0
        val keyword = params["keyword"] ?: ""
        // The keyword is matched against title and tags only, and no tag parameter is read. The
        // lolicon API also matches the author and filters by tag.
        val pages = illusts.filter { (r18 == 2 || it.r18 == (r18 == 1)) && (it.title.contains(keyword) || it.tags.any { tag -> tag.contains(keyword) }) }
            .flatMap { illust -> (0 until illust.pages).map { illust to it } }
            .shuffled().take((params["num"]?.toIntOrNull() ?: 1).coerceIn(0, 20))
        // Each data item carries fewer fields than the lolicon API's: there is no uid, author,
        // width, height or uploadDate.
        return mapOf("error" to "", "data" to pages.map { (illust, p) ->
            mapOf("pid" to illust.pid, "p" to p, "title" to illust.title, "r18" to illust.r18, "tags" to illust.tags, "ext" to "png",
                "urls" to mapOf("original" to pictureUrl(params["proxy"] ?: "i.pximg.net", illust.pid, p)))
        })
    }

    private fun illust(id: Long?): Pair<Int, ByteArray> {
        val illust = illusts.find { it.pid == id }
            ?: return 404 to json(mapOf("error" to mapOf("user_message" to "该作品已被删除，或作品ID不存在。", "message" to "", "reason" to "")))
        val urls = (0 until illust.pages).map { pictureUrl("i.pximg.net", illust.pid, it) }
        return 200 to json(mapOf("illust" to mapOf(
            "id" to illust.pid, "title" to illust.title, "type" to "illust", "page_count" to illust.pages,
            "x_restrict" to if (illust.r18) 1 else 0, "tags" to illust.tags.map { mapOf("name" to it) },
            "meta_single_page" to if (illust.pages == 1) mapOf("original_image_url" to urls[0]) else emptyMap(),
            "meta_pages" to if (illust.pages == 1) emptyList() else urls.map { mapOf("image_urls" to mapOf("original" to it)) },
        )))
    }

    /** A picture of its own for each page: stripes in the illust's colour, as many as the page number plus one. */
    private fun picture(name: String): Pair<Int, ByteArray> {
        val match = Regex("(\\d+)_p(\\d+)\\.png").matchEntire(name) ?: return 404 to ByteArray(0)
        val page = match.groupValues[2].toInt()
        val illust = illusts.find { it.pid == match.groupValues[1].toLong() }?.takeIf { page < it.pages } ?: return 404 to ByteArray(0)
        val image = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color(Color.HSBtoRGB(illust.pid % 7 / 7f, 0.6f, 0.9f))
        for (i in 0..page) graphics.fillRect(20 + i * 60, 20, 40, 200)
        graphics.dispose()
        return 200 to ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun songJson(song: Song) = mapOf("id" to song.id, "name" to song.name, "artists" to listOf(mapOf("name" to song.artist)))

    private fun search(keywords: String): Map<String, Any> {
        val found = songs.filter { it.name.contains(keywords) || it.artist.contains(keywords) }
        return mapOf("code" to 200, "result" to if (found.isEmpty()) mapOf("songCount" to 0) else mapOf("songCount" to found.size, "songs" to found.map(::songJson)))
    }

    private fun songUrl(id: Long?): Map<String, Any> {
        val song = songs.find { it.id == id }
        return mapOf("code" to 200, "data" to listOf(mapOf("id" to id, "url" to song?.let { "http://yumbo.top:3000/mp3/${it.id}.mp3" }, "br" to 128000)))
    }

    /** Two seconds of the song's own tone, 16-bit mono WAV encoded to mp3 by JAVE's ffmpeg. */
    @Synchronized
    private fun mp3(song: Song): ByteArray = mp3s.getOrPut(song.id) {
        val rate = 16000
        val samples = ByteBuffer.allocate(rate * 4).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until rate * 2) samples.putShort((sin(2 * Math.PI * song.hertz * i / rate) * 12000).toInt().toShort())
        val wav = File.createTempFile("song", ".wav").apply { deleteOnExit() }
        wav.writeBytes(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + rate * 4); put("WAVEfmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
            putInt(rate); putInt(rate * 2); putShort(2); putShort(16); put("data".toByteArray()); putInt(rate * 4)
        }.array() + samples.array())
        val mp3 = File.createTempFile("song", ".mp3").apply { deleteOnExit() }
        Encoder().encode(MultimediaObject(wav), mp3, EncodingAttributes().setOutputFormat("mp3")
            .setAudioAttributes(AudioAttributes().setCodec("libmp3lame").setBitRate(64000).setChannels(1).setSamplingRate(rate)))
        mp3.readBytes()
    }
}
