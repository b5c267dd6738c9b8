/*
 * One progress bar is reused for every progress cell and set to that cell's value before painting.
 */
package launcher;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/* pasek postępu w komórce tabelki, w procentach */
public class ProgressRenderer extends JProgressBar implements TableCellRenderer {
	public ProgressRenderer(int min, int max) {
		super(min, max);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// value is the Float percentage from the table model; intValue truncates, so 99.9 shows as
		// 99.
		setValue(((Float) value).intValue());
		return this;
	}
}
