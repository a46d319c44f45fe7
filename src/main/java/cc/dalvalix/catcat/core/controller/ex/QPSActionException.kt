package cc.dalvalix.catcat.core.controller.ex

/**
 * # QPSActionException
 */
class QPSActionException: CatRuntimeException("QPS 超限") {
}
