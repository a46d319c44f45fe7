// Stand-in for the QQ network (not the real service): a bot that logs in at once, with groups and
// members kept in memory. What the bot sends or uploads is shown on the console.
@file:OptIn(MiraiInternalApi::class, MiraiExperimentalApi::class)
@file:Suppress("DEPRECATION_ERROR")

package standin.qq

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import net.mamoe.mirai.Bot
import net.mamoe.mirai.BotFactory
import net.mamoe.mirai.auth.BotAuthorization
import net.mamoe.mirai.contact.*
import net.mamoe.mirai.event.GlobalEventChannel
import net.mamoe.mirai.event.broadcast
import net.mamoe.mirai.event.events.BotEvent
import net.mamoe.mirai.event.events.GroupMessagePostSendEvent
import net.mamoe.mirai.message.MessageReceipt
import net.mamoe.mirai.message.action.BotNudge
import net.mamoe.mirai.message.action.MemberNudge
import net.mamoe.mirai.message.data.*
import net.mamoe.mirai.utils.*
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger

object ConsoleBotFactory : BotFactory {
    /**
     * Every overload ignores the password or authorization, so any account gets a ConsoleBot.
     * Mirai's own factory makes bots that log in to QQ with them.
     */
    override fun newBot(qq: Long, password: String, configuration: BotConfiguration): Bot = ConsoleBot(qq, configuration)
    override fun newBot(qq: Long, passwordMd5: ByteArray, configuration: BotConfiguration): Bot = ConsoleBot(qq, configuration)
    override fun newBot(qq: Long, authorization: BotAuthorization, configuration: BotConfiguration): Bot = ConsoleBot(qq, configuration)
}

private val messageIds = AtomicInteger()

/** What QQ offers beyond the bot's jobs is not stood in for. */
private fun unsupported(): Nothing = throw UnsupportedOperationException("not in the console stand-in")

class ConsoleBot(override val id: Long, override val configuration: BotConfiguration) : Bot {
    override val coroutineContext = SupervisorJob() + CoroutineName("Bot.$id")
    override val logger: MiraiLogger = configuration.botLoggerSupplier(this)
    override var isOnline = false
    /** As on the real network, the nick is known only once logged in. */
    override var nick = ""
    override val eventChannel = GlobalEventChannel.filterIsInstance<BotEvent>().filter { it.bot === this }
    override val groups = ContactList<Group>(ConcurrentLinkedDeque())

    init {
        ConsoleQQ.loggedIn(this)
    }

    // In mirai, login authenticates with the QQ servers and can fail. Here it only marks the bot
    // online and gives it its nick.
    override suspend fun login() {
        isOnline = true
        nick = "猫猫"
    }

    override fun close(cause: Throwable?) {
        isOnline = false
        cancel()
    }

    override fun nudge() = BotNudge(this)

    override val asFriend get() = unsupported()
    override val asStranger get() = unsupported()
    override val friendGroups get() = unsupported()
    override val friends get() = unsupported()
    override val otherClients get() = unsupported()
    override val strangers get() = unsupported()
}

class ConsoleGroup(override val bot: ConsoleBot, override val id: Long, override var name: String) : Group {
    override val coroutineContext get() = bot.coroutineContext
    override val members = ContactList<NormalMember>(ConcurrentLinkedDeque())
    override val botAsMember: NormalMember by lazy { ConsoleMember(this, bot.id, bot.nick) }

    override fun get(id: Long): NormalMember? = members.firstOrNull { it.id == id }
    override fun contains(id: Long) = get(id) != null

    /**
     * Mirai broadcasts GroupMessagePreSendEvent before sending, and a handler can cancel the send
     * there. This stub broadcasts only the post-send event, always with a null exception.
     */
    override suspend fun sendMessage(message: Message): MessageReceipt<Group> {
        val chain = message.toMessageChain()
        val source = ConsoleOutgoing(this, chain)
        ConsoleQQ.show("[$name($id)] ${bot.nick} <- ${ConsoleQQ.render(chain)}")
        val receipt = MessageReceipt(source, this as Group)
        GroupMessagePostSendEvent(this, chain, null, receipt).broadcast()
        return receipt
    }

    override suspend fun uploadImage(resource: ExternalResource): Image = ConsoleQQ.uploadImage(resource)

    override suspend fun uploadAudio(resource: ExternalResource): OfflineAudio = ConsoleQQ.uploadAudio(resource)

    /**
     * The first member added is called the owner here, though its permission is MEMBER like every
     * member's. In mirai the owner is the member with OWNER permission.
     */
    override val owner get() = members.first()
    override val active get() = unsupported()
    override val announcements get() = unsupported()
    override val essences get() = unsupported()
    override val files get() = unsupported()
    override val filesRoot get() = unsupported()
    override val roamingMessages get() = unsupported()
    override val settings get() = unsupported()
    override suspend fun quit() = unsupported()
    override suspend fun setEssenceMessage(source: MessageSource) = unsupported()
    override suspend fun uploadShortVideo(thumbnail: ExternalResource, video: ExternalResource, fileName: String?) = unsupported()
    @Deprecated("", level = DeprecationLevel.HIDDEN)
    override suspend fun uploadVoice(resource: ExternalResource) = unsupported()
}

class ConsoleMember(override val group: ConsoleGroup, override val id: Long, override val nick: String) : NormalMember {
    override val bot get() = group.bot
    override val coroutineContext get() = group.coroutineContext
    override var nameCard = nick
    override val permission = MemberPermission.MEMBER

    override suspend fun sendMessage(message: Message): MessageReceipt<NormalMember> = unsupported()
    override suspend fun uploadImage(resource: ExternalResource): Image = ConsoleQQ.uploadImage(resource)
    override fun nudge() = MemberNudge(this)

    override val active get() = unsupported()
    override val joinTimestamp = currentTimeSeconds().toInt()
    override val lastSpeakTimestamp get() = currentTimeSeconds().toInt()
    override val muteTimeRemaining = 0
    override val remark get() = nick
    override var specialTitle = ""
    override suspend fun kick(message: String, block: Boolean) = unsupported()
    override suspend fun modifyAdmin(operation: Boolean) = unsupported()
    override suspend fun mute(durationSeconds: Int) = unsupported()
    override suspend fun unmute() = unsupported()
    override suspend fun uploadShortVideo(thumbnail: ExternalResource, video: ExternalResource, fileName: String?) = unsupported()
}

class ConsoleIncoming(override val sender: Member, override val originalMessage: MessageChain) : OnlineMessageSource.Incoming.FromGroup() {
    override val bot get() = sender.bot
    override val ids = intArrayOf(messageIds.incrementAndGet())
    override val internalIds = ids
    override val time = currentTimeSeconds().toInt()
    override val isOriginalMessageInitialized get() = true
}

class ConsoleOutgoing(override val target: Group, override val originalMessage: MessageChain) : OnlineMessageSource.Outgoing.ToGroup() {
    override val bot get() = target.bot
    override val sender get() = target.bot
    override val ids = intArrayOf(messageIds.incrementAndGet())
    override val internalIds = ids
    override val time = currentTimeSeconds().toInt()
    override val isOriginalMessageInitialized get() = true
}
