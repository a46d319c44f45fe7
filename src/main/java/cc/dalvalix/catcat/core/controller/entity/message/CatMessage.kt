/*
 * Pairs a mirai MessageChain with a timestamp that stays 0L unless the secondary constructor sets
 * it.
 */
package cc.dalvalix.catcat.core.controller.entity.message

import net.mamoe.mirai.message.data.MessageChain

/**
 * # CatMessage
 */
data class CatMessage(val message: MessageChain){
    /**
     * Declared outside the primary constructor, so the data-class equals, hashCode and copy ignore
     * it.
     */
    var time: Long = 0L // 时间

    constructor(time: Long, message: MessageChain): this(message){
        this.time = time
    }
}
