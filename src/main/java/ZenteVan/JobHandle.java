/*
 * Wraps an AuditRecord with a SQL type resolved once and a one-shot offset step. The type starts
 * at Integer.MIN_VALUE and is set once, either from column metadata in loadFrom or from an
 * explicit value in resolveWith, which also converts the record's value. Equality and hashing use
 * the table and column names ignoring case, and a stopped handle never equals another handle.
 * JobComparator orders handles by those names, and compareLocked turns off its block matching for
 * one comparison.
 */
package ZenteVan;

class JobHandle extends AbstractHandle<AuditRecord> {
  /**
   * -1 marks the hash as not yet computed; it stays -1 for a stopped handle.
   */
  private int cachedHash = -1;
  // set once the offset has been applied
  private boolean finished;
  /**
   * Integer.MIN_VALUE means unresolved; once set, neither loadFrom nor resolveWith replaces it.
   */
  private int resolvedValue = Integer.MIN_VALUE;
  private final LockingComparator comparator;

  public JobHandle(AuditRecord record, LockingComparator comparator) {
    super(record);
    this.comparator = comparator;
  }

  public JobHandle self() {
    return this;
  }

  public JobHandle selfAlt() {
    return this;
  }

  public void loadFrom(MetadataSource auditList) throws Exception {
    if (resolvedValue != Integer.MIN_VALUE) {
      return;
    }

    ColumnInfo column = auditList.columnFor(getRecord());
    if (column == null) {
      return;
    }
    resolvedValue = column.getDataType();
  }

  public int getSqlType() {
    return resolvedValue;
  }

  public void resolveWith(int value, Block holder) throws Exception {
    // position exists then do not overwrite it with other values
    if (resolvedValue != Integer.MIN_VALUE || value == Integer.MIN_VALUE) {
      return;
    }

    resolvedValue = value;

    AuditRecord audit = getRecord();
    // When the new type equals the record's own type code no conversion is needed; otherwise the
    // current value is converted to the new type through the holder's converter.
    if (value == audit.getTypeCode()) {
      return;
    }

    audit.setValue(holder.createConverter(false).convert(audit.getValue(), value, 0));
  }

  public void applyOffset(int offset) throws Exception {
    if (finished) {
      return;
    }
    finished = true;

    AuditRecord audit = getRecord();
    // Climbs parents up to the topmost AuditRecord, so the offset lands on the root rather than on
    // this handle's own record.
    while (audit.getParent() instanceof AuditRecord) {
      audit = (AuditRecord) audit.getParent();
    }
    // reduce the root's count by the offset
    audit.b(audit.u() - offset);
    apply(audit);
  }

  public String getDisplayKey() {
    return this.getRecord().getTable().getName();
  }

  public boolean isStopped() {
    return getRecord().m();
  }

  public int compareTo(JobHandle to) {
    return comparator.compare(this, to);
  }

  public int compareLocked(JobHandle other) {
    // Re-enabling happens in finally, so the comparator is left enabled afterwards even if it was
    // disabled before the call.
    comparator.disable();
    try {
      return comparator.compare(this, other);
    } finally {
      comparator.enable();
    }
  }

  @Override
  public int hashCode() {
    if (cachedHash == -1 && !isStopped()) {
      // Lowercasing keeps the hash in line with the case-insensitive equals; for example table
      // Orders with column Id hashes the string "ordersid".
      String s = (this.getRecord().getTable().getName() + this.getRecord().getColumnName()).toLowerCase();
      cachedHash = s.hashCode();
    }
    return cachedHash;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof JobHandle)) {
      return false;
    }
    JobHandle other = (JobHandle) o;
    if (isStopped() || other.isStopped()) {
      return false;
    }
    return StringUtil2.compareIgnoreCase(getRecord().getTable().getName(), other.getRecord().getTable().getName()) == 0
        && StringUtil2.compareIgnoreCase(getRecord().getColumnName(), other.getRecord().getColumnName()) == 0;
  }

  public static class JobComparator implements LockingComparator {
    Block block;
    boolean enabled;

    public JobComparator(Block block) {
      this.block = block;
      enable();
    }

    private int compareKeys(AuditRecord a, AuditRecord b) {
      int nameComp = StringUtil2.compareIgnoreCase(a.getTable().getName(), b.getTable().getName());
      // if name matches check id
      return nameComp == 0 ? StringUtil2.compareIgnoreCase(a.getColumnName(), b.getColumnName()) : nameComp;
    }

    public int compareJobs(JobHandle job1, JobHandle job2) {
      // same handle
      if (job1 == job2) {
        return 0;
      }
      AuditRecord a = job1.getRecord();
      AuditRecord b = job2.getRecord();

      // When both records are stopped, ordering is left entirely to the record's own compareKeys
      // with the block.
      if (a.m() && b.m()) {
        return a.compareKeys(b, block);
      }

      int nameComp = compareKeys(a, b);
      // keys are equal
      if (nameComp == 0) {
        return 0;
      }

      // if comparison is enabled and block equality matches
      if (enabled && matches(a, b)) {
        return 0;
      }

      // Reached only when the names differ and block matching is off or fails, so the name order
      // decides.
      return nameComp;
    }

    private boolean matches(AuditRecord a, AuditRecord b) {
      try {
        // compare cannot throw checked exceptions, so a failing block check surfaces as a
        // RuntimeException.
        return a.a(b, block);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public void enable() {
      this.enabled = true;
    }

    @Override
    public void disable() {
      this.enabled = false;
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareJobs((JobHandle) o1, (JobHandle) o2);
    }
  }
}
