/*
 * Collects copies of audit records. Each added record is copied for the given machine id and this
 * tree, gets the task id as its column index, replaces the original under its parent when it has
 * one, and is kept in insertion order.
 */
package ZenteVan;

import java.util.ArrayList;

public class NodeTree {
    
    private ArrayList<AuditRecord> nodes;
    
    public NodeTree(){
        nodes = new ArrayList<AuditRecord>();
    }
    
    public void addNode(int virtualMachineId, int taskId, AuditRecord nodeRecord) throws Exception {
        Checks.require(nodeRecord != null);
        ColumnSource2 retainedPrefix = nodeRecord.getParent();
        AuditRecord copy = nodeRecord.copyFor(virtualMachineId, this);
        copy.setColumnIndex(taskId);
        if (retainedPrefix != null) {
            retainedPrefix.replaceChild(nodeRecord, copy);
        }
        this.nodes.add(copy);
    }
    
    /**
     * Counts only records that are not pseudo columns, so an empty list or a single such record
     * gives false.
     */
    public boolean hasMultipleActive(){
        int count = 0;
        for (AuditRecord nodeRecord: nodes){
            if (!nodeRecord.isPseudoColumn()){
                count++;
            }
        }
        return count > 1;
    }
    
    /**
     * Returns the tree's own list, so changes made by callers affect it.
     */
    public ArrayList<AuditRecord> getNodes() {
        return nodes;
    }
}
