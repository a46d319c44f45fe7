package cc.dalvalix.catcat.core.plug

import java.io.File

/**
 * 插件实体类，用于汇总单个插件所有内容
 *
 * @property plugConfig 插件配置
 * @constructor
 * @param plugJarFile 插件jar文件
 */
class PlugEntity(plugJarFile: File){
    /**
     * Reading the config in the constructor makes a bad jar fail construction.
     */
    val plugConfig = CatPlugConfig.read(plugJarFile)

}
