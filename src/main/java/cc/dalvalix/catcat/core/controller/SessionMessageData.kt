/*
 * Pairs a received message chain with the source it came from.
 */
package cc.dalvalix.catcat.core.controller

import net.mamoe.mirai.message.data.MessageChain
import net.mamoe.mirai.message.data.MessageSource

data class SessionMessageData(
    val messageSource: MessageSource,
    val message: MessageChain,
)
