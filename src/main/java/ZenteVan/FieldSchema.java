/*
 * Models a tree of table columns in which dotted names such as a.b.c become nested RECORD nodes,
 * and each child keeps its position under its parent. build inserts names into the tree, firstLeaf
 * and nextLeaf walk its leaves depth first, and buildArrays flattens it through collectFields into
 * five parallel arrays in preorder. Both the walks and the flattening treat any node that
 * isRepeated reports as a single leaf and do not enter it. flattenRecords and includeRecords are
 * copied from parent to child when a child is created, so they take effect only on children added
 * after they are set.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This represents the schema of a field. Fields form a tree, which can be built
 * with build() and flattened into parallel arrays with buildArrays().
 */
public class FieldSchema {

	public static FieldSchema createRoot() {
		return new FieldSchema(null, 0, null, null, null);
	}

	private FieldSchema parent;
	private String name;
	private String fullname;
	private String type;
	private String mode;
	private int index;
	private int depth;
	private boolean includeRecords = true;
	private boolean flattenRecords;
	
    /** children by name, and their names in insertion order **/
	private HashMap<String,FieldSchema> childrenMap;
	/**
	 * The position of a name in childNames equals that child's index field, which lets
	 * getNextSibling find the next child by position.
	 */
	private ArrayList<String> childNames;

	public void setFlattenRecords( boolean val ) {
		flattenRecords = val;
	}
	
	public void setIncludeRecords( boolean val ) {
		includeRecords = val;
	}
	
	public String getFullName() {
		return fullname;
	}

	public String getType() {
		return type;
	}

	public String getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}
	
	public boolean isRepeated() {
		if(type == null) {
			return false;
		}

		// With includeRecords false, every RECORD counts as repeated. With flattenRecords true
		// that is the only case; otherwise a REPEATED mode also counts. The root has a null type
		// and is not repeated. Example: a NULLABLE RECORD with includeRecords true is not
		// repeated, so its children are visited.
		final boolean recordMode = !includeRecords && type.equals("RECORD");
		if( flattenRecords ) {
			return recordMode;
		}
		else {
			return mode.equals("REPEATED") || recordMode;
		}
	}

	private int constructorSubtreeSizes[];
	private int constructorLeafCounts[];
	private boolean constructorRepeatedFlags[];
	private String constructorColumnNames[];
	private int constructorFieldTypes[];

	public int[] getSubtreeSizes() {
		return constructorSubtreeSizes;
	}

	public int[] getLeafCounts() {
		return constructorLeafCounts;
	}

	public boolean[] getRepeatedFlags() {
		return constructorRepeatedFlags;
	}

	public String[] getColumnNames() {
		return constructorColumnNames;
	}

	public int[] getFieldTypes() {
		return constructorFieldTypes;
	}

	public void buildArrays() {
		ArrayList<Integer> subtreeSizes = new ArrayList<>();
		ArrayList<Integer> leafCounts = new ArrayList<>();
		ArrayList<Boolean> repeatedFlags = new ArrayList<>();
		ArrayList<String> columnName = new ArrayList<>();
		ArrayList<Integer> typeCodes = new ArrayList<>();

		// Fills the lists in preorder with one entry per visited node, starting with this node;
		// the returned leaf count is not kept here.
		collectFields(subtreeSizes, leafCounts, repeatedFlags, columnName, typeCodes);
		constructorSubtreeSizes = new int[subtreeSizes.size()];
		for (int iSubtreeNo = 0; iSubtreeNo < subtreeSizes.size(); iSubtreeNo++) {
			constructorSubtreeSizes[iSubtreeNo] = subtreeSizes.get(iSubtreeNo).intValue();
		}

		constructorLeafCounts = new int[leafCounts.size()];
		for (int iLeafCountNo = 0; iLeafCountNo < leafCounts.size(); iLeafCountNo++) {
			constructorLeafCounts[iLeafCountNo] = leafCounts.get(iLeafCountNo).intValue();
		}

		constructorRepeatedFlags = new boolean[repeatedFlags.size()];
		for (int iRepeatedFlagNo = 0; iRepeatedFlagNo < leafCounts.size(); iRepeatedFlagNo++) {
			constructorRepeatedFlags[iRepeatedFlagNo] = repeatedFlags.get(iRepeatedFlagNo).booleanValue();
		}

		constructorColumnNames = new String[columnName.size()];
		for (int iColumnNameNo = 0; iColumnNameNo < columnName.size(); iColumnNameNo++) {
			constructorColumnNames[iColumnNameNo] = columnName.get(iColumnNameNo);
		}

		constructorFieldTypes = new int[typeCodes.size()];
		for (int iTypeNo = 0; iTypeNo < typeCodes.size(); iTypeNo++) {
			constructorFieldTypes[iTypeNo] = typeCodes.get(iTypeNo).intValue();
		}

	}

	/**
	 * Creates a node under the given parent; a null parent makes the root of the tree.
	 * A null mode defaults to "Required".
	 */
	private FieldSchema(FieldSchema parent, int index, String name, String type, String mode) {
		this.parent = parent;
		this.index = index;
		this.name = name;
		this.type = type;
		this.mode = mode;
		childrenMap = new HashMap<>();
		childNames = new ArrayList<>();
		// A mode is set on every node, so isRepeated can call mode.equals without a null check.
		if (this.mode == null) {
			this.mode = "Required";
		}
		if (parent == null) {
			depth = 0;
		} else {
			depth = parent.depth + 1;
			flattenRecords = parent.flattenRecords;
			includeRecords = parent.includeRecords;
		}
		// Children of the root take their bare name as fullname because the root's name is null;
		// deeper nodes join the parent's fullname with a dot, for example a and then a.b.
		if(parent == null || parent.name == null) {
			fullname = name;
		}
		else {
			fullname =  parent.fullname + "." + name;
		}
	}

	public FieldSchema getParent() {
		return parent;
	}

	public FieldSchema getNextSibling() {
		int nextIndex = index + 1;
		// When this is the last child, nextIndex equals the parent's child count and there is no
		// sibling; the parent must be non-null.
		if (nextIndex == parent.childrenMap.size()) {
			return null;
		} else {
			String childName = parent.childNames.get(nextIndex);
			return parent.childrenMap.get(childName);
		}
	}

	public FieldSchema getFirstChild() {
		if (childrenMap.size() > 0) {
			return childrenMap.get(childNames.get(0));
		} else {
			return null;
		}
	}

	public FieldSchema firstLeaf() {
		FieldSchema currentField = this;
		// Descends through first children and stops at a repeated node or a childless node, so a
		// repeated record is returned as a leaf without being entered.
		while (!currentField.isRepeated() && currentField.childrenMap.size() > 0) {
			currentField = currentField.getFirstChild();
		}
		return currentField;
	}

	public FieldSchema nextLeaf() {
		FieldSchema currentField = this;
		// walk up the heirarchy until we find a sibling we can descend to.
		while (true) {
			// Climbs until this node or an ancestor has a next sibling, then returns that
			// sibling's first leaf; reaching the root returns null and ends the walk.
			if (currentField.parent == null) {
				return null;
			} else {
				FieldSchema siblingField = currentField.getNextSibling();
				if (siblingField != null) {
					return siblingField.firstLeaf();
				} else {
					currentField = currentField.parent;
				}
			}
		}
	}

	/**
	 * returns the leaf-fieldcount value.
	 */
	public int collectFields(ArrayList<Integer> subtreeSizes, ArrayList<Integer> leafCounts,
			ArrayList<Boolean> repeatedFlags, ArrayList<String> columnName, ArrayList<Integer> typeCodes) {

		columnName.add(name);

		boolean repeated = isRepeated();
		// A repeated or childless node adds one entry of size 1 and counts as one leaf; a repeated
		// node gets type code 0 instead of the code for its type.
		if (repeated || childrenMap.size() == 0) {
			subtreeSizes.add(Integer.valueOf(1));
			leafCounts.add(Integer.valueOf(1));
			repeatedFlags.add(Boolean.valueOf(repeated));
			typeCodes.add(Integer.valueOf(repeated? 0 : ConnectorCommand.getTypeCode(type)));
			return 1;
		}

		int leafFieldCountValue = 0;
		int subtreeSizeValue = 1; // current column

		// current marks this node's slot so its size and leaf count can be filled in after the
		// children have added their own entries.
		int current = subtreeSizes.size();
		// placeholders, the real values are set once the children are collected
		subtreeSizes.add(Integer.valueOf(0));
		leafCounts.add(Integer.valueOf(0));
		// For an interior node, the repeated flag stays false and the type code stays 0; only size
		// and leaf count are overwritten below.
		repeatedFlags.add(Boolean.valueOf(false));
		typeCodes.add(Integer.valueOf(0));

		for (String childName : childNames) {
			FieldSchema currentChild = childrenMap.get(childName);
			int previousSubtreeCount = subtreeSizes.size();
			leafFieldCountValue += currentChild.collectFields(subtreeSizes, leafCounts, repeatedFlags, columnName,
					typeCodes);
			// The growth of subtreeSizes during a child's call is the number of entries that
			// child's subtree added. Example: a record a with leaf children b and c gets size
			// 1+1+1 = 3 and leaf count 2.
			subtreeSizeValue += (subtreeSizes.size() - previousSubtreeCount);
		}

		subtreeSizes.set(current, Integer.valueOf(subtreeSizeValue));

		leafCounts.set(current, Integer.valueOf(leafFieldCountValue));

		return leafFieldCountValue;
	}

	
	public FieldSchema addChild(String childName, String childType, String childMode) {
		// The new child's index is the current child count, which matches the position its name
		// takes in childNames. A duplicate name adds a second entry to childNames but replaces the
		// map entry.
		FieldSchema newChild = new FieldSchema(this, childrenMap.size(), childName, childType, childMode);
		childNames.add(childName);
		childrenMap.put(childName, newChild);
		return newChild;
	}


	/**
	 * Adds the given dotted field names to the tree, creating the tree when it is null.
	 * Fields are expected in depth-first order; names in repeatedMap are added as REPEATED.
	 */
	public static FieldSchema build(FieldSchema fieldSchema, String fieldNames[], String fieldTypes[],
			HashMap<String,String> repeatedMap) {


		FieldSchema insertAt = fieldSchema;
		if (fieldSchema == null) {
			fieldSchema = createRoot();
			insertAt = fieldSchema;
		}

		for (int iFieldNo = 0; iFieldNo < fieldNames.length; iFieldNo++) {

			String currentName = fieldNames[iFieldNo];

			// Climbs from the last insertion point until its fullname plus a dot is a prefix of
			// the current name; the root, whose fullname is null, stops the climb. This relies on
			// fields arriving in depth-first order.
			while(insertAt.fullname != null && !currentName.startsWith(((insertAt.fullname.equals("")) ? "" : insertAt.fullname + "."))) {
				insertAt = insertAt.parent;
			}
			

			String[] pieces = StringUtil.a(currentName, '.');

			// Creates the intermediate records from the insertion point's depth down to the parent
			// of the last piece, each REPEATED if its dotted name is in repeatedMap and NULLABLE
			// otherwise. Example: after a.x, the name a.b.c stays at a (depth 1), creates record b
			// and then adds c under it.
			for (int iChildNo = insertAt.depth; iChildNo < pieces.length - 1; iChildNo++) {
				String childFullName = (insertAt.fullname == null) ? pieces[iChildNo] : insertAt.fullname + "." + pieces[iChildNo];
				if( repeatedMap.containsKey( childFullName ) ) {
					insertAt = insertAt.addChild(pieces[iChildNo], "RECORD", "REPEATED");
				}
				else {
					insertAt = insertAt.addChild(pieces[iChildNo], "RECORD", "NULLABLE");
				}

			}
			// the last column is a conventional column
			if ( repeatedMap.containsKey(currentName) ) {
				// insertAt is not moved to the new leaf, so the next name starts its climb from
				// the leaf's parent.
				insertAt.addChild(pieces[pieces.length - 1], fieldTypes[iFieldNo], "REPEATED");
			}
			else {
				insertAt.addChild(pieces[pieces.length - 1], fieldTypes[iFieldNo], "NULLABLE");
			}
			
		}

		return fieldSchema;
	}

}
