/*
 * Stand-in for the toolkit's server (not the real service), for trying the library and for its tests.
 * Online storage is kept for real, in memory: set / del / inc / get per app and db, answered with the server's codes.
 * Push is an ad service, so here only a plain stand-in: reg, unreg and pushClk are logged and answered ok, and poll
 * answers the pushes of the JSON file given at start (read again at each poll; the README gives its format).
 *
 * Run: the README's command, with org.json from the build's class path and -Dexec.arguments=[port][,pushes.json]
 * (port 8765 by default, as the manifest's TOOLKIT_SERVER).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolkitServer implements HttpHandler
{
	// the codes of TKException that this server answers
	static final long INVALID_PARAMETER = -5102;
	static final long DATEBASE_NOT_FOUND = -5104;
	static final long INVALID_OPT = -5107;
	static final long OPT_ON_NON_INTEGER = -5108;

	public final HttpServer http;
	private final File pushesFile;
	// app id + "/" + db name -> that db's values
	private final Map<String, Map<String, Object>> dbs = new HashMap<String, Map<String, Object>>();
	/** Each command received, as "cmd params-json" */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public ToolkitServer(int port, File pushesFile) throws IOException
	{
		this.pushesFile = pushesFile;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new ToolkitServer(port, args.length > 1 ? new File(args[1]) : null);
		System.out.println("toolkit stand-in server on http://127.0.0.1:" + port + "/");
	}

	/** A copy of an app's db, null when the db does not exist */
	public synchronized Map<String, Object> db(String app, String db)
	{
		Map<String, Object> values = dbs.get(app + "/" + db);
		return values == null ? null : new HashMap<String, Object>(values);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String answer;
		try
		{
			answer = answer(new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"))).toString();
		}
		catch (Exception e)
		{
			answer = "{\"c\":" + INVALID_PARAMETER + "}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private synchronized JSONObject answer(JSONObject request) throws IOException, JSONException
	{
		String cmd = request.optString("cmd", null);
		JSONArray params = request.optJSONArray("params");
		System.out.println(cmd + " app=" + request.opt("app") + " pkg=" + request.opt("pkg") + " params=" + params
				+ " sig=" + request.opt("sig"));
		calls.add(cmd + " " + params);

		JSONObject answer = new JSONObject();
		long code = 0;
		if ("opt".equals(cmd))
		{
			JSONArray data = new JSONArray();
			for (int i = 0; i < params.length() && code == 0; i++)
			{
				JSONObject db = params.getJSONObject(i);
				JSONArray results = new JSONArray();
				code = opt(request.opt("app") + "/" + db.opt("db"), db.getJSONArray("opt"), results);
				data.put(new JSONObject().put("db", db.opt("db")).put("opt", results));
			}
			answer.put("data", data);
		}
		else if ("poll".equals(cmd))
		{
			boolean hasPushes = pushesFile != null && pushesFile.exists();
			answer.put("data", hasPushes ? new JSONArray(new String(readAll(new FileInputStream(pushesFile)), "UTF-8"))
					: new JSONArray());
		}
		else if (!"reg".equals(cmd) && !"unreg".equals(cmd) && !"pushClk".equals(cmd))
		{
			code = INVALID_OPT;
		}
		answer.put("c", code);
		return answer;
	}

	/** Applies one db's operations in order, answering 0 or the code of the first one that fails */
	private long opt(String dbKey, JSONArray ops, JSONArray results) throws JSONException
	{
		Map<String, Object> values = dbs.get(dbKey);
		for (int i = 0; i < ops.length(); i++)
		{
			JSONObject op = ops.getJSONObject(i);
			String name = (String) op.keys().next();
			if (name.equals("get"))
			{
				if (values == null)
				{
					return DATEBASE_NOT_FOUND;
				}
				JSONObject got = new JSONObject();
				JSONArray keys = op.getJSONArray(name);
				for (int k = 0; k < keys.length(); k++)
				{
					got.putOpt(keys.getString(k), values.get(keys.getString(k)));
				}
				results.put(new JSONObject().put("get", got));
			}
			else if (name.equals("del"))
			{
				JSONArray keys = op.getJSONArray(name);
				for (int k = 0; k < keys.length() && values != null; k++)
				{
					values.remove(keys.getString(k));
				}
			}
			else if (name.equals("set") || name.equals("inc"))
			{
				JSONObject changes = op.getJSONObject(name);
				if (name.equals("inc"))
				{
					for (Iterator it = changes.keys(); it.hasNext();)
					{
						String key = (String) it.next();
						Object old = values == null || !values.containsKey(key) ? Long.valueOf(0) : values.get(key);
						Object amount = changes.get(key);
						if (!isInteger(old) || !isInteger(amount))
						{
							return OPT_ON_NON_INTEGER;
						}
						changes.put(key, ((Number) old).longValue() + ((Number) amount).longValue());
					}
					results.put(new JSONObject().put("inc", changes));
				}
				if (values == null)
				{
					values = new HashMap<String, Object>();
					dbs.put(dbKey, values);
				}
				for (Iterator it = changes.keys(); it.hasNext();)
				{
					String key = (String) it.next();
					values.put(key, changes.get(key));
				}
			}
			else
			{
				return INVALID_OPT;
			}
		}
		return 0;
	}

	private static boolean isInteger(Object number)
	{
		return number instanceof Integer || number instanceof Long;
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1;)
			{
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
