/*
 * Unchecked exception with no message, throwable from any method without a throws clause.
 */
package cc.dalvalix.catcat.core.controller.ex;

/**
 * 无处理
 */
public class DoNone extends RuntimeException {
    public DoNone(){
        super();
    }
}
