/*
 * Holds a BlackListDao injected by field; it defines no methods of its own.
 */
package cc.dalvalix.catcat.database.service;

import cc.dalvalix.catcat.database.dao.BlackListDao;

import javax.inject.Inject;

public class BlackListService {
    @Inject
    BlackListDao dao;
}
