/*
 * Data access for BlackListEntity rows keyed by Integer id, through YuDao.
 */
package cc.dalvalix.catcat.database.dao;

import cc.dalvalix.catcat.database.entity.BlackListEntity;

import com.icecreamqaq.yudb.YuDao;
import com.icecreamqaq.yudb.jpa.annotation.Dao;

@Dao
public interface BlackListDao extends YuDao<BlackListEntity,Integer> {
}
