// Stand-in for the host program's properties whose names come sorted.
package oz.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

public class SortProperties {
	private final Properties properties = new Properties();

	public void load(InputStream in) throws IOException {
		properties.load(in);
	}

	public Vector propertyNames() {
		Vector<String> names = new Vector<String>(properties.stringPropertyNames());
		Collections.sort(names);
		return names;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}
}
