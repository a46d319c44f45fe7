/*
 * Yu listener that drives the whole startup when the application starts. It scans classes, sets up
 * the context, the controller and the plugins, then checks the account settings and builds a mirai
 * Bot with a fixed configuration. It stores the Bot in CatContext, registers the listener hosts,
 * logs in, saves the bot name and broadcasts CatAppStartEvent. Each step relies on the ones before
 * it, so their order matters. On application stop it broadcasts CatAppStopEvent with the stored
 * Bot.
 */
package cc.dalvalix.catcat.core.event.yuq;

import cc.dalvalix.catcat.core.config.CatConfigManager;
import cc.dalvalix.catcat.core.contact.CatContext;
import cc.dalvalix.catcat.core.controller.BotActionController;
import cc.dalvalix.catcat.core.event.CatEvent;
import cc.dalvalix.catcat.core.event.events.CatAppStartEvent;
import cc.dalvalix.catcat.core.event.events.CatAppStopEvent;
import cc.dalvalix.catcat.core.plug.PlugManager;
import cc.dalvalix.catcat.core.utils.ClassManager;
import cc.dalvalix.catcat.core.utils.Utils;

import com.IceCreamQAQ.Yu.annotation.Config;
import com.IceCreamQAQ.Yu.annotation.Event;
import com.IceCreamQAQ.Yu.annotation.EventListener;
import com.IceCreamQAQ.Yu.di.YuContext;
import com.IceCreamQAQ.Yu.event.events.AppStartEvent;
import com.IceCreamQAQ.Yu.event.events.AppStopEvent;
import com.icecreamqaq.yudb.jpa.JPAEntitySearcher;

import javax.inject.Inject;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.BotFactory;
import net.mamoe.mirai.event.EventKt;
import net.mamoe.mirai.utils.BotConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动事件
 */
@EventListener
public class AppEvent {
    private static Logger logger = LoggerFactory.getLogger(AppEvent.class);

    /**
     * Name, account and password are read from the cat.* configuration keys; name may be empty,
     * but qq and password are required.
     */
    @Config("cat.name")
    private String name;
    @Config("cat.qq")
    private String qq;
    @Config("cat.password")
    private String password;

    @Inject
    private CatConfigManager configManager;
    @Inject
    private YuContext yuContext;
    @Inject
    private JPAEntitySearcher jpaEntitySearcher;

    @Inject
    private PlugManager plugManager;

    @Event
    public void initEvent(AppStartEvent event) {
        // 初始化核心
        try {
            // Must run first, because CatEvent.initBotEvent later registers listeners from the
            // class list filled here. A failure stops startup with a RuntimeException.
            ClassManager.init(); // 初始化包
            logger.info("packs init success!");
        } catch (Exception e) {
            logger.error("init error", e);
            throw new RuntimeException("packs loading failed!");
        }

        // 初始化Context
        CatContext.init(yuContext);

        // 初始化Controller
        BotActionController.Companion.init();

        // 插件
        plugManager.plugInit();

        logger.info("校验账号信息");

        // 配置校验
        if (Utils.isEmpty(qq) || Utils.isEmpty(password))
            throw new NumberFormatException("请配置账号信息");

        // 账号整数化
        long qq = 0;
        try {
            // Long.decode also accepts hex with 0x or # and octal with a leading 0, so "010"
            // yields 8.
            qq = Long.decode(this.qq);
        } catch (Exception e) {
            // Any parse failure, including a value too large for a long, is rethrown as
            // NumberFormatException.
            throw new NumberFormatException("账号应为数字格式");
        }

        logger.info("初始化配置");

        // 初始化
        Bot bot = BotFactory.INSTANCE.newBot(qq, password, new BotConfiguration(){
            {
                // 协议
                setProtocol(BotConfiguration.MiraiProtocol.ANDROID_PHONE);
                // 缓存目录
                setWorkingDir(Utils.workingDir);
                setCacheDir(Utils.cacheDir);
                // 设备信息文件路径
                // Device info is stored in a file so the same device identity is reused between
                // runs.
                fileBasedDeviceInfo("CatCatDeviceInfo.json");
                // 禁用日志
                noNetworkLog();
                noBotLog();
                // 心跳策略
                // Heartbeat is turned off with HeartbeatStrategy.NONE.
                setHeartbeatStrategy(BotConfiguration.HeartbeatStrategy.NONE);
            }
        });

        // 设置到上下文
        CatContext.INSTANCE.setBot(bot);

        logger.info("注册事件");
        // 注册事件
        CatEvent.initBotEvent(bot);

        logger.info("开始登录");
        // 登录
        bot.login();

        // If no name is configured, the bot's nick is used instead, and the result is saved for
        // other code. The nick is known only once the bot has logged in.
        if (Utils.isEmpty(name))
            name = bot.getNick();
        CatContext.INSTANCE.save("BOT_NAME", name);
        logger.info("Bot名称初始化为：" + name);

        // 启动事件
        EventKt.broadcast(new CatAppStartEvent(bot));

        logger.info("启动完成，欢迎使用猫猫Bot！");
    }

    @Event
    public void stopEvent(AppStopEvent event) {
        // 关闭事件
        EventKt.broadcast(new CatAppStopEvent(CatContext.INSTANCE.getBot()));
    }
}
