/*
 * Data access for cat_events rows keyed by the Integer id. Each finder is a derived query whose
 * name lists the fields, all of which must equal the given arguments.
 */
package cc.dalvalix.catcat.core.database.dao;

import cc.dalvalix.catcat.core.database.entity.CatEventsEntity;

import com.icecreamqaq.yudb.YuDao;
import com.icecreamqaq.yudb.jpa.annotation.Dao;

import java.util.List;

@Dao
public interface CatEventDao extends YuDao<CatEventsEntity, Integer> {
    List<CatEventsEntity> findBySource(long source);
    List<CatEventsEntity> findBySourceAndOperator(long source, long operator);
    List<CatEventsEntity> findBySourceAndMember(long source, long member);
    List<CatEventsEntity> findBySourceAndOperatorAndMember(long source, long operator, long member);
}
