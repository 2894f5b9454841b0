/*
 * Keeps three static registries keyed by db name, and each creates its collection on first
 * request. The returned collections are live and shared, so every TKMap of one db sees the others'
 * changes.
 */
package net.youmi.toolkit.android;

import java.util.HashMap;
import java.util.HashSet;

/** Holds each db's values, pending increments and deleted keys, so that the TKMaps of one db share them. */
class MapRegistry
{
	/**
	 * Package-visible, unlike the other two registries.
	 */
	static final HashMap valuesByName = new HashMap();
	private static final HashMap incrementsByName = new HashMap();
	private static final HashMap deletedKeysByName = new HashMap();

	/**
	 * The lock covers only the lookup and creation. The returned map is not synchronized, so
	 * callers must coordinate their own access to it.
	 */
	static synchronized HashMap getValuesByName(String dbName)
	{
		return (HashMap) getOrCreate(valuesByName, dbName, false);
	}

	static synchronized HashMap getIncrementsByName(String dbName)
	{
		return (HashMap) getOrCreate(incrementsByName, dbName, false);
	}

	static synchronized HashSet getDeletedKeysByName(String dbName)
	{
		return (HashSet) getOrCreate(deletedKeysByName, dbName, true);
	}

	/**
	 * set chooses the kind of collection created for a new name; an existing entry is returned as
	 * it is.
	 */
	private static Object getOrCreate(HashMap registry, String dbName, boolean set)
	{
		Object entry = registry.get(dbName);
		if (entry == null)
		{
			entry = set ? new HashSet() : new HashMap();
			registry.put(dbName, entry);
		}
		return entry;
	}
}
