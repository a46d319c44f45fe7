/*
 * JPA entity for the cat_messages table, holding one stored chat message. It records the message
 * id, conversation, sender and text, plus a delete flag and an optional delete operator.
 */
package cc.dalvalix.catcat.core.database.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "cat_messages")
@Entity
public class MessageEntity {
    /**
     * Assigned by the database identity column; 0 before the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    /**
     * Set to construction time in epoch milliseconds unless a setter, or JPA when loading,
     * overwrites it.
     */
    @Column(nullable = false)
    private long time = System.currentTimeMillis();

    @Column(nullable = false)
    private int mid;

    @Column(nullable = false)
    private long source;

    @Column(nullable = false)
    private long sender;

    /**
     * No length is given, so the JPA default column length of 255 applies.
     */
    @Column(nullable = false)
    private String message;

    @Column(nullable = false)
    private boolean deleteTag = false;

    /**
     * Boxed Long so the column can hold null, unlike the primitive non-null columns. The
     * four-argument constructor leaves it null and deleteTag false.
     */
    @Column
    private Long deleteOperator;

    public MessageEntity(int mid, long source, long sender, String message) {
        this.mid = mid;
        this.source = source;
        this.sender = sender;
        this.message = message;
    }

    public MessageEntity() {
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public int getMid() {
        return mid;
    }

    public long getSource() {
        return source;
    }

    public long getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDeleteTag() {
        return deleteTag;
    }

    public Long getDeleteOperator() {
        return deleteOperator;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setSource(long source) {
        this.source = source;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeleteTag(boolean deleteTag) {
        this.deleteTag = deleteTag;
    }

    public void setDeleteOperator(Long deleteOperator) {
        this.deleteOperator = deleteOperator;
    }
}
