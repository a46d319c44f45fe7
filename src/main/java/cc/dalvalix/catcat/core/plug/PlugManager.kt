package cc.dalvalix.catcat.core.plug

import java.io.File

/**
 * 插件管理类
 */
class PlugManager() {
    // 插件存放目录
    val plugPath = File("./plug/")
    val plugs = ArrayList<PlugEntity>()

    /**
     * 插件加载方法
     *
     */
    fun plugInit(){
        // listFiles is null when the directory is missing, and every file counts as a plugin.
        plugPath.listFiles()?.forEach { file ->
            plugs.add(PlugEntity(file))
        } // 遍历插件目录下的文件加入插件列表
    }
}
