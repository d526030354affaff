/*
 * Implements ExecutionContext4 over an ExecutionContext5 by holding three SchemaConnection items
 * (current, stored and empty) plus a push callback, and forwarding the rest to the connection.
 * Reads by name go to the current item, while setText, putText and removeAttribute change the
 * stored item, which flush hands to the callback and then clears. Lookups take the table from the
 * top of the connection's scopeStack, build a RecordKey, pass the empty item's record to fetch,
 * and wrap each returned LogTarget in a new SchemaConnection. The call helpers check their
 * arguments, supply empty items for null ones, and invoke by operation name or by Command.
 */
package ZenteVan;

import java.util.Vector;

public class RssFeedWriter  implements ExecutionContext4 {

  private ExecutionContext5 connection = null;

  /**
   * Wraps the current record; getText, readTextAt, getIndex and getCurrentValue read from it. It
   * is never flagged as output.
   */
  private SchemaConnection headerItem = null;
    /**
     * Wraps the empty record; fetchItems passes its record to every fetch, or null when this item
     * is null.
     */
    private SchemaConnection footerItem = null;
    /**
     * Wraps the stored record; setText, putText and removeAttribute change it, and flush pushes
     * and then clears it.
     */
    private SchemaConnection feedItem = null;
    private PushCallback callback = null;

    /**
     * Each item is built only when the connection has the matching record, so any of the three can
     * stay null. The stored and empty items are flagged as output; the current item is not.
     */
    public RssFeedWriter(ExecutionContext5 connection) {
        this.connection = connection;

        LogTarget stored = this.connection.getStoredRecord();
        if (stored != null) {
            this.feedItem = new SchemaConnection(stored);
            this.feedItem.setOutput(true);
        }

        LogTarget current = this.connection.getCurrentRecord();
        if (current != null)
            this.headerItem = new SchemaConnection(current);

        LogTarget empty = this.connection.getEmptyRecord();
        if (empty != null) {
            this.footerItem = new SchemaConnection(empty);
            this.footerItem.setOutput(true);
        }

        this.callback = this.connection.getCallback();
    }

    /**
     * Uses the given items as they are. stored and empty must be non-null because setOutput is
     * called on both.
     */
    public RssFeedWriter(ExecutionContext5 connection, SchemaConnection current, SchemaConnection stored, SchemaConnection empty, PushCallback callback) {
        this.connection = connection;

        this.feedItem = stored;
        this.feedItem.setOutput(true);

        this.headerItem = current;

        this.footerItem = empty;
        this.footerItem.setOutput(true);

        this.callback = callback;
    }

    public void removeAttribute(String name) throws SqlException {
        feedItem.remove(name);
    }

    @Override
    public void remove(String operation) throws SqlException {
        if (operation == null)
            throw new SqlException("rsb:call", "The operation must be specified.");

        this.connection.invoke(operation, null, null, null, null);
    }

    @Override
    public void enterWith(Command collection, InsertedRow input) throws SqlException {
        // Passes a null operation name, so call dispatches by Command.
        call(null, collection, input);
    }

    @Override
    public void enterWithMode(Command collection, InsertedRow input, ElementVisitor listener) throws SqlException {
        callWithListener(null, collection, input, listener);
    }

    @Override
    public void enter(Command collection) throws SqlException {
        if (collection == null)
            throw new SqlException("rsb:call", "The operation must be specified.");

        // Invokes the Command with no input, listener or output records.
        this.connection.invokeCommand(collection, null, null, null, null);
    }

    @Override
    public InsertedRow[] lookupAll(String query, InsertedRow item) throws SqlException {
        // The table is whatever is on top of scopeStack; peek leaves the stack as it is.
        String table = (String) this.connection.scopeStack.peek();
        RecordKey key = new RecordKey(this.connection, table, query);
        return fetchItems(key, item, null);
    }

    @Override
    public InsertedRow[] lookupRange(String query, InsertedRow rangeFrom, InsertedRow rangeTo) throws SqlException {
        String table = (String) this.connection.scopeStack.peek();
        RecordKey key = new RecordKey(this.connection, table, query);
        return fetchItems(key, rangeFrom, rangeTo);
    }

    @Override
    public InsertedRow newValue() {
        // Each call makes a new, empty record flagged as output, so it passes the isOutput checks
        // in callWithOutputs.
        LogTarget record = new LogTarget();
        SchemaConnection item = new SchemaConnection(record);
        item.setOutput(true);
        return item;
    }

    public ExecutionContext5 getConnection() {
        return this.connection;
    }

    @Override
    public String getText(String name) throws SqlException {
        return this.headerItem.getValue(name);
    }

    @Override
    public String readTextAt(String name, int field) throws SqlException {
        return this.headerItem.getValueAt(name, field);
    }

    @Override
    public int getIndex(String name) throws SqlException {
        // Returns how many values the current item holds under the name, not a position.
        return this.headerItem.getValueCount(name);
    }

    @Override
    public InsertedRow getCurrentValue() {
        return this.headerItem;
    }

    @Override
    public InsertedRow getEmptyValue() {
        return this.footerItem;
    }

    @Override
    public InsertedRow getStoredValue() {
        return this.feedItem;
    }

    @Override
    public void flush() throws SqlException {
        // With no callback, it throws before anything is pushed or cleared.
        if (this.callback == null)
            throw new SqlException("rsb:push", "Callback can't be null.");

        try {
            LogTarget item = this.feedItem.getRecord();
            // When copyOnPush is set, the result of LogTarget.copy is pushed instead of the stored
            // item's own record.
            if (this.connection.settings.copyOnPush)
                item = LogTarget.copy(item, true);

            this.callback.push(this.connection, item);
        } finally {
            // Runs even if push throws, so removeAttribute("*") is applied to the stored item
            // after every attempt.
            removeAttribute("*");
        }
    }

    @Override
    public void putText(String title, String description) throws SqlException {
        // Sets rss:title and rss:description on the stored item and pushes it right away; flush
        // then clears it.
        this.feedItem.setValue("rss:title", title);
        this.feedItem.setValue("rss:description", description);
        flush();
    }

    @Override
    public void setText(String field, String value) throws SqlException {
        this.feedItem.setValue(field, value);
    }

    @Override
    public Object getAttribute(String name) {
        // Attribute calls go to the connection, not to any of the three items.
        return this.connection.getAttribute(name);
    }

    @Override
    public Object readAttribute(String name) throws SqlException {
        return this.connection.readAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) throws SqlException {
        this.connection.setAttribute(name, value);
    }

    @Override
    public InsertedRow[] fetchAll(Command collection, InsertedRow criteria) throws SqlException {
        String table = (String) this.connection.scopeStack.peek();
        RecordKey key = new RecordKey(this.connection, table, collection);
        return fetchItems(key, criteria, null);
    }

    @Override
    public InsertRequest resolve(Command collection, InsertedRow item) throws SqlException {
        // Hands this writer, the Command and the item to a CommandItemSource; nothing runs here.
        return new CommandItemSource(this, collection, item);
    }

    /**
     * criteria and bound must be SchemaConnection instances, or the casts throw
     * ClassCastException. A null criteria, bound or empty item sends null for that record to
     * fetch. Every returned LogTarget gets a new wrapper, so an empty result gives an empty array.
     */
    private InsertedRow[] fetchItems(RecordKey key, InsertedRow criteria, InsertedRow bound) throws SqlException {
        LogTarget item = null;
        Vector results = null;
        if (criteria != null)
            item = ((SchemaConnection)criteria).getRecord();

        LogTarget boundItem = null;
        if (bound != null)
            boundItem = ((SchemaConnection)bound).getRecord();

        LogTarget emptyItem = null;
        if (this.footerItem != null)
            emptyItem = this.footerItem.getRecord();

        results = this.connection.fetch(key, item, boundItem, emptyItem);

        InsertedRow[] output = new InsertedRow[results.size()];
        for (int i = 0; i < results.size(); i++)
            output[i] = new SchemaConnection((LogTarget)results.get(i));

        return output;
    }

    /**
     * When operation is set it wins and collection is ignored; when both are null the call is
     * rejected. The input record is the only record passed, with no listener or outputs.
     */
    public void call(String operation, Command collection, InsertedRow inItem) throws SqlException {
        SchemaConnection inoutItem = null;
        if (operation == null && collection == null)
            throw new SqlException("rsb:call", "The operation must be specified.");

        // A null input gets a new empty item, so invoke always receives a record.
        if (inItem == null)
            inItem = new SchemaConnection(new LogTarget());

        // Only SchemaConnection inputs have a record to pass, so any other InsertedRow is
        // rejected.
        if (!(inItem instanceof SchemaConnection))
            throw new SqlException("rsb:call", "The input item used with the call is not a valid RSSBus item.");

        inoutItem = (SchemaConnection)inItem;

        if (operation != null) {
            this.connection.invoke(operation, inoutItem.getRecord(), null, null, null);
        } else {
            this.connection.invokeCommand(collection, inoutItem.getRecord(), null, null, null);
        }

    }

    public void callWithListener(String operation, Command collection, InsertedRow inItem, ElementVisitor listener) throws SqlException {
        SchemaConnection inoutItem = null;

        if (operation == null && collection == null)
            throw new SqlException("rsb:call", "The operation must be specified.");

        if (inItem == null)
            inItem = new SchemaConnection(new LogTarget());

        if (!(inItem instanceof SchemaConnection))
            throw new SqlException("rsb:call", "The input item used with the call is not a valid RSSBus item.");

        inoutItem = (SchemaConnection)inItem;

        // The connection receives the listener wrapped in a RequestFilter, not the raw
        // ElementVisitor.
        RequestFilter wrappedListener = new RequestFilter(listener);

        if (operation != null) {
            this.connection.invoke(operation, inoutItem.getRecord(), wrappedListener, null, null);
        } else {
            this.connection.invokeCommand(collection, inoutItem.getRecord(), wrappedListener, null, null);
        }

    }

    @Override
    public void define(String operation, InsertedRow inItem, ElementVisitor source, InsertedRow out1Item, InsertedRow out2Item) throws SqlException {
        callWithOutputs(operation, null, inItem, source, out1Item, out2Item);
    }

    /**
     * Runs the operation with an input record, a wrapped listener and two output records. A null
     * output gets a new empty item flagged as output. A supplied output must be a SchemaConnection
     * flagged as output, so an item such as the current item is rejected.
     */
    public void callWithOutputs(String operation, Command collection, InsertedRow inItem, ElementVisitor source, InsertedRow out1Item, InsertedRow out2Item) throws SqlException {
        SchemaConnection inoutItem = null;

        SchemaConnection out1 = null;
        SchemaConnection out2 = null;

        // Unlike call, only the operation name is checked, so a null operation throws even when
        // collection is given.
        if (operation == null)
            throw new SqlException("rsb:call", "The operation must be specified.");

        if (inItem == null)
            inItem = new SchemaConnection(new LogTarget());

        if (out1Item == null) {
            out1Item = new SchemaConnection(new LogTarget());
            ((SchemaConnection)out1Item).setOutput(true);
        }

        if (out2Item == null) {
            out2Item = new SchemaConnection(new LogTarget());
            ((SchemaConnection)out2Item).setOutput(true);
        }

        // The type checks run after the null substitutions, so they only reject
        // non-SchemaConnection items the caller passed in.
        if (!(inItem instanceof SchemaConnection))
            throw new SqlException("rsb:call", "The input item used with the call is not a valid RSSBus item.");

        inoutItem = (SchemaConnection)inItem;

        if (!(out1Item instanceof SchemaConnection))
            throw new SqlException("rsb:call", "The input item used with the call is not a valid RSSBus item.");

        out1 = (SchemaConnection)out1Item;

        if (!(out2Item instanceof SchemaConnection))
            throw new SqlException("rsb:call", "The input item used with the call is not a valid RSSBus item.");

        out2 = (SchemaConnection)out2Item;

        // The output checks come after the type checks because isOutput exists only on
        // SchemaConnection.
        if (!out1.isOutput())
            throw new SqlException("rsb:call", "Input item cannot be used as an output item for another operation.");

        if (!out2.isOutput())
            throw new SqlException("rsb:call", "Input item cannot be used as an output item for another operation.");

        RequestFilter wrappedListener = new RequestFilter(source);

        if (operation != null) {
            this.connection.invoke(operation, inoutItem.getRecord(), wrappedListener, out1.getRecord(), out2.getRecord());
        } else {
            this.connection.invokeCommand(collection, inoutItem.getRecord(), wrappedListener, out1.getRecord(), out2.getRecord());
        }

    }
}
