// Stand-in for the host program's data module: its data stores by name.
package oz.dm.meta;

import java.util.Hashtable;

public class OZDataModule {
	private final Hashtable<String, OZDataStore> stores = new Hashtable<String, OZDataStore>();

	public void addDataStore(String name, OZDataStore store) {
		stores.put(name, store);
	}

	public OZDataStore getDataStore(String name) {
		return stores.get(name);
	}
}
