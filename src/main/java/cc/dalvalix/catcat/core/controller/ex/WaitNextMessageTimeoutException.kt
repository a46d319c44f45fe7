package cc.dalvalix.catcat.core.controller.ex

/**
 * # WaitNextMessageTimeoutException
 */
class WaitNextMessageTimeoutException: CatRuntimeException() {
}
