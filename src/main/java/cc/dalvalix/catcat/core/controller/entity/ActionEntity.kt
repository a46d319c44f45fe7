/*
 * Wraps a routed action method. Its Action value and any Synonym values become message templates
 * in which each {name} is a wildcard. matching picks the first template that the serialized
 * message fully matches. msgParaAnalysis then uses that template's literal text to cut the message
 * into named parameters. invoke runs the method and logs its start and finish in executeList,
 * which getQPS and getLastExecTaskSource read under the same lock to count recent calls or find
 * the newest one per source or sender.
 */
package cc.dalvalix.catcat.core.controller.entity

import cc.dalvalix.catcat.core.contact.ActionContext
import cc.dalvalix.catcat.core.controller.ann.QMsg
import cc.dalvalix.catcat.core.controller.ann.TaskLimit
import cc.dalvalix.catcat.core.controller.ann.TaskSource
import cc.dalvalix.catcat.core.utils.Utils
import com.IceCreamQAQ.Yu.annotation.Action
import com.IceCreamQAQ.Yu.annotation.Synonym
import java.lang.reflect.Method
import java.util.regex.Matcher
import java.util.regex.Pattern
import net.mamoe.mirai.message.code.MiraiCode
import net.mamoe.mirai.message.data.MessageChain

/**
 * 动作实体类
 */
class ActionEntity(method: Method, action: Action): RouterEntity(method) {
    /**
     * Keyed by start time in milliseconds; a task starting in a millisecond already taken moves
     * to the next free one. Entries older than 24 hours are pruned only when getQPS runs. Read and
     * written only while holding this entity's lock.
     */
    private val executeList = HashMap<Long, TaskSource>()
    // 请求字样，可带{}通配符，格式为 ^$
    val values:Array<String>
    /**
     * Null when the method carries no such annotation.
     */
    val taskLimit:TaskLimit? = method.getAnnotation(TaskLimit::class.java)
    val qMsg:QMsg? = method.getAnnotation(QMsg::class.java)

    init {
        // Index 0 holds the Action value and later indices hold the Synonym values in declared
        // order, so the index that matching returns tells which form matched.
        val actions = ArrayList<String>()
        actions.add(action.value)
        method.getAnnotation(Synonym::class.java)?.let {
            actions.addAll(listOf(*it.value))
        }
        values = actions.toTypedArray()
    }

    /**
     * 匹配指令
     */
    fun matching(messages: MessageChain):Int{
        val msgCode = messages.serializeToMiraiCode().trim()
        for ((index, str) in values.withIndex()){
            // Each {...} becomes a greedy (.*) group, and the rest of the template keeps its regex
            // meaning, e.g. "sign {name}" becomes ^sign (.*)$. Templates are tried in order, so
            // the first hit wins.
            val value = "^" + str.replace("\\{(.*?)}".toRegex(), "(.*)") + "$"
            if (msgCode.matches(value.toRegex())){
                return index
            }
        }

        // No template matched the whole message.
        return -1
    }

    /**
     * 解析消息参数
     */
    fun msgParaAnalysis(value: String, messages: MessageChain): Map<String, Any>{
        val para = HashMap<String, Any>()
        val msgCode = messages.serializeToMiraiCode().trim { it <= ' ' }
        val patternValue = Pattern.compile("\\{.*?}", Pattern.CASE_INSENSITIVE)
        val matcherValue: Matcher = patternValue.matcher(value)
        val key = ArrayList<String>()
        var index = 0
        // Splits the template into literal and placeholder pieces in order, e.g. "set {a} to {b}"
        // gives ["set ", "{a}", " to ", "{b}"]; index marks the end of the last placeholder
        // handled.
        while (matcherValue.find()){// 查找处理部分
            val group = matcherValue.group()
            // 前部分
            val before = value.substring(index, matcherValue.start())
            if (!Utils.isEmpty(before)){
                key.add(before)
            }
            // 模板部分
            key.add(group)
            // 重置判断位置
            index += before.length + (matcherValue.end() - matcherValue.start())
        }
        // 最后未被匹配的字符串
        val after = value.substring(index)
        if (!Utils.isEmpty(after)){
            key.add(after)
        }

        // 获取参数位置内容
        var msgCodeIndex = 0 // 获取消息索引
        // Walks the message with the pieces as a cursor guide; literal pieces only advance the
        // cursor by their length without checking the text. For "set x to y": "set " moves to 4,
        // {a} scans to " to " and takes "x", " to " moves to 9, and {b}, being last, takes "y".
        key.forEachIndexed { keyIndex, v ->
            val afterKey = if (key.size > keyIndex + 1){ key[keyIndex + 1] } else { "" } // 获取部分参数后一个数据作为结束位置

            if (v.trim { it <= ' ' }.startsWith("{") && v.trim { it <= ' ' }.endsWith("}") ){
                val k = v.substring(v.indexOf("{") + 1, v.lastIndexOf("}"))

                // Steps forward from the cursor until the remaining message starts with matchStr
                // and returns the skipped text; if matchStr never appears, it returns everything
                // to the end.
                fun getKeyPara(matchStr: String): String{
                    var iValue = 0
                    while (true){
                        if ((msgCodeIndex + iValue >= msgCode.length)) break // 已到消息末尾
                        val matchMsg = msgCode.substring(msgCodeIndex + iValue)

                        if (matchMsg.startsWith(matchStr)) {// 匹配成功
                            break
                        }
                        iValue++
                    }

                    // 截取当前位置指令躯体
                    val msg = msgCode.substring(msgCodeIndex, msgCodeIndex + iValue)
                    msgCodeIndex += iValue
                    return msg
                }

                // A placeholder that is the last piece takes the rest of the message.
                if (Utils.isEmpty(afterKey)){// 匹配所有
                    val msg = msgCode.substring(msgCodeIndex)
                    val chain = MiraiCode.deserializeMiraiCode(msg)
                    // A single parsed element is stored by itself; otherwise the whole chain is
                    // stored.
                    if (chain.size == 1){
                        para[k] = chain[0]
                    }else{
                        para[k] = chain
                    }

                }else{
                    val keyPara = getKeyPara(afterKey)
                    val chain = MiraiCode.deserializeMiraiCode(keyPara)
                    if (chain.size == 1){
                        para[k] = chain[0]
                    }else{
                        para[k] = chain
                    }
                }
            }else{
                // 普通内容跳过
                msgCodeIndex += v.length
            }
        }

        return para
    }

    /**
     * 获取当前目标的 QPS（每秒请求量）
     */
    @Synchronized
    fun getQPS(context: ActionContext, limitSource: TaskLimit.TaskLimitSource): Int{
        // 刷新数据
        val dayTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24 // 24小时前
        val sTime = System.currentTimeMillis() - 1000 // 1秒前

        executeList.keys.removeAll { time -> time < dayTime }

        // 统计1秒内同一目标的请求数
        var count = 1
        executeList.forEach { (time, source) ->
            if (time < sTime){
                return@forEach
            }
            when(limitSource){
                TaskLimit.TaskLimitSource.SOURCE -> {
                    // SOURCE compares only the source id; SENDER also requires the same sender id.
                    if (context.source.id == source.source.id){
                        count++
                    }
                }
                TaskLimit.TaskLimitSource.SENDER -> {
                    if (context.source.id == source.source.id){
                        if (context.sender.id == source.sender.id){
                            count++
                        }
                    }
                }
            }
        }
        return count
    }

    /**
     * 获取最后一个执行任务
     */
    @Synchronized
    fun getLastExecTaskSource(context: ActionContext, limitSource: TaskLimit.TaskLimitSource): TaskSource?{
        var taskSource: TaskSource? = null
        // Keeps the matching entry with the greatest time; on equal times, the first one met in
        // HashMap order stays. Returns null when nothing matches, and unlike getQPS it does not
        // prune.
        executeList.forEach { (_, source) ->
            when(limitSource){
                TaskLimit.TaskLimitSource.SOURCE -> {
                    if (context.source.id == source.source.id){
                        if (taskSource == null){
                            taskSource = source
                        }else{
                            if (taskSource!!.time < source.time){
                                taskSource = source
                            }
                        }
                    }
                }
                TaskLimit.TaskLimitSource.SENDER -> {
                    if (context.source.id == source.source.id){
                        if (context.sender.id == source.sender.id){
                            if (taskSource == null){
                                taskSource = source
                            }else{
                                if (taskSource!!.time < source.time){
                                    taskSource = source
                                }
                            }
                        }
                    }
                }
            }
        }

        return taskSource
    }

    fun invoke(context: ActionContext, obj: Any, vararg para: Any?): Any? {
        var sysTime = System.currentTimeMillis()
        // Same lock as the synchronized methods, so readers never see a half-made update; the
        // method itself runs outside the lock, so calls can overlap.
        synchronized(this) {
            // Reserves a unique key by bumping the millisecond, e.g. if 1000 is taken the key
            // becomes 1001; the entry is first written with false.
            while (executeList.containsKey(sysTime)) sysTime++
            executeList[sysTime] = TaskSource(System.currentTimeMillis(), context.source, context.sender, false)
        }
        try {
            return invoke(obj, *para)
        }finally {
            // Runs even when the method throws, rewriting the same key with the current time and
            // true.
            synchronized(this) { executeList[sysTime] = TaskSource(System.currentTimeMillis(), context.source, context.sender, true) }
        }
    }

    /**
     * Plain reflective call with no logging; exceptions from the method arrive wrapped in
     * InvocationTargetException.
     */
    override fun invoke(obj: Any, vararg para: Any?): Any? {
        return method.invoke(obj, *para)
    }
}
