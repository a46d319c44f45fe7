/*
 * Base for reflected handler methods: subclasses supply invoke, and analyticalParameters builds
 * the argument array from an ActionContext. Each parameter is looked up by its discovered name
 * among the values saved in the context. The value is then converted by its kind and the
 * parameter's type, and @Var supplies defaults. A ContextSession parameter instead gets a new
 * session registered with BotActionController.
 */
@file:Suppress("DEPRECATION_ERROR")

package cc.dalvalix.catcat.core.controller.entity

import cc.dalvalix.catcat.core.contact.ActionContext
import cc.dalvalix.catcat.core.controller.BotActionController
import cc.dalvalix.catcat.core.controller.ContextSession
import cc.dalvalix.catcat.core.controller.ann.Var
import cc.dalvalix.catcat.core.utils.Utils
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import net.mamoe.mirai.contact.Contact
import net.mamoe.mirai.message.data.EmptyMessageChain
import net.mamoe.mirai.message.data.PlainText
import org.springframework.core.DefaultParameterNameDiscoverer

/**
 * 路由实体
 */
abstract class RouterEntity(val method: Method) {

    /**
     * @param obj 路由实例
     */
    @Throws(InvocationTargetException::class, IllegalAccessException::class)
    abstract fun invoke(obj: Any, vararg para: Any?): Any?

    /**
     * 解析参数
     */
    fun analyticalParameters(actionContext: ActionContext): Array<Any?> {
        val para: MutableList<Any?> = ArrayList()

        // Spring's discoverer reads names from compiled metadata and returns null when they are
        // missing, and then only ContextSession parameters get values.
        val discover = DefaultParameterNameDiscoverer()
        val paraNames = discover.getParameterNames(method)

        method.parameters.forEachIndexed { index, parameter ->
            // ContextSession参数注入
            if(ContextSession::class.java.isAssignableFrom(parameter.type)){
                // 新建会话
                ContextSession(actionContext.source, actionContext.sender).let {
                    // Each call creates and registers a new session built from the context's
                    // source and sender. ControllerEntity.execute removes it after the action
                    // returns.
                    BotActionController.INSTANCE!!.addContextSession(it)
                    para.add(it)
                }
                return@forEachIndexed
            }
            // 其他任意类参数
            paraNames?.let {
                // A parameter whose name is in the list takes the value stored under that name;
                // when the name is absent from the context, it gets the @Var default or null.
                if(index < it.size){
                    // 根据名字进行注入
                    actionContext.get<Any?>(it[index], null)?.let { p ->
                        when (p) {
                            is PlainText -> {
                                // 获取数据
                                val str = p.content.trim { it <= ' ' }
                                // 判断接收类型以及是否为空，不为空正常接收，为空尝试获取@Var
                                val annotation = parameter.getAnnotation(Var::class.java)
                                // Blank text with a @Var default falls back to it, so an empty
                                // capture for an int parameter with defaultValue "1" becomes
                                // Utils.toClass("1", int).
                                if (Utils.isEmpty(str) && annotation != null) {
                                    para.add(Utils.toClass(annotation.defaultValue, parameter.type))
                                } else {
                                    if (String::class.java.isAssignableFrom(parameter.type)) {
                                        para.add(str)
                                    } else if (Int::class.javaObjectType.isAssignableFrom(parameter.type)) {
                                        // Read as a decimal number, so "010" gives 10.
                                        para.add(Integer.parseInt(str))
                                    } else if (Int::class.javaPrimitiveType!!.isAssignableFrom(parameter.type)) {
                                        para.add(Integer.parseInt(str))
                                    } else {
                                        // Text for any other parameter type is cast as is, so the
                                        // parameter must accept a PlainText.
                                        para.add(parameter.type.cast(p))
                                    }
                                }
                            }
                            is Contact -> {
                                // A contact passed to a primitive long parameter becomes its id;
                                // any other type gets the contact itself through a cast.
                                if (Long::class.javaPrimitiveType!!.isAssignableFrom(parameter.type)) {
                                    para.add(p.id)
                                } else
                                    para.add(parameter.type.cast(p))
                            }
                            is EmptyMessageChain -> {
                                // 优先默认值
                                val annotation = parameter.getAnnotation(Var::class.java)
                                if (annotation == null) {
                                    // An empty message with no @Var default becomes "" for a
                                    // String parameter and null for any other type.
                                    para.add(Utils.toClass("", parameter.type))
                                } else {
                                    val str = annotation.defaultValue
                                    para.add(Utils.toClass(str, parameter.type))
                                }
                            }
                            else -> {
                                // 原样注入
                                para.add(parameter.type.cast(p))
                            }
                        }
                        // Each branch above adds exactly one argument, so the positions stay
                        // aligned with the method's parameters.
                        return@forEachIndexed
                    }

                    // 找不到相应的选项
                    parameter.getAnnotation(Var::class.java)?.let { v ->
                        para.add(Utils.toClass(v.defaultValue, parameter.type))
                    }
                    ?: para.add(null)

                    return@forEachIndexed
                }
            }
        }

        // The array is spread into invoke, so its order follows method.parameters.
        return para.toTypedArray()
    }
}
