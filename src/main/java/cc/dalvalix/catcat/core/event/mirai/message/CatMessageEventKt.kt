/*
 * Turns a MessageChain into log text by dropping MessageSource metadata and concatenating the
 * remaining elements' toString output.
 */
@file:JvmName("CatMessageEventKt")

package cc.dalvalix.catcat.core.event.mirai.message

import net.mamoe.mirai.message.data.MessageChain
import net.mamoe.mirai.message.data.MessageSource

/**
 * 消息日志ToString
 * @return String
 */
internal fun MessageChain.toLogString(): String {
    return this.filterNot { it is MessageSource }.joinToString("") // 过滤掉消息源后转换成文本输出
}
