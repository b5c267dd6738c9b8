/*
 * Downloads one URL into the download folder on a thread started by the constructor, copying 8 KB
 * chunks and counting the bytes. After every chunk, and on completion or failure, stateChanged
 * sets the status and notifies observers on the Swing thread. The download waits until they
 * return, so observers such as a table model can read size, progress and status directly.
 */
package launcher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

import javax.swing.SwingUtilities;

/* pobiera jeden plik do katalogu 'pobierane' we własnym wątku */
public class Download extends Observable implements Runnable {
	// opisy statusów, indeksowane numerem statusu
	public static final String STATUSES[] = {"Pobieranie", "Błąd", "Zakończone"};
	/**
	 * Status numbers also index STATUSES, so the constants and the array must stay in the same
	 * order.
	 */
	public static final int DOWNLOADING = 0;
	public static final int ERROR = 1;
	public static final int COMPLETE = 2;

	private URL url;
	private int size = -1; // rozmiar w bajtach, -1 gdy nieznany
	private int downloaded = 0;
	private int status = DOWNLOADING;

	public Download(URL url) {
		this.url = url;
		new Thread(this).start();
	}

	/* nazwa pliku: tekst adresu po ostatnim '/' */
	public String getFileName() {
		String u = url.toString();
		// Example: a URL ending in /pliki/EU/1/cutscene.zip gives cutscene.zip.
		return u.substring(u.lastIndexOf('/') + 1);
	}

	public int getSize() {
		return size;
	}

	public float getProgress() {
		// Casting before dividing avoids integer division: 50 of 200 bytes gives 25.0, while an
		// unknown (-1) or zero size gives 0.
		return size > 0 ? (float)downloaded / size * 100 : 0;
	}

	public int getStatus() {
		return status;
	}

	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// A non-200 answer ends as ERROR before the local file is opened, so an existing copy
			// stays untouched.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				stateChanged(ERROR);
				return;
			}
			// getContentLength returns -1 when the length is unknown or exceeds int range, which
			// keeps the progress at 0.
			size = connection.getContentLength();
			// nadpisuje w całości starszy plik o tej samej nazwie
			try (InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(Files.download_dir + Files.SEPARATOR + getFileName())) {
				byte buffer[] = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					downloaded += read;
					stateChanged(DOWNLOADING);
				}
			}
			stateChanged(COMPLETE);
		} catch (IOException e) {
			e.printStackTrace();
			stateChanged(ERROR);
		}
	}

	/* status zmienia się i obserwatorzy są powiadamiani w wątku Swinga; pobieranie czeka, aż skończą */
	private void stateChanged(final int new_status) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					status = new_status;
					setChanged();
					notifyObservers();
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
