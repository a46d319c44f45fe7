package com.IceCreamQAQ.Yu.hook;

/**
 * Replacement for Yu's HookRunnable.
 */
public interface HookRunnable {
    /**
     * Runs before the hooked method; returning true skips the method's own body.
     */
    boolean preRun(HookMethod method);
}
