package cc.dalvalix.catcat.core.controller.ann

/**
 * äº‹ä»¶å‚æ•°æ³¨å†Œ
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Var (
    val defaultValue:String = ""

)
