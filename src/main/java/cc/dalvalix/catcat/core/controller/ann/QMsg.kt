package cc.dalvalix.catcat.core.controller.ann

/**
 * æ¶ˆæ¯é™„åŠ æ¨¡ä»¶
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class QMsg(
    /**
     * @å‘é€è€…
     */
    val at: Boolean = false,
    /**
     * at(QQ)åé¢æ˜¯å¦åŠ \n
     */
    val atNewLine: Boolean = false,
    /**
     * å¼•ç”¨å›å¤æ¥æºæ¶ˆæ¯
     */
    val reply: Boolean = false,
    val mastAtBot: Boolean = false,
    /**
     * æ™šè¯­éŸ³æ¶ˆæ¯ï¼Œæ—¶é—´
     */
    val sendTime: Long = 0,
    /**
     * è‡ªåŠ¨æ’¤å›æ¶ˆæ¯
     * > 0ï¼šæŒ‡å®šæ—¶é•¿åæ’¤å›ğŸ˜‹
     */
    val recall: Long = 0
)
