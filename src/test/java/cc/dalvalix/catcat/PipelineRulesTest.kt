/*
 * Declares three controllers of the test's own and adds them to ClassManager's live class list,
 * then reruns BotActionController.init so routing sees them. The tests check QMsg mentions, the
 * Before and After hooks, and decimal reading of a number parameter. They also check SkipMe
 * passing a message to the next controller with the same action, and a cold time.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.StandIns.await
import cc.dalvalix.catcat.StandIns.say
import cc.dalvalix.catcat.core.controller.BotActionController
import cc.dalvalix.catcat.core.controller.ann.Controller
import cc.dalvalix.catcat.core.controller.ann.QMsg
import cc.dalvalix.catcat.core.controller.ann.TaskLimit
import cc.dalvalix.catcat.core.controller.ex.MessageThrow
import cc.dalvalix.catcat.core.controller.ex.SkipMe
import cc.dalvalix.catcat.core.utils.ClassManager
import com.IceCreamQAQ.Yu.annotation.Action
import com.IceCreamQAQ.Yu.annotation.After
import com.IceCreamQAQ.Yu.annotation.Before
import net.mamoe.mirai.contact.Member
import net.mamoe.mirai.message.data.PlainText
import net.mamoe.mirai.message.data.toMessageChain
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** Controllers of the test's own, loaded by the program as it loads its own. */
@Controller
class RulesController {
    @Before
    fun before(sender: Member) {
        // A message from 10003 stops here; the thrown chain is what the bot sends instead.
        if (sender.id == 10003L) throw MessageThrow(PlainText("只有小明可以").toMessageChain())
    }

    @After
    fun after(result: Any?) {
        // results is shared by every call and never cleared.
        results += result
    }

    @Action("at测试")
    @QMsg(at = true, atNewLine = true)
    fun at() = "好"

    @Action("跳过测试")
    fun skip(): String = throw SkipMe()

    @Action("冷却测试")
    @TaskLimit(QPS = 0, coldTime = 500)
    fun cold() = "冷却测试好"

    companion object {
        val results = mutableListOf<Any?>()
    }
}

@Controller
class NextController {
    @Action("跳过测试")
    fun next() = "下一个控制器"
}

@Controller
class ParamController {
    @Action("数{n}")
    fun number(n: Int?) = "数：$n"
}

class PipelineRulesTest {
    companion object {
        @BeforeAll
        @JvmStatic
        fun start() {
            StandIns.start()
            // The live list is handed out, so += adds to what init reads.
            ClassManager.getInstance().classArrayList += listOf(RulesController::class.java, NextController::class.java, ParamController::class.java)
            // Has to follow the addition, or the three controllers are not routed.
            BotActionController.init()
        }
    }

    @Test
    fun `QMsg at mentions the sender, After sees the result, and a MessageThrow from Before is sent instead`() {
        say("at测试")
        // at puts a mention of the sender first, and atNewLine puts a line break before the text.
        await("猫猫 <- [mirai:at:10002] \n好")
        assertEquals(listOf("好"), RulesController.results)
        say("/member 10003")
        say("at测试")
        await("猫猫 <- 只有小明可以")
        // Sets the sender back to 10002 so that later tests are not refused in before.
        say("/member 10002")
    }

    @Test
    fun `a number parameter is read in decimal, and an empty one is null`() {
        say("数010")
        // The leading zero does not switch to octal: 010 gives 10.
        await("猫猫 <- 数：10")
        say("数")
        await("猫猫 <- 数：null")
    }

    @Test
    fun `SkipMe hands the message on to the next controller`() {
        say("跳过测试")
        await("猫猫 <- 下一个控制器")
    }

    @Test
    fun `a cold time refuses the action until it has passed`() {
        say("冷却测试")
        await("猫猫 <- 冷却测试好")
        say("冷却测试")
        await("猫猫 <- 冷却中。")
        // 600 ms exceeds the 500 ms cold time.
        Thread.sleep(600)
        say("冷却测试")
        await("猫猫 <- 冷却测试好")
    }
}
