/*
 * Tests the Files installer against archives placed in its temporary folders. One test builds
 * data.pak from downloaded string fragments, cutscenes and dialogs. The other checks which server
 * archives differ in length from their local copies. Each test starts from freshly emptied and
 * recreated folders.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest {
	/**
	 * The install test expects the first six to be merged into quest and the rest, in pairs, into
	 * skill, item and item2.
	 */
	static final String[] FRAGMENTS = {"order", "questy", "quest_items_name", "quest_items_desc", "title_name", "title_desc",
		"skill_name", "skill_desc", "item_name", "item_desc", "item2_name", "item2_desc"};

	@BeforeEach
	void cleanTemp() throws IOException {
		// The storage folder is deleted when present and the folders are recreated, so every test
		// starts from the same state.
		if (new File(Files.storage_dir).exists())
			Files.delete(new File(Files.storage_dir));
		Files.createTempDirs();
	}

	/* archiwum ZIP z wpisami STORED: nazwa, treść, nazwa, treść... */
	static void zip(File file, String... entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// STORED entries need size and CRC before putNextEntry, otherwise ZipOutputStream
			// throws a ZipException; arguments come in name, content pairs, so an odd count fails
			// on the last name.
			out.setMethod(ZipOutputStream.STORED);
			for (int i = 0; i < entries.length; i += 2) {
				byte[] data = entries[i + 1].getBytes(StandardCharsets.ISO_8859_1);
				ZipEntry entry = new ZipEntry(entries[i]);
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(data);
			}
		}
	}

	@Test
	void installsDataPakFromDownloadedArchives(@TempDir Path game) throws IOException {
		for (String f : FRAGMENTS)
			zip(new File(Files.download_dir, "client_strings_" + f + ".zip"), "strings/client_strings_" + f + ".xml", "<string>" + f + "</string>");
		// The second entry's name climbs out of its folder with ../, and the test later checks
		// that it never lands in the storage folder.
		zip(new File(Files.download_dir, "client_strings_level.zip"), "strings/client_strings_level.xml", "<string>level</string>", "../uciekinier.xml", "x");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(Files.download_dir, "cutscene.zip")))) {
			out.putNextEntry(new ZipEntry("cutscene/c1.xml")); // DEFLATED: rozmiar i CRC dopiero w deskryptorze za danymi
			out.write("cutscena".getBytes());
		}
		zip(new File(Files.download_dir, "dialogs.zip"), "dialogs/d1.xml", "dialog");

		// run is called directly, so the installation has finished when it returns.
		Files files = new Files(game.toString(), new JLabel());
		files.setLocale("EU");
		files.run();

		File pak = game.resolve("l10n/2_eng/data/data.pak").toFile();
		assertTrue(pak.exists());
		try (ZipFile zip = new ZipFile(pak)) {
			String quest = new String(zip.getInputStream(zip.getEntry("strings/client_strings_quest.xml")).readAllBytes(), "ISO-8859-2");
			// The merged quest file joins the six fragments in FRAGMENTS order, one per CRLF line,
			// under a utf-16 XML header inside a strings element.
			assertEquals("<?xml version=\"1.0\" encoding=\"utf-16\"?>\r\n<strings>\r\n<string>order</string>\r\n<string>questy</string>\r\n"
				+ "<string>quest_items_name</string>\r\n<string>quest_items_desc</string>\r\n<string>title_name</string>\r\n<string>title_desc</string>\r\n</strings>", quest);
			for (String joined : new String[]{"skill", "item", "item2", "level"})
				assertTrue(zip.getEntry("strings/client_strings_" + joined + ".xml") != null, joined);
			assertTrue(zip.getEntry("strings/client_strings_order.xml") == null);
			assertEquals("cutscena", new String(zip.getInputStream(zip.getEntry("cutscene/c1.xml")).readAllBytes()));
			assertEquals("dialog", new String(zip.getInputStream(zip.getEntry("dialogs/d1.xml")).readAllBytes()));
			assertEquals(7, zip.size()); // 4 złączone, level, cutscenka, dialog
		}
		assertFalse(new File(Files.storage_dir, "uciekinier.xml").exists());
		// 12 fragments plus level, cutscene and dialogs make 15, so the downloaded archives
		// remain, while the unpack and data folders end empty.
		assertEquals(15, new File(Files.download_dir).list().length);
		assertEquals(0, new File(Files.unpack_dir).list().length);
		assertEquals(0, new File(Files.data_dir).list().length);
	}

	@Test
	void onlyArchivesOfAnotherLengthAreToBeDownloaded() throws Exception {
		StubServer.start();
		String server = "http://launcher-updates.example/launcher/pliki/EU/1/";
		java.nio.file.Files.copy(StubServer.DATA.resolve("pliki/EU/1/cutscene.zip"), Path.of(Files.download_dir, "cutscene.zip")); // ta sama długość
		java.nio.file.Files.writeString(Path.of(Files.download_dir, "dialogs.zip"), "inna długość"); // zmieniony
		// fonts.zip: serwer go nie ma (odpowiedź 162 bajtów), lokalnie też go brak
		List<String> all = List.of(server + "cutscene.zip", server + "dialogs.zip", server + "fonts.zip");
		// Only dialogs.zip is expected: cutscene matches the server length, and fonts.zip,
		// answered with the 162-byte page, is left out. List.of is unmodifiable, so an ArrayList
		// copy is passed.
		assertEquals(List.of(server + "dialogs.zip"), Files.getFilesToDownload(new ArrayList<String>(all)));

		int closed_port;
		// Binding to port 0 and closing again yields a free port with most likely nothing
		// listening, for which -1 is expected.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed_port = socket.getLocalPort();
		}
		assertEquals(-1, Files.isFileUpdated(new URL("http://localhost:" + closed_port + "/cutscene.zip"), new File(Files.download_dir, "cutscene.zip")));
	}
}
