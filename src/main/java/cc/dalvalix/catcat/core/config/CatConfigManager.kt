/*
 * Creates a logger for this manager and, on construction, passes the CatConfig annotation type to
 * the ClassManager instance's getClassList.
 */
package cc.dalvalix.catcat.core.config

import cc.dalvalix.catcat.core.config.ans.CatConfig
import cc.dalvalix.catcat.core.utils.ClassManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CatConfigManager {
    /**
     * æ—¥å¿—è®°å½•å™¨
     */
    var logger: Logger = LoggerFactory.getLogger(CatConfigManager::class.java)

    init {
        ClassManager.getInstance().getClassList(CatConfig::class.java).forEach {
        }
    }

}
