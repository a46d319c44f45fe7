/*
 * Reads a Properties stream and merges it, as a nested JSON tree, into the config object handed to
 * the hooked load method. preRun takes that object and the stream from the call's parameters.
 * loadConfigByProperties splits each key on dots into a path and builds a separate tree, then
 * merges it into the target through appendObj. A segment that begins with "[" marks an array: as
 * the last segment it collects values, and earlier in the path it selects an object element.
 * checkPropName turns three list keys under yu into array keys.
 */
package cc.dalvalix.catcat.core.hook

import com.IceCreamQAQ.Yu.hook.HookMethod
import com.IceCreamQAQ.Yu.hook.HookRunnable
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import java.io.InputStream
import java.io.InputStreamReader
import java.util.Properties

/**
 * 框架配置文件加载函数拦截
 */
class ConfigLoadByPropertiesHook: HookRunnable {
    /**
     * Parameter 1 must be a JSONObject and parameter 2 an InputStream, or these casts throw; the
     * stream is read here but not closed.
     */
    override fun preRun(method: HookMethod): Boolean {
        val jo = method.paras[1] as JSONObject
        val inputStream = method.paras[2] as InputStream

        loadConfigByProperties(jo, inputStream)

        return true
    }

    private fun loadConfigByProperties(jo: JSONObject, inputStream: InputStream){
        val prop = Properties()
        // The UTF-8 reader is used because Properties.load on a raw stream decodes it as
        // ISO-8859-1.
        prop.load(InputStreamReader(inputStream,"UTF-8"))

        val parsed = JSONObject()
        // Keys come in Properties table order, not file order, so array elements need not follow
        // the line order. Example: yu.modules=a is renamed to yu.[modules, which gives
        // {yu:{modules:[a]}}.
        prop.keys.forEach {
            val name = checkPropName(it.toString())
            val segments = name.split(".")
            var current = parsed
            segments.forEachIndexed { i, segment ->
                if(i == segments.lastIndex){
                    if(segment.startsWith("[")){
                        val key = segment.replace("[","")
                        val existing = current[key]
                        if(existing is JSONArray) existing.add(prop[it])
                        else{
                            val array = JSONArray()
                            // A plain value already under the key is kept as the array's first
                            // item.
                            if(existing != null) array.add(existing)
                            array.add(prop[it])
                            current[key] = array
                        }
                    }else{
                        current[segment] = prop[it]
                    }
                }else{
                    if(segment.startsWith("[")){
                        // The number of leading brackets gives the element index. "[servers"
                        // splits into two parts, so index 0 and key "servers"; "[[servers" splits
                        // into three, so index 1.
                        val index = segment.split("[").size -2
                        val key = segment.substring(index + 1)
                        val existing = current[key]
                        if(existing is JSONArray) {
                            // When the array is too short, a new object is appended at its end
                            // rather than placed at index.
                            if(existing.size <= index){
                                val newObj = JSONObject()
                                existing.add(newObj)
                                current = newObj
                            }
                            else {
                                var element = existing[index]
                                if (element !is JSONObject) {
                                    element = JSONObject()
                                    existing[index] = element
                                }
                                current = element
                            }
                        }
                        else{
                            val array = JSONArray()
                            if (existing != null) array.add(existing)
                            val element = JSONObject()
                            array.add(element)
                            current[key] = array
                            current = element
                        }
                    }else {
                        var existing = current[segment]
                        // A non-object value on the path is dropped and replaced by an empty
                        // object.
                        if (existing == null || existing !is JSONObject) existing = JSONObject()
                        current[segment] = existing
                        current = existing
                    }
                }
            }
        }

        // The merge runs only after every key is parsed, so jo is changed in place in a single
        // pass.
        appendObj(jo, parsed)
    }

    /**
     * Keys only in source are added, and nested objects merge recursively. Arrays are concatenated
     * only when append is true, which the shown call never passes, so they are replaced.
     */
    private fun appendObj(target: JSONObject, source: JSONObject, append: Boolean = false){
        source.forEach {
            val existing = target[it.key]
            val incoming = source[it.key]

            if(existing == null){
                target[it.key] = incoming
            }else{
                if(existing is JSONObject && incoming is JSONObject){ // 均为json，进入递归，获取更深层次数据
                    appendObj(existing, incoming, append)
                }else if(append && existing is JSONArray && incoming is JSONArray){ // 均为array，则进行合并操作
                    existing.addAll(incoming)
                }else{ // 否则进行替换操作
                    target[it.key] = incoming
                }
            }
        }
    }

    /**
     * 将列表类配置项名称转换为数组形式
     *
     * @param name 配置项名称
     * @return 转换后的配置项名称
     */
    private fun checkPropName(name: String): String = when(name){
        "yu.scanPackages" -> "yu.[scanPackages"
        "yu.modules" -> "yu.[modules"
        "yu.classRegister" -> "yu.[classRegister"
        else -> name
    }
}
