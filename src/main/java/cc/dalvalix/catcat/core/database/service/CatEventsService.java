/*
 * CatDB-marked service over an injected CatEventDao. Each method forwards its arguments unchanged
 * to the DAO method of the same kind and returns its result.
 */
package cc.dalvalix.catcat.core.database.service;

import cc.dalvalix.catcat.core.database.ann.CatDB;
import cc.dalvalix.catcat.core.database.dao.CatEventDao;
import cc.dalvalix.catcat.core.database.entity.CatEventsEntity;

import com.icecreamqaq.yudb.jpa.annotation.Transactional;

import java.util.List;

import javax.inject.Inject;

@CatDB
public class CatEventsService {
    @Inject
    CatEventDao dao;

    /**
     * Goes through saveOrUpdate, so the same call serves new entities and ones already stored.
     */
    @Transactional
    public void save(CatEventsEntity entity){
        dao.saveOrUpdate(entity);
    }
    @Transactional
    public List<CatEventsEntity> findBySource(long source){
        return dao.findBySource(source);
    }
    @Transactional
    public List<CatEventsEntity> findBySourceAndOperator(long source, long operator){
        return dao.findBySourceAndOperator(source, operator);
    }
    @Transactional
    public List<CatEventsEntity> findBySourceAndMember(long source, long member){
        return dao.findBySourceAndMember(source, member);
    }
    /**
     * Unlike the other finders, it has no Transactional annotation, so this method opens no
     * transaction of its own.
     */
    public List<CatEventsEntity> findBySourceAndOperatorAndMember(long source, long operator, long member){
        return dao.findBySourceAndOperatorAndMember(source, operator, member);
    }
    @Deprecated(since = "不提供删除方法")
    public void delete(){

    }
}
