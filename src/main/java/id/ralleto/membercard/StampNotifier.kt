/*
 * Decides whether a freshly fetched member card carries a stamp the user has not been shown yet,
 * and whether that stamp completes a reward. stampKey reduces the card JSON to a string key, and
 * isNewStamp compares it with the key that markSeen keeps in private shared preferences. The
 * branch, count and target helpers feed isRewardStamp. Detection only advances once markSeen
 * stores the shown key, and clear removes it so the next recognisable stamp counts as new again.
 */
package id.ralleto.membercard

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Logika deteksi stempel baru + preferensi notifikasi lokal. Tidak menyentuh
 * backend: kita bandingkan kartu yang baru di-fetch dengan "kunci" stempel
 * terakhir yang sudah pernah ditampilkan.
 */
object StampNotifier {

    private const val PREFS = "stamp_notif"
    private const val KEY_SEEN = "seen_stamp_key"

    /** Kunci unik satu increment stempel, diturunkan dari response kartu.
     *  Detail diambil dari `last_stamp_branch`/`_at`, atau dari objek `last_stamp`
     *  bila keduanya kosong. "" = "tidak ada stempel yang bisa dikenali".
     *  Pakai `id` kalau ada (definisi "stempel sama" paling jelas). */
    fun stampKey(member: JSONObject): String {
        val last = member.optJSONObject("last_stamp")
        // A positive top-level last_stamp_id wins, otherwise the nested last_stamp.id is used;
        // zero or missing falls through to the composite key.
        val id = member.optLong("last_stamp_id", last?.optLong("id", 0) ?: 0)
        if (id > 0) return "id:$id"

        // Fallback komposit: cabang + waktu + jumlah stempel setelahnya.
        val branch = member.optString("last_stamp_branch")
            .ifEmpty { last?.optString("branch").orEmpty() }
        val at = member.optString("last_stamp_at")
            .ifEmpty { last?.optString("created_at").orEmpty() }
        if (branch.isEmpty() || at.isEmpty()) return ""
        // stamps_after is -1 when unknown: top-level branch "A" and time "t" with no last_stamp
        // object give "A|t|-1".
        val after = last?.optInt("stamps_after", -1) ?: -1
        return "$branch|$at|$after"
    }

    /** True bila stempel barusan benar-benar baru (belum terlihat sebelumnya). */
    fun isNewStamp(knownKey: String?, currentKey: String): Boolean =
        currentKey.isNotEmpty() && currentKey != knownKey

    fun branchOf(member: JSONObject): String =
        member.optString("last_stamp_branch")
            .ifEmpty { member.optJSONObject("last_stamp")?.optString("branch").orEmpty() }

    fun stampsAfterOf(member: JSONObject): Int =
        member.optJSONObject("last_stamp")?.optInt("stamps_after", 0) ?: 0

    fun targetOf(member: JSONObject): Int {
        val branch = branchOf(member)
        val cards = member.optJSONArray("branch_cards")
        if (cards != null) {
            for (i in 0 until cards.length()) {
                val bc = cards.optJSONObject(i)
                // The first branch_cards entry whose branch equals the stamp's branch supplies the
                // target. A missing target defaults to 7, and values below 1 become 1.
                if (bc != null && bc.optString("branch") == branch) {
                    return bc.optInt("stamp_target", 7).coerceAtLeast(1)
                }
            }
        }
        return member.optInt("stamp_target", 7).coerceAtLeast(1)
    }

    /** Stempel ini mencapai target → reward siap. Sumber utama flag eksplisit
     *  `last_stamp.reward_issued` dari backend; fallback komputasi bila flag
     *  belum ada (cabang sama: jumlah stempel >= target). */
    fun isRewardStamp(member: JSONObject): Boolean {
        val last = member.optJSONObject("last_stamp")
        // An explicit reward_issued flag wins even when false. Otherwise stamps_after 7 against
        // target 7 counts as a reward, while 6 does not.
        if (last != null && last.has("reward_issued")) return last.optBoolean("reward_issued")
        return stampsAfterOf(member) >= targetOf(member)
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    fun seenKey(ctx: Context): String? = prefs(ctx).getString(KEY_SEEN, null)
    fun markSeen(ctx: Context, key: String) {
        // Empty keys are never stored, so an unrecognisable stamp keeps the previous seen key in
        // place. apply writes asynchronously.
        if (key.isNotEmpty()) prefs(ctx).edit().putString(KEY_SEEN, key).apply()
    }
    fun clear(ctx: Context) { prefs(ctx).edit().remove(KEY_SEEN).apply() }
}
