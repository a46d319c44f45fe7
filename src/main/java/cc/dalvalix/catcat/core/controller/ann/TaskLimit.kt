/*
 * Runtime-retained annotation holding a task's rate-limit settings: a required QPS, an optional
 * cooldown defaulting to 0, the contact it counts against, a permission string and three tip
 * texts.
 */
package cc.dalvalix.catcat.core.controller.ann

/**
 * ä»»åŠ¡æ‰§è¡Œæ€§èƒ½é™åˆ¶
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class TaskLimit(
    /**
     * æ‰§è¡ŒQPS
     */
    val QPS: Int,
    /**
     * å†·å´æ—¶é—´
     */
    val coldTime: Long = 0,
    /**
     * é™é€Ÿæ¥æº
     */
    val type: TaskLimitSource = TaskLimitSource.SENDER,
    /**
     * é™é€Ÿæƒé™ï¼ˆæœ‰æƒé™çš„ä¸å—é™åˆ¶ï¼‰
     */
    val extraPermission: String = "",
    /**
     * ç”¨äºé™åˆ¶QPSé™åˆ¶æç¤º
     */
    val qpsTip: String = "QPS\u9650\u5236",
    /**
     * æ‹¦æˆªé™åˆ¶æç¤º
     */
    val interceptTip: String = "\u6743\u9650\u4e0d\u8db3",
    /**
     * å†·å´ä¸­æç¤º
     */
    val coldDownTip: String = "\u51b7\u5374\u4e2d\u3002",
) {
    /**
     * Picks whether limits count per sender or per message source; SENDER is the default.
     */
    enum class TaskLimitSource {
        /**
         * å‘é€è€…
         */
        SENDER,

        /**
         * æ¶ˆæ¯æ¥æº
         */
        SOURCE
    }
}
