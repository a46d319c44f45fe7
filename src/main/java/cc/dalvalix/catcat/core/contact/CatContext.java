/*
 * Application-wide context that holds the Yu DI container and an optional Bot. Each init call
 * replaces the static INSTANCE, so the most recent call wins.
 */
package cc.dalvalix.catcat.core.contact;

import com.IceCreamQAQ.Yu.di.YuContext;

import net.mamoe.mirai.Bot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatContext extends DefaultContext {
    private static Logger logger = LoggerFactory.getLogger(CatContext.class);
    public static CatContext INSTANCE = null;

    private YuContext yuContext;
    private Bot bot;

    public CatContext(YuContext yuContext){
        this.yuContext = yuContext;
    }

    public CatContext(YuContext yuContext, Bot bot){
        this.yuContext = yuContext;
        this.bot = bot;
    }

    public static CatContext init(Bot bot, YuContext yuContext){
        INSTANCE = new CatContext(yuContext, bot);
        return INSTANCE;
    }
    /**
     * Leaves bot null until setBot is called.
     */
    public static CatContext init(YuContext yuContext){
        INSTANCE = new CatContext(yuContext);
        return INSTANCE;
    }

    public Bot getBot() {
        return bot;
    }

    /**
     * register and getClass pass straight through to the wrapped YuContext container.
     */
    public void register(Class<?> clazz){
        yuContext.register(clazz);
    }

    public <T> T getClass(Class<T> clazz){
        return (T) yuContext.get(clazz);
    }

    public void setBot(Bot bot) {
        this.bot = bot;
    }
}
