/*
 * Sends seven group event commands on the console and reads back the rows the CatEventsService
 * stored for group 20001. It checks the type, operator, member and message of each row, and the
 * three filtered lookups.
 */
package cc.dalvalix.catcat

import cc.dalvalix.catcat.StandIns.say
import cc.dalvalix.catcat.core.contact.CatContext
import cc.dalvalix.catcat.core.database.service.CatEventsService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class DatabaseTest {
    companion object {
        @BeforeAll
        @JvmStatic
        fun start() = StandIns.start()
    }

    @Test
    fun `group events are recorded and found by source, operator and member`() {
        listOf("/invite 10004 小刚", "/join 10005 小美", "/kick 10004", "/quit 10005", "/request 10006 我想入群", "/mute 10003 600", "/unmute 10003").forEach(::say)
        val service = CatContext.INSTANCE.getClass(CatEventsService::class.java)
        // Sorting by id restores the order in which the commands were typed.
        val rows = service.findBySource(20001).sortedBy { it.id }
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6), rows.map { it.type })
        // For a join, quit or request, the operator is the member itself; 10002 does the others.
        assertEquals(listOf(10002L, 10005, 10002, 10005, 10006, 10002, 10002), rows.map { it.operator })
        assertEquals(listOf(10004L, 10005, 10004, 10005, 10006, 10003, 10003), rows.map { it.member })
        // Only the request text and the mute's 600 are stored as messages; the rest hold [无].
        assertEquals(listOf("[无]", "[无]", "[无]", "[无]", "我想入群", "600", "[无]"), rows.map { it.message })
        assertEquals(listOf(0, 2, 5, 6), service.findBySourceAndOperator(20001, 10002).map { it.type }.sorted())
        assertEquals(listOf(5, 6), service.findBySourceAndMember(20001, 10003).map { it.type }.sorted())
        assertEquals(listOf(0, 2), service.findBySourceAndOperatorAndMember(20001, 10002, 10004).map { it.type }.sorted())
        // A group with no events gives an empty list.
        assertEquals(emptyList<Any>(), service.findBySource(20002))
    }
}
