// Stand-in for the host program's ordered list of name and value pairs; a name put again keeps
// its place and takes the new value.
package oz.util;

import java.util.ArrayList;
import java.util.List;

public class OZAttributeList {
	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public void put(String key, String value) {
		int i = keys.indexOf(key);
		if (i < 0) {
			keys.add(key);
			values.add(value);
		} else {
			values.set(i, value);
		}
	}

	public int length() {
		return keys.size();
	}

	public String getKey(int i) {
		return keys.get(i);
	}

	public String getValue(int i) {
		return values.get(i);
	}
}
