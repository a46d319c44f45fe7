/*
 * CatDB-marked service holding an injected UserDao as its only member.
 */
package cc.dalvalix.catcat.core.database.service;

import cc.dalvalix.catcat.core.database.ann.CatDB;
import cc.dalvalix.catcat.core.database.dao.UserDao;

import javax.inject.Inject;

@CatDB
public class UserService {
    @Inject
    UserDao dao;
}
