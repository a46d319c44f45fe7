/*
 * Answers the 插件列表 action by turning each loaded plugin's config into one node of a forwarded chat
 * record and returning the built forward message. Every node is attributed to the bot itself, so
 * the plugin details appear as messages the bot sent.
 */
package cc.dalvalix.catcat.controller.plug

import cc.dalvalix.catcat.core.controller.ann.Controller
import cc.dalvalix.catcat.core.controller.ann.QMsg
import cc.dalvalix.catcat.core.controller.ann.TaskLimit
import cc.dalvalix.catcat.core.plug.PlugManager

import com.IceCreamQAQ.Yu.annotation.Action

import java.util.Arrays

import javax.inject.Inject

import net.mamoe.mirai.Bot
import net.mamoe.mirai.contact.Group
import net.mamoe.mirai.message.data.ForwardMessage
import net.mamoe.mirai.message.data.ForwardMessageBuilder
import net.mamoe.mirai.message.data.buildMessageChain

/**
 * 插件管理
 */
@Controller()
class PlugManagerController {
    @Inject
    lateinit var plugManager: PlugManager
    @Action("插件列表")
    @QMsg(mastAtBot = true)
    @TaskLimit(QPS = 0, coldTime = 1000)
    fun plugList(bot: Bot, group: Group): Any {
        val builder = ForwardMessageBuilder(group)

        // One node per plugin, in the manager's order; with no plugins the record is built with no
        // nodes.
        plugManager.plugs.forEach {
            val plugInfo = it.plugConfig

            builder.add(
                ForwardMessage.Node(
                    bot.id,
                    (System.currentTimeMillis() / 1000).toInt(),
                    bot.nick,
                    buildMessageChain {
                        +"插件名称： ${plugInfo.name}"
                        +"\n作者： ${Arrays.toString(plugInfo.authors)}"
                        +"\n描述：${plugInfo.description}"
                        +"\n版本：${plugInfo.version}"
                        +"\n版本号： ${plugInfo.schemaVersion}"
                    }
                )
            )
        }

        return builder.build()
    }
}
