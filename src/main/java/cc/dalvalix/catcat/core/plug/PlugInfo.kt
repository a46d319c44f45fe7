package cc.dalvalix.catcat.core.plug

/**
 * 插件信息类，包含插件临时信息
 */
class PlugInfo {
}
