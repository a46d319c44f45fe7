package cc.dalvalix.catcat

import cc.dalvalix.catcat.StandIns.await
import cc.dalvalix.catcat.StandIns.say
import cc.dalvalix.catcat.core.contact.CatContext
import cc.dalvalix.catcat.core.event.events.CatAppStopEvent
import cc.dalvalix.catcat.core.event.yuq.AppEvent
import com.IceCreamQAQ.Yu.event.events.AppStopEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.mamoe.mirai.event.GlobalEventChannel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class StartTest {
    companion object {
        @BeforeAll
        @JvmStatic
        fun start() = StandIns.start()
    }

    @Test
    fun `the program logs in with its account and name, and test answers with the sender's nick`() {
        val bot = CatContext.INSTANCE.bot
        assertEquals(StandIns.BOT, bot.id)
        assertTrue(bot.isOnline)
        assertEquals("猫猫", CatContext.INSTANCE.get<String>("BOT_NAME"))
        say("test")
        await("猫猫 <- Test:小明")
    }

    @Test
    fun `messages the bot sends are logged as outgoing`() {
        val err = System.err
        val log = ByteArrayOutputStream()
        // Autoflush puts each line into log at once, and the finally restores stderr even when
        // await throws.
        System.setErr(PrintStream(log, true))
        try {
            say("testDB")
            await("猫猫 <- 成功")
            // The reply is shown before GroupMessagePostSendEvent is broadcast, so a log line
            // written on that event can come after await returns; the pause lets it arrive before
            // stderr is put back.
            Thread.sleep(500)
        } finally {
            System.setErr(err)
        }
        assertTrue(log.toString().contains("[猫猫测试群(20001)] <- 成功"), log.toString())
    }

    @Test
    fun `stopping the app broadcasts CatAppStopEvent with the bot`() {
        val stopped = CompletableDeferred<CatAppStopEvent>()
        // Subscribed before the stop is triggered, so the event is not missed.
        GlobalEventChannel.subscribeAlways<CatAppStopEvent> { stopped.complete(it) }
        (CatContext.INSTANCE.getClass(AppEvent::class.java)).stopEvent(AppStopEvent())
        // Fails after five seconds rather than hanging if no event comes.
        assertSame(CatContext.INSTANCE.bot, runBlocking { withTimeout(5000) { stopped.await() } }.bot)
    }
}
