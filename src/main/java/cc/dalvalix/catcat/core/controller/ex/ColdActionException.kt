package cc.dalvalix.catcat.core.controller.ex

/**
 * # ColdActionException
 */
class ColdActionException: CatRuntimeException("指令冷却中") {
}
