package com.IceCreamQAQ.Yu.hook;

/**
 * Replacement for Yu's HookItem: names a method and the HookRunnable class that intercepts it.
 */
public class HookItem {
    final String className;
    final String methodName;
    final String runnableClassName;

    public HookItem(String className, String methodName, String runnableClassName) {
        this.className = className;
        this.methodName = methodName;
        this.runnableClassName = runnableClassName;
    }
}
