/*
 * Wraps one controller class: the constructor scans its declared methods for @Action, @Before,
 * @After and @Catch handlers, then creates one instance and fills its @Inject and Logger fields,
 * and every handler runs on that instance. execute tries the actions in scan order against an
 * ActionContext. When an action requires it, execute strips a leading mention of the bot, then
 * applies the QPS and cooldown limits and runs @Before, the action and @After, passing values
 * between them through the context. catchCat sends a thrown error to the first matching @Catch
 * handler.
 */
package cc.dalvalix.catcat.core.controller.entity

import cc.dalvalix.catcat.core.contact.ActionContext
import cc.dalvalix.catcat.core.contact.CatContext
import cc.dalvalix.catcat.core.controller.BotActionController
import cc.dalvalix.catcat.core.controller.ContextSession
import cc.dalvalix.catcat.core.controller.ex.ColdActionException
import cc.dalvalix.catcat.core.controller.ex.QPSActionException
import com.IceCreamQAQ.Yu.annotation.Action
import com.IceCreamQAQ.Yu.annotation.After
import com.IceCreamQAQ.Yu.annotation.Before
import com.IceCreamQAQ.Yu.annotation.Catch
import javax.inject.Inject
import net.mamoe.mirai.message.data.At
import net.mamoe.mirai.message.data.MessageChainBuilder
import net.mamoe.mirai.message.data.PlainText
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * 路由入口描述实体
 */
class ControllerEntity(clazz: Class<*>) {

    private val actions: MutableList<ActionEntity> = ArrayList()
    private val catchs: MutableList<CatchEntity> = ArrayList()
    private var before: BeforeEntity? = null
    private var after: AfterEntity? = null

    private var obj: Any // 路由实例

    private var contextSession: ContextSession? = null

    init {
        val methods = clazz.declaredMethods

        methods.forEach {
            // 检索路由
            it.getAnnotation(Action::class.java)?.let { action ->
                actions.add(ActionEntity(it, action))
            }

            // 检索预处理
            it.getAnnotation(Before::class.java)?.let { _ ->
                this.before = BeforeEntity(it)
            }

            // 检索后续处理
            it.getAnnotation(After::class.java)?.let { _ ->
                this.after = AfterEntity(it)
            }

            // 检索异常
            it.getAnnotation(Catch::class.java)?.let { c ->
                catchs.add(CatchEntity(c, it))
            }
        }

        // Needs a no-argument constructor; the single instance is shared by every action, hook and
        // catch handler of this controller.
        obj = clazz.newInstance()

        // 注入
        clazz.declaredFields.forEach {
            it.getAnnotation(Inject::class.java)?.let { _ ->
                it.isAccessible = true
                // The field gets whatever CatContext holds for its declared type, and
                // return@forEach skips the logger check below for this field.
                it.set(obj, CatContext.INSTANCE.getClass(it.type))
                return@forEach
            }
            // 日志器
            if(Logger::class.java.isAssignableFrom(it.type)){
                it.isAccessible = true
                // A Logger-typed field without @Inject gets a logger named after the controller
                // class.
                it.set(obj, LoggerFactory.getLogger(clazz.name))
            }
        }
    }

    /**
     * 执行
     */
    fun execute(context: ActionContext): ActionEntity? {
        actions.forEach { action ->
            context.save("catMsgInfo", action.qMsg)
            context.save("taskLimit", action.taskLimit)
            var m = context.messages

            action.qMsg?.let {
                if (it.mastAtBot) {
                    var nMsg = false

                    // A leading At counts only when it targets the bot's own id, and the rest of
                    // the chain after it is kept.
                    if (m[0] is At && (m[0] as At).target == CatContext.INSTANCE.bot.id) {
                        val ml = MessageChainBuilder()
                        for (i in 1 until m.size) {
                            ml.append(m[i]) // 猫猫本身at所以忽略第一位
                        }
                        m = ml.build()

                        nMsg = true
                    } else if (m[0] is PlainText) {
                        val name = CatContext.INSTANCE.get<String>("BOT_NAME")
                        // Otherwise the first text segment, trimmed of spaces and control
                        // characters, must start with the configured BOT_NAME.
                        if ((m[0] as PlainText).content.trim { it <= ' ' }.startsWith(name)) {
                            // 先去除但做出判断
                            val symbol = arrayOf(',', '。', '，', ' ')
                            val ml = MessageChainBuilder()
                            var str = (m[0] as PlainText).content.trim { it <= ' ' }
                            // Only one separator after the name is removed. For example, with name
                            // "猫猫", the text " 猫猫，帮我" becomes "，帮我" and then "帮我".
                            str = str.substring(name.length)
                            for (s in symbol) {
                                if(str.startsWith(s)){
                                    str = str.substring(1)
                                    break
                                }
                            }
                            ml.add(str)
                            for (i in 1 until m.size) {
                                ml.append(m[i])
                            }
                            nMsg = true
                            m = ml.build() // 去除
                        }
                    }

                    // An action that must address the bot is skipped when neither form was found,
                    // and the next action is tried with the original message.
                    if(!nMsg){
                        return@forEach
                    }
                }
            }

            // matching returns the index of the matching pattern in action.values, or -1 when
            // nothing matches.
            val index = action.matching(m)
            if (index != -1) {
                // 对当前环境进行操作
                action.taskLimit?.let { taskLimit ->
                    // 判断QPS
                    if(taskLimit.QPS != 0 && action.getQPS(context, taskLimit.type) > taskLimit.QPS){
                        throw QPSActionException()
                    }
                    // 判断冷却
                    if(taskLimit.coldTime > 0){
                        // With no earlier task there is nothing to check. With coldTime 5000 and a
                        // last run 3000 ms ago, 3000 < 5000, so the call is rejected.
                        action.getLastExecTaskSource(context, taskLimit.type)?.let {lastTask ->
                            if(!lastTask.free || System.currentTimeMillis() - lastTask.time < taskLimit.coldTime){// 未释放或者时间未到
                                throw ColdActionException()
                            }
                        }
                    }
                }
                before?.let {
                    it.method.invoke(obj, *it.analyticalParameters(context))
                }

                val at = action.values[index]

                val paras = action.msgParaAnalysis(at, m)
                // 转移参数
                paras.forEach {
                    // Captured values are stored under their names so that analyticalParameters
                    // can pass them to parameters with the same names.
                    context.save(it.key, it.value)
                }
                val para = action.analyticalParameters(context)
                val reObj = action.invoke(context, obj, *para)

                // Drops the ContextSession that analyticalParameters may have registered. This
                // step, the stored result and @After run only when invoke returns normally.
                BotActionController.INSTANCE!!.removeContextSession(context)

                // 存入结果
                context.save("result", reObj)

                // @After can read the action's return value through a parameter named result.
                after?.let { a ->
                    a.invoke(this.obj, *a.analyticalParameters(context))
                }
                return action
            }
        }

        return null
    }

    /**
     * 异常捕获
     */
    fun catchCat(actionContext: ActionContext, e: Throwable?): Boolean {
        // The first matching handler runs. The exception is stored under its simple class name and
        // under the one the handler declares (a subclass also matches), so a handler parameter with
        // either name receives it. Returns false when e is null or nothing matches.
        catchs.forEach { catchEntity ->
            if (catchEntity.matching(e) && e != null) {
                // 保存异常
                actionContext.save(e.javaClass.simpleName, e)
                actionContext.save(catchEntity.error.simpleName, e)
                // 执行
                catchEntity.invoke(obj, *catchEntity.analyticalParameters(actionContext))
                return true
            }
        }
        return false
    }
}
