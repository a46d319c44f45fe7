package cc.dalvalix.catcat.event;

import cc.dalvalix.catcat.core.database.service.CatEventsService;
import cc.dalvalix.catcat.utils.Utils;

import javax.inject.Inject;

import net.mamoe.mirai.event.EventHandler;
import net.mamoe.mirai.event.SimpleListenerHost;
import net.mamoe.mirai.event.events.NudgeEvent;

/**
 * Reacts when the bot itself is nudged. It either nudges the sender back in the same chat or sends
 * one of seven short reply lines chosen at random.
 */
public class ClickEvent extends SimpleListenerHost {
    @Inject
    CatEventsService catEventsService;

    @EventHandler
    public void clickBotEvent(NudgeEvent event) {
        // Only nudges aimed at this bot's own id are handled; others are ignored.
        if (event.getTarget().getId() == event.getBot().getId()) {
            String[] replyList = new String[]{
                    "干嘛？",
                    "唔",
                    "...",
                    "？",
                    "在哦",
                    "不要戳我",
                    "哼哼"
            };
            // 100 / 7 is 14 in integer division, so the bot nudges back only when the random value
            // is below 14; otherwise it sends a reply line.
            if (Utils.getRandom(0, 100) < 100 / replyList.length) {
                event.getFrom().nudge().sendTo(event.getSubject());
            } else {
                // The bounds 0 and 6 match the indices of the seven reply lines.
                event.getSubject().sendMessage(replyList[Utils.getRandom(0, replyList.length - 1)]);
            }
        }
    }
}
