/*
 * JPA entity for a row of the cat_blacklist table. Each row records a uid, a source, an operator
 * and remarks, plus a creation time and a deleteTag flag. The database generates the id on insert.
 * The two argument constructors differ only in whether remarks are given.
 */
package cc.dalvalix.catcat.database.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "cat_blacklist")
@Entity
public class BlackListEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    @Column(nullable = false)
    private long time = System.currentTimeMillis();
    @Column(nullable = false)
    private long uid;
    @Column(nullable = false)
    private long source;
    /**
     * Defaults to "无" when no remarks are given; the column holds up to 3000 characters.
     */
    @Column(nullable = false, length = 3000)
    private String remarks = "无";
    /**
     * Stored in a column named opter, not operator.
     */
    @Column(nullable = false, name = "opter")
    private String operator;
    /**
     * New rows start with the flag false.
     */
    @Column(nullable = false)
    private boolean deleteTag = false;

    /**
     * No-arg constructor for JPA, which needs one to build entities it reads back.
     */
    public BlackListEntity() {
    }

    /**
     * Leaves remarks at the default "无" and time at construction time.
     */
    public BlackListEntity(long uid, long source, String operator) {
        this.uid = uid;
        this.source = source;
        this.operator = operator;
    }

    public BlackListEntity(long uid, long source, String remarks, String operator) {
        this.uid = uid;
        this.source = source;
        this.remarks = remarks;
        this.operator = operator;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public long getUid() {
        return uid;
    }

    public long getSource() {
        return source;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getOperator() {
        return operator;
    }

    public boolean isDeleteTag() {
        return deleteTag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSource(long source) {
        this.source = source;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setDeleteTag(boolean deleteTag) {
        this.deleteTag = deleteTag;
    }
}
