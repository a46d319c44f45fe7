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
    override fun preRun(method: HookMethod): Boolean {
        val jo = method.paras[1] as JSONObject
        val inputStream = method.paras[2] as InputStream

        loadConfigByProperties(jo, inputStream)

        return true
    }

    private fun loadConfigByProperties(jo: JSONObject, inputStream: InputStream){
        val prop = Properties()
        // Properties.load on a raw stream decodes ISO-8859-1, so the reader is needed for UTF-8
        // keys and values.
        prop.load(InputStreamReader(inputStream,"UTF-8"))

        val o = JSONObject()
        // Keys split on "."; every segment but the last opens a nested object, and a leading "["
        // marks an array. Properties iteration order is unspecified, so array element order is
        // too.
        prop.keys.forEach {
            val s = checkPropName(it.toString())
            val ss = s.split(".")
            var ooo = o
            ss.forEachIndexed { i, sss ->
                if(i == ss.lastIndex){
                    // A bracketed last segment appends the value to an array and wraps any earlier
                    // plain value as its first element. "yu.[modules=a,b" gives
                    // {"yu":{"modules":["a,b"]}}, with no split on commas.
                    if(sss.startsWith("[")){
                        val ssss = sss.replace("[","")
                        val oooo = ooo[ssss]
                        if(oooo is JSONArray) oooo.add(prop[it])
                        else{
                            val ooooo = JSONArray()
                            if(oooo != null) ooooo.add(oooo)
                            ooooo.add(prop[it])
                            ooo[ssss] = ooooo
                        }
                    }else{
                        ooo[sss] = prop[it]
                    }
                }else{
                    if(sss.startsWith("[")){
                        // The count of leading "[" picks the element index: "[x" is index 0 of
                        // array x, "[[x" is index 1.
                        val index = sss.split("[").size -2
                        val ssss = sss.substring(index + 1)
                        val oooo = ooo[ssss]
                        if(oooo is JSONArray) {
                            // When the array is too short, a new object is appended at the end
                            // rather than placed at index.
                            if(oooo.size <= index){
                                val newObj = JSONObject()
                                oooo.add(newObj)
                                ooo = newObj
                            }
                            else {
                                var ooooo = oooo[index]
                                if (ooooo !is JSONObject) {
                                    ooooo = JSONObject()
                                    oooo[index] = ooooo
                                }
                                ooo = ooooo
                            }
                        }
                        else{
                            val ooooo = JSONArray()
                            if (oooo != null) ooooo.add(oooo)
                            val oooooo = JSONObject()
                            ooooo.add(oooooo)
                            ooo[ssss] = ooooo
                            ooo = oooooo
                        }
                    }else {
                        var oooo = ooo[sss]
                        // A plain value in the way of a nested path is replaced by an object and
                        // lost.
                        if (oooo == null || oooo !is JSONObject) oooo = JSONObject()
                        ooo[sss] = oooo
                        ooo = oooo
                    }
                }
            }
        }

        // Parsed values are merged into the existing config, so entries from this file override
        // earlier ones.
        appendObj(jo, o)
    }

    /**
     * Keys only in oo are added, and nested objects merge recursively. Arrays are concatenated
     * only when append is true, which the shown call never passes, so they are replaced.
     */
    private fun appendObj(o: JSONObject, oo: JSONObject, append: Boolean = false){
        oo.forEach {
            val v = o[it.key]
            val vv = oo[it.key]

            if(v == null){
                o[it.key] = vv
            }else{
                if(v is JSONObject && vv is JSONObject){ // 均为json，进入递归，获取更深层次数据
                    appendObj(v, vv, append)
                }else if(append && v is JSONArray && vv is JSONArray){ // 均为array，则进行合并操作
                    v.addAll(vv)
                }else{ // 否则进行替换操作
                    o[it.key] = vv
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
