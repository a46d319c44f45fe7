/*
 * Mirai bot event that carries the Bot. The startup listener broadcasts it after login and after
 * the bot name is saved, so listener hosts can begin their own setup.
 */
package cc.dalvalix.catcat.core.event.events;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.event.AbstractEvent;
import net.mamoe.mirai.event.events.BotEvent;

import org.jetbrains.annotations.NotNull;

public class CatAppStartEvent extends AbstractEvent implements BotEvent {
    private Bot bot;
    private boolean intercept = false;

    public CatAppStartEvent(Bot bot) {
        this.bot = bot;
    }

    @Override
    public boolean isIntercepted() {
        return intercept;
    }

    @Override
    public void intercept() {

    }

    @NotNull
    @Override
    public Bot getBot() {
        return bot;
    }
}
