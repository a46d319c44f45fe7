package cc.dalvalix.catcat

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File

class AccountCheckTest {
    private fun startWith(qq: String): String? {
        File("conf").mkdirs()
        File("conf/cat.properties").writeText("yu.scanPackages=cc.dalvalix.catcat\ncat.qq=$qq\ncat.password=p\n")
        return assertThrows<NumberFormatException> { Start.main(arrayOf()) }.message
    }

    @Test
    fun `the start stops on an empty account or one that is no number`() {
        assertEquals("请配置账号信息", startWith(""))
        assertEquals("账号应为数字格式", startWith("abc"))
    }
}
