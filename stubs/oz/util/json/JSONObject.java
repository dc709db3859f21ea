// Stand-in for the host program's JSON object; it hands on to org.json.
package oz.util.json;

import java.util.Iterator;

public class JSONObject {
	private final org.json.JSONObject object;

	JSONObject(org.json.JSONObject object) {
		this.object = object;
	}

	public Iterator keys() {
		return object.keys();
	}

	public String getString(String key) {
		return object.getString(key);
	}
}
