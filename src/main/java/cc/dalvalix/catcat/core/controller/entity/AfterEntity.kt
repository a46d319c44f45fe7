/*
 * Router entry that calls its wrapped method reflectively with given arguments.
 */
package cc.dalvalix.catcat.core.controller.entity

import java.lang.reflect.Method

class AfterEntity(method: Method): RouterEntity(method) {
    override fun invoke(obj: Any, vararg para: Any?): Any? {
        return method.invoke(obj, *para)
    }
}
