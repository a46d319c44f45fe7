package cc.dalvalix.catcat.core.controller.ann

import net.mamoe.mirai.contact.Contact

/**
 * ä»»åŠ¡æ¥æº
 * @param time ä»»åŠ¡åˆ›å»ºæ—¶é—´
 */
data class TaskSource(
    val time: Long,
    val source: Contact,
    val sender: Contact,
    val free: Boolean,
)
