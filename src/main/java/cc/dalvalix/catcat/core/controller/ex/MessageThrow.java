/*
 * Unchecked exception that carries a MessageChain. The chain is read through getMessages, while
 * the inherited getMessage stays null.
 */
package cc.dalvalix.catcat.core.controller.ex;

import net.mamoe.mirai.message.data.MessageChain;

/**
 * 异常目的在于结束当前处理并发送对应消息
 */
public class MessageThrow extends RuntimeException{
    private MessageChain messages;

    public MessageThrow(MessageChain message){
        super();
        this.messages = message;
    }

    public MessageChain getMessages(){
        return messages;
    }
}
