/*
 * Starts the application by registering a hook on the Yu framework's properties-based config
 * loading, then hands control to the framework's default starter.
 */
package cc.dalvalix.catcat.core;

import com.IceCreamQAQ.Yu.DefaultStarter;
import com.IceCreamQAQ.Yu.hook.HookItem;
import com.IceCreamQAQ.Yu.hook.YuHook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatStarter {
    private static Logger logger = LoggerFactory.getLogger(CatStarter.class);
    public static void start(String[] args){
        // The hook is registered before DefaultStarter.start, so it is already in place when
        // configuration is loaded.
        YuHook.put(new HookItem(
                "com.IceCreamQAQ.Yu.di.ConfigManagerDefaultImpl",
                "loadConfigByProperties",
                "cc.dalvalix.catcat.core.hook.ConfigLoadByPropertiesHook"
        ));
        DefaultStarter.start();
    }
}
