/*
 * Points HiBiPixivAPI at a local HTTP server. Its handler answers from a map keyed by path and the
 * date or id parameter, records each key asked, and returns an empty ranking by default. The tests
 * check that getRank steps back one day at a time for at most three days. They also check that an
 * error body becomes an IOException, and that ugoira metadata is read with its frames and zip file
 * name.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.net.api.pixiv.hibi.HiBiPixivAPI
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.IOException
import java.net.InetSocketAddress
import java.time.LocalDate

/** The pixiv client against a server of the test's own, which answers each path from [answers]. */
class HiBiPixivAPITest {
    companion object {
        val answers = HashMap<String, Pair<Int, String>>()
        val asked = mutableListOf<String>()
        /**
         * Port 0 lets the system pick a free port, read back after start to build the API address.
         */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

        @BeforeAll
        @JvmStatic
        fun start() {
            server.createContext("/") { exchange ->
                val key = exchange.requestURI.path + "?" + (Regex("(date|id)=([^&]*)").find(exchange.requestURI.query ?: "")?.groupValues?.get(2) ?: "")
                asked += key
                // Unknown keys get 200 and an empty illusts list, which counts as an empty day.
                val (status, body) = answers[key] ?: (200 to """{"illusts":[]}""")
                val bytes = body.toByteArray()
                // The length sent is the byte count, which differs from the character count for
                // Chinese text.
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            server.start()
            HiBiPixivAPI.API = "http://127.0.0.1:${server.address.port}/"
        }

        @AfterAll
        @JvmStatic
        fun stop() = server.stop(0)
    }

    /**
     * LocalDate prints as yyyy-MM-dd, so day(0) is today's ranking key and day(2) the one two days
     * back.
     */
    private fun day(back: Long) = "/rank?" + LocalDate.now().minusDays(back)

    @Test
    fun `getRank falls back a day while the ranking is empty and stops after three tries`() {
        asked.clear()
        answers[day(2)] = 200 to """{"illusts":[{"id":7,"title":"前天"}]}"""
        assertEquals(listOf(7L), HiBiPixivAPI.INSTANCE.getRank("day", 1, 30).illusts.map { it.id })
        assertEquals(listOf(day(0), day(1), day(2)), asked)
        asked.clear()
        // The answers map outlives a test, so day two is set back to empty; day three holds data
        // but is never asked.
        answers[day(2)] = 200 to """{"illusts":[]}"""
        answers[day(3)] = 200 to """{"illusts":[{"id":8}]}"""
        assertEquals(0, HiBiPixivAPI.INSTANCE.getRank("day", 1, 30).illusts.size)
        assertEquals(listOf(day(0), day(1), day(2)), asked)
    }

    @Test
    fun `getIllust turns an error answer into an IOException with its user message`() {
        answers["/illust?42"] = 404 to """{"error":{"user_message":"作品不存在","message":"","reason":""}}"""
        assertEquals("作品不存在", assertThrows<IOException> { HiBiPixivAPI.INSTANCE.getIllust(42) }.message)
    }

    @Test
    fun `getUgoiraMetadataInfo reads the zip URL and every frame`() {
        answers["/ugoira_metadata?101"] = 200 to """{"ugoira_metadata":{"zip_urls":{"medium":"https://i.pximg.net/img-zip-ugoira/img/101_ugoira600x600.zip"},""" +
            """"frames":[{"file":"000000.jpg","delay":80},{"file":"000001.jpg","delay":90}]}}"""
        val info = HiBiPixivAPI.INSTANCE.getUgoiraMetadataInfo(101)
        assertEquals(listOf(80, 90), info.ugoira_metadata.frames.map { it.delay })
        // The file name is the last segment of the zip URL.
        assertEquals("101_ugoira600x600.zip", info.fileName)
    }
}
