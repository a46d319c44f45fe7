/*
 * Dispatches each incoming event to every loaded controller in turn, then turns whatever result a
 * controller leaves in the context into chat messages and sends them. Before any controller runs,
 * a waiting context session for the same sender and source is resumed with the message.
 * Controllers are built once, in the private constructor, and the companion's init() stores the
 * instance. Reply quoting, mentions, delayed sending and auto-recall follow the action's QMsg
 * settings. Rate-limit, cooldown and some wrapped exceptions stop the whole dispatch, while others
 * only skip the current controller.
 */
package cc.dalvalix.catcat.core.controller

import cc.dalvalix.catcat.core.contact.ActionContext
import cc.dalvalix.catcat.core.contact.CatContext
import cc.dalvalix.catcat.core.controller.ann.Controller
import cc.dalvalix.catcat.core.controller.ann.QMsg
import cc.dalvalix.catcat.core.controller.ann.TaskLimit
import cc.dalvalix.catcat.core.controller.entity.ControllerEntity
import cc.dalvalix.catcat.core.controller.entity.message.CatMessage
import cc.dalvalix.catcat.core.controller.ex.ColdActionException
import cc.dalvalix.catcat.core.controller.ex.DoNone
import cc.dalvalix.catcat.core.controller.ex.MessageThrow
import cc.dalvalix.catcat.core.controller.ex.QPSActionException
import cc.dalvalix.catcat.core.controller.ex.SkipMe
import cc.dalvalix.catcat.core.utils.ClassManager
import cc.dalvalix.catcat.core.utils.Utils
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.mamoe.mirai.message.data.At
import net.mamoe.mirai.message.data.MessageChain
import net.mamoe.mirai.message.data.MessageChainBuilder
import net.mamoe.mirai.message.data.MessageContent
import net.mamoe.mirai.message.data.PlainText
import net.mamoe.mirai.message.data.QuoteReply
import org.slf4j.LoggerFactory

/**
 * 行为控制器
 * 负责事件执行调用
 */
class BotActionController private constructor() {

    /**
     * Only an Int 0 in the context's "result" counts as SUCCESS; a null result falls back to FAIL.
     */
    private val SUCCESS = 0
    private val FAIL = 1

    /**
     * Lower bound in milliseconds for every send delay, despite the name; shorter positive delays
     * are raised to it.
     */
    private val MIN_RECALL_TIME = 100L

    /**
     * 控制器列表
     */
    private val controllers = mutableListOf<ControllerEntity>()

    /**
     * 上下文会话
     */
    private val sessions = Collections.synchronizedList(mutableListOf<ContextSession>())

    /**
     * Each class that ClassManager returns for Controller is wrapped in a ControllerEntity; one
     * that fails to build is logged and left out, so the others still load.
     */
    init {

        // 加载控制器
        ClassManager.getInstance().getClassList(Controller::class.java).forEach {
            try {
                controllers += ControllerEntity(it)
            } catch (ex: Exception) {
                logger.error("Controller 加载失败：${it.typeName}", ex)
            }
        }
    }

    /**
     * 执行
     */
    suspend fun execute(actionContext: ActionContext) {
        // 尝试处理上下文，只交给第一个匹配的会话
        synchronized(sessions) {
            // Only the first session with a pending continuation for this sender and source is
            // resumed. Dispatch to the controllers then goes on for the same event.
            for (session in sessions) {
                if (actionContext.sender.id == session.sender.id && actionContext.source.id == session.source.id){
                    if (session.suspendCoroutineIt != null){
                        // Resumes the waiting coroutine with this event's message source, so the
                        // code waiting on the session gets the reply.
                        session.suspendCoroutineIt!!.complete(actionContext.messageSource)
                        break
                    }
                }
            }
        }

        // The labelled lambda lets return@controllerEntity move on to the next controller, while
        // return@execute ends dispatch for the whole event.
        controllers.forEach controllerEntity@ {
            var qMsg: QMsg? = null
            var reCode: Any? = null
            try {
                // A null return means this controller did not take the event, so nothing is sent
                // for it.
                it.execute(actionContext)?.let { action ->
                    // 控制器被执行

                    // 获取返回值
                    reCode = (actionContext["result"] ?: return@controllerEntity)
                    qMsg = action.qMsg

                    // 构建返回消息
                    val msgList = buildResultMessage(reCode!!)?: return@controllerEntity

                    msgList.forEach { catMessage ->
                        // 构建回执
                        val messageChain = MessageChainBuilder().apply {
                            // 回复
                            if (qMsg?.reply == true){
                                +QuoteReply(actionContext.messageSource)
                            }

                            // at
                            qMsg?.apply {
                                // The mention is followed by a space, and by a newline when
                                // atNewLine is set, so the text does not touch the mention.
                                if (at){
                                    +At(actionContext.sender.id)
                                    +" "
                                    if (atNewLine) {
                                        +"\n"
                                    }
                                }
                            }

                            +catMessage.message
                        }.asMessageChain()


                        // 使用这个控制器返回
                        actionContext.source.sendMessage(messageChain).apply {
                            // 撤回操作
                            qMsg?.let { qMsg ->
                                // 自动撤回
                                qMsg.recall.let { time ->
                                    if (time > 0){
                                        // The recall runs in a coroutine on the bot's scope after
                                        // the delay, so this loop does not wait for it.
                                        logger.warn("消息将在[${time}ms]后撤回")
                                        CatContext.INSTANCE.bot.launch {
                                            delay(time)
                                            this@apply.recall()
                                        }
                                    }
                                }
                            }
                        }

                        qMsg?.apply {
                            // 自动发送，根据设定的时间等待发送
                            if (catMessage.time == 0L){
                                // The action-wide sendTime is used only for messages without their
                                // own time, and the wait comes after the message is sent. For
                                // example, a sendTime of 30 gives a 100 ms wait, and 500 stays
                                // 500.
                                sendTime.let { time ->
                                    if (time > 0){

                                        val secTime = if (time < MIN_RECALL_TIME){
                                            MIN_RECALL_TIME
                                        } else time

                                        delay(secTime)
                                    }
                                }
                            }
                        }

                        // A message's own time applies instead. A value of 50 is raised to 100 ms.
                        if (catMessage.time > 0){
                            // 等待发送

                            val secTime = if (catMessage.time < MIN_RECALL_TIME){
                                MIN_RECALL_TIME
                            } else catMessage.time

                            delay(secTime)
                        }
                    }

                    if ((reCode?: FAIL) == SUCCESS){
                        // 结束当前控制器，继续执行后面的控制器
                        return@controllerEntity
                    }
                }
            }catch (ex: Exception){

                // Any exception thrown while a controller runs or its messages are sent lands
                // here.
                when(ex){
                    is QPSActionException -> {

                        // If no TaskLimit is stored under "taskLimit", dispatch stops silently.
                        // Otherwise the QPS tip is sent first, when it is not empty.
                        val taskLimit = actionContext.get<TaskLimit?>("taskLimit")?: return@execute
                        // qps超出
                        if (!Utils.isEmpty(taskLimit.qpsTip)){
                            actionContext.source.sendMessage(taskLimit.qpsTip)
                        }

                        // 停止执行
                        return@execute
                    }
                    is ColdActionException -> {

                        // Same as the QPS case, but with the cooldown tip.
                        val taskLimit = actionContext.get<TaskLimit?>("taskLimit")?: return@execute
                        // 冷却中
                        if (!Utils.isEmpty(taskLimit.coldDownTip)){
                            actionContext.source.sendMessage(taskLimit.coldDownTip)
                        }

                        // 停止执行
                        return@execute
                    }
                    is InvocationTargetException -> {

                        // 处理异常
                        ex.targetException.let { exTh ->

                            when(exTh){
                                is MessageThrow -> {
                                    // 消息异常
                                    actionContext.source.sendMessage(exTh.messages)
                                    // A MessageThrow sends its own messages in place of the result
                                    // and stops all later controllers.
                                    return@execute
                                }
                                is DoNone -> {
                                    // 不做处理，停止执行
                                    return@execute
                                }
                                is SkipMe -> {
                                    // 跳过自己(跳过控制器，继续执行后面的控制器)
                                    return@controllerEntity
                                }
                                else -> {
                                    // catchCat returns whether the controller handled the
                                    // exception itself.
                                    var isCat = false
                                    // If catchCat throws something other than
                                    // InvocationTargetException, it is swallowed and isCat stays
                                    // false, so the original exception is logged as unhandled.
                                    try {
                                        // 异常处理
                                        isCat = it.catchCat(actionContext, exTh)
                                    }catch (catEx: Exception){
                                        if (catEx is InvocationTargetException){
                                            when(catEx.targetException){
                                                is MessageThrow -> {
                                                    // 消息异常
                                                    actionContext.source.sendMessage((catEx.targetException as MessageThrow).messages)
                                                    return@execute
                                                }
                                                else -> {
                                                    // An error inside the handler is logged and still
                                                    // counts as handled, so the original exception is
                                                    // not logged a second time.
                                                    logger.error("异常处理异常", catEx.targetException)
                                                    isCat = true
                                                }
                                            }
                                        }
                                    }

                                    if (!isCat){
                                        logger.error("未处理异常", exTh)
                                    }
                                }
                            }
                        }
                    }
                    else -> logger.error("框架未处理异常", ex)
                }
            }
        }
    }

    /**
     * Turns a controller result into messages. A String becomes plain text, a MessageChain is
     * wrapped as it is, a single MessageContent becomes a one-item chain, and a CatMessage passes
     * through unchanged.
     */
    private fun buildResultMessage(obj: Any): Array<CatMessage>?{
        if (obj is String){
            return arrayOf(
                CatMessage(MessageChainBuilder().apply { +PlainText(obj) }.asMessageChain())
            )
        }else if (obj is MessageChain){
            return arrayOf(CatMessage(obj))
        }else if (obj is MessageContent){
            return arrayOf(
                CatMessage(MessageChainBuilder().apply { +obj }.asMessageChain())
            )
        }else if (obj is CatMessage){
            return arrayOf(obj)
        }else if (obj is Array<*>){
            // Arrays are flattened recursively, and null or unsupported elements are skipped. For
            // example, ["a", null, 3] yields one message, and an empty array yields none, so
            // nothing is sent.
            val array = mutableListOf<CatMessage>()
            obj.forEach {
                val msgArray = buildResultMessage(it?: return@forEach)?: return@forEach
                array.addAll(msgArray)
            }
            return array.toTypedArray()
        }

        return null
    }

    /**
     * 添加上下文会话
     */
    fun addContextSession(session: ContextSession){
        // Several sessions for the same sender and source can exist. Only the first with a pending
        // continuation is resumed, but removal drops all of them.
        sessions.add(session)
    }

    /**
     * 删除上下文会话
     */
    fun removeContextSession(context: ActionContext){
        // Removes every session that matches both the source and the sender of the given context.
        sessions.removeIf {
            it.source.id == context.source.id && it.sender.id == context.sender.id
        }
    }

    companion object{
        private val logger = LoggerFactory.getLogger(BotActionController::class.java)

        /**
         * Set by init(). Each call builds a new controller, which reloads all controllers and
         * starts with no sessions.
         */
        var INSTANCE: BotActionController? = null

        /**
         * 初始化
         */
        fun init(): BotActionController? {

            INSTANCE = BotActionController()

            return INSTANCE
        }
    }
}
