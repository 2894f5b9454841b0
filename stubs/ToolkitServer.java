/*
 * Stand-in for the toolkit's server (not the real service), for trying the library and for its tests.
 * Online storage is kept for real, in memory: set / del / inc / get per app and db, answered with the server's codes.
 * Push is an ad service, so here only a plain stand-in: reg, unreg and pushClk are logged and answered ok, and poll
 * answers the pushes of the JSON file given at start (read again at each poll; the README gives its format).
 *
 * Run: java stubs/ToolkitServer.java [port] [pushes.json]    (port 8765 by default, as the manifest's TOOLKIT_SERVER)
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
			answer = write(answer((Map) new Parser(new String(readAll(exchange.getRequestBody()), "UTF-8")).value()));
		}
		catch (RuntimeException e)
		{
			answer = "{\"c\":" + INVALID_PARAMETER + "}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private synchronized Map<String, Object> answer(Map request) throws IOException
	{
		String cmd = (String) request.get("cmd");
		List params = (List) request.get("params");
		System.out.println(cmd + " app=" + request.get("app") + " pkg=" + request.get("pkg") + " params="
				+ write(params) + " sig=" + request.get("sig"));
		calls.add(cmd + " " + write(params));

		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		long code = 0;
		if ("opt".equals(cmd))
		{
			List<Object> data = new ArrayList<Object>();
			for (Iterator it = params.iterator(); it.hasNext() && code == 0;)
			{
				Map db = (Map) it.next();
				List<Object> results = new ArrayList<Object>();
				code = opt(request.get("app") + "/" + db.get("db"), (List) db.get("opt"), results);
				data.add(entry("db", db.get("db"), "opt", results));
			}
			answer.put("data", data);
		}
		else if ("poll".equals(cmd))
		{
			boolean hasPushes = pushesFile != null && pushesFile.exists();
			answer.put("data", hasPushes ? new Parser(new String(readAll(new FileInputStream(pushesFile)), "UTF-8")).value()
					: new ArrayList<Object>());
		}
		else if (!"reg".equals(cmd) && !"unreg".equals(cmd) && !"pushClk".equals(cmd))
		{
			code = INVALID_OPT;
		}
		answer.put("c", code);
		return answer;
	}

	/** Applies one db's operations in order, answering 0 or the code of the first one that fails */
	private long opt(String dbKey, List ops, List<Object> results)
	{
		Map<String, Object> values = dbs.get(dbKey);
		for (Object o : ops)
		{
			Map op = (Map) o;
			String name = (String) op.keySet().iterator().next();
			Object arg = op.get(name);
			if (name.equals("get"))
			{
				if (values == null)
				{
					return DATEBASE_NOT_FOUND;
				}
				Map<String, Object> got = new LinkedHashMap<String, Object>();
				for (Object key : (List) arg)
				{
					if (values.containsKey(key))
					{
						got.put((String) key, values.get(key));
					}
				}
				results.add(entry("get", got));
			}
			else if (name.equals("del"))
			{
				for (Object key : (List) arg)
				{
					if (values != null)
					{
						values.remove(key);
					}
				}
			}
			else if (name.equals("set") || name.equals("inc"))
			{
				Map<String, Object> changes = new LinkedHashMap<String, Object>((Map) arg);
				if (name.equals("inc"))
				{
					for (Map.Entry<String, Object> change : changes.entrySet())
					{
						Object old = values == null || !values.containsKey(change.getKey()) ? Long.valueOf(0)
								: values.get(change.getKey());
						if (!(old instanceof Long) || !(change.getValue() instanceof Long))
						{
							return OPT_ON_NON_INTEGER;
						}
						change.setValue((Long) old + (Long) change.getValue());
					}
					results.add(entry("inc", changes));
				}
				if (values == null)
				{
					values = new HashMap<String, Object>();
					dbs.put(dbKey, values);
				}
				values.putAll(changes);
			}
			else
			{
				return INVALID_OPT;
			}
		}
		return 0;
	}

	private static Map<String, Object> entry(Object... keysAndValues)
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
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

	/** Writes a value made of maps, lists, strings, numbers, booleans and null as JSON */
	static String write(Object value)
	{
		if (value instanceof Map)
		{
			StringBuilder out = new StringBuilder("{");
			for (Object o : ((Map) value).entrySet())
			{
				Map.Entry e = (Map.Entry) o;
				out.append(out.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof List)
		{
			StringBuilder out = new StringBuilder("[");
			for (Object o : (List) value)
			{
				out.append(out.length() > 1 ? "," : "").append(write(o));
			}
			return out.append(']').toString();
		}
		if (value instanceof String)
		{
			StringBuilder out = new StringBuilder("\"");
			for (char ch : ((String) value).toCharArray())
			{
				if (ch == '"' || ch == '\\')
				{
					out.append('\\').append(ch);
				}
				else if (ch < 0x20)
				{
					out.append(String.format("\\u%04x", (int) ch));
				}
				else
				{
					out.append(ch);
				}
			}
			return out.append('"').toString();
		}
		return String.valueOf(value);
	}

	/** Reads JSON into maps, lists, strings, Long or Double numbers, booleans and null */
	static class Parser
	{
		private final String text;
		private int pos;

		Parser(String text)
		{
			this.text = text;
		}

		Object value()
		{
			skipSpace();
			char ch = text.charAt(pos);
			if (ch == '{')
			{
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				pos++;
				while (!next('}'))
				{
					next(',');
					skipSpace();
					String key = (String) value();
					skipSpace();
					expect(':');
					map.put(key, value());
				}
				return map;
			}
			if (ch == '[')
			{
				List<Object> list = new ArrayList<Object>();
				pos++;
				while (!next(']'))
				{
					next(',');
					list.add(value());
				}
				return list;
			}
			if (ch == '"')
			{
				StringBuilder out = new StringBuilder();
				for (pos++; text.charAt(pos) != '"'; pos++)
				{
					char c = text.charAt(pos);
					if (c == '\\')
					{
						c = text.charAt(++pos);
						if (c == 'u')
						{
							c = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
							pos += 4;
						}
						else
						{
							int escape = "bfnrt".indexOf(c);
							c = escape < 0 ? c : "\b\f\n\r\t".charAt(escape);
						}
					}
					out.append(c);
				}
				pos++;
				return out.toString();
			}
			int start = pos;
			while (pos < text.length() && ",]} \t\r\n".indexOf(text.charAt(pos)) < 0)
			{
				pos++;
			}
			String word = text.substring(start, pos);
			if (word.equals("true") || word.equals("false"))
			{
				return Boolean.valueOf(word);
			}
			if (word.equals("null"))
			{
				return null;
			}
			if (word.matches("-?\\d+"))
			{
				return Long.valueOf(word);
			}
			return Double.valueOf(word);
		}

		private void skipSpace()
		{
			while (Character.isWhitespace(text.charAt(pos)))
			{
				pos++;
			}
		}

		private boolean next(char ch)
		{
			skipSpace();
			if (text.charAt(pos) == ch)
			{
				pos++;
				return true;
			}
			return false;
		}

		private void expect(char ch)
		{
			if (!next(ch))
			{
				throw new IllegalArgumentException("expected " + ch + " at " + pos);
			}
		}
	}
}
