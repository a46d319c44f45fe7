/*
 * Holds a plugin's metadata and builds it from the cat.config entry inside a plugin jar, passing
 * the entry's text to Utils.toClass. equals and hashCode are overridden so that the two array
 * fields compare by content.
 */
package cc.dalvalix.catcat.core.plug

import cc.dalvalix.catcat.core.utils.Utils

import java.io.File
import java.util.jar.JarFile

/**
 * 插件配置类
 *
 * @property name 插件名称
 * @property packPaths 重点搜索以下包路径下的组件
 * @property authors 作者列表
 * @property description 描述
 * @property version 插件版本
 * @property schemaVersion 插件格式版本
 */
data class CatPlugConfig(
    val name: String,
    val packPaths: Array<String>,
    val authors: Array<String>,
    val description: String,
    val version: String,
    val schemaVersion: Int
) {
    /**
     * A generated data-class equals would compare the arrays by reference; contentEquals compares
     * their elements.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CatPlugConfig

        if (name != other.name) return false
        if (!packPaths.contentEquals(other.packPaths)) return false
        if (!authors.contentEquals(other.authors)) return false
        if (description != other.description) return false
        if (version != other.version) return false
        if (schemaVersion != other.schemaVersion) return false

        return true
    }

    /**
     * Uses the same fields as equals, with arrays hashed by content, so equal configs get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + packPaths.contentHashCode()
        result = 31 * result + authors.contentHashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + schemaVersion
        return result
    }

    /**
     * If the jar has no cat.config entry, getEntry returns null and getInputStream throws; use
     * closes both the jar and the stream.
     */
    companion object {
        /**
         * 读取配置文件
         *
         * @param jarFile 插件jar文件
         */
        fun read(jarFile: File): CatPlugConfig = JarFile(jarFile).use { jarF ->
            jarF.getInputStream(jarF.getEntry("cat.config")).use { input ->
                val json = Utils.read(input)
                // Prints the full config text to standard output on every read.
                println("json:"+json)
                Utils.toClass(json, CatPlugConfig::class.java)
            }
        }
    }
}
