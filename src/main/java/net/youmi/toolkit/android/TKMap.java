/*
 * A client-side view of one named remote key/value store. Its value map, pending increments and
 * pending deletions are obtained from MapRegistry by store name rather than created here. put,
 * increment and remove edit these collections locally. save turns them into a JSON "opt" request
 * with set, del and inc sections, and pull asks the server for keys and writes the replies back. A
 * synchronized running flag allows one network call per instance at a time, and local edits throw
 * while a call is in flight.
 */
package net.youmi.toolkit.android;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKMap {
	private String dbName;
	/**
	 * Guarded by this instance's monitor. checkIfRunning(true) sets it and only finishedRunning
	 * clears it.
	 */
	private boolean running = false;
	HashMap values;
	HashMap increments;
	HashSet deletedKeys;

	public TKMap(String dbName) {
		this.dbName = dbName;
		values = MapRegistry.getValuesByName(this.dbName);
		increments = MapRegistry.getIncrementsByName(this.dbName);
		deletedKeys = MapRegistry.getDeletedKeysByName(this.dbName);
	}

	// 保存数据
	public void save() {
		save(true);
	}

	/**
	 * Every key held in values is sent each time, not only changed ones. A key with a pending
	 * increment goes to inc with the accumulated delta, and every other key goes to set with its
	 * current value. Example: values {a:7,b:"x"}, increments {a:5} and deletedKeys {c} give set
	 * {b:"x"}, del ["c"] and inc {a:5}.
	 */
	protected JSONArray prepareSaveDataJSON() throws JSONException {
		JSONArray postarr = new JSONArray();
		// DBs
		JSONObject obj = new JSONObject();
		obj.put("db", dbName);
		// opts
		JSONArray opts = new JSONArray();
		// sets
		JSONObject sets = new JSONObject();
		JSONObject setvalues = new JSONObject();
		// dels
		JSONObject dels = new JSONObject();
		JSONArray delkeys = new JSONArray();
		// incs
		JSONObject incs = new JSONObject();
		JSONObject incvalues = new JSONObject();

		for (Object key : values.keySet()) {
			if (increments.containsKey(key)) {
				incvalues.put((String) key, increments.get(key));
			} else {
				setvalues.put((String) key, values.get(key));
			}
		}

		for (Object key : deletedKeys) {
			delkeys.put(key);
		}

		sets.put("set", setvalues);
		dels.put("del", delkeys);
		incs.put("inc", incvalues);

		opts.put(sets);
		opts.put(dels);
		opts.put(incs);

		obj.put("opt", opts);
		postarr.put(obj);
		return postarr;
	}

	/**
	 * Pass check=false when the caller has already claimed the flag. Either way the finally block
	 * clears it, also on failure. A JSONException becomes a RuntimeException carrying only its
	 * message, and a non-zero result code comes out of handleSaveResult as a TKException.
	 */
	protected void save(boolean check) {
		if (check)
			checkIfRunning(true);
		try {
			JSONArray senddata = prepareSaveDataJSON();
			CommandRequest request = new CommandRequest(
					YoumiToolkit.appContext, "opt");
			request.setParams(senddata);
			JSONObject response = request.execute();
			LogHelper.debug(response.toString());
			handleSaveResult(response);
		} catch (JSONException e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			finishedRunning();
		}
	}

	// 异步保存数据
	public void saveInBackground(SaveCallback callback) {
		// The flag is claimed on the calling thread before queueing, so a second save or pull
		// started before the task runs is rejected at once.
		checkIfRunning(true);
		BackgroundExecutor.execute(new SaveMapTask(this, callback));
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	// pull刷新数据
	public void pull() {
		pull(true, null);
	}

	public void pull(HashSet keyset) {
		pull(true, keyset);
	}

	protected void pull(boolean check, HashSet keyset) {
		if (check)
			checkIfRunning(true);
		try {
			JSONArray senddata = preparepullDataJSON(keyset);
			CommandRequest request = new CommandRequest(
					YoumiToolkit.appContext, "opt");
			request.setParams(senddata);
			JSONObject response = request.execute();
			handlepullResult(response);

		} catch (JSONException e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			finishedRunning();
		}
	}

	// 异步pull刷新数据
	public void pullInBackground(PullCallback callback) {
		checkIfRunning(true);
		BackgroundExecutor.execute(new PullAllTask(this, callback));
	}

	public void pullInBackground(HashSet keyset, PullCallback callback) {
		checkIfRunning(true);
		BackgroundExecutor.execute(new PullSetTask(this, callback, keyset));
	}

	public void pullInBackground(String key, PullCallback callback) {
		checkIfRunning(true);
		BackgroundExecutor.execute(new PullKeyTask(this, callback, key));
	}

	/**
	 * Expected reply: {"c":0,"data":[{"db":name,"opt":[{"get":{k:v}} or {"inc":{k:v}}]}]}. Only
	 * the first data entry is read, and values go into the registry map for the db named in the
	 * reply.
	 */
	protected void handlepullResult(JSONObject response) {
		try {
			LogHelper.debug("handlepullResult:" + response.toString());
			int code = response.getInt("c");
			if (0 != code) {
				throw new TKException(code, TKException.getErrorMessage(code));
			} else {
				// 先取data对象，再取变量名
				JSONObject data = response.getJSONArray("data")
						.getJSONObject(0);
				String db = data.getString("db");
				JSONArray opts = data.getJSONArray("opt");
				for (int j = 0; j < opts.length(); j++) {
					JSONObject action = opts.getJSONObject(j);
					// If the action has no "get" object, the lookup throws, the error is swallowed
					// and getkey stays null; only then is "inc" tried. If "get" fails partway
					// through, getkey is already set, so the "inc" branch is skipped.
					JSONObject getkey = null;
					try {
						getkey = action.getJSONObject("get");
						for (Iterator keys = getkey.keys(); keys.hasNext();) {
							String key = (String) keys.next();
							Object value = getkey.get(key);
							((HashMap) MapRegistry.valuesByName.get(db)).put(key,
									value);
							LogHelper.debug("dbname:" + db + " key:" + key
									+ " value:" + value);
						}
					} catch (Exception e) {
					}
					try {
						if (getkey == null) {
							JSONObject inc = action.getJSONObject("inc");
							for (Iterator keys = inc.keys(); keys.hasNext();) {
								String key = (String) keys.next();
								Object value = inc.get(key);
								((HashMap) MapRegistry.valuesByName.get(db)).put(
										key, value);
							}
						}
					} catch (Exception e) {
					}
				}
				LogHelper.info("Data pulled successfully.");
			}
		} catch (TKException e) {
			// TKException is checked and not declared, so it leaves through sneakyThrow unchanged.
			// Any other failure, including a bad reply shape, becomes a RuntimeException.
			throw sneakyThrow(e);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	protected JSONArray preparepullDataJSON(HashSet keyset) throws JSONException {
		JSONArray postarr = new JSONArray();
		// DBs
		JSONObject obj = new JSONObject();
		obj.put("db", dbName);
		// opts
		JSONArray opts = new JSONArray();
		// gets
		JSONObject gets = new JSONObject();
		JSONArray getkeys = new JSONArray();

		// With no keyset, only keys already held in values are requested. A key that was never put
		// or pulled locally needs an explicit keyset or pull(String).
		if (keyset == null) {
			for (Object key : values.keySet()) {
				getkeys.put((String) key);
			}
		} else {
			for (Object key : keyset) {
				getkeys.put((String) key);
			}
		}
		gets.put("get", getkeys);
		opts.put(gets);
		obj.put("opt", opts);
		postarr.put(obj);

		return postarr;
	}

	public void pull(String key) {
		HashSet keys = new HashSet();
		keys.add(key);
		pull(true, keys);
	}

	protected void handleSaveResult(JSONObject response) {
		try {
			try {
				int code = response.getInt("c");
				if (0 != code) {
					throw new TKException(code, TKException.getErrorMessage(code));
				} else {
					LogHelper.info("Data saved to server successfully.");
					// Pending increments and deletions are dropped only after a zero code. On
					// failure they remain and are sent again on the next save.
					increments.clear();
					deletedKeys.clear();
				}
			} catch (JSONException e) {
				throw new RuntimeException(e.getMessage());
			}
		} catch (Throwable t) {
			// TKException 未声明在方法签名中，原样向上抛出
			throw sneakyThrow(t);
		}
	}

	// put增加数据
	public void put(String key, Object value) {
		// Edits don't claim the flag, but they are refused while a request built from these
		// collections is outstanding.
		checkIfRunning(false);
		if (key == null || key.equals("")) {
			LogHelper.warn("key may not be null.");
			return;
		}
		if (value == null) {
			LogHelper.warn("value may not be null.");
			return;
		}

		// Only types JSONObject can serialize are stored; anything else is logged and ignored.
		if (!(value instanceof JSONObject || value instanceof JSONArray
				|| value instanceof String || value instanceof Number
				|| value instanceof Boolean || value == JSONObject.NULL)) {
			LogHelper.warn(
					"invalid type for value: " + value.getClass().toString());
			return;
		}

		// A put cancels a pending delete. It also turns an incremented key back into a plain set
		// on the next save.
		if (deletedKeys.contains(key)) {
			deletedKeys.remove(key);
		}
		if (increments.containsKey(key)) {
			increments.remove(key);
		}

		values.put(key, value);
	}

	// 增量（仅适用于数字类型）
	public void increment(String key) {
		increment(key, 1);
	}

	public void increment(String key, Number amount) {
		checkIfRunning(false);

		// Example: with values {a:5}, increment("a",2) makes a 7 with pending inc 2, and
		// increment("a",3) then makes a 10 with inc 5. A key holding a String throws.
		if (values.containsKey(key) && !(values.get(key) instanceof Number)) {
			throw new IllegalArgumentException(
					"Can't increment a key that isn't a number.");
		}

		if (values.containsKey(key)) {
			values.put(key, YoumiToolkit.addNumbers(getNumber(key), amount));
			if (increments.containsKey(key) && increments.get(key) != null) {
				increments.put(key, YoumiToolkit.addNumbers(
						(Number) increments.get(key), amount));
			} else {
				increments.put(key, amount);
			}
		} else {
			// For an absent key, the amount becomes both the value and the pending inc. put clears
			// a pending delete, so the delete is restored afterwards, and save then sends the key
			// in both del and inc.
			boolean deleted = deletedKeys.contains(key);
			put(key, amount);
			increments.put(key, amount);
			if (deleted)
				deletedKeys.add(key);
		}
	}

	// remove移除数据
	public void remove(String key) {
		// The delete is recorded even for keys not held locally, so it still reaches the server.
		checkIfRunning();
		if (values.get(key) != null) {
			values.remove(key);
		}
		if (!deletedKeys.contains(key)) {
			deletedKeys.add(key);
			LogHelper.warnWithTag("TKMap", "delCache add key:" + key);
		}
		if (increments.containsKey(key)) {
			increments.remove(key);
			LogHelper.warnWithTag("TKMap", "incCache remove key:" + key);
		}
	}

	// 取出数据

	// 取出已存入的字符串
	public String getString(String key) {
		// The typed getters give the same null, 0 or false for a missing key as for a key holding
		// another type.
		if (!values.containsKey(key)) {
			return null;
		}

		Object value = values.get(key);
		if (!(value instanceof String)) {
			return null;
		}

		return (String) value;
	}

	public Number getNumber(String key) {
		if (!values.containsKey(key)) {
			return null;
		}

		Object value = values.get(key);
		if (!(value instanceof Number)) {
			return null;
		}

		return (Number) value;
	}

	public boolean has(String key) {
		return containsKey(key);
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	// 取出已存入的JSONArray
	public JSONArray getJSONArray(String key) {
		if (!values.containsKey(key)) {
			return null;
		}

		Object value = values.get(key);
		if (!(value instanceof JSONArray)) {
			return null;
		}

		return (JSONArray) value;
	}

	// 取出已存入的JSONObject
	public JSONObject getJSONObject(String key) {
		if (!values.containsKey(key)) {
			return null;
		}

		Object value = values.get(key);
		if (!(value instanceof JSONObject)) {
			return null;
		}

		return (JSONObject) value;
	}

	// 取出已存入的int
	public int getInt(String key) {
		Number number = getNumber(key);
		if (number == null) {
			return 0;
		}
		return number.intValue();
	}

	// 取出已存入的double
	public double getDouble(String key) {
		Number number = getNumber(key);
		if (number == null) {
			return 0;
		}
		return number.doubleValue();
	}

	// 取出已存入的long
	public long getLong(String key) {
		Number number = getNumber(key);
		if (number == null) {
			return 0;
		}
		return number.longValue();
	}

	// 取出已存入的boolean
	public boolean getBoolean(String key) {
		if (!values.containsKey(key)) {
			return false;
		}

		Object value = values.get(key);
		if (!(value instanceof Boolean)) {
			return false;
		}

		return (Boolean) value;
	}

	// 取出已存入的Object
	public Object get(String key) {
		if (values.containsKey(key)) {
			return values.get(key);
		} else {
			return null;
		}
	}

	// framework
	// 检查当前是否有请求在执行
	protected void checkIfRunning(boolean newRequest) {
		// Testing and setting under one lock stops two threads from both passing and starting
		// requests.
		synchronized (this) {
			if (running) {
				throw new RuntimeException(
						"This query has an outstanding network connection. You have to wait until it's done.");
			} else {
				if (newRequest) {
					running = true;
				}
			}
		}
	}

	// 只检查，不标记为执行中
	protected void checkIfRunning() {
		checkIfRunning(false);
	}

	// 结束当前执行标记
	protected void finishedRunning() {
		synchronized (this) {
			running = false;
		}
	}

	/**
	 * T is inferred as RuntimeException at the call site, so a checked exception is thrown without
	 * being declared. The erased cast does nothing at runtime. The return type lets callers write
	 * "throw sneakyThrow(e)" so the compiler sees the branch end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
