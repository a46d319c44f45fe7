/*
 * Per-message context that keeps the bot, sender, conversation and incoming message source in
 * public fields. It also stores them in the inherited lowercase-keyed map, so handlers can look
 * them up by several aliases.
 */
package cc.dalvalix.catcat.core.contact;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.contact.Contact;
import net.mamoe.mirai.contact.Group;
import net.mamoe.mirai.message.data.MessageChain;
import net.mamoe.mirai.message.data.OnlineMessageSource;

public class ActionContext extends DefaultContext {
    public Bot bot;
    public Contact sender;
    public Contact source;
    public OnlineMessageSource.Incoming messageSource;
    public ActionContext(Bot bot, Contact sender, Contact source, OnlineMessageSource.Incoming messageSource){
        this.bot = bot;
        this.sender = sender;
        this.source = source;
        this.messageSource = messageSource;

        // save lowercases keys, so get("messageChain") and get("messagechain") reach the same
        // entry. The sender is stored under both "sender" and "member".
        save("bot", bot);
        save("sender", sender);
        save("member", sender);
        save("source", source);
        // messageSource must be non-null here. The same original chain is stored under three keys:
        // message, messages and messageChain.
        save("message", messageSource.getOriginalMessage());
        save("messages", messageSource.getOriginalMessage());
        save("messageChain", messageSource.getOriginalMessage());
        save("messageSource", messageSource);
        save("incoming", messageSource);

        // The group key is set only for group conversations; elsewhere get("group") returns null.
        if(source instanceof Group){
            save("group", source);
        }
    }

    public MessageChain getMessages(){
        return messageSource.getOriginalMessage();
    }

    public Bot getBot() {
        return bot;
    }

    public Contact getSender() {
        return sender;
    }

    public Contact getSource() {
        return source;
    }
    public OnlineMessageSource.Incoming getMessageSource(){
        return messageSource;
    }
}
