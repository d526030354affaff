/*
 * Follows JSON parse events to keep a path for the current element (and, when hasAltPath is set, a
 * second alternate path), then maps values to row columns and adds generated counter columns.
 * handleValue and handleEnd push and pop path segments in step with elementStack. handleSlot
 * writes the current value under a matching column-map key or the element path. emitIndexedColumn,
 * reached through flushPending, writes counter columns according to groupMode. writeRows drains
 * the row builder into the row buffer or listener. A failure while handling an event is stored in
 * pendingError, and handleValue and handleEnd then return at once for every later event.
 */
package ZenteVan;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class JsonIndexWriter extends JsonReaderBase {
   /**
    * Set by initFromProperties when a column-map key has the character code 91 ('[') after its
    * first position; it turns on the exact path lookups at the start of handleSlot.
    */
   protected boolean bracketKeys = false;
   /**
    * Set when a column-map key ends with "]"; it lets handleSlot build lookup keys for empty-named
    * slots from the innermost stack entry's name.
    */
   protected boolean arrayEndKeys = false;
   /**
    * Path of the current element, compared by length against rowBuilder.getPath() to tell whether
    * parsing sits inside the active row or at its level.
    */
   protected PathBuilder elementPath;
   protected StringBuilder elementPathBuilder;
   protected PathBuilder altPath;
   protected StringBuilder altPathBuilder;
   /**
    * While false, emitIndexedColumn writes nothing and handleValue does not flush when an object
    * value starts.
    */
   protected boolean isCollecting = false;
   protected String idColumnName = "_id";
   protected boolean hasAltPath = false;
   private String text = "";
   /**
    * At -1, every path length passes the length >= minLength test in emitIndexedColumn and the
    * equality branch can never match.
    */
   private int minLength = -1;
   /**
    * While null or empty, no parent-id column is written, and writeRows emits every row regardless
    * of idIndex.
    */
   private String parentName = null;
   /**
    * 0 turns counter columns off, 1 keeps one counter per distinct row path, and 2 writes a parent
    * counter in counts[0] and a child counter in counts[1].
    */
   protected int groupMode = 0;
   private String separator = ":";
   /**
    * Counter slots, with keyNames holding the matching generated column name; mode 1 assigns a
    * slot to each row path through indexByName, and growBuffers doubles both arrays together.
    */
   private int[] counts;
   private String[] keyNames;
   private Hashtable<String, Integer> indexByName;
   /**
    * Position of the child id column in row values, -1 until emitIndexedColumn first finds it in
    * the builder's column indexes; writeRows needs it to decide whether a mode-2 row is emitted.
    */
   private int idIndex;

   /**
    * Both path builders share pathSettings and start empty, and their StringBuilders are cached
    * once here.
    */
   public JsonIndexWriter(ExecutionContext4 context) throws SqlException {
      super(context);
      this.counts = new int[12];
      this.keyNames = new String[12];
      this.indexByName = new Hashtable<>();
      this.idIndex = -1;
      this.elementPath = new PathBuilder(this.pathSettings);
      this.elementPathBuilder = this.elementPath.getBuilder();
      this.altPath = new PathBuilder(this.pathSettings);
      this.altPathBuilder = this.altPath.getBuilder();
   }

   @Override
   public void initFromProperties(Hashtable hashtable) throws SqlException {
      super.initFromProperties(hashtable);
      // Runs after the base has loaded columnMap; each flag stops being checked once set, so one
      // pass over the keys settles both.
      if (this.useColumnMap) {
         Enumeration keys = this.columnMap.keys();

         while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            if (!this.arrayEndKeys && key.endsWith("]")) {
               this.arrayEndKeys = true;
            }

            if (!this.bracketKeys && key.indexOf(91) > 0) {
               this.bracketKeys = true;
            }
         }
      }
   }

   @Override
   public void handleValue(String name) {
      if (this.pendingError != null) {
         return;
      }

      super.handleValue(name);
      String segment = this.normalizeName(name);
      if (this.hasAltPath) {
         try {
            this.appendAltPath(segment, this.valueInArray, this.valueIsObject);
         } catch (Exception e) {
            // Returning here leaves the element path untouched, so the two paths do not drift
            // apart after a failure.
            this.pendingError = e;
            return;
         }
      }

      if (this.rowBuilder.isActive()) {
         try {
            this.appendPath(segment, this.valueInArray, this.valueIsObject);
            // Counter columns are emitted as each object value opens, after its path segment is in
            // place.
            if (this.isCollecting && this.valueIsObject) {
               this.flushPending();
            }
         } catch (Exception e) {
            this.pendingError = e;
         }
      }
   }

   @Override
   public void handleEnd(String name) {
      if (this.pendingError != null) {
         return;
      }

      String segment = this.normalizeName(name);

      try {
         // For an empty-named end at or above the row's level, appendPath(…, false, false) takes
         // its non-array branch and resets the element path to rootPath before the base processes
         // the end.
         if (StringUtil.isEmpty(segment) && this.elementPath.length() <= this.rowBuilder.getPath().length()) {
            this.appendPath(segment, false, false);
         }

         super.handleEnd(name);
         // Only named ends pop, undoing a segment pushed for that name; empty-named ends rely on
         // the reset above.
         if (!StringUtil.isEmpty(segment)) {
            this.elementPath.pop();
            if (this.hasAltPath) {
               this.altPath.pop();
            }
         }
      } catch (Exception e) {
         this.pendingError = e;
      }
   }

   @Override
   protected void handleSlot(String name) throws SqlException {
      String path;
      // The key is built by pushing the innermost stack entry's name and popping it again, so
      // elementPath and altPath end unchanged; this step never returns, so matching continues
      // below.
      if (this.arrayEndKeys && StringUtil.isEmpty(name)) {
         int index = this.elementStack.size() - 1;
         this.elementPath.push(this.elementStack.getName(index));
         path = this.elementPath.toString();
         this.elementPath.pop();
         if (this.columnMap.containsKey(path)) {
            this.rowBuilder.setColumn(path, (String)this.columnMap.get(path), this.currentValue);
         }

         if (this.hasAltPath) {
            this.altPath.push(this.elementStack.getName(index));
            path = this.altPath.toString();
            this.altPath.pop();
            if (this.columnMap.containsKey(path)) {
               this.rowBuilder.setColumn(path, (String)this.columnMap.get(path), this.currentValue);
            }
         }
      }

      // An exact match sets the column and returns early, skipping the generic collect step;
      // endElement runs only for a nested path whose length differs from rootPath.
      if (this.bracketKeys) {
         path = this.elementPath.toString();
         if (this.columnMap.containsKey(path)) {
            this.rowBuilder.setColumn(path, (String)this.columnMap.get(path), this.currentValue);
            if (this.elementPath.isNested() && path.length() != this.rootPath.length()) {
               super.endElement(name, true);
            }

            return;
         }

         if (this.hasAltPath) {
            path = this.altPath.toString();
            if (this.columnMap.containsKey(path)) {
               this.rowBuilder.setColumn(path, (String)this.columnMap.get(path), this.currentValue);
               if (this.altPath.isNested() && path.length() != this.rootPath.length()) {
                  super.endElement(name, true);
               }

               return;
            }
         }
      }

      // For rows on an array path the base handles the whole slot; otherwise the value is stored
      // under its element path unless the column map lists that path.
      if (this.collectValues && this.rowBuilder.isActive()) {
         if (this.hasArrayPaths && this.arrayPaths.contains(this.rowBuilder.getPath())) {
            super.handleSlot(name);
            return;
         }

         path = this.elementPath.toString();
         if (!this.useColumnMap || !this.columnMap.containsKey(path)) {
            this.rowBuilder.setColumn(path, this.currentValue);
         }
      }

      // Each path that reaches this point ends the element with the flag set to true.
      super.endElement(name, true);
   }

   @Override
   protected void writeRows() throws SqlException {
      boolean rowWritten = false;
      Vector lastValues = null;

      while (this.rowBuilder.nextRow()) {
         this.prepareRow();
         InsertedRow row = this.rowBuffer.getCurrentRow();
         row.setValid(true);
         row.setValues(this.rowBuilder.getValues());
         row.setColumnIndexes(this.rowBuilder.getColumnIndexes());
         // In mode 2 with a parentName, a row is emitted only when the id column is known and
         // non-empty. For example, with idIndex 3 and an empty value at 3, the row is held in
         // lastValues, and only the last held row is kept.
         if (this.groupMode != 2 || StringUtil.isEmpty(this.parentName) || this.idIndex >= 0 && !StringUtil.isEmpty(row.getValue(this.idIndex))) {
            rowWritten = true;
            if (this.rowListener == null) {
               this.rowBuffer.addRow();
            } else {
               this.rowListener.onRow(this.rowBuffer);
            }
         } else {
            lastValues = row.getValues();
         }
      }

      // When no row went out at the root and outer values are wanted, one row flagged
      // @isoutervalue = "true" is built, reusing the last held-back values if there are any.
      if (!rowWritten && this.includeOuterValue && this.atRoot) {
         InsertedRow outerRow = this.rowBuffer.getCurrentRow();
         outerRow.setValid(true);
         HashMap indexes;
         if (lastValues != null) {
            indexes = this.rowBuilder.getColumnIndexes();
            int index;
            if (indexes.containsKey("@isoutervalue")) {
               index = (Integer)indexes.get("@isoutervalue");
            } else {
               // With 4 existing indexes and no flag column, the flag gets index 4, and lastValues
               // is padded with nulls to size 5 before slot 4 is set.
               index = indexes.size();
               indexes.put("@isoutervalue", indexes.size());
            }

            while(lastValues.size() <= index) {
               lastValues.add((Object)null);
            }

            lastValues.set(index, "true");
            outerRow.setValues(lastValues);
         } else {
            // With no held-back row, the flag goes through the builder and finishRow completes the
            // row, so its values include the flag.
            this.rowBuilder.setColumn("/json/@isoutervalue", "@isoutervalue", "true");
            this.rowBuilder.finishRow();
            outerRow.setValues(this.rowBuilder.getValues());
         }

         outerRow.setColumnIndexes(this.rowBuilder.getColumnIndexes());
         if (this.rowListener == null) {
            this.rowBuffer.addRow();
         } else {
            this.rowListener.onRow(this.rowBuffer);
         }
      }
   }

   /**
    * Inside the row (element path longer than the row path), a scalar pushes its own name, while
    * an array or object pushes the name of the stack entry below the top if that entry is an
    * array, else an unnamed segment. At or above the row level, only array items push; anything
    * else resets the path to rootPath.
    */
   private void appendPath(String segment, boolean inArray, boolean isObject) {
      boolean deeper = this.elementPath.length() > this.rowBuilder.getPath().length();
      if (deeper) {
         if (!inArray && !isObject) {
            this.elementPath.push(segment);
         } else {
            // Reads the stack entry below the top, so the stack must hold at least two entries
            // here.
            int parent = this.elementStack.size() - 2;
            if (this.elementStack.getType(parent).equals("[")) {
               this.elementPath.push(this.elementStack.getName(parent));
            } else {
               this.elementPath.pushUnnamed();
            }
         }
      } else {
         boolean arrayItem = inArray && this.isArrayAt(this.elementStack, this.elementStack.size() - 1);
         if (arrayItem) {
            int parent = this.elementStack.size() - 2;
            if (this.elementStack.getType(parent).equals("[")) {
               this.elementPath.push(this.elementStack.getName(parent));
            } else {
               this.elementPath.pushUnnamed();
            }
         } else {
            this.elementPath.reset();
            this.elementPath.assign(this.rootPath.toString());
         }
      }

   }

   /**
    * Uses the same push rules as appendPath but checks no depth and never resets, so the alternate
    * path follows every value whether or not a row is active.
    */
   private void appendAltPath(String segment, boolean inArray, boolean isObject) {
      boolean arrayItem = inArray && this.isArrayAt(this.elementStack, this.elementStack.size() - 1);
      if (arrayItem) {
         int parent = this.elementStack.size() - 2;
         if (this.elementStack.getType(parent).equals("[")) {
            this.altPath.push(this.elementStack.getName(parent));
         } else {
            this.altPath.pushUnnamed();
         }
      } else {
         if (!inArray && !isObject) {
            this.altPath.push(segment);
         } else {
            int parent = this.elementStack.size() - 2;
            if (this.elementStack.getType(parent).equals("[")) {
               this.altPath.push(this.elementStack.getName(parent));
            } else {
               this.altPath.pushUnnamed();
            }
         }

      }
   }

   @Override
   protected void flushPending() throws Exception {
      // Flushing always counts as not nested, so no 2-character allowance is added to the path
      // length in emitIndexedColumn.
      this.emitIndexedColumn(false);
   }

   /**
    * Writes counter columns only while collecting, with a non-zero groupMode, and when the element
    * path is at the row's level or the row path is an array path.
    */
   protected void emitIndexedColumn(boolean nested) throws Exception {
      if (this.isCollecting && this.groupMode != 0) {
         if (this.elementPath.length() == this.rowBuilder.getPath().length() || this.hasArrayPaths && this.arrayPaths.contains(this.rowBuilder.getPath())) {
            String columnPath;
            String currentPath;
            if (this.groupMode == 2) {
               // at the top level of an array path the root path stands in for the element path
               PathBuilder path = this.elementPath.length() == 0 && this.hasArrayPaths ? this.rootPath : this.elementPath;
               currentPath = path.toString();

               int length = currentPath.length();
               // A path exactly minLength long counts a parent; one matching the row path length
               // (plus 2 when nested) writes the parent id (parentName + idColumnName, e.g.
               // "order_id" from counts[0]) and the next child id from counts[1]. Other paths are
               // written only if the row path matches their styled form.
               if (length >= this.minLength) {
                  if (length == this.minLength) {
                     this.counts[0]++;
                  } else if (currentPath.length() + (nested ? 2 : 0) == this.rowBuilder.getPath().length()) {
                     if (!StringUtil.isEmpty(this.parentName)) {
                        path.push(this.parentName + this.idColumnName);
                        columnPath = path.toString();
                        path.pop();
                        if (this.columnMap.containsKey(columnPath)) {
                           this.rowBuilder.setColumn(columnPath, (String)this.columnMap.get(columnPath), StringUtil.valueOf(this.counts[0]));
                        } else {
                           this.rowBuilder.setColumn(columnPath, this.parentName + this.idColumnName, StringUtil.valueOf(this.counts[0]));
                        }
                     }

                     this.counts[1]++;
                     path.push(this.idColumnName);
                     columnPath = path.toString();
                     path.pop();
                     if (this.columnMap.containsKey(columnPath)) {
                        String columnName = (String)this.columnMap.get(columnPath);
                        this.rowBuilder.setColumn(columnPath, columnName, StringUtil.valueOf(this.counts[1]));
                        // The first time the id column name appears in the builder's indexes, its
                        // position is kept for writeRows.
                        if (this.idIndex < 0 && this.rowBuilder.getColumnIndexes().containsKey(columnName)) {
                           this.idIndex = (Integer)this.rowBuilder.getColumnIndexes().get(columnName);
                        }
                     } else {
                        this.rowBuilder.setColumn(columnPath, this.idColumnName, StringUtil.valueOf(this.counts[1]));
                        if (this.idIndex < 0 && this.rowBuilder.getColumnIndexes().containsKey(this.idColumnName)) {
                           this.idIndex = (Integer)this.rowBuilder.getColumnIndexes().get(this.idColumnName);
                        }
                     }
                  } else {
                     String parentPath = PathBuilder.toPath(currentPath, this.pathStyle);
                     if (PathBuilder.matches(this.rowBuilder.getPath(), parentPath)) {
                        if (!StringUtil.isEmpty(this.parentName)) {
                           columnPath = this.rowBuilder.getPath() + "/" + PathBuilder.escape(this.parentName + this.idColumnName, this.pathStyle);
                           if (this.columnMap.containsKey(columnPath)) {
                              this.rowBuilder.setColumn(columnPath, (String)this.columnMap.get(columnPath), StringUtil.valueOf(this.counts[0]));
                           } else {
                              this.rowBuilder.setColumn(columnPath, this.parentName + this.idColumnName, StringUtil.valueOf(this.counts[0]));
                           }
                        }

                        this.counts[1]++;
                        columnPath = parentPath + "/" + PathBuilder.escape(this.idColumnName, this.pathStyle);
                        if (this.columnMap.containsKey(columnPath)) {
                           String columnName = (String)this.columnMap.get(columnPath);
                           this.rowBuilder.setColumn(columnPath, columnName, StringUtil.valueOf(this.counts[1]));
                           if (this.idIndex < 0 && this.rowBuilder.getColumnIndexes().containsKey(columnName)) {
                              this.idIndex = (Integer)this.rowBuilder.getColumnIndexes().get(columnName);
                           }
                        } else {
                           this.rowBuilder.setColumn(columnPath, this.idColumnName, StringUtil.valueOf(this.counts[1]));
                           if (this.idIndex < 0 && this.rowBuilder.getColumnIndexes().containsKey(this.idColumnName)) {
                              this.idIndex = (Integer)this.rowBuilder.getColumnIndexes().get(this.idColumnName);
                           }
                        }
                     }
                  }
               }
            } else if (this.groupMode == 1) {
               int size;
               // The first time a row path is seen, it takes the next free slot, growing the
               // arrays when all are used, and gets a counter of 0 and a name of its path plus
               // separator plus idColumnName.
               if (!this.indexByName.containsKey(this.rowBuilder.getPath())) {
                  size = this.indexByName.size();
                  if (size >= this.counts.length) {
                     this.growBuffers();
                  }

                  this.indexByName.put(this.rowBuilder.getPath(), size);
                  this.counts[size] = 0;
                  this.keyNames[size] = ColumnNames.fromPath(this.rowBuilder.getPath(), this.separator, this.hasArrayPaths) + this.separator + this.idColumnName;
                  // With array paths, a name that repeats an earlier slot's name is rebuilt with
                  // the four-argument fromPath call, so two slots do not share one column name.
                  if (this.hasArrayPaths) {
                     for(int i = size - 1; i >= 0; --i) {
                        if (this.keyNames[size].equals(this.keyNames[i])) {
                           this.keyNames[size] = ColumnNames.fromPath(this.rowBuilder.getPath(), this.separator, this.hasArrayPaths, true) + this.separator + this.idColumnName;
                           break;
                        }
                     }
                  }
               } else {
                  size = (Integer)this.indexByName.get(this.rowBuilder.getPath());
               }

               // Increments before writing, so the first row of a path gets "1", the second "2",
               // and so on.
               this.counts[size]++;
               if (this.hasArrayPaths && this.arrayPaths.contains(this.rowBuilder.getPath())) {
                  currentPath = this.rowBuilder.getPath() + "/" + this.idColumnName;
               } else {
                  this.elementPath.push(this.idColumnName);
                  currentPath = this.elementPath.toString();
                  this.elementPath.pop();
               }

               if (this.columnMap.containsKey(currentPath)) {
                  this.rowBuilder.setColumn(currentPath, (String)this.columnMap.get(currentPath), StringUtil.valueOf(this.counts[size]));
               } else {
                  this.rowBuilder.setColumn(currentPath, this.keyNames[size], StringUtil.valueOf(this.counts[size]));
               }
            }

         }
      }
   }

   private void growBuffers() {
      // Called only when every slot is in use, so copying indexByName.size() entries carries all
      // of them; for example, 12 slots become 24.
      int newLength = this.counts.length * 2;
      int[] newCounts = new int[newLength];
      String[] newKeyNames = new String[newLength];

      for(int i = 0; i < this.indexByName.size(); ++i) {
         newCounts[i] = this.counts[i];
         newKeyNames[i] = this.keyNames[i];
      }

      this.counts = newCounts;
      this.keyNames = newKeyNames;
   }
}
