// Stand-in for the host program (the report server) that loads this connector.
package oz.server;

public class OZServer {
	/** True when the host runs bare, with no config file: aliases are then loaded by hand. */
	public static boolean isBareStandAlone;
}
