/*
 * Creates an instance of one plugin class, injects its fields and collects its Event-annotated
 * methods as handlers. broadcast passes an event to every handler whose type matches it. close
 * empties the list, so later broadcasts do nothing.
 */
package cc.dalvalix.catcat.core.plug

import cc.dalvalix.catcat.core.contact.ActionContext
import cc.dalvalix.catcat.core.plug.context.PlugContext

import com.IceCreamQAQ.Yu.annotation.Event

import javax.inject.Inject

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PlugEventsEntity(val clazz: Class<*>, val plugContext: PlugContext, val plugClass: PlugClass) {
    val logger: Logger = LoggerFactory.getLogger(PlugEventsEntity::class.java)
    val events = mutableListOf<PlugEventEntity>()

    var obj: Any

    init {
        // The instance is loaded by name through the plugin's own class loader and needs a public
        // no-argument constructor.
        obj = plugClass.loader.loadClass(clazz.typeName).getConstructor().newInstance()
        logger.info("--" + clazz.name)
        clazz.declaredFields.forEach {
            // @Inject fields are filled from the plugin context by field type; other Logger-typed
            // fields get a logger named after the class.
            if (it.getAnnotation(Inject::class.java) != null){
                it.isAccessible = true
                it.set(obj, plugContext[it.type])
            }else if (Logger::class.java.isAssignableFrom(it.type)){
                it.isAccessible = true
                it.set(obj, LoggerFactory.getLogger(clazz.name))
           }
        }
        clazz.declaredMethods.forEach {
            if (it.getAnnotation(Event::class.java) == null) return@forEach
            val event = PlugEventEntity(it)
            events.add(event)

            logger.info("----" + (event.type?.typeName ?: "[未知]"))
        }
    }

    fun broadcast(e: Any, context: ActionContext){
        events.forEach{ event ->
            if (event == e){
                try {
                    event.execute(context, e, obj)
                }catch (e: Exception){
                    logger.error("事件执行异常 -> " + event.method.name, e)
                }
            }
        }
    }

    fun close(){
        events.clear()
    }
}
