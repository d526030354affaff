/*
 * Renders table cells with an off-white background for rows the model reports as inactive, and
 * draws those rows as unselected; all other rows take the table's own background.
 */
package ZenteVan;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class HighlightCellRenderer extends DefaultTableCellRenderer {
	public HighlightCellRenderer(ParamTableModel ptm) {
		model = ptm;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable pvTable, Object pvData, boolean pvSelected, boolean pvHasFocus, int pvRow, int pvColumn) {
		if (model.getRowAt(pvRow) instanceof ParamTableView.InactiveRow) {
			setBackground(new Color(245,245,245)); // Off white
			// Off-white rows are never shown as selected
			pvSelected = false;
		}
		else {
			// The background is set on every call because the one renderer component is reused for
			// every cell, so a previous row's colour would otherwise carry over.
			setBackground(pvTable.getBackground());
		}
		
		return super.getTableCellRendererComponent(pvTable, pvData, pvSelected, pvHasFocus, pvRow, pvColumn);
	}
	
	private ParamTableModel model;
}
