/*
 * Builds one Hibernate SessionFactory on first use from the db settings and the searcher's entity
 * classes, then holds a per-thread Session while work runs. DAO calls and @Transactional methods
 * both pass through inTransaction, so nested calls reuse the outer session and only the outermost
 * call commits or rolls back.
 */
package com.icecreamqaq.yudb.jpa;

import com.IceCreamQAQ.Yu.annotation.Config;
import com.icecreamqaq.yudb.jpa.annotation.Transactional;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;
import net.bytebuddy.matcher.ElementMatchers;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;

/**
 * Replacement for YuDB's JPA module: Hibernate over the database named by db.url, db.username and
 * db.password, with tables made from the @Entity classes. It implements @Dao interfaces and runs
 * @Transactional methods inside a transaction; a DAO call outside one gets its own.
 */
public class JPAContext {
    @Config("db.url")
    private String url;
    @Config("db.username")
    private String username;
    @Config("db.password")
    private String password;
    @Inject
    private JPAEntitySearcher searcher;

    private SessionFactory sessionFactory;
    private final ThreadLocal<Session> current = new ThreadLocal<>();

    public static boolean isTransactional(Class<?> type) {
        return Arrays.stream(type.getMethods()).anyMatch(m -> m.isAnnotationPresent(Transactional.class));
    }

    private synchronized SessionFactory sessionFactory() {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration()
                    .setProperty("hibernate.connection.url", url)
                    .setProperty("hibernate.connection.username", username == null ? "" : username)
                    .setProperty("hibernate.connection.password", password == null ? "" : password)
                    .setProperty("hibernate.hbm2ddl.auto", "update");
            searcher.search().forEach(configuration::addAnnotatedClass);
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    /** Runs the work in the thread's transaction, or in a new one committed at its end. */
    public Object inTransaction(Callable<?> work) throws Exception {
        if (current.get() != null) return work.call();
        try (Session session = sessionFactory().openSession()) {
            current.set(session);
            session.beginTransaction();
            try {
                Object result = work.call();
                session.getTransaction().commit();
                return result;
            } catch (Exception e) {
                session.getTransaction().rollback();
                throw e;
            }
        } finally {
            // Clearing the slot after the outermost call lets the thread's next call open a fresh
            // session.
            current.remove();
        }
    }

    public Object dao(Class<?> type) {
        Class<?> entity = (Class<?>) ((ParameterizedType) type.getGenericInterfaces()[0]).getActualTypeArguments()[0];
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            return inTransaction(() -> daoCall(entity, method, args));
        });
    }

    private Object daoCall(Class<?> entity, Method method, Object[] args) {
        Session session = current.get();
        if (method.getName().equals("saveOrUpdate")) {
            session.saveOrUpdate(args[0]);
            return null;
        }
        if (!method.getName().startsWith("findBy")) throw new UnsupportedOperationException(method.getName());
        // findBySourceAndMember(a, b) -> from Entity e where e.source = ?1 and e.member = ?2
        String[] properties = method.getName().substring("findBy".length()).split("And");
        StringBuilder hql = new StringBuilder("from " + entity.getName() + " e where ");
        for (int i = 0; i < properties.length; i++) {
            // Only the first letter is lowered, so findByURL would query e.uRL.
            String property = Character.toLowerCase(properties[i].charAt(0)) + properties[i].substring(1);
            hql.append(i == 0 ? "e." : " and e.").append(property).append(" = ?").append(i + 1);
        }
        Query<?> query = session.createQuery(hql.toString(), entity);
        for (int i = 0; i < properties.length; i++) query.setParameter(i + 1, args[i]);
        return query.getResultList();
    }

    public Object transactional(Class<?> type) throws ReflectiveOperationException {
        return new ByteBuddy().subclass(type)
                .method(ElementMatchers.isAnnotatedWith(Transactional.class))
                .intercept(MethodDelegation.withDefaultConfiguration().filter(ElementMatchers.named("intercept")).to(this))
                .make().load(type.getClassLoader()).getLoaded()
                .getDeclaredConstructor().newInstance();
    }

    /** The interception of a @Transactional method. */
    @RuntimeType
    public Object intercept(@SuperCall Callable<?> method) throws Exception {
        return inTransaction(method);
    }
}
