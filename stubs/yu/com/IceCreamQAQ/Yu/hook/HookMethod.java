package com.IceCreamQAQ.Yu.hook;

/**
 * Replacement for Yu's HookMethod: the call being intercepted; paras[0] is the receiver and the
 * method's arguments follow.
 */
public class HookMethod {
    public final Object[] paras;

    public HookMethod(Object... paras) {
        this.paras = paras;
    }
}
