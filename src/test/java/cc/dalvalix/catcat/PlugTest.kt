/*
 * Writes two plug jars into plug/, each holding only a cat.config JSON entry, plus a plain text
 * file, then starts the program. The plug list must come only on a mention, as a forward message
 * with one node per jar. Each node lists name, authors, description, version and schemaVersion,
 * and carries a time in the last minute. A repeat gets a cold answer.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.StandIns.await
import cc.dalvalix.catcat.StandIns.quiet
import cc.dalvalix.catcat.StandIns.say
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.mamoe.mirai.event.GlobalEventChannel
import net.mamoe.mirai.event.events.GroupMessagePostSendEvent
import net.mamoe.mirai.message.data.ForwardMessage
import net.mamoe.mirai.message.data.MessageChain
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry

class PlugTest {
    companion object {
        @BeforeAll
        @JvmStatic
        fun start() {
            File("plug").mkdirs()
            mapOf(
                "weather" to """{"name":"天气插件","packPaths":["a"],"authors":["小明","小红"],"description":"查询天气","version":"1.0.0","schemaVersion":1}""",
                "sign" to """{"name":"签到插件","packPaths":["b"],"authors":["小刚"],"description":"每日签到","version":"0.2","schemaVersion":2}""",
            ).forEach { (name, config) ->
                JarOutputStream(File("plug/$name.jar").outputStream()).use {
                    it.putNextEntry(ZipEntry("cat.config"))
                    it.write(config.toByteArray())
                }
            }
            // A file that is no jar lies beside the plugs.
            File("plug/说明.txt").writeText("不是插件")
            StandIns.start()
        }

        @AfterAll
        @JvmStatic
        fun clean() {
            // Removes the jars so that later test classes start without plugs.
            File("plug").deleteRecursively()
        }
    }

    @Test
    fun `插件列表 gives one forward node per plug jar, only when mentioned and once a second`() {
        say("插件列表")
        quiet()
        val sent = CompletableDeferred<MessageChain>()
        // Subscribing before the message is sent keeps the send event from being missed.
        GlobalEventChannel.subscribeOnce<GroupMessagePostSendEvent> { sent.complete(it.message) }
        say("[mirai:at:10001] 插件列表")
        val forward = await("猫猫 <- [转发消息")
        // Seconds, the unit the node times are compared in.
        val now = System.currentTimeMillis() / 1000
        // Allows up to 5000 ms for the send event; each node time must lie between 60 s ago and
        // now.
        runBlocking { withTimeout(5000) { sent.await() } }[ForwardMessage]!!.nodeList.forEach { assertTrue(it.time in now - 60..now, "${it.time}") }
        assertTrue(forward.contains("猫猫(10001): 插件名称： 天气插件\n作者： [小明, 小红]\n描述：查询天气\n版本：1.0.0\n版本号： 1"), forward)
        assertTrue(forward.contains("猫猫(10001): 插件名称： 签到插件\n作者： [小刚]\n描述：每日签到\n版本：0.2\n版本号： 2"), forward)
        say("[mirai:at:10001] 插件列表")
        await("猫猫 <- 冷却中。")
    }
}
