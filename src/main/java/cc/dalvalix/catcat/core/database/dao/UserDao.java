/*
 * Data access for UserEntity records keyed by Integer, using only the inherited YuDao methods.
 */
package cc.dalvalix.catcat.core.database.dao;

import cc.dalvalix.catcat.core.database.entity.UserEntity;

import com.icecreamqaq.yudb.YuDao;
import com.icecreamqaq.yudb.jpa.annotation.Dao;

@Dao
public interface UserDao extends YuDao<UserEntity, Integer> {
}
