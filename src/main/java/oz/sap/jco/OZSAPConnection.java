/*
 * Holds one SAP connection and its repository for a single use, both obtained from
 * OZSAPClientManager. setValue must be called first: it picks a direct, pooled or alias-based
 * client, then a repository bound either to that connection or to the pool. getConnection and
 * getRepository return what setValue stored, and release returns a pooled client to the manager's
 * pool or disconnects any other client.
 */
package oz.sap.jco;

import com.forcs.log4oz.OZLog;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import oz.framework.log.OZLogManager;
import oz.framework.sap.ISAPConnection;
import oz.framework.sap.SAPClientManager;
import oz.server.OZServer;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * This class response that connect to SAP.<br>
 *
 */
public class OZSAPConnection implements ISAPConnection
{
	protected final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZSAPConnection");

	private JCO.Client m_connection;
	private IRepository m_repository;
	private OZSAPClientManager manager;

	public void setValue(SAPClientManager _manager, boolean _usepool, String _sid, String _system, String _user,
			String _password, String _language, String _host, String _systemno) throws Exception
	{
		// The cast requires an OZSAPClientManager; release later uses its pool manager.
		this.manager = (OZSAPClientManager) _manager;

		// -- [Start] making Client Connection and Connection.isPooled()
		// -- _sid가 없는경우
		if (_sid == null)
		{
			cat.debug("create new SAP Client...");
			// Without an SID, the explicit values give a new, already connected client.
			this.m_connection = this.manager.createClient(_system, _user, _password, _language, _host, _systemno);
		}
		// -- _sid가 있는경우
		else
		{
			// -- OZStage 에서 실행되는경우
			if (!OZServer.isBareStandAlone)
			{
				cat.debug("get SAP Client from pool...");
				// Pool failures throw OZSAPException; the null checks below cover a null client
				// coming back.
				this.m_connection = this.manager.getSAPClient(_sid);

				// The pool is rebuilt and retried only when doConnectionCheck is set for this SID.
				if (this.manager.isDoConnectionCheck(_sid) && this.m_connection == null)
				{
					cat.info("SAP Connection is null. doConnectionCheck option is true, will try create client pool again.");
					// Rebuilding replaces the pool with one made from the stored settings before
					// the second try.
					this.manager.createClientPool(_sid);
					this.m_connection = this.manager.getSAPClient(_sid);

					if (this.m_connection == null) throw new Exception("SAP reconnection is null error");
				}
				if (this.m_connection == null) throw new Exception("SAP connection is null error");
			}
			// -- Non OZStage 에서 실행되는경우
			else
			{
				// In stand-alone mode the client comes from the alias settings and is returned
				// unconnected, so it is connected here.
				this.m_connection = this.manager.createClient(_sid);
				this.m_connection.connect();
			}
		}

		// Logs the logon values of whichever client was obtained.
		StringBuffer sb = new StringBuffer("[SAP CLIENT INFO - ");
		sb.append("CLIENT:" + this.m_connection.getClient() + ", ");
		sb.append("USER:" + this.m_connection.getUser() + ", ");
		sb.append("LANG:" + this.m_connection.getLanguage() + ", ");
		sb.append("ASHOST:" + this.m_connection.getASHost() + ", ");
		sb.append("MSHOST:" + this.m_connection.getMSHost() + ", ");
		sb.append("SYSNO:" + this.m_connection.getSystemNumber() + ", ");
		sb.append("GROUP:" + this.m_connection.getGroup() + "] ");
		sb.append(this.m_connection + "\n");
		cat.debug(sb.toString());
		// -- [End] making Client Connection and Connection.isPooled()

		// -- [Start] making Repository
		if (_sid == null || _usepool && OZServer.isBareStandAlone)
			this.m_repository = this.manager.createRepository(this.m_connection);
		else
			this.m_repository = this.manager.getRepository(_sid);
	}

	public JCO.Client getConnection()
	{
		return this.m_connection;
	}

	public IRepository getRepository()
	{
		return this.m_repository;
	}

	public void release(String _sid)
	{
		if (this.m_connection != null)
		{
			String msg = "return SAP Client to Pool :";
			if (this.m_connection.isPooled())
			{
				// Pooled clients go back through the manager's pool manager; pool statistics are
				// only logged, and any error while reading them is ignored.
				this.manager.m_manager.releaseClient(this.m_connection);

				try
				{
					if (_sid != null)
					{
						JCO.Pool pool = this.manager.m_manager.getPool(_sid);

						if (pool != null)
							msg = "  PoolName=" + pool.getName() + "  MaxPoolSize=" + pool.getMaxPoolSize() + "  MaxConn="
									+ pool.getMaxConnections() + "  NumUsed=" + pool.getNumUsed() + "  MaxUsed="
									+ pool.getMaxUsed();
					}
				}
				catch (Exception be)
				{
				}

				cat.info(msg);
			}
			else
			{
				cat.info("disconnect SAP Client");
				// Clients that did not come from a pool are closed here.
				this.m_connection.disconnect();
			}
		}
	}
}
