// Stand-in for the host program's path settings: where the SAP client config file is.
package oz.server;

public class PathProperties {
	private static PathProperties instance;
	private final String sapClientConfigureFileName;

	public PathProperties(String sapClientConfigureFileName) {
		this.sapClientConfigureFileName = sapClientConfigureFileName;
	}

	public static PathProperties getInstance() {
		return instance;
	}

	public static void setInstance(PathProperties pathProperties) {
		instance = pathProperties;
	}

	public String getSAPClientConfigureFileName() {
		return sapClientConfigureFileName;
	}
}
