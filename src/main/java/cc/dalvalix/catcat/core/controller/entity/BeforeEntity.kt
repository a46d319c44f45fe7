/*
 * Router entry that calls its wrapped method reflectively; a throw inside the method surfaces as
 * InvocationTargetException.
 */
package cc.dalvalix.catcat.core.controller.entity

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class BeforeEntity(method: Method): RouterEntity(method) {
    @Throws(InvocationTargetException::class, IllegalAccessException::class)
    override fun invoke(obj: Any, vararg para: Any?): Any? {
        return method.invoke(obj, *para)
    }
}
