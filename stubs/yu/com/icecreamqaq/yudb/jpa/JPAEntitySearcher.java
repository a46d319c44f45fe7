package com.icecreamqaq.yudb.jpa;

import com.IceCreamQAQ.Yu.di.YuContext;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.persistence.Entity;

/**
 * Replacement for YuDB's JPAEntitySearcher: finds the @Entity classes among the context's classes.
 */
public class JPAEntitySearcher {
    @Inject
    private YuContext context;

    public List<Class<?>> search() {
        return context.getClasses().stream().filter(c -> c.isAnnotationPresent(Entity.class)).collect(Collectors.toList());
    }
}
