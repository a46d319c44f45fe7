package cc.dalvalix.catcat.core.event.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * catcat异常捕获标注，主要用于事件中
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Catch {
    /**
     * 要捕获的异常类型
     * @return 异常类
     */
    Class<? extends Exception> value();
}
