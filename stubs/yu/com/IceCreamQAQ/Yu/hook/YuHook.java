package com.IceCreamQAQ.Yu.hook;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for Yu's YuHook: a registry of hooks, which the hooked methods of this replacement
 * consult when they run.
 */
public class YuHook {
    private static final Map<String, HookItem> items = new ConcurrentHashMap<>();

    public static void put(HookItem item) {
        items.put(item.className + "." + item.methodName, item);
    }

    /**
     * Runs the hook recorded for the method, if any; true means the method's own body is skipped.
     */
    public static boolean preRun(Class<?> clazz, String methodName, Object... paras) {
        HookItem item = items.get(clazz.getName() + "." + methodName);
        if (item == null) return false;
        try {
            HookRunnable runnable = (HookRunnable) Class.forName(item.runnableClassName).getDeclaredConstructor().newInstance();
            return runnable.preRun(new HookMethod(paras));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("hook " + item.runnableClassName, e);
        }
    }
}
