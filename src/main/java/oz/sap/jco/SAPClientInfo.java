/*
 * Holds the logon and pool settings of one SAP alias and turns them back into config lines, a
 * lookup key or a logon-form number. save writes each non-empty setting under the alias's SID, so
 * a config file can be rewritten from these objects. getKEY joins twelve logon values into one
 * string in a fixed order. getConnectionType reads the fields directly and decides the form from
 * which of them are filled.
 */
package oz.sap.jco;

import java.io.PrintWriter;

/**
 * The settings of one SAP alias (SID), read from the SAP client config file, where each property is
 * named "<SID>.<key>". String settings start empty, so that the lookup keys built from them match.
 */
public class SAPClientInfo
{
	private String sapSID = "";
	private String client = "";
	private String user = "";
	private String pwd = "";
	private String language = "";
	private String host = "";
	private String systemNO = "";
	private String r3Name = "";
	private String group = "";
	private String gwHost = "";
	private String gwServ = "";
	private String tpName = "";
	private String tpHost = "";
	private String type = "";
	/**
	 * Count, timeout, check period and the two flags are always written by save, because
	 * String.valueOf never gives an empty string; with these defaults they appear as maxcnt=1,
	 * timeout=600000, timeoutcheckperiod=1000, istrace=false and doConnectionCheck=false.
	 */
	private int clientCnt = 1;
	private long timeout = 600000;
	private long checkPeriod = 1000;
	private boolean trace = false;
	private boolean doConnectionCheck = false;

	public String getSAPSID()
	{
		return sapSID;
	}

	public void setSAPSID(String sapSID)
	{
		this.sapSID = sapSID;
	}

	public String getClient()
	{
		return client;
	}

	public void setClient(String client)
	{
		this.client = client;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPWD()
	{
		return pwd;
	}

	public void setPWD(String pwd)
	{
		this.pwd = pwd;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getSystemNO()
	{
		return systemNO;
	}

	public void setSystemNO(String systemNO)
	{
		this.systemNO = systemNO;
	}

	public String getR3Name()
	{
		return r3Name;
	}

	public void setR3Name(String r3Name)
	{
		this.r3Name = r3Name;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public String getGWHost()
	{
		return gwHost;
	}

	public void setGWHost(String gwHost)
	{
		this.gwHost = gwHost;
	}

	public String getGWServ()
	{
		return gwServ;
	}

	public void setGWServ(String gwServ)
	{
		this.gwServ = gwServ;
	}

	public String getTPName()
	{
		return tpName;
	}

	public void setTPName(String tpName)
	{
		this.tpName = tpName;
	}

	public String getTPHost()
	{
		return tpHost;
	}

	public void setTPHost(String tpHost)
	{
		this.tpHost = tpHost;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public int getClientCnt()
	{
		return clientCnt;
	}

	public void setClientCnt(int clientCnt)
	{
		this.clientCnt = clientCnt;
	}

	public long getTimeout()
	{
		return timeout;
	}

	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	public long getCheckPeriod()
	{
		return checkPeriod;
	}

	public void setCheckPeriod(long checkPeriod)
	{
		this.checkPeriod = checkPeriod;
	}

	public boolean isTrace()
	{
		return trace;
	}

	public void setTrace(boolean trace)
	{
		this.trace = trace;
	}

	public boolean isDoConnecionCheck()
	{
		return doConnectionCheck;
	}

	public void setDoConnectionCheck(boolean doConnectionCheck)
	{
		this.doConnectionCheck = doConnectionCheck;
	}

	/**
	 * Writes the filled settings as "<SID>.<key>=<value>" lines, which loadProperties reads back into
	 * the same alias.
	 */
	public void save(PrintWriter out)
	{
		// Key and value pairs, in the order the lines are written; the keys are the property
		// suffixes that OZSAPConst.getSID accepts.
		String[][] settings = {
			{ "client", client },
			{ "user", user },
			{ "password", pwd },
			{ "language", language },
			{ "host", host },
			{ "sysno", systemNO },
			{ "r3name", r3Name },
			{ "group", group },
			{ "gwhost", gwHost },
			{ "gwserv", gwServ },
			{ "tpname", tpName },
			{ "tphost", tpHost },
			{ "maxcnt", String.valueOf(clientCnt) },
			{ "timeout", String.valueOf(timeout) },
			{ "timeoutcheckperiod", String.valueOf(checkPeriod) },
			{ "istrace", String.valueOf(trace) },
			{ "doConnectionCheck", String.valueOf(doConnectionCheck) }
		};
		for (int i = 0; i < settings.length; i++)
		{
			// An empty string setting writes no line, so it reads back as the empty default; for
			// SID DEV and client 100 the line is DEV.client=100.
			if (!OZStringUtil.isNullOrEmpty(settings[i][1])) out.println(sapSID + "." + settings[i][0] + "=" + settings[i][1]);
		}
	}

	/**
	 * The key under which the SID of these logon values is looked up.
	 */
	public static String getKEY(String client, String user, String pwd, String language, String host, String systemNO,
			String r3Name, String group, String gwHost, String gwServ, String tpName, String tpHost)
	{
		// Example: client 100, user DEVELOPER, pwd secret, language EN, host localhost, sysno 00
		// and the other six empty give "100|DEVELOPER|secret|EN|localhost|00||||||". A null
		// argument becomes the text "null" in the key, so it does not match a key built from empty
		// settings.
		return client + "|" + user + "|" + pwd + "|" + language + "|" + host + "|" + systemNO + "|" + r3Name + "|" + group
				+ "|" + gwHost + "|" + gwServ + "|" + tpName + "|" + tpHost;
	}

	/**
	 * Tells the logon form by the settings that are filled: 1 to 5, as the TYPE1 to TYPE5 key lists of
	 * OZSAPClientManager.getPropertyList, or 0 when too few are filled.
	 */
	public static int getConnectionType(SAPClientInfo info)
	{
		boolean host = !OZStringUtil.isNullOrEmpty(info.host);
		boolean sysno = !OZStringUtil.isNullOrEmpty(info.systemNO);
		boolean gateway = !OZStringUtil.isNullOrEmpty(info.gwHost) && !OZStringUtil.isNullOrEmpty(info.gwServ);
		boolean tpName = !OZStringUtil.isNullOrEmpty(info.tpName);
		// The order of the tests decides overlapping cases: host, sysno and a full gateway give 3
		// before plain host and sysno can give 1. A gateway needs both gwHost and gwServ; either
		// one alone counts as no gateway.
		if (host && sysno && gateway) return 3;
		if (host && sysno) return 1;
		// Reached only when sysno is empty, since host with sysno has already returned.
		if (host && !OZStringUtil.isNullOrEmpty(info.r3Name) && !OZStringUtil.isNullOrEmpty(info.group)) return 2;
		// tpHost is what tells 5 from 4, so it is tested first; host and client alone fall through
		// every test to 0.
		if (gateway && tpName && !OZStringUtil.isNullOrEmpty(info.tpHost)) return 5;
		if (gateway && tpName) return 4;
		return 0;
	}
}
