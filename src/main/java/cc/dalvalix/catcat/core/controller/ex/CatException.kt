/*
 * Checked base exception whose message and cause both default to null.
 */
package cc.dalvalix.catcat.core.controller.ex

/**
 * # CatException
 */
open class CatException: Exception {
    constructor(message: String? = null, cause: Throwable? = null) : super(message, cause)
}
