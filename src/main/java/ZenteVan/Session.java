package ZenteVan;

import java.util.UUID;

/**
 * An entry of the EntryRegistry: a running task of a session, under an entry id, with the database
 * (the session's catalog) it runs on, whether it is enabled, and the bytes it has moved.
 */
class Session
{
	/** The entry id the task is registered under. */
	String uuid;

	/** The database (catalog) of the session the task runs on. */
	String databaseName;

	/** Whether the task is enabled; a disabled task is to stop. */
	boolean active = true;

	/** The bytes the task has moved (EntryRegistry.addBytes). */
	long lastUsed;

	private BaseTask owner;

	/** A new entry, under a new entry id, for a task running on a session. */
	Session(BaseTask task, ConnectionSettings2 context)
	{
		this.uuid = UUID.randomUUID().toString();
		this.owner = task;
		this.databaseName = context == null ? null : context.getCatalog();
	}

	private Session()
	{
	}

	/** The task the entry was registered for. */
	public BaseTask getOwner()
	{
		return owner;
	}

	/** The entry id the task is registered under. */
	public String getEntryId()
	{
		return uuid;
	}

	/** A copy of the entry as it stands now. */
	public Session copy()
	{
		Session s = new Session();
		s.uuid = uuid;
		s.databaseName = databaseName;
		s.active = active;
		s.lastUsed = lastUsed;
		s.owner = owner;
		return s;
	}
}
