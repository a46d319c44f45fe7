package com.icecreamqaq.yudb;

/**
 * Replacement for YuDB's YuDao: the base of every @Dao interface. Methods named findBy...And...
 * that an interface adds are answered from their names.
 */
public interface YuDao<T, PK> {
    void saveOrUpdate(T entity);
}
