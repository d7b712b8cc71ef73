/*
 * One signed-in account of the shared store; type tells which member app it belongs to.
 */
package id.ralleto.membercard

import org.json.JSONObject

data class Account(val id: String, val type: String, val token: String, val label: String) {
    fun toJson(): JSONObject = JSONObject().put("id", id).put("type", type).put("token", token).put("label", label)

    companion object {
        fun fromJson(o: JSONObject) = Account(o.optString("id"), o.optString("type"), o.optString("token"), o.optString("label"))
    }
}
