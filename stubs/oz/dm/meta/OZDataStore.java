// Stand-in for the host program's base of data stores.
package oz.dm.meta;

public abstract class OZDataStore {
}
