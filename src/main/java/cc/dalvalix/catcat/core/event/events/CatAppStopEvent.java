/*
 * Mirai bot event broadcast when the Yu application stops, carrying the Bot read from CatContext
 * so listener hosts can react to shutdown.
 */
package cc.dalvalix.catcat.core.event.events;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.event.AbstractEvent;
import net.mamoe.mirai.event.events.BotEvent;

import org.jetbrains.annotations.NotNull;

public class CatAppStopEvent extends AbstractEvent implements BotEvent {
    private Bot bot;
    private boolean intercept = false;

    public CatAppStopEvent(Bot bot) {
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
