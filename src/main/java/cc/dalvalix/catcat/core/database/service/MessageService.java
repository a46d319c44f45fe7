/*
 * CatDB-marked service whose only member is an injected MessageDao.
 */
package cc.dalvalix.catcat.core.database.service;

import cc.dalvalix.catcat.core.database.ann.CatDB;
import cc.dalvalix.catcat.core.database.dao.MessageDao;

import javax.inject.Inject;

@CatDB
public class MessageService {
    @Inject
    MessageDao dao;
}
