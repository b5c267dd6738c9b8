/*
 * Table model with one row per Download that registers itself as observer of each, so every change
 * a download reports on the Swing thread refreshes just that row.
 */
package launcher;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JProgressBar;
import javax.swing.table.AbstractTableModel;

/* model tabelki z pobieraniami: jeden wiersz na plik */
public class DownloadsTableModel extends AbstractTableModel implements Observer {
	private static final String[] columnNames = {"Plik", "Rozmiar", "Postęp", "Status"};
	/**
	 * Column 2 reports JProgressBar so the table picks the renderer registered for that class,
	 * while getValueAt supplies the progress as a Float percentage.
	 */
	private static final Class<?>[] columnClasses = {String.class, String.class, JProgressBar.class, String.class};

	private ArrayList<Download> downloadList = new ArrayList<Download>();

	public void addDownload(Download download) {
		download.addObserver(this);
		downloadList.add(download);
		fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
	}

	public Download getDownload(int row) {
		return downloadList.get(row);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Class<?> getColumnClass(int col) {
		return columnClasses[col];
	}

	public int getRowCount() {
		return downloadList.size();
	}

	public Object getValueAt(int row, int col) {
		Download download = downloadList.get(row);
		switch (col) {
			case 0:
				return download.getFileName();
			case 1:
				// An unknown size (-1) shows as empty text; otherwise 2048, for example, shows as
				// 2048 B.
				return download.getSize() == -1 ? "" : download.getSize() + " B";
			case 2:
				return download.getProgress();
			default:
				return Download.STATUSES[download.getStatus()];
		}
	}

	/* pobieranie zgłosiło zmianę - odświeżamy jego wiersz */
	public void update(Observable o, Object arg) {
		// Rows are only appended, so list position equals row index; indexOf matches the observed
		// Download itself, since Download does not override equals.
		int index = downloadList.indexOf(o);
		fireTableRowsUpdated(index, index);
	}
}
