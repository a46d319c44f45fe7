/*
 * JPA entity for the cat_events table, with one row per recorded group event: where it happened,
 * who acted, who was affected, a numeric type and a text message. The nested EventType enum pairs
 * each kind of event with a dotted display name and that numeric code.
 */
package cc.dalvalix.catcat.core.database.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "cat_events")
@Entity
public class CatEventsEntity {
    /**
     * Assigned by the database identity column, so it stays 0 on a new object until it is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    /**
     * Defaults to the construction time in epoch milliseconds. For loaded rows, JPA overwrites it
     * with the stored value.
     */
    @Column(nullable = false)
    private long time = System.currentTimeMillis();

    @Column(nullable = false)
    private long source;

    @Column(nullable = false)
    private long operator;

    @Column(nullable = false)
    private long member;

    /**
     * Stores the EventType ordinal, which equals its code, for example 5 for MemberMuteEvent; not
     * its name.
     */
    @Column(nullable = false)
    private int type;

    /**
     * Capped at 1000 characters. The four-argument constructor fills in a placeholder because the
     * column may not be null.
     */
    @Column(nullable = false, length = 1000)
    private String message;

    public CatEventsEntity(long source, long operator, long member, int type, String message){
        this.source = source;
        this.operator = operator;
        this.member = member;
        this.type = type;
        this.message = message;
    }

    public CatEventsEntity(long source, long operator, long member, int type) {
        this.source = source;
        this.operator = operator;
        this.member = member;
        this.type = type;
        this.message = "[无]";
    }

    /**
     * No-arg constructor that JPA uses to build instances when loading rows.
     */
    public CatEventsEntity() {
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public long getSource() {
        return source;
    }

    public long getOperator() {
        return operator;
    }

    public long getMember() {
        return member;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSource(long source) {
        this.source = source;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public void setMember(long member) {
        this.member = member;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public enum EventType{
        MemberJoinEvent_Invite("MemberJoinEvent.Invite", 0),
        MemberJoinEvent_Active("MemberJoinEvent.Active", 1),
        MemberLeaveEvent_Kick("MemberLeaveEvent.Kick", 2),
        MemberLeaveEvent_Quit("MemberLeaveEvent.Quit", 3),
        MemberJoinRequestEvent("MemberJoinRequestEvent", 4),
        MemberMuteEvent("MemberMuteEvent", 5),
        MemberUnmuteEvent("MemberUnmuteEvent", 6),
        BotLeaveEvent_Kick("BotLeaveEvent.Kick", 7);

        /**
         * These fields are package-private and have no getters. The field name holds the dotted
         * form, so MemberJoinEvent_Invite has name() "MemberJoinEvent_Invite" but its name field
         * is "MemberJoinEvent.Invite".
         */
        String name;
        int value;

        EventType(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }
}
