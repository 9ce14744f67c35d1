/*
 * Converts a call message between a type and content pair and a JSON object with the keys "Type"
 * and "Content". toJson returns null if building the object throws. fromJson returns null on text
 * that is not a JSON object. A missing Type leaves type at 0, and a missing Content gives null.
 */
package mobi.welrenex.android.Chat.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMessage {

	public static String toJson(int type, String content) {
		String json;
		try {
			json = new JSONObject()
					.put("Type", type)
					.put("Content", content).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public static CallMessage fromJson(String json) {
		CallMessage callMessage = new CallMessage();
		try {
			JSONObject jsonObject = new JSONObject(json);
			callMessage.type = jsonObject.optInt("Type", callMessage.type);
			callMessage.content = jsonObject.optString("Content", null);
		} catch (JSONException e) {
			callMessage = null;
		}
		return callMessage;
	}

	public int type;

	public String content;
}
