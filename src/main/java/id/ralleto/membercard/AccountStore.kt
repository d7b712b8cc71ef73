/*
 * Keeps the signed-in accounts and the active account's id in the app's SharedPreferences, so they
 * outlive a restart. Saving an account with a known id replaces it.
 */
package id.ralleto.membercard

import android.content.Context
import org.json.JSONArray

class AccountStore(context: Context) {
    private val prefs = context.getSharedPreferences("accounts", Context.MODE_PRIVATE)

    fun accounts(): List<Account> {
        val arr = JSONArray(prefs.getString("list", "[]"))
        return (0 until arr.length()).map { Account.fromJson(arr.getJSONObject(it)) }
    }

    fun activeId(): String? = prefs.getString("active", null)

    fun save(account: Account) = write(accounts().filter { it.id != account.id } + account)

    fun setActive(id: String) = prefs.edit().putString("active", id).apply()

    fun remove(id: String) = write(accounts().filter { it.id != id })

    private fun write(list: List<Account>) =
        prefs.edit().putString("list", JSONArray(list.map { it.toJson() }).toString()).apply()
}
