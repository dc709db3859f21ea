/*
 * Keeps SAP connection settings per SID, read from a properties file or added at run time, and
 * turns each set into a named JCo client pool. The constructor reads the file, loadProperties
 * fills SAPClientInfo entries in m_clients through setSAPInfo, and createClientPool registers a
 * pool, a repository and a lookup key for each entry. Callers then take pooled clients by SID or
 * by connection values through m_sidHash, or open direct clients. addClientPool, modifyClientPool
 * and removeClientPool change m_clients and the pools together, then save rewrites the whole file
 * from m_clients.
 */
package oz.sap.jco;

import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.Auth;
import oz.framework.sap.SAPClientManager;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.util.OZAttributeList;
import oz.util.SortProperties;

/**
 * This class is manager of SAP Client connection. It load some properties related with SAP Connection and store it. It can return
 * properly SAP Connection enable to connect to SAP R/3.<br>
 *
 */
public class OZSAPClientManager extends SAPClientManager
{
	/**
	 * Path of the settings file. It stays at its initial value in bare stand-alone mode; otherwise
	 * the constructor replaces it, and save writes back to the same path.
	 */
	private String configureFilePath = "./";
	/**
	 * SID to SAPClientInfo; pools, the alias list and the saved file are all built from this
	 * table.
	 */
	private Hashtable m_clients = new Hashtable();
	/**
	 * Maps a key built by SAPClientInfo.getKEY from connection values to the SID whose pool was
	 * made from them; createClientPool fills it.
	 */
	private Hashtable m_sidHash = new Hashtable();
	/**
	 * Repository per SID, stored after that SID's pool has been set up.
	 */
	private Hashtable m_repository = new Hashtable();

	public OZSAPClientManager() throws Exception
	{
		try
		{
			SortProperties prop = new SortProperties();
			// In bare stand-alone mode no file is read, so the empty properties load nothing and
			// no pool is created.
			if (!OZServer.isBareStandAlone)
			{
				PathProperties path_prop = PathProperties.getInstance();
				if (path_prop != null)
				{
					configureFilePath = path_prop.getSAPClientConfigureFileName();
					InputStream in = new BufferedInputStream(new FileInputStream(configureFilePath));
					try
					{
						prop.load(in);
					}
					finally
					{
						in.close();
					}
				}
			}
			// Entries must be loaded before pools are built, because createClientPool walks
			// m_clients.
			loadProperties(prop);
			createClientPool();
		}
		catch (FileNotFoundException e)
		{
			// Each failure is wrapped in OZSAPException with its own code: 16001001 for a missing
			// file, 16001002 for a read error, 16001000 for anything else.
			throw new OZSAPException(16001001, "Can't find property file; " + e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new OZSAPException(16001002, "Failed read the property file; " + e.getMessage(), e);
		}
		catch (Throwable e)
		{
			throw new OZSAPException(16001000, "Unknown error occured. " + e.getMessage(), e);
		}
	}

	/**
	 * Save data to config file
	 *
	 * @throws IOException
	 */
	private synchronized void save() throws IOException
	{
		cat.info("Start save properties...");
		FileOutputStream fos = null;
		try
		{
			// The false flag truncates the file, so its whole content is rebuilt from m_clients;
			// the order follows Hashtable enumeration and is not fixed.
			fos = new FileOutputStream(configureFilePath, false);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(fos));
			out.println("###");
			out.println("###    Configuraion of SAP Connection Manager");
			out.println("###    Last Modified : " + new Date());
			out.println("###");
			Enumeration keys = this.m_clients.keys();
			String key;
			SAPClientInfo client_info;
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				client_info = (SAPClientInfo) this.m_clients.get(key);
				out.println();
				// Each SAPClientInfo writes its own lines, set off by blank lines.
				client_info.save(out);
				out.println();
			}
			out.println("###    End.");
			out.flush();
			cat.info("End save properties.");
		}
		finally
		{
			try
			{
				// Close errors are ignored; an exception from the writing itself still propagates
				// to the caller.
				if (fos != null) fos.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Returns the repository bound to the client pool of the given SID.
	 *
	 * @return com.sap.mw.jco.IRepository
	 * @throws OZSAPException
	 */
	public IRepository getRepository(String _sid) throws OZSAPException
	{
		IRepository repository = null;

		if (_sid != null)
		{
			// Only SIDs present in m_clients are accepted; an unknown SID raises the same code and
			// message as a null one.
			if (this.m_clients.containsKey(_sid))
			{
				// Each call creates a new repository bound to the pool of that SID in the pool
				// manager.
				repository = JCO.createRepository("Forcs", _sid, this.m_manager);
			}
			else
			{
				throw new OZSAPException(10105004, "SID is null");

			}
		}
		else
		{
			throw new OZSAPException(10105004, "SID is null");
		}

		return repository;
	}

	public IRepository createRepository(JCO.Client connection) throws OZSAPException
	{
		IRepository repository = null;
		try
		{
			// The repository is tied to this one connection rather than to a pool; any failure is
			// logged and rethrown as code 10105003 without the cause.
			repository = JCO.createRepository("Forcs", connection);
		}
		catch (Exception e)
		{
			String msg = "fail to create SAP Repository";
			cat.error(msg, e);
			throw new OZSAPException(10105003, msg);
		}
		return repository;
	}

	/**
	 * Connection to SAP<br>
	 *
	 * @return com.sap.mw.jco.JCO.Client
	 * @throws OZSAPException
	 */
	public JCO.Client createClient(String _system, String _user, String _password, String _language, String _host,
			String _systemno) throws OZSAPException
	{
		JCO.Client connection = null;
		try
		{
			// Opens a direct, unpooled connection; connect is called here, so the caller receives
			// it already open.
			connection = JCO.createClient(_system, _user, _password, _language, _host, _systemno);
			connection.connect();
		}
		catch (Exception e)
		{
			cat.error("Fail to connect to SAP", e);
			throw new OZSAPException(10105001, "Fail to connect to SAP");
		}
		return connection;
	}

	/**
	 * get JCO.Client with SID.<br>
	 * get JCO.Client from JCO.Pool.<br>
	 *
	 * @param _sid
	 * @return
	 */
	public JCO.Client getSAPClient(String _sid) throws OZSAPException
	{
		JCO.Client client = null;
		if (_sid != null)
		{
			try
			{
				// Takes a client from the pool named _sid; any failure becomes code 10105001.
				client = this.m_manager.getClient(_sid);
			}
			catch (Exception e)
			{
				cat.error("Fail to get SAP Client from pool", e);
				throw new OZSAPException(10105001, "Fail to get SAP Client from pool");
			}
		}
		else
		{
			throw new OZSAPException(10105004, "SID is null");
		}
		return client;
	}

	/**
	 * get JCO.Client from JCO.Pool of the SID registered for these connection values.<br>
	 *
	 * @return
	 */
	public JCO.Client getSAPClient(String _system, String _user, String _password, String _language, String _host,
			String _systemno) throws OZSAPException
	{

		// The key has empty strings in the slots that are not passed. An SID is found only if
		// createClientPool registered a key from the same values; otherwise the lookup gives null
		// and getSAPClient throws code 10105004.
		String key = SAPClientInfo.getKEY(_system, _user, _password, _language, _host, _systemno, "", "", "", "", "",
				"");
		return getSAPClient((String) this.m_sidHash.get(key));
	}

	/**
	 * get JCO.Client from JCO.Pool of the SID registered for these connection values.<br>
	 *
	 * @return
	 */
	public JCO.Client getSAPClient(String _system, String _user, String _password, String _language, String _host,
			String _r3name, String _group) throws OZSAPException
	{
		// Same lookup for the form with r3name and group; here the system number slot is empty.
		String key = SAPClientInfo.getKEY(_system, _user, _password, _language, _host, "", _r3name, _group, "", "", "", "");
		return getSAPClient((String) this.m_sidHash.get(key));
	}

	/**
	 * get SAP SID for SAPR3
	 *
	 * @param _system
	 * @param _user
	 * @param _password
	 * @param _language
	 * @param _host
	 * @param _systemno
	 * @param _r3name
	 * @param _group
	 * @return
	 */
	public String getSID(String _system, String _user, String _password, String _language, String _host, String _systemno,
			String _r3name, String _group)
	{
		// Returns null when no pool was registered under these values; the four gateway and
		// program slots are always empty in this key.
		String key = SAPClientInfo.getKEY(_system, _user, _password, _language, _host, _systemno, _r3name, _group, "",
				"", "", "");
		return (String) this.m_sidHash.get(key);
	}

	/**
	 * Load SAP Connection Properties for making JCO.Connection.
	 *
	 * @param properties
	 */
	public void loadProperties(SortProperties properties) throws Exception
	{
		// A null filter loads every SID.
		loadProperties(properties, null);
	}

	/**
	 * Load SAP Connection Properties for making JCO.Connection.
	 *
	 * @param p_properties
	 * @param pFilterSid: 만약 필터링할 SID가 있는경우 해당 SAP만을 Loading하도록 한다. 전체 parameter를 모두 로딩하는 경우에는
	 *                    null값을 주면된다.
	 */
	public void loadProperties(SortProperties p_properties, String pFilterSid) throws Exception
	{
		Vector vec = p_properties.propertyNames();
		String propName, sidName, propValue;
		for (int i = 0; i < vec.size(); i++)
		{
			propName = (String) vec.elementAt(i);
			// OZSAPConst.getSID derives the SID from the property name; names it can't map are
			// logged and skipped.
			sidName = OZSAPConst.getSID(propName);
			if (sidName == null)
			{
				cat.debug("Unknown Properties '" + propName + "=" + p_properties.getProperty(propName) + "'");
				continue;
			}

			// The filter compares case-insensitively; with null, every SID passes.
			if (null == pFilterSid || pFilterSid.equalsIgnoreCase(sidName))
			{
				SAPClientInfo client_info = (SAPClientInfo) this.m_clients.get(sidName);

				// The first property of an SID creates its entry and later ones add to it, so a
				// reload overwrites the fields it sets and keeps those it doesn't.
				if (client_info == null)
				{
					client_info = new SAPClientInfo();
					client_info.setSAPSID(sidName);
					this.m_clients.put(sidName, client_info);
				}

				// An empty value still registers the SID but sets no field.
				propValue = p_properties.getProperty(propName, "");
				if (propValue.length() != 0)
				{
					setSAPInfo(client_info, propName, propValue);
				}
			}
		}
	}

	/**
	 * @param p_alias
	 * @return
	 * @throws OZSAPException
	 */
	public JCO.Client createClient(String p_alias) throws OZSAPException
	{
		SAPClientInfo c_info = (SAPClientInfo) m_clients.get(p_alias);
		if (null == c_info)
		{
			throw new OZSAPException("Cannot find such alias");
		}
		JCO.Client connection = null;
		// The type that SAPClientInfo derives from the entry selects the JCO.createClient form;
		// any value other than 1 to 5 throws.
		int con_type = SAPClientInfo.getConnectionType(c_info);

		// Types 1 to 3 log on with client, user, password and language: to a host by system
		// number, by r3name and group, or by system number with a gateway. Types 4 and 5 use only
		// gateway and program values.
		switch (con_type)
		{
			case 1:
				connection = JCO.createClient(c_info.getClient(), c_info.getUser(), c_info.getPWD(), c_info.getLanguage(),
						c_info.getHost(), c_info.getSystemNO());
				break;
			case 2:
				connection = JCO.createClient(c_info.getClient(), c_info.getUser(), c_info.getPWD(), c_info.getLanguage(),
						c_info.getHost(), c_info.getR3Name(), c_info.getGroup());
				break;
			case 3:
				connection = JCO.createClient(c_info.getClient(), c_info.getUser(), c_info.getPWD(), c_info.getLanguage(),
						c_info.getHost(), c_info.getSystemNO(), c_info.getGWHost(), c_info.getGWServ());
				break;
			case 4:
				connection = JCO.createClient(c_info.getGWHost(), c_info.getGWServ(), c_info.getTPName());
				break;
			case 5:
				connection = JCO.createClient(c_info.getGWHost(), c_info.getGWServ(), c_info.getTPName(), c_info.getTPHost());
				break;
			default:
				throw new IllegalArgumentException("[" + c_info.getSAPSID() + "] need more arguments");
		}

		// The client is returned unconnected; the caller must call connect.
		return connection;
	}

	/**
	 * Whether the connection check option is set for the given SID.
	 */
	public boolean isDoConnectionCheck(String _sid)
	{
		SAPClientInfo client_info = (SAPClientInfo) this.m_clients.get(_sid);
		// An unknown SID counts as no check.
		if (client_info == null) return false;
		return client_info.isDoConnecionCheck();
	}

	/**
	 * Create JCO.Pool
	 */
	private void createClientPool()
	{
		// Builds a pool for each loaded SID. Errors are logged per SID inside createClientPool, so
		// one bad entry does not stop the others.
		Enumeration keys = this.m_clients.keys();
		while (keys.hasMoreElements())
		{
			createClientPool((String) keys.nextElement());
		}
	}

	/**
	 * Create JCO.Pool
	 */
	public void addClientPool(String _sid, String _type, OZAttributeList _attr) throws IOException
	{
		SAPClientInfo client_info = (SAPClientInfo) this.m_clients.get(_sid);
		// Adding works only for a new SID; an existing one raises IOException and leaves
		// everything unchanged.
		if (client_info == null)
		{
			client_info = new SAPClientInfo();
			client_info.setSAPSID(_sid);
			this.m_clients.put(_sid, client_info);

			client_info.setType(_type);
			int size = _attr.length();
			String key, value;
			for (int i = 0; i < size; i++)
			{
				key = _attr.getKey(i);
				value = _attr.getValue(i);
				// Null or empty values are skipped, leaving that field at its SAPClientInfo
				// default.
				if (value == null || value.length() == 0) continue;
				setSAPInfo(client_info, key, value);
			}

			// Saving runs even if pool setup failed, because createClientPool logs its errors
			// instead of throwing them.
			createClientPool(_sid);
			save();
		}
		else
		{
			throw new IOException("[" + _sid + "] alias name is exits.");
		}
	}

	/**
	 * Create JCO.Pool
	 */
	public void modifyClientPool(String _sid, String _new_sid, String _type, OZAttributeList _attr) throws IOException
	{
		if (OZStringUtil.isNullOrEmpty(_sid)) throw new IOException("SID is null");
		if (OZStringUtil.isNullOrEmpty(_new_sid)) throw new IOException("Target SID is null");

		SAPClientInfo client_info = (SAPClientInfo) this.m_clients.get(_sid);
		if (client_info == null)
		{
			throw new IOException("[" + _sid + "] alias name is not exits.");
		}
		// Renaming is refused when the target SID already has an entry; keeping the same SID is
		// allowed.
		if (!_new_sid.equals(_sid) && this.m_clients.get(_new_sid) != null)
			throw new IOException("[" + _new_sid + "] alias name is exits.");

		// The old pool and entry are removed first. A fresh SAPClientInfo is then built only from
		// _attr, so no earlier attribute carries over.
		removePool(client_info);
		this.m_clients.remove(_sid);

		client_info = new SAPClientInfo();
		client_info.setSAPSID(_new_sid);
		client_info.setType(_type);
		this.m_clients.put(_new_sid, client_info);

		int size = _attr.length();
		String key, value;
		for (int i = 0; i < size; i++)
		{
			key = _attr.getKey(i);
			value = _attr.getValue(i);
			if (value == null || value.length() == 0) continue;
			setSAPInfo(client_info, key, value);
		}

		createClientPool(_new_sid);
		save();
	}

	/**
	 * Remove JCO.Pool
	 */
	public void removeClientPool(String _sid) throws IOException
	{
		if (OZStringUtil.isNullOrEmpty(_sid)) throw new IOException("SID is null");

		SAPClientInfo client_info = (SAPClientInfo) this.m_clients.get(_sid);
		if (client_info == null)
		{
			throw new IOException("[" + _sid + "] alias name is not exits.");
		}
		// The pool, the entry and the file are updated in that order.
		removePool(client_info);
		this.m_clients.remove(_sid);
		save();
	}

	/**
	 * @param client_info
	 * @param key
	 * @param value
	 */
	private void setSAPInfo(SAPClientInfo client_info, String key, String value)
	{
		// Matching is by suffix and the first match wins, so gwhost and tphost are tested before
		// host. Otherwise a key such as a.gwhost would set the host.
		if (key.endsWith("client"))
		{
			client_info.setClient(value);
		}
		else if (key.endsWith("user"))
		{
			client_info.setUser(value);
		}
		else if (key.endsWith("password"))
		{
			client_info.setPWD(value);
		}
		else if (key.endsWith("language"))
		{
			client_info.setLanguage(value);
		}
		else if (key.endsWith("tpname"))
		{
			client_info.setTPName(value);
		}
		else if (key.endsWith("gwhost"))
		{
			client_info.setGWHost(value);
		}
		else if (key.endsWith("gwserv"))
		{
			client_info.setGWServ(value);
		}
		else if (key.endsWith("tphost"))
		{
			client_info.setTPHost(value);
		}
		else if (key.endsWith("host"))
		{
			client_info.setHost(value);
		}
		else if (key.endsWith("r3name"))
		{
			client_info.setR3Name(value);
		}
		else if (key.endsWith("group"))
		{
			client_info.setGroup(value);
		}
		else if (key.endsWith("sysno"))
		{
			client_info.setSystemNO(value);
		}
		else if (key.endsWith("maxcnt"))
		{
			// A non-numeric count falls back to 1; the finally block stores whichever value is
			// left.
			int tmp = 1;
			try
			{
				tmp = Integer.parseInt(value);
			}
			catch (Exception e)
			{
			}
			finally
			{
				client_info.setClientCnt(tmp);
			}
		}
		else if (key.endsWith("initcnt"))
		{
			// Parsed like maxcnt, with the same default of 1, and stored through setClientCnt.
			int tmp = 1;
			try
			{
				tmp = Integer.parseInt(value);
			}
			catch (Exception e)
			{
			}
			finally
			{
				client_info.setClientCnt(tmp);
			}
		}
		else if (key.endsWith("timeout"))
		{
			// Falls back to 600000 on a bad number; createClientPool passes the value to the pool
			// as its connection timeout.
			long tmp = 600000;
			try
			{
				tmp = Long.parseLong(value);
			}
			catch (Exception e)
			{
			}
			finally
			{
				client_info.setTimeout(tmp);
			}
		}
		else if (key.endsWith("timeoutcheckperiod"))
		{
			// Falls back to 1000 on a bad number; it becomes the pool's timeout check period.
			long tmp = 1000;
			try
			{
				tmp = Long.parseLong(value);
			}
			catch (Exception e)
			{
			}
			finally
			{
				client_info.setCheckPeriod(tmp);
			}
		}
		else if (key.endsWith("istrace"))
		{
			boolean tmp = false;
			try
			{
				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// gives false.
				tmp = Boolean.valueOf(value).booleanValue();
			}
			catch (Exception e)
			{
			}
			finally
			{
				client_info.setTrace(tmp);
			}
		}
		else if (key.endsWith("doConnectionCheck"))
		{
			boolean tmp = false;
			try
			{
				tmp = Boolean.valueOf(value).booleanValue();
			}
			catch (Exception e)
			{
			}
			finally
			{
				client_info.setDoConnectionCheck(tmp);
			}
		}
		else if (key.endsWith("user_encrypted"))
		{
			if (!OZStringUtil.isNullOrEmpty(value))
			{
				// Auth.denc returns an array; the element at index 1 is stored as the user.
				String[] decrypted_value = Auth.denc(value);
				client_info.setUser(decrypted_value[1]);
			}
		}
		else if (key.endsWith("password_encrypted"))
		{
			if (!OZStringUtil.isNullOrEmpty(value))
			{
				// As for the user, the element at index 1 of the Auth.denc result is stored as the
				// password.
				String[] decrypted_value = Auth.denc(value);
				client_info.setPWD(decrypted_value[1]);
			}
		}
	}

	/**
	 * return alias_list
	 */
	public Hashtable getAliasList()
	{
		// Returns a new table holding the same SAPClientInfo objects, so callers can't change the
		// set of SIDs but do share the entries.
		Enumeration keys = this.m_clients.keys();
		String key;
		SAPClientInfo client_info;
		Hashtable ht = new Hashtable();
		while (keys.hasMoreElements())
		{
			key = (String) keys.nextElement();
			client_info = (SAPClientInfo) this.m_clients.get(key);
			ht.put(key, client_info);
		}
		return ht;
	}

	/**
	 * Create JCO.Pool
	 */
	public void createClientPool(String pSid)
	{
		// init must run first so that m_manager exists, whichever path calls this method.
		init();
		Enumeration keys = this.m_clients.keys();
		String key;
		SAPClientInfo client_info;
		while (keys.hasMoreElements())
		{
			// Only the entry equal to pSid is built; a null pSid matches nothing.
			key = (String) keys.nextElement();
			// -- pSid가 있는경우, 해당 SAP의 SID에 대한 Pooling만 생성한다.
			if (key.equals(pSid) == false) continue;

			client_info = (SAPClientInfo) this.m_clients.get(key);
			try
			{
				// Any existing pool of this SID is removed first, so the new settings replace it.
				removePool(client_info);
				switch (SAPClientInfo.getConnectionType(client_info))
				{
					case 1:
						this.m_manager.addClientPool(client_info.getSAPSID(), client_info.getClientCnt(),
								client_info.getClient(), client_info.getUser(), client_info.getPWD(), client_info
										.getLanguage(), client_info.getHost(), client_info.getSystemNO());
						break;
					case 2:
						this.m_manager.addClientPool(client_info.getSAPSID(), client_info.getClientCnt(),
								client_info.getClient(), client_info.getUser(), client_info.getPWD(), client_info
										.getLanguage(), client_info.getHost(), client_info.getR3Name(), client_info
										.getGroup());
						break;
					case 3:
						this.m_manager.addClientPool(client_info.getSAPSID(), client_info.getClientCnt(),
								client_info.getClient(), client_info.getUser(), client_info.getPWD(), client_info
										.getLanguage(), client_info.getHost(), client_info.getSystemNO(), client_info
										.getGWHost(), client_info.getGWServ());
						break;
					case 4:
						this.m_manager.addClientPool(client_info.getSAPSID(), client_info.getClientCnt(),
								client_info.getGWHost(), client_info.getGWServ(), client_info.getTPName());
						break;
					case 5:
						this.m_manager.addClientPool(client_info.getSAPSID(), client_info.getClientCnt(),
								client_info.getGWHost(), client_info.getGWServ(), client_info.getTPName(), client_info
										.getTPHost());
						break;
					default:
						throw new IllegalArgumentException("[" + client_info.getSAPSID() + "] need more arguments");
				}

				// Timeout, check period and trace are applied to the pool after it exists.
				JCO.Pool pool = this.m_manager.getPool(client_info.getSAPSID());
				pool.setConnectionTimeout(client_info.getTimeout());
				pool.setTimeoutCheckPeriod(client_info.getCheckPeriod());
				pool.setTrace(client_info.isTrace());

				cat.info("SID :" + pool.getName() + ", MaxConnections :" + pool.getMaxConnections() + ", ConnectionTimeout :"
						+ pool.getConnectionTimeout() + ", TimeoutCheckPeriod :" + pool.getTimeoutCheckPeriod());

				// The repository and the values-to-SID key are stored only when pool setup
				// succeeded, since any throw jumps to the catch.
				IRepository repo = JCO.createRepository("Forcs", client_info.getSAPSID(), m_manager);
				m_repository.put(client_info.getSAPSID(), repo);

				String key2 = SAPClientInfo.getKEY(client_info.getClient(), client_info.getUser(), client_info.getPWD(),
												   client_info.getLanguage(), client_info.getHost(), client_info.getSystemNO(),
												   client_info.getR3Name(), client_info.getGroup(), client_info.getGWHost(), client_info.getGWServ(), client_info.getTPName(),
												   client_info.getTPHost());
				m_sidHash.put(key2, client_info.getSAPSID());
			}
			catch (Throwable e)
			{
				// Errors are logged, not thrown, so the caller cannot tell from the call whether
				// the pool exists.
				cat.error("msg", e);
			}
		}
	}

	// -- RFC Manager
	JCO.PoolManager m_manager = null;

	private void init()
	{
		// The pool manager is made once, on first use, and then reused. release sets it back to
		// null, so the next init makes a new one.
		if (this.m_manager == null) this.m_manager = JCO.createPoolManager("FORCS_OZ_SAP");
	}

	/**
	 * @param pClientInfo
	 */
	private void removePool(SAPClientInfo pClientInfo)
	{
		try
		{
			// Returns at once when no pool exists for this SID; other errors are only logged.
			if (this.m_manager.getPool(pClientInfo.getSAPSID()) == null) return;

			this.m_manager.removeClientPool(pClientInfo.getSAPSID());
			cat.debug("[" + pClientInfo.getSAPSID() + "] pool removed.");
		}
		catch (Throwable e)
		{
			cat.error("SAP Remove pool error :" + e.getMessage(), e);
		}
	}

	public void release()
	{
		Enumeration keys = this.m_clients.keys();
		String key;
		SAPClientInfo client_info;
		while (keys.hasMoreElements())
		{
			key = (String) keys.nextElement();
			client_info = (SAPClientInfo) this.m_clients.get(key);
			try
			{
				// Errors are logged per SID, so the loop goes on to the remaining pools.
				this.m_manager.removeClientPool(client_info.getSAPSID());
				cat.debug("removed SAP Client Pool :" + client_info.getSAPSID());
			}
			catch (Throwable e)
			{
				cat.error("msg", e);
			}
		}
		// After every pool is removed, the entries are cleared and the pool manager is dropped.
		if (this.m_clients != null) this.m_clients.clear();
		this.m_manager = null;
	}

	public Hashtable getPropertyList()
	{
		// Lists, per connection type name, the key suffixes setSAPInfo accepts for that type. For
		// example, TYPE4 holds only gateway and program values plus the pool options.
		Hashtable properties = new Hashtable();

		String[] KEY_TYPE1 = {
			"client",
			"user",
			"password",
			"language",
			"host",
			"sysno",
			"maxcnt",
			"timeout",
			"timeoutcheckperiod",
			"istrace",
			"doConnectionCheck"
		};

		String[] KEY_TYPE2 = {
			"client",
			"user",
			"password",
			"language",
			"host",
			"r3name",
			"group",
			"maxcnt",
			"timeout",
			"timeoutcheckperiod",
			"istrace",
			"doConnectionCheck"
		};

		String[] KEY_TYPE3 = {
			"client",
			"user",
			"password",
			"language",
			"host",
			"sysno",
			"gwhost",
			"gwserv",
			"maxcnt",
			"timeout",
			"timeoutcheckperiod",
			"istrace",
			"doConnectionCheck"
		};

		String[] KEY_TYPE4 = {
			"gwhost",
			"gwserv",
			"tpname",
			"maxcnt",
			"timeout",
			"timeoutcheckperiod",
			"istrace",
			"doConnectionCheck"
		};

		String[] KEY_TYPE5 = {
			"gwhost",
			"gwserv",
			"tpname",
			"tphost",
			"maxcnt",
			"timeout",
			"timeoutcheckperiod",
			"istrace",
			"doConnectionCheck"
		};

		properties.put("TYPE1", KEY_TYPE1);
		properties.put("TYPE2", KEY_TYPE2);
		properties.put("TYPE3", KEY_TYPE3);
		properties.put("TYPE4", KEY_TYPE4);
		properties.put("TYPE5", KEY_TYPE5);

		return properties;
	}
}
