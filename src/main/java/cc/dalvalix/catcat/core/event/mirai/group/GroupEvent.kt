/*
 * Records group membership and mute events from mirai as rows through CatEventsService. Each
 * handler maps one event type to a CatEventsEntity built from the group id, an acting id, the
 * affected member id and the EventType ordinal. Join requests and mutes also carry an extra text.
 * Because ordinals are stored, reordering EventType constants would change the meaning of rows
 * already saved. catEventsService is field-injected, and an event arriving before injection throws
 * UninitializedPropertyAccessException.
 */
package cc.dalvalix.catcat.core.event.mirai.group

import cc.dalvalix.catcat.core.database.entity.CatEventsEntity
import cc.dalvalix.catcat.core.database.service.CatEventsService

import javax.inject.Inject

import net.mamoe.mirai.event.EventHandler
import net.mamoe.mirai.event.SimpleListenerHost
import net.mamoe.mirai.event.events.MemberJoinEvent
import net.mamoe.mirai.event.events.MemberJoinRequestEvent
import net.mamoe.mirai.event.events.MemberLeaveEvent
import net.mamoe.mirai.event.events.MemberMuteEvent
import net.mamoe.mirai.event.events.MemberUnmuteEvent

import org.slf4j.Logger

/**
 * # GroupEvent
 */
class GroupEvent: SimpleListenerHost(){
    /**
     * 群事件记录
     */
    @Inject
    lateinit var catEventsService: CatEventsService
    lateinit var logger: Logger


    @EventHandler
    suspend fun join(event: MemberJoinEvent.Invite){
        // The invitor is recorded as the actor and the new member as the target.
        catEventsService.save(CatEventsEntity(
            event.groupId,
            event.invitor.id,
            event.member.id,
            CatEventsEntity.EventType.MemberJoinEvent_Invite.ordinal
        ))
    }

    @EventHandler
    suspend fun join(event: MemberJoinEvent.Active){
        // The member joined on their own, so the same id fills both actor and target.
        catEventsService.save(CatEventsEntity(
            event.groupId,
            event.member.id,
            event.member.id,
            CatEventsEntity.EventType.MemberJoinEvent_Active.ordinal
        ))
    }

    @EventHandler
    suspend fun leave(event: MemberLeaveEvent.Kick){
        // A null operator means the bot itself kicked the member, so the group id stands in as the
        // actor.
        catEventsService.save(CatEventsEntity(
            event.groupId,
            event.operator?.id ?: event.groupId,
            event.member.id,
            CatEventsEntity.EventType.MemberLeaveEvent_Kick.ordinal
        ))
    }

    @EventHandler
    suspend fun leave(event: MemberLeaveEvent.Quit){
        // A voluntary quit records the member as both actor and target.
        catEventsService.save(CatEventsEntity(
            event.groupId,
            event.member.id,
            event.member.id,
            CatEventsEntity.EventType.MemberLeaveEvent_Quit.ordinal
        ))
       
    }

    /**
     * 入群申请
     */
    @EventHandler
    suspend fun join(event: MemberJoinRequestEvent){
        // invitorId is null for a plain application, so the applicant is then both actor and
        // target, and the request text is kept as the extra field.
        catEventsService.save(CatEventsEntity(
            event.groupId,
            event.invitorId ?: event.fromId,
            event.fromId,
            CatEventsEntity.EventType.MemberJoinRequestEvent.ordinal,
            event.message
        ))
    }

    @EventHandler
    suspend fun mute(event: MemberMuteEvent){
        // The mute length is stored as decimal text; as with kicks, a missing operator falls back
        // to the group id.
        catEventsService.save(CatEventsEntity(
            event.groupId,
            event.operator?.id ?: event.groupId,
            event.member.id,
            CatEventsEntity.EventType.MemberMuteEvent.ordinal,
            event.durationSeconds.toString()
        ))
    }

    @EventHandler
    suspend fun mute(event: MemberUnmuteEvent){
        // Same operator fallback as for mutes, with no extra text.
        catEventsService.save(CatEventsEntity(
            event.groupId,
            event.operator?.id ?: event.groupId,
            event.member.id,
            CatEventsEntity.EventType.MemberUnmuteEvent.ordinal
        ))
           
    }
}
