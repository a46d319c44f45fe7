/*
 * Checks an ActionEntity built from TestController.test4 against messages. It also loads
 * properties twice, through the project's hook, into one shared JSONObject.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.controller.TestController
import cc.dalvalix.catcat.core.controller.entity.ActionEntity
import com.IceCreamQAQ.Yu.annotation.Action
import com.IceCreamQAQ.Yu.di.ConfigManagerDefaultImpl
import com.IceCreamQAQ.Yu.hook.HookItem
import com.IceCreamQAQ.Yu.hook.YuHook
import com.alibaba.fastjson.JSONObject
import net.mamoe.mirai.contact.Contact
import net.mamoe.mirai.message.data.PlainText
import net.mamoe.mirai.message.data.toMessageChain
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ConfigAndRoutingTest {
    private val setu = TestController::class.java.getMethod("test4", Contact::class.java, String::class.java, String::class.java)
    private val action = ActionEntity(setu, setu.getAnnotation(Action::class.java))

    @Test
    fun `an action matches its pattern or a synonym and takes its parameters from the message`() {
        // matching gives a non-negative number for the form that fits and -1 when none does; a
        // trailing 吧 makes the message fail.
        assertEquals(0, action.matching(PlainText("来2张猫涩图").toMessageChain()))
        // Spaces around the text do not stop a match.
        assertEquals(1, action.matching(PlainText(" 来点涩图 ").toMessageChain()))
        assertEquals(3, action.matching(PlainText("来3份狗涩图").toMessageChain()))
        assertEquals(-1, action.matching(PlainText("来2张猫涩图吧").toMessageChain()))
        // Parameters are read by the first value's pattern and mapped by name to the matched
        // pieces of text.
        val para = action.msgParaAnalysis(action.values[0], PlainText("来2张猫猫涩图").toMessageChain())
        assertEquals(mapOf("numStr" to "2", "key" to "猫猫"), para.mapValues { (it.value as PlainText).content })
    }

    @Test
    fun `the properties hook makes arrays and nested objects, later files overriding earlier ones`() {
        // Registering the hook routes Yu's loadConfigByProperties through the project's hook
        // class, so it has to come before the calls.
        YuHook.put(HookItem("com.IceCreamQAQ.Yu.di.ConfigManagerDefaultImpl", "loadConfigByProperties", "cc.dalvalix.catcat.core.hook.ConfigLoadByPropertiesHook"))
        val config = JSONObject()
        ConfigManagerDefaultImpl().loadConfigByProperties(config, "yu.scanPackages=a\nx.[y=1\ncat.name=猫猫\ncat.qq=1\n".byteInputStream())
        ConfigManagerDefaultImpl().loadConfigByProperties(config, "cat.name=狗狗\n".byteInputStream())
        // Both loads fill one object: yu.scanPackages and the key marked with [ become one-element
        // arrays, dots nest objects, and the later load replaces cat.name while cat.qq stays.
        assertEquals(JSONObject.parseObject("""{"yu":{"scanPackages":["a"]},"x":{"y":["1"]},"cat":{"name":"狗狗","qq":"1"}}"""), config)
    }
}
