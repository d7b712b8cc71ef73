/*
 * Unit checks of the rules in StampNotifier and of the fallbacks for empty input. They run under
 * Robolectric only so that a Context exists where preferences are needed. They pin down how a
 * stamp key is built from a member's JSON, when a stamp counts as new or as a reward, that an
 * empty key never overwrites the stored seen key, and what parseMemberCards and
 * ShowMemberCardRenderInitials return for empty input.
 */
package id.ralleto.membercard

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun member(json: String) = JSONObject(json)

    @Test
    fun stampKeyPrefersIdsThenFallsBackToBranchTimeAndCount() {
        // last_stamp_id wins over last_stamp.id; without ids the key joins branch, time and
        // stamps_after with "|", taking -1 when the count is missing; without a branch it is
        // empty.
        assertEquals("id:9", StampNotifier.stampKey(member("""{"last_stamp_id":9,"last_stamp":{"id":3}}""")))
        assertEquals("id:3", StampNotifier.stampKey(member("""{"last_stamp":{"id":3}}""")))
        assertEquals("A|t|-1", StampNotifier.stampKey(member("""{"last_stamp_branch":"A","last_stamp_at":"t"}""")))
        assertEquals("B|u|4", StampNotifier.stampKey(member("""{"last_stamp":{"branch":"B","created_at":"u","stamps_after":4}}""")))
        assertEquals("", StampNotifier.stampKey(member("""{"last_stamp":{"created_at":"u"}}""")))
        // Neither an empty key with nothing seen nor a key equal to the seen one is new.
        assertFalse(StampNotifier.isNewStamp(null, ""))
        assertFalse(StampNotifier.isNewStamp("id:3", "id:3"))
    }

    @Test
    fun rewardFollowsTheFlagElseTheStampBranchsTarget() {
        val cards = JSONArray("""[{"branch":"A","stamp_target":7},{"branch":"B","stamp_target":3}]""")
        fun stamped(last: String) = member("""{"stamp_target":7,"last_stamp":$last}""").put("branch_cards", cards)
        // An explicit reward_issued false overrules reaching branch B's target of 3; without the
        // flag, 3 stamps at B count, while 3 at A, whose target is 7, do not.
        assertFalse(StampNotifier.isRewardStamp(stamped("""{"branch":"B","stamps_after":3,"reward_issued":false}""")))
        assertTrue(StampNotifier.isRewardStamp(stamped("""{"branch":"B","stamps_after":3}""")))
        assertFalse(StampNotifier.isRewardStamp(stamped("""{"branch":"A","stamps_after":3}""")))
        // A stamp_target of 0 is raised to 1.
        assertEquals(1, StampNotifier.targetOf(member("""{"stamp_target":0}""")))
    }

    @Test
    fun anEmptyKeyKeepsTheSeenStampUntilCleared() {
        val context = RuntimeEnvironment.getApplication()
        StampNotifier.markSeen(context, "id:5")
        // The empty key is ignored, so the stored key stays "id:5".
        StampNotifier.markSeen(context, "")
        assertEquals("id:5", StampNotifier.seenKey(context))
        StampNotifier.clear(context)
        assertEquals(null, StampNotifier.seenKey(context))
    }

    @Test
    fun emptyMemberStillGetsOneCardAndAnEmptyInitial() {
        val cards = parseMemberCards(member("""{"stamp_target":5}"""))
        assertEquals(5, cards.single().getInt("stamp_target"))
        // An empty name gives empty initials.
        assertEquals("", ShowMemberCardRenderInitials()("").toString())
    }
}
