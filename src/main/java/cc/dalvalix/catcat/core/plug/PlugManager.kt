package cc.dalvalix.catcat.core.plug

import java.io.File
import org.slf4j.LoggerFactory

/**
 * 插件管理类
 */
class PlugManager() {
    // 插件存放目录
    val plugPath = File("./plug/")
    val plugs = ArrayList<PlugEntity>()
    private val logger = LoggerFactory.getLogger(PlugManager::class.java)

    /**
     * 插件加载方法
     *
     */
    fun plugInit(){
        // listFiles is null when the directory is missing. A file that is no plug jar is logged
        // and skipped, and the others still load.
        plugPath.listFiles()?.forEach { file ->
            try {
                plugs.add(PlugEntity(file))
            } catch (ex: Exception) {
                logger.error("插件加载失败：${file.name}", ex)
            }
        } // 遍历插件目录下的文件加入插件列表
    }
}
