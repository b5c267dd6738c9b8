/*
 * Checks Settings against a config.cfg written before each test. A new instance must read back
 * saved values, and the available version must come from the stub server, while isUpdated also
 * needs data.pak in the game folder.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsTest {
	// na Linuksie katalog względny 'C:/gra' ma dwukropek na drugim miejscu, jak ścieżka z Windows
	static final String GAME_DIR = "C:/gra";

	@BeforeEach
	void writeConfig() throws IOException {
		Files.createTempDirs();
		new File(GAME_DIR, "bin32").mkdirs();
		// The last line has 21 flags, matching the 21 values of file_settings asserted below.
		java.nio.file.Files.writeString(Path.of(Files.storage_dir, "config.cfg"),
			"EU\n0.000\n" + GAME_DIR + "\n1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1");
	}

	@Test
	void savedSettingsAreReadBack() {
		Settings settings = new Settings();
		settings.setInstalledVersion("1.004");
		settings.setLocale("NA");
		settings.file_settings[8] = 0;
		settings.saveSettingsToFile();

		Settings read = new Settings();
		assertEquals("1.004", read.getInstalledVersion());
		assertEquals(GAME_DIR, read.getGameDirectory());
		assertEquals("NA", read.getLocale());
		// Only index 8 was changed, so the round trip must keep every other flag at 1.
		assertArrayEquals(new int[]{1,1,1,1,1,1,1,1,0,1,1,1,1,1,1,1,1,1,1,1,1}, read.file_settings);
	}

	@Test
	void newestVersionComesFromServerAndIsInstalledOnlyWithDataPak() throws Exception {
		StubServer.start();
		Settings settings = new Settings();
		assertEquals(java.nio.file.Files.readString(StubServer.DATA.resolve("wersja.txt")).trim(), settings.getAvailableVersion());
		settings.updateInstalledVersion();
		File pak = new File(GAME_DIR, "l10n/2_eng/data/data.pak");
		pak.delete();
		assertFalse(settings.isUpdated());
		pak.getParentFile().mkdirs();
		// An empty file is enough, so only the presence of data.pak matters here.
		pak.createNewFile();
		assertTrue(settings.isUpdated());
	}
}
