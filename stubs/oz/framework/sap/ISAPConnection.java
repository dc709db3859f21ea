// Stand-in for the host program's SAP connection type, which its SAP data stores hold.
package oz.framework.sap;

public interface ISAPConnection {
	void setValue(SAPClientManager manager, boolean usepool, String sid, String system, String user, String password,
			String language, String host, String systemno) throws Exception;

	void release(String sid);
}
