/*
 * Types group messages on the console QQ and waits for the bot's shown lines. The tests check the
 * forward, the timeout, the rate limit and recall, an image, the mention-or-name rule and the
 * nudge reply.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.StandIns.answer
import cc.dalvalix.catcat.StandIns.await
import cc.dalvalix.catcat.StandIns.quiet
import cc.dalvalix.catcat.StandIns.say
import cc.dalvalix.catcat.core.controller.ContextSession
import cc.dalvalix.catcat.core.controller.ex.WaitNextMessageTimeoutException
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.qq.ConsoleQQ

class CommandsTest {
    companion object {
        /**
         * JvmStatic turns the companion function into the static method JUnit 5 needs for
         * BeforeAll, so the program starts once for the class.
         */
        @BeforeAll
        @JvmStatic
        fun start() = StandIns.start()
    }

    @Test
    fun `转发测试 asks for a message and forwards the next one`() {
        say("转发测试")
        await("猫猫 <- 请输入消息")
        // answer waits 300 ms first, so the reply arrives after the bot has started waiting.
        answer("你好[mirai:at:10003]")
        await("猫猫 <- [转发消息：转发的聊天记录]\n  小明(10002): 你好[mirai:at:10003]")
    }

    @Test
    fun `waiting for a next message that does not come times out`() {
        // Nothing is typed, so the wait of 200 ends in the timeout exception.
        assertThrows<WaitNextMessageTimeoutException> { ContextSession(ConsoleQQ.group, ConsoleQQ.member).waitNextMessage(200) }
    }

    @Test
    fun `test {str} answers 1 at most once a second and recalls it after 8 s`() {
        say("test 5")
        await("猫猫 <- 1")
        say("test1 6")
        await("猫猫 <- QPS限制")
        // Up to 10 s are allowed for the recall of the first reply.
        await("[撤回] 1", 10)
    }

    @Test
    fun `图片测试 sends the image built from its id`() {
        say("图片测试")
        await("猫猫 <- [mirai:image:{7324097F-E12E-CCEE-6C3C-E51C80A36553}.jpg]")
    }

    @Test
    fun `commands for the bot need a mention or its name, then @Catch answers and DoNone keeps quiet`() {
        say("异常测试")
        // Without a mention or the bot's name, the command gets no reply.
        quiet()
        say("[mirai:at:10001] 异常测试")
        await("猫猫 <- 异常：IO异常")
        say("猫猫，异常测试")
        await("猫猫 <- 异常：IO异常")
        // A leading space before the name still counts as addressing the bot.
        say(" 猫猫，异常测试")
        await("猫猫 <- 异常：IO异常")
        say("[mirai:at:10001] DoNone测试")
        quiet()
    }

    @Test
    fun `nudging the bot gets one of its replies or a nudge back`() {
        say("/nudge")
        val line = await("猫猫")
        assertTrue(Regex(".*猫猫 <- (干嘛？|唔|\\.\\.\\.|？|在哦|不要戳我|哼哼)|\\[戳一戳] 猫猫 戳了戳 10002").matches(line), line)
    }
}
