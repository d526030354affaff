/*
 * Runs as a task that disables the session registered for this task instance, when one exists with
 * a non-empty entry id, and then returns the cursor of a TaskRunner set to result code 0.
 */
package ZenteVan;

class PrepareTask extends BaseTask {
  @Override
  protected void prepare() throws Exception {
  }

  @Override
  protected RowSource finish(RowSource data) throws Exception {
    return data;
  }

  @Override
  public RowSource run() throws Exception {
    Session entry = EntryRegistry.findByKey(this);
    String entryId = entry == null ? null : entry.getEntryId();
    if (!StringUtil.isNullOrEmpty(entryId)) {
      // Disable the session registered under this entry id.
      EntryRegistry.setEnabled(entryId, false);
    }
    // The runner gets the inherited request and no second argument.
    TaskRunner r = new TaskRunner(request, null);
    return r.setResultCode(0).getCursor();
  }
}
