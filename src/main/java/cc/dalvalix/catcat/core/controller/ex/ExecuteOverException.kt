package cc.dalvalix.catcat.core.controller.ex

/**
 * 执行结束异常
 */
open class ExecuteOverException(message: String?) : CatRuntimeException(message)
