package com.IceCreamQAQ.Yu.di;

import com.IceCreamQAQ.Yu.annotation.Config;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.icecreamqaq.yudb.jpa.JPAContext;
import com.icecreamqaq.yudb.jpa.annotation.Dao;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Replacement for Yu's YuContext: one shared instance per type, made on first use, with @Inject
 * fields filled from the context and @Config fields from the loaded configuration. Interfaces marked
 * @Dao are handed to YuDB's replacement.
 */
public class YuContext {
    private final JSONObject config;
    private final List<Class<?>> classes;
    private final Map<Class<?>, Object> instances = new HashMap<>();

    public YuContext(JSONObject config, List<Class<?>> classes) {
        this.config = config;
        this.classes = classes;
    }

    /** The classes found under the scanned packages and those registered since. */
    public List<Class<?>> getClasses() {
        return classes;
    }

    public void register(Class<?> type) {
        if (!classes.contains(type)) classes.add(type);
    }

    public synchronized Object get(Class<?> type) {
        if (type == YuContext.class) return this;
        Object bean = instances.get(type);
        if (bean != null) return bean;
        try {
            if (type.isInterface() && type.isAnnotationPresent(Dao.class)) {
                bean = ((JPAContext) get(JPAContext.class)).dao(type);
            } else if (JPAContext.isTransactional(type)) {
                bean = ((JPAContext) get(JPAContext.class)).transactional(type);
            } else {
                bean = type.getDeclaredConstructor().newInstance();
            }
            instances.put(type, bean);
            for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) inject(bean, field);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    private void inject(Object bean, Field field) throws IllegalAccessException {
        Config key = field.getAnnotation(Config.class);
        Object value;
        if (field.isAnnotationPresent(Inject.class)) value = get(field.getType());
        else if (key != null) value = TypeUtils.castToJavaBean(getConfig(key.value()), field.getType());
        else return;
        field.setAccessible(true);
        field.set(bean, value);
    }

    /** The value at a dotted path such as "cat.name", or null. */
    public Object getConfig(String path) {
        Object value = config;
        for (String key : path.split("\\.")) {
            value = value instanceof JSONObject ? ((JSONObject) value).get(key) : null;
        }
        return value;
    }
}
