/*
 * Asks the bot for pictures in fresh groups on the console QQ, with WebStandIn serving the web
 * API. It checks the reply quoting the request, the rate limit and cold time, unknown numbers and
 * tags, and reuse of a cached file. It also checks the answer when the web API is down.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.StandIns.await
import cc.dalvalix.catcat.StandIns.quiet
import cc.dalvalix.catcat.StandIns.say
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.web.WebStandIn
import java.io.File

class SetuTest {
    companion object {
        @BeforeAll
        @JvmStatic
        fun start() = StandIns.start()
    }

    @Test
    fun `来2张猫涩图 sends two catalogue pictures quoting the request, once a second and then cold for 5 s`() {
        say("/group 20001")
        say("[mirai:at:10001] 来2张猫涩图")
        say("[mirai:at:10001] 来2张猫涩图")
        // The second request, straight after the first, is refused while the first still sends its
        // two pictures.
        await("猫猫 <- QPS限制")
        repeat(2) { await("猫猫 <- [回复：[mirai:at:10001] 来2张猫涩图][mirai:image:{") }
        // One second on, the rate limit has passed but the cold time has not.
        Thread.sleep(1000)
        say("[mirai:at:10001] 来0x2张猫涩图")
        await("猫猫 <- 冷却中。")
    }

    @Test
    fun `来点涩图 sends one picture, and an unknown number or tag is answered`() {
        say("/group 20002")
        say("[mirai:at:10001] 来点涩图")
        await("猫猫 <- [回复：[mirai:at:10001] 来点涩图][mirai:image:{")
        quiet()
        say("/group 20003")
        say("[mirai:at:10001] 来两张猫涩图")
        // 两 is no digit, so the bot answers that it does not know it.
        await("猫猫 <- [回复：[mirai:at:10001] 来两张猫涩图]两?不认识")
        say("/group 20004")
        say("[mirai:at:10001] 来点鲸鱼,海豚涩图")
        await("猫猫 <- [回复：[mirai:at:10001] 来点鲸鱼,海豚涩图]找不到条件为[鲸鱼,海豚]的结果")
    }

    @Test
    fun `a picture downloaded before is taken from the cache, and later downloads still run`() {
        val cached = File("cache/pixiv/illust/1002_p0.png")
        listOf(20006L, 20007L).forEach { group ->
            say("/group $group")
            say("[mirai:at:10001] 来点窗涩图")
            await("猫猫 <- [回复：[mirai:at:10001] 来点窗涩图][mirai:image:{")
            // Marks the file after the first download; the unchanged mark afterwards shows the
            // second group took the cached file.
            if (group == 20006L) cached.setLastModified(1000)
        }
        assertEquals(1000, cached.lastModified())
        say("/group 20008")
        // A different tag still downloads.
        say("[mirai:at:10001] 来点狗涩图")
        await("猫猫 <- [回复：[mirai:at:10001] 来点狗涩图][mirai:image:{")
    }

    @Test
    fun `with the web API down the bot answers with the error`() {
        WebStandIn.stop()
        try {
            say("/group 20005")
            say("[mirai:at:10001] 来点猫涩图")
            await("猫猫 <- 异常：Failed to connect to api.lolicon.app")
        } finally {
            // finally restarts WebStandIn so that other tests can still reach it.
            WebStandIn.start()
        }
    }
}
