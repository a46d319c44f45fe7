/*
 * Finds every scanned class that implements ListenerHost, builds it through its no-arg
 * constructor, fills its fields, and registers it on the bot's event channel. Fields marked
 * @Inject get the object CatContext holds for the field's type, and Logger fields get a logger
 * named after the class. A class that fails at any step is logged and skipped, so the others still
 * register.
 */
package cc.dalvalix.catcat.core.event;

import cc.dalvalix.catcat.core.contact.CatContext;
import cc.dalvalix.catcat.core.utils.ClassManager;

import java.lang.reflect.Field;

import javax.inject.Inject;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.event.ListenerHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事件依赖创建服务
 */
public class CatEvent {
    private static Logger logger = LoggerFactory.getLogger(CatEvent.class);
    /**
     * 初始化事件
     */
    public static void initBotEvent(Bot bot) {
        // ClassManager must already be initialised, because its class list is the only source of
        // listener classes.
        for (Class<?> clazz : ClassManager.getInstance().getClassArrayList()) {
            if (ListenerHost.class.isAssignableFrom(clazz)) {
                try {
                    Object obj = clazz.newInstance();

                    // 初始化事件类需要的依赖
                    for (Field field : obj.getClass().getDeclaredFields()) {
                        if (field.getAnnotation(Inject.class) != null) {
                            field.setAccessible(true);
                            field.set(obj, CatContext.INSTANCE.getClass(field.getType()));
                        } else if (Logger.class.isAssignableFrom(field.getType())) {
                            field.setAccessible(true);
                            field.set(obj, LoggerFactory.getLogger(clazz.getName()));
                        }
                    }

                    bot.getEventChannel().registerListenerHost((ListenerHost) obj);
                } catch (Exception e) {
                    // The error is logged with its cause and the loop continues with the next
                    // class.
                    logger.error("事件注册失败：" + clazz.getTypeName(), e);
                }
            }
        }
    }
}
