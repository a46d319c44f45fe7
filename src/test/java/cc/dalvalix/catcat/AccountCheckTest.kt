/*
 * Runs the real start with a written conf/cat.properties. An empty or non-numeric account must
 * stop it with a NumberFormatException carrying a hint. With no cat.name set, the bot's name must
 * come from its nick once it has logged in on the console QQ.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.core.contact.CatContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.qq.ConsoleMirai
import java.io.File

class AccountCheckTest {
    private fun startWith(qq: String): String? {
        File("conf").mkdirs()
        // writeText replaces the file, so each call starts from this account alone.
        File("conf/cat.properties").writeText("yu.scanPackages=cc.dalvalix.catcat\ncat.qq=$qq\ncat.password=p\n")
        return assertThrows<NumberFormatException> { Start.main(arrayOf()) }.message
    }

    @Test
    fun `the start stops on an empty account or one that is no number`() {
        assertEquals("请配置账号信息", startWith(""))
        assertEquals("账号应为数字格式", startWith("abc"))
    }

    @Test
    fun `without a name set the bot is named after its nick, known once it has logged in`() {
        File("conf").mkdirs()
        // No cat.name line, so the name has to come from the logged-in nick.
        File("conf/cat.properties").writeText("yu.scanPackages=cc.dalvalix.catcat\ncat.qq=${StandIns.BOT}\ncat.password=p\ndb.url=jdbc:h2:mem:catcat\n")
        ConsoleMirai.install()
        Start.main(arrayOf())
        assertEquals("猫猫", CatContext.INSTANCE.get<String>("BOT_NAME"))
    }
}
