package cc.dalvalix.catcat.core.config.ans

/**
 * configæ³¨è§£
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class CatConfig(

)
