/*
 * Drives the song request on the console. The found songs are listed with a 15 s window, and a
 * numeric pick makes the bot recall the list and send an AMR voice. A non-numeric pick and an
 * unknown song each get an answer.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.StandIns.answer
import cc.dalvalix.catcat.StandIns.await
import cc.dalvalix.catcat.StandIns.say
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class MusicTest {
    companion object {
        @BeforeAll
        @JvmStatic
        fun start() = StandIns.start()
    }

    @Test
    fun `点歌 lists the songs found and sends the one picked as an AMR voice message`() {
        say("点歌 晴天")
        val list = await("猫猫 <- 请选择要播放的音乐(回复序号即可):")
        assertTrue(list.endsWith("0.晴天 - 周杰伦\n1.晴天 (Live) - 周杰伦\n2.晴天娃娃 - 小荷\n(15s)"), list)
        answer("1")
        await("[撤回] 请选择要播放的音乐")
        await("猫猫 <- 开始获取，请稍后(")
        // Download and conversion may take long, so the upload is awaited for up to 30 s.
        assertTrue(await("[上传语音]", 30).endsWith("amr"))
        await("猫猫 <- [语音：")
    }

    @Test
    fun `点歌 answers a pick that is no number and a song it cannot find`() {
        say("点歌 七里香")
        await("猫猫 <- 请选择要播放的音乐")
        answer("abc")
        await("猫猫 <- 输入格式错误，取消本次响应")
        say("点歌 没有这首歌")
        await("猫猫 <- 未搜索到歌曲：没有这首歌")
    }
}
