// Stand-in for the host program's JSON classes; they hand on to org.json.
package oz.util.json;

public class JSONTokener {
	private final org.json.JSONTokener tokener;

	public JSONTokener(String s) {
		tokener = new org.json.JSONTokener(s);
	}

	public Object nextValue() {
		Object value = tokener.nextValue();
		if (value instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) value);
		if (value instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) value);
		return value;
	}
}
