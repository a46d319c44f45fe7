@file:OptIn(MiraiInternalApi::class)

package standin.qq

import cc.dalvalix.catcat.Start
import kotlinx.coroutines.runBlocking
import net.mamoe.mirai.contact.NormalMember
import net.mamoe.mirai.event.Event
import net.mamoe.mirai.event.broadcast
import net.mamoe.mirai.event.events.*
import net.mamoe.mirai.message.code.CodableMessage
import net.mamoe.mirai.message.code.MiraiCode
import net.mamoe.mirai.message.data.*
import net.mamoe.mirai.utils.ExternalResource
import net.mamoe.mirai.utils.MiraiInternalApi
import net.mamoe.mirai.utils.toUHexString
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import kotlin.system.exitProcess

/**
 * Stand-in for the QQ network (not the real service). [main] puts [ConsoleMirai] in mirai's
 * place, starts the web stand-in, starts the program, then reads from the console
 * the group messages (mirai code) and the QQ actions of the current member.
 */
object ConsoleQQ {
    /** The stand-in's picture server: uploads kept by their MD5, which the web stand-in serves. */
    @JvmField
    val imageStore = File("cache/qq-stand-in/images")

    /** Everything shown, for a test to read back. */
    @JvmField
    val shown = LinkedBlockingQueue<String>()

    lateinit var group: ConsoleGroup
    lateinit var member: NormalMember

    private const val HELP = """console QQ: a line is a group message from the current member, read as mirai code
  ([mirai:at:<bot qq>] mentions the bot). QQ actions:
  /group <id> [name]     /member <qq> [name]    switch to (or create) a group or a member
  /nudge                 the current member nudges the bot
  /invite <qq> [name]    /join <qq> [name]      a member invited by the current one, or joining alone
  /kick <qq>             /quit <qq>             kicked by the current member, or quitting
  /request <qq> <text>   a join request
  /mute <qq> <seconds>   /unmute <qq>           muted or unmuted by the current member"""

    @JvmStatic
    fun main(args: Array<String>) {
        ConsoleMirai.install()
        standin.web.WebStandIn.start()
        // the web stand-in's threads would keep a failed start running
        runCatching { Start.main(args) }.onFailure { it.printStackTrace(); exitProcess(1) }
        println(HELP)
        while (true) handle(readLine() ?: exitProcess(0))
    }

    /** Called when the program makes its bot: a group with two members, the first one speaking. */
    fun loggedIn(bot: ConsoleBot) {
        group = ConsoleGroup(bot, 20001, "猫猫测试群").also { bot.groups.delegate.add(it) }
        member = member(10002, "小明")
        member(10003, "小红")
    }

    private fun member(qq: Long, name: String?): NormalMember =
        group[qq] ?: ConsoleMember(group, qq, name ?: "$qq").also { group.members.delegate.add(it) }

    /** One console line. */
    fun handle(line: String) {
        if (line.isBlank()) return
        val words = line.trim().split(Regex("\\s+"), 3)
        val qq = words.getOrNull(1)?.toLongOrNull()
        val other = qq?.let { group[it] }
        val event: Event = when (words[0]) {
            "/group" -> {
                val bot = group.bot
                group = bot.groups.firstOrNull { it.id == qq } as ConsoleGroup?
                    ?: ConsoleGroup(bot, qq ?: return show(HELP), words.getOrNull(2) ?: "$qq").also { bot.groups.delegate.add(it) }
                member = group.members.firstOrNull() ?: member(10002, "小明")
                return show("当前群：${group.name}(${group.id})")
            }
            "/member" -> {
                member = member(qq ?: return show(HELP), words.getOrNull(2))
                return show("当前成员：${member.nameCard}(${member.id})")
            }
            "/nudge" -> NudgeEvent(member, group.bot, group, "戳了戳", "")
            "/invite" -> MemberJoinEvent.Invite(member(qq ?: return show(HELP), words.getOrNull(2)), member)
            "/join" -> MemberJoinEvent.Active(member(qq ?: return show(HELP), words.getOrNull(2)))
            "/kick" -> MemberLeaveEvent.Kick(other ?: return show(HELP), member).also { group.members.delegate.remove(other) }
            "/quit" -> MemberLeaveEvent.Quit(other ?: return show(HELP)).also { group.members.delegate.remove(other) }
            "/request" -> MemberJoinRequestEvent(group.bot, System.nanoTime(), words.getOrElse(2) { "" }, qq ?: return show(HELP), group.id, group.name, "$qq", null)
            "/mute" -> MemberMuteEvent(other ?: return show(HELP), words.getOrNull(2)?.toIntOrNull() ?: return show(HELP), member)
            "/unmute" -> MemberUnmuteEvent(other ?: return show(HELP), member)
            else -> {
                if (line.startsWith("/")) return show(HELP)
                val chain = MiraiCode.deserializeMiraiCode(line, group)
                val source = ConsoleIncoming(member, chain)
                GroupMessageEvent(member.nameCard, member.permission, member, source + chain, source.time)
            }
        }
        runBlocking { event.broadcast() }
    }

    @JvmStatic
    fun show(text: String) {
        println(text)
        shown.add(text)
    }

    @JvmStatic
    fun render(chain: MessageChain): String = chain.joinToString("") { m ->
        when (m) {
            is MessageSource -> ""
            is ForwardMessage -> "[转发消息：${m.title}]" + m.nodeList.joinToString("") { "\n  ${it.senderName}(${it.senderId}): ${render(it.messageChain)}" }
            is QuoteReply -> "[回复：${render(m.source.originalMessage)}]"
            is Audio -> "[语音：${m.filename}，${m.fileSize}字节，${m.codec.formatName}]"
            is PlainText -> m.content
            is CodableMessage -> m.serializeToMiraiCode()
            else -> m.contentToString()
        }
    }

    /**
     * Mirai uploads the picture to QQ's servers. Here it is only copied into imageStore under its
     * MD5 hex. The id is built from that MD5 in mirai's group-picture form, with 32 hex digits
     * split 8-4-4-4-12 in braces plus the format, so 01234567890123456789012345678901 as png
     * becomes {01234567-8901-2345-6789-012345678901}.png.
     */
    fun uploadImage(resource: ExternalResource): Image {
        val md5 = resource.md5.toUHexString("")
        imageStore.mkdirs()
        resource.inputStream().use { input -> File(imageStore, md5).outputStream().use { input.copyTo(it) } }
        val id = Regex("(.{8})(.{4})(.{4})(.{4})(.{12})").replace(md5, "{$1-$2-$3-$4-$5}") + "." + resource.formatName
        show("[上传图片] $id")
        return Image.fromId(id)
    }

    /**
     * Mirai uploads the audio to QQ; here nothing leaves the machine. The codec is only guessed:
     * AMR if the first five bytes read #!AMR, else SILK. The filename ends in .amr either way.
     */
    fun uploadAudio(resource: ExternalResource): OfflineAudio {
        val amr = resource.inputStream().use { String(it.readNBytes(5)) } == "#!AMR"
        show("[上传语音] ${resource.size}字节，${if (amr) "amr" else "其他格式"}")
        return OfflineAudio(resource.md5.toUHexString("") + ".amr", resource.md5, resource.size, if (amr) AudioCodec.AMR else AudioCodec.SILK, null)
    }
}
