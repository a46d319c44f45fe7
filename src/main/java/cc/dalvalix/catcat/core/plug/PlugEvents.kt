/*
 * Holds ListenerHost subclasses in a list that starts empty.
 */
package cc.dalvalix.catcat.core.plug

import net.mamoe.mirai.event.ListenerHost

class PlugEvents(plugClass: PlugClass) {
    val events = ArrayList<Class<out ListenerHost>>() //事件类
}
