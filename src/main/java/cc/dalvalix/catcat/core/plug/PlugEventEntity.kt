/*
 * Wraps one plugin handler method. It records the type and position of the first event-typed
 * parameter, and matches events through equals by that type or a subtype. It then invokes the
 * method with its other arguments drawn from the action context.
 */
package cc.dalvalix.catcat.core.plug

import cc.dalvalix.catcat.core.contact.ActionContext

import java.lang.reflect.Method

import net.mamoe.mirai.event.Event

import org.springframework.core.DefaultParameterNameDiscoverer

class PlugEventEntity(val method: Method) {
    var type: Class<*>? = null

    var eventParaIndex: Int = 0

    init {
        type = getEventType()
    }

    fun getEventType(): Class<*>?{
        val list = method.parameterTypes
        list.forEachIndexed { index, clazz ->
            if (Event::class.java.isAssignableFrom(clazz)){
                // Only the first event-typed parameter is taken, because the return leaves
                // getEventType at once. Without one, the index stays 0 and type stays null.
                eventParaIndex = index
                return clazz
            }
        }
        return null
    }

    fun execute(context: ActionContext, event: Any, obj: Any){
        val paras = arrayOfNulls<Any>(method.parameters.size)
        val discover = DefaultParameterNameDiscoverer()
        val names: Array<String> = discover.getParameterNames(method) ?: arrayOf()

        // Each parameter is looked up by name first (when its name is known), then by type; if
        // both miss it stays null.
        for (i in 0 until method.parameterTypes.size){
            // 尝试用名称查找
            var arg: Any? = names.getOrNull(i)?.let { context.get<Any?>(it) }
            // 尝试Type查找
            if (arg == null) arg = context.get(method.parameterTypes[i])
            paras[i] = arg
        }
        // The event always takes its own slot, replacing whatever the context supplied; e.g. for
        // (group, event) it goes to index 1.
        paras[eventParaIndex] = event

        method.invoke(obj, *paras)
    }

    override fun equals(other: Any?): Boolean {
        // A handler with no event parameter never matches, so broadcast never runs it.
        if (type == null) return false
        if (other == null) return false
        return type!!.isAssignableFrom(other.javaClass)
    }
}
