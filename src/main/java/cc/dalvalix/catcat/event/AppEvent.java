package cc.dalvalix.catcat.event;

import cc.dalvalix.catcat.core.event.events.CatAppStartEvent;
import cc.dalvalix.catcat.utils.NetUtils;

import net.mamoe.mirai.event.EventHandler;
import net.mamoe.mirai.event.SimpleListenerHost;

/**
 * Mirai listener host that initialises network requests through NetUtils when CatAppStartEvent is
 * broadcast after login.
 */
public class AppEvent extends SimpleListenerHost {
    @EventHandler
    public void appStartEvent(CatAppStartEvent event) {
        // 初始化联网请求
        NetUtils.init();
    }
}
