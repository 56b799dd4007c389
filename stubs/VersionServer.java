/*
 * 版本主機的替代品 (stub)：代替主機端的 rpcr6Servlet 與 rpcntServlet，在 127.0.0.1 上以 JDK 內建的
 * HTTP 伺服器，從指定目錄提供 .RPC 版本檔。每個要求印出一行：要求類別與收到的值。
 *
 * 執行：java stubs/VersionServer.java <port> <.RPC目錄> <今日版本|-> <參加人> <工作站> [<同時下載上限>]
 *   今日版本為 - 時回覆 NoSchedule。
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public class VersionServer
{
	static final String rpcr6Servlet = "/tscd/TscdVersionServlet";
	static final String rpcntServlet = "/tscd/TscdDownloadServlet";
	static File packageDir;
	static String sToday, sBranchId, sWorkstationId;
	static int iLimit = 20;	// RPCConstants.maxConcurrentUsers
	static int iDownloading = 0;
	static int iSession = 0;
	static Vector vServed = new Vector();
	static Vector vFailed = new Vector();

	public static void main(String[] args) throws Exception
	{
		packageDir = new File(args[1]);
		sToday = args[2].equals("-") ? "NoSchedule" : args[2];
		sBranchId = args[3];
		sWorkstationId = args[4];
		if (args.length > 5)
			iLimit = Math.min(iLimit, Integer.parseInt(args[5]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext(rpcr6Servlet, VersionServer::versionServlet);
		server.createContext(rpcntServlet, VersionServer::downloadServlet);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("版本主機替代品啟動 port=" + args[0] + " 今日版本=" + sToday);
	}

	static File packageFile(String sVersion)
	{
		return new File(packageDir, sVersion + ".RPC");
	}

	static String header(HttpExchange ex, String sName)
	{
		String sValue = ex.getRequestHeaders().getFirst(sName);
		return sValue == null ? "" : sValue;
	}

	static void log(HttpExchange ex)
	{
		StringBuffer sb = new StringBuffer(ex.getRequestURI().getPath()).append(' ').append(header(ex, "requestType"));
		for (Map.Entry e : ex.getRequestHeaders().entrySet())
		{
			String sName = ((String) e.getKey()).toLowerCase();
			if (!"host user-agent accept connection requesttype".contains(sName))
				sb.append(' ').append(sName).append('=').append(e.getValue());
		}
		System.out.println(sb);
	}

	static void reply(HttpExchange ex, byte[] data) throws java.io.IOException
	{
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	static void replyObject(HttpExchange ex, Object o) throws java.io.IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		oos.close();
		reply(ex, bos.toByteArray());
	}

	static HashMap ids()
	{
		HashMap hm = new HashMap();
		hm.put("參加人", sBranchId);
		hm.put("工作站", sWorkstationId);
		return hm;
	}

	static void versionServlet(HttpExchange ex) throws java.io.IOException
	{
		log(ex);
		String sType = header(ex, "requestType");
		if (sType.equals("operVersion"))
		{
			HashMap hm = ids();
			hm.put("RPCVersion", sToday);
			hm.put("RPCFileSize", String.valueOf(packageFile(sToday).length()));
			String sSession;
			synchronized (VersionServer.class) { sSession = "S" + (++iSession); }
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=0000" + sSession + ":stub" + sSession + "; Path=/");
			ex.getResponseHeaders().add("TSCDsessionID", sSession);
			replyObject(ex, hm);
		}
		else if (sType.equals("checkVersionConsist"))
		{
			HashMap hm = ids();
			String sClient = header(ex, "clientVersion");
			if (sClient.equals(sToday))
				hm.put("errorCode", "1");
			else if (sClient.compareTo(sToday) > 0)
				hm.put("errorCode", "3");
			else if (!packageFile(sToday).isFile())
				hm.put("errorCode", "2");
			else
			{
				hm.put("errorCode", "0");
				hm.put("askVersionId", sToday);
			}
			replyObject(ex, hm);
		}
		else if (sType.equals("ackenowledge"))
			reply(ex, (vServed.contains(header(ex, "downVer")) ? "OK" : "NG").getBytes());
		else if (sType.equals("PackFailVerNum"))
		{
			vFailed.addElement(header(ex, "packFailVer"));
			reply(ex, "OK".getBytes());
		}
		else
			reply(ex, "NG".getBytes());
	}

	static void downloadServlet(HttpExchange ex) throws java.io.IOException
	{
		log(ex);
		String sVersion = header(ex, "askVersionId");
		synchronized (VersionServer.class)
		{
			if (iDownloading >= iLimit)
			{
				replyObject(ex, "版本主機下載人數已超過流量限制，請稍後再試");
				return;
			}
			iDownloading++;
		}
		try
		{
			HashMap hm = new HashMap();
			File fPackage = packageFile(sVersion);
			if (!header(ex, "requestType").equals("verConsistload") || !fPackage.isFile())
				hm.put("errorCode", "9");	// RPCstatus_NOTYETLOADED
			else
			{
				hm.put("errorCode", "0");
				hm.put("downloadFileName", sVersion + ".RPC");
				hm.put("downloadData", Files.readAllBytes(fPackage.toPath()));
				vServed.addElement(sVersion);
			}
			replyObject(ex, hm);
		}
		finally
		{
			synchronized (VersionServer.class) { iDownloading--; }
		}
	}
}
