/*
 * Tree cell renderer that picks its colours for each row just before painting it. Rows that the
 * parameter table model reports as group rows get a fixed light gray background and the tree's
 * foreground text, whether selected or not, so selection never highlights them. Other rows use the
 * tree's normal colours when unselected and the look-and-feel's table selection colours when
 * selected.
 */
package ZenteVan;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree cell renderer that paints group rows with a light gray background
 * and other rows with the table selection colors.
 */
class SelectionHighlightRenderer extends  DefaultTreeCellRenderer {

    public ParamTableModel selectionModel;

    SelectionHighlightRenderer(ParamTableModel selectionModel)  {

        this.selectionModel = selectionModel;
    }
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean isSelected, boolean expanded,
                                                  boolean leaf, int row,
                                                  boolean hasFocus) {

       // All four colours are set in both branches because one renderer instance is reused for
       // every row, so settings left from a group row would otherwise carry over.
       if (selectionModel.getRowAt(row) instanceof ParamTableView.GroupRow) {
           setTextSelectionColor(tree.getForeground());
           setTextNonSelectionColor(tree.getForeground());
           setBackgroundSelectionColor(new Color(245,245,245));
           setBackgroundNonSelectionColor(new Color(245,245,245));
       } else {
           setTextNonSelectionColor(tree.getForeground());
           setBackgroundNonSelectionColor(tree.getBackground());
           setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
           setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
       }



        return super.getTreeCellRendererComponent(tree, value,
                isSelected, expanded, leaf, row, hasFocus);
    }
}
