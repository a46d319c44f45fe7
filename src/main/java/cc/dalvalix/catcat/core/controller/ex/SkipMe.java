/*
 * Unchecked exception with no message or cause, needing no throws clause.
 */
package cc.dalvalix.catcat.core.controller.ex;

/**
 * 跳过当前功能处理
 */
public class SkipMe extends RuntimeException {
    public SkipMe(){
        super();
    }
}
