/*
 * Data access for cat_messages rows, keyed by the entity's Integer id, with only inherited YuDao
 * methods.
 */
package cc.dalvalix.catcat.core.database.dao;

import cc.dalvalix.catcat.core.database.entity.MessageEntity;

import com.icecreamqaq.yudb.YuDao;
import com.icecreamqaq.yudb.jpa.annotation.Dao;

@Dao
public interface MessageDao extends YuDao<MessageEntity, Integer> {
}
