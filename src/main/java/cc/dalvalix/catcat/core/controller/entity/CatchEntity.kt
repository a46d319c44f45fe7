/*
 * Router entry for a Catch method: records the handled exception type and invokes the method
 * reflectively.
 */
package cc.dalvalix.catcat.core.controller.entity

import com.IceCreamQAQ.Yu.annotation.Catch
import java.lang.reflect.Method

class CatchEntity(c: Catch, method: Method): RouterEntity(method) {
    val error: Class<out Throwable> = c.error.java

    fun matching(e: Throwable?): Boolean{
        return if (e == null){
            false
        }else{
            // True for the declared type or any subclass.
            error.isAssignableFrom(e::class.java)
        }
    }

    override fun invoke(obj: Any, vararg para: Any?): Any? {
        return method.invoke(obj, *para)
    }
}
