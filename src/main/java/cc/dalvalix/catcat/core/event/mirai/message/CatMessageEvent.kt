/*
 * Logs group messages the bot sends and receives, then passes each received one to
 * BotActionController. Sends are logged at HIGHEST priority. Received messages are handled at
 * LOWEST, so higher-priority listeners see them first. Command handling runs in a new coroutine on
 * the bot's scope, so the event handler returns without waiting for it. logger must be set before
 * any event arrives.
 */
package cc.dalvalix.catcat.core.event.mirai.message

import cc.dalvalix.catcat.core.contact.ActionContext
import cc.dalvalix.catcat.core.contact.CatContext
import cc.dalvalix.catcat.core.controller.BotActionController
import cc.dalvalix.catcat.core.utils.Utils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

import net.mamoe.mirai.event.EventHandler
import net.mamoe.mirai.event.EventPriority
import net.mamoe.mirai.event.SimpleListenerHost
import net.mamoe.mirai.event.events.GroupMessageEvent
import net.mamoe.mirai.event.events.GroupMessagePostSendEvent

import org.slf4j.Logger

/**
 * # CatMessageEvent
 */
class CatMessageEvent: SimpleListenerHost() {
    lateinit var logger: Logger

    /**
     * Exceptions thrown by this host's handlers are logged with their stack trace and an empty
     * message.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        logger.error("", exception)
    }

    @EventHandler(EventPriority.HIGHEST)
    suspend fun onMessage(event: GroupMessagePostSendEvent) {
        logger.info("[${event.target.name}(${event.target.id})] <- ${event.message.toLogString()}")
    }

    @EventHandler(EventPriority.LOWEST)
    suspend fun onMessage(event: GroupMessageEvent) {
        // Shows the group name card, falling back to the nickname when the card is empty.
        logger.info("[${event.subject.name}(${event.group.id})] ${if(Utils.isEmpty(event.sender.nameCard)) event.sender.nick else event.sender.nameCard}(${event.sender.id}) -> ${event.message.toLogString()}")

        // 预处理指令系统
        CatContext.INSTANCE.bot.launch {
            // Throws NullPointerException if the controller singleton has not been created yet.
            BotActionController.INSTANCE!!.execute(ActionContext(
                event.bot,
                event.sender,
                event.subject,
                event.source
            ))
        }
    }
}
