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
    String entryId = context.getSession().getEntryId();
    if (!StringUtil.isNullOrEmpty(entryId)) {
      // Disable the session registered under this entry id.
      EntryRegistry.setEnabled(entryId, false);
    }
    TaskRunner r = new TaskRunner(request, null);
    return r.execute(0).getResult();
  }
}
