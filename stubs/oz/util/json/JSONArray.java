// Stand-in for the host program's JSON array; it hands on to org.json.
package oz.util.json;

public class JSONArray {
	private final org.json.JSONArray array;

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public JSONObject getJSONObject(int i) {
		return new JSONObject(array.getJSONObject(i));
	}
}
