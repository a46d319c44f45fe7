/*
 * Holds an event's source and sender contacts and lets a handler block until the next incoming
 * message arrives, by publishing a fresh CompletableDeferred in suspendCoroutineIt for other code
 * to complete.
 */
package cc.dalvalix.catcat.core.controller

import cc.dalvalix.catcat.core.controller.ex.WaitNextMessageTimeoutException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.mamoe.mirai.contact.Contact
import net.mamoe.mirai.message.data.OnlineMessageSource
import kotlin.jvm.JvmOverloads

/**
 * äº‹ä»¶ä¼šè¯
 */
class ContextSession(
    /**
     * æ¶ˆæ¯æ¥æº
     */
    var source: Contact,
    /**
     * æ¶ˆæ¯å‘é€è€…
     */
    var sender: Contact,
) {

    /**
     * ç­‰å¾…ä¸‹ä¸€è·³æ¶ˆæ¯
     */
    var suspendCoroutineIt: CompletableDeferred<OnlineMessageSource.Incoming>? = null

    /**
     * ç­‰å¾…ä¸‹ä¸€è·³æ¶ˆæ¯
     * @param maxTime æœ€å¤§è¶…æ—¶æ—¶é—´
     */
    @Throws(WaitNextMessageTimeoutException::class)
    @JvmOverloads
    fun waitNextMessage(maxTime: Long = 30000): OnlineMessageSource.Incoming {
        // runBlocking blocks the calling thread, so Java callers get the message returned directly
        // instead of suspending.
        return runBlocking {
            try {
                suspendCoroutineIt = CompletableDeferred()
                // maxTime is in milliseconds, so the default 30000 waits 30 seconds before
                // withTimeout throws.
                withTimeout(maxTime) {
                    suspendCoroutineIt!!.await().also {
                        // é‡ç½®
                        suspendCoroutineIt = null
                    }
                }
            } catch (e: Exception) { // ç­‰å¾…æ¶ˆæ¯å¤±è´¥
                // Any failure, including the timeout, is rethrown as the
                // WaitNextMessageTimeoutException declared by @Throws.
                throw WaitNextMessageTimeoutException()
            }
        }
    }
}
