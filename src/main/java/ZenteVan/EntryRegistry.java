package ZenteVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Binds task instances to session entries.
 */
public class EntryRegistry {

	/**
	 * A mapping between session entry-ids and session instances.
	 */
	private static Hashtable<String, Session> entries = new Hashtable<>();

	/**
	 * Associates a session instance with a new entry-identifier. If an entry
	 * already exists for the given session/task, its identifier simply is
	 * returned.
	 */
	public static String register(BaseTask task, ConnectionSettings2 settings) {
		// Holding the table's lock across the lookup and the put makes find-or-create atomic, so
		// two callers registering the same task share one session and one uuid.
		synchronized (EntryRegistry.entries) {
			// Matching is by task identity, so an equal but distinct task instance gets its own
			// entry.
			Session session = EntryRegistry.findByKey(task);
			if (session == null) {
				session = new Session(task, settings);
				EntryRegistry.entries.put(session.uuid, session);
			}
			return session.uuid;
		}
	}

	/**
	 * Returns copies of the session entries that match the input parameters.
	 *
	 * @param database String
	 * @param entryId String
	 * @return the matching session copies
	 */
	public static Session[] findEntries(String database, String entryId) {
		synchronized (EntryRegistry.entries) {
			List<Session> list = new ArrayList<Session>();

			// Entry-id criteria is independent since an entry-id should be a
			// unique value.
			if (!StringUtil.isNullOrEmpty(entryId)) {
				// A given entry-id selects at most one session; a null database matches any
				// database.
				Session session = EntryRegistry.getEntry(entryId);
				if (session != null) {
					if ((database == null) || StringUtil.equalsText(session.databaseName, database)) {
						list.add(session.copy());
					}
				}
			}
			else {
				// In this branch entryId is null or empty, so every session of the matching
				// database is returned.
				Enumeration<String> keys = EntryRegistry.entries.keys();
				while (keys.hasMoreElements()) {
					Session session = EntryRegistry.entries.get(keys.nextElement());
					if ((database == null) || StringUtil.equalsText(database, session.databaseName)) {
						if (StringUtil.isNullOrEmpty(entryId) || StringUtil.equalsText(entryId, session.uuid)) {
							list.add(session.copy());
						}
					}
				}
			}

			// An empty array, never null, is returned when nothing matches.
			return list.toArray(new Session[list.size()]);
		}
	}

	/**
	 * Returns true if the session associated with the given entry-id is
	 * currently enabled.
	 */
	public static boolean isEnabled(String entryId) {
		if (entryId != null) {
			synchronized (EntryRegistry.entries) {
				Session session = EntryRegistry.getEntry(entryId);
				// Unknown ids report false, the same as disabled sessions.
				return ((session == null) ? false : session.active);
			}
		}
		return false;
	}

	/**
	 * Sets whether the entry-id associated session instance is enabled.
	 */
	public static void setEnabled(String entryId, boolean enable) {
		if (entryId != null) {
			synchronized (EntryRegistry.entries) {
				Session session = EntryRegistry.getEntry(entryId);
				if (session != null) {
					session.active = enable;
				}
			}
		}
	}

	public static void addBytes(String entryId, long bytes) {
		// Null or unregistered ids are ignored without error.
		if (entryId != null) {
			synchronized (EntryRegistry.entries) {
				Session session = EntryRegistry.getEntry(entryId);
				if (session != null) {
					session.lastUsed += bytes;
				}
			}
		}
	}

	/**
	 * Removes an entry from the registry.
	 */
	public static void unregister(String entryId) {
		synchronized (EntryRegistry.entries) {
			if (EntryRegistry.entries.containsKey(entryId)) {
				EntryRegistry.entries.remove(entryId);
			}
		}
	}

	/**
	 * Returns the session registered for the given task, or null if there is
	 * none.
	 */
	public static Session findByKey(BaseTask task) {
		// Returns the first session whose owner is this exact task instance; a null task matches
		// only a null owner.
		Enumeration<String> keys = EntryRegistry.entries.keys();
		while (keys.hasMoreElements()) {
			Session session = EntryRegistry.entries.get(keys.nextElement());
			if (task == session.getOwner()) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Gets the indexed value of the specified session identifier. The method
	 * locks on the entries object so it can be called by other methods within
	 * this class safely.
	 */
	private static Session getEntry(String entryId) {
		// Java monitors are reentrant, so callers already holding this lock do not block here.
		synchronized (entries) {
			if (EntryRegistry.entries.containsKey(entryId))
				return entries.get(entryId);
			else
				return null;
		}
	}

}
