package cc.dalvalix.catcat.core.controller.ex

/**
 * # PermissionInterceptException
 */
class PermissionInterceptException: CatRuntimeException("权限不足") {
}
