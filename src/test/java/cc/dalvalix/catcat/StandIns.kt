package cc.dalvalix.catcat

import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.fail
import standin.qq.ConsoleMirai
import standin.qq.ConsoleQQ
import standin.web.WebStandIn
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the program as the README's start command does, against the console QQ and the web
 * stand-in, with settings of the test's own (an in-memory database) in the test's working folder.
 */
object StandIns {
    const val BOT = 10001L

    fun start() {
        // Cleared so every start downloads afresh and cache tests begin empty.
        File("cache").deleteRecursively()
        File("conf").mkdirs()
        File("conf/cat.properties").writeText(
            "yu.scanPackages=cc.dalvalix.catcat\ncat.name=猫猫\ncat.qq=$BOT\ncat.password=test\n" +
                "db.url=jdbc:h2:mem:catcat;DB_CLOSE_DELAY=-1\ndb.username=sa\n"
        )
        // Installed before Start.main so login and messages go through the console QQ.
        ConsoleMirai.install()
        WebStandIn.start()
        Start.main(arrayOf())
    }

    /** Types a console line. */
    fun say(line: String) = ConsoleQQ.handle(line)

    /** Answers the bot's question a moment after it was asked, as a person would. */
    fun answer(line: String) {
        // 300 ms so the answer comes after the bot has started waiting.
        Thread.sleep(300)
        say(line)
    }

    /** The next line shown that contains the text; what comes before it is passed over. */
    fun await(text: String, seconds: Long = 10): String {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (System.nanoTime() < end) {
            // Polls in 100 ms steps so the deadline is checked often; lines not matching are
            // consumed.
            val line = ConsoleQQ.shown.poll(100, TimeUnit.MILLISECONDS) ?: continue
            if (line.contains(text)) return line
        }
        fail<Unit>("not shown within ${seconds}s: $text")
        // fail always throws; this line only satisfies the String return type.
        throw AssertionError()
    }

    /** Nothing is sent by the bot for a while. */
    fun quiet(millis: Long = 1500) {
        Thread.sleep(millis)
        // " <- " marks a line sent by the bot.
        assertNull(ConsoleQQ.shown.firstOrNull { " <- " in it })
        // Cleared so later awaits do not see lines from before.
        ConsoleQQ.shown.clear()
    }
}
