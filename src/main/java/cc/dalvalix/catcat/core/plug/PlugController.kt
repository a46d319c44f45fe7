package cc.dalvalix.catcat.core.plug

/**
 * 插件控制器
 */
class PlugController {
}
