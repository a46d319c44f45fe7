package standin.qq;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai._MiraiInstance;
import net.mamoe.mirai.BotFactory;
import net.mamoe.mirai.contact.Contact;
import net.mamoe.mirai.event.Event;
import net.mamoe.mirai.internal.MiraiImpl;
import net.mamoe.mirai.internal.event.EventChannelToEventDispatcherAdapter;
import net.mamoe.mirai.message.action.Nudge;
import net.mamoe.mirai.message.data.MessageSource;

/**
 * Stand-in for the QQ network (not the real service): real mirai with its network calls answered
 * here. Java, because Kotlin refuses mirai's internal types.
 */
public class ConsoleMirai extends MiraiImpl {
    /** Before anything touches mirai's Mirai. */
    public static void install() {
        _MiraiInstance.set(new ConsoleMirai());
    }

    @Override
    public BotFactory getBotFactory() {
        return ConsoleBotFactory.INSTANCE;
    }

    /** Real mirai only dispatches bot events of its own network bots; here every event goes out. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object broadcastEvent(Event event, Continuation<? super Unit> continuation) {
        return EventChannelToEventDispatcherAdapter.Companion.getInstance().broadcastEventImpl(event, (Continuation) continuation);
    }

    @Override
    public Object recallMessage(Bot bot, MessageSource source, Continuation<? super Unit> continuation) {
        // Real mirai asks the server to recall the message; here the recall is only shown.
        ConsoleQQ.show("[撤回] " + ConsoleQQ.render(source.getOriginalMessage()));
        return Unit.INSTANCE;
    }

    @Override
    public Object sendNudge(Bot bot, Nudge nudge, Contact receiver, Continuation<? super Boolean> continuation) {
        ConsoleQQ.show("[戳一戳] " + bot.getNick() + " 戳了戳 " + nudge.getTarget().getId());
        return Boolean.TRUE;
    }
}
