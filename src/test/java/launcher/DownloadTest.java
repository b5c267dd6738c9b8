/*
 * Checks that a download overwrites an older, longer local copy with the served bytes and reports
 * COMPLETE on the Swing thread within 20 seconds.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DownloadTest {
	@Test
	void downloadReplacesLocalFileAndNotifiesCompletionOnSwingThread() throws Exception {
		StubServer.start();
		Files.createTempDirs();
		File saved = new File(Files.download_dir, "client_strings_level.zip");
		java.nio.file.Files.write(saved.toPath(), new byte[4000]); // starsza, dłuższa wersja
		URL url = new URL("http://launcher-updates.example/launcher/pliki/EU/1/client_strings_level.zip");
		CountDownLatch complete = new CountDownLatch(1);
		// jak w Launcher.actionAdd: pobieranie tworzone i obserwowane w wątku Swinga
		SwingUtilities.invokeAndWait(() -> {
			// The download thread starts here, but its first notification is queued on the Swing
			// thread behind this block, so the observer is attached before any status arrives.
			Download download = new Download(url);
			download.addObserver((o, arg) -> {
				if (download.getStatus() == Download.COMPLETE && SwingUtilities.isEventDispatchThread())
					complete.countDown();
			});
		});
		assertTrue(complete.await(20, TimeUnit.SECONDS));
		// Identical bytes show that the file was truncated, since otherwise the tail of the longer
		// old copy would remain.
		assertArrayEquals(java.nio.file.Files.readAllBytes(StubServer.DATA.resolve("pliki/EU/1/client_strings_level.zip")),
			java.nio.file.Files.readAllBytes(saved.toPath()));
	}
}
