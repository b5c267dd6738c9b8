/*
 * Holds the launcher's persistent settings and works out which translation archives to download.
 * The constructor builds the config path, then loads the four-line config file or, on first run,
 * looks up the game directory in the Windows registry. After that it asks the web server for the
 * latest version. Other code then reads the locale, directory and version through getters. It
 * calls isUpdated to decide whether to install, and setServerFileNames to fill server_files with
 * download URLs. Saving writes the same four lines in the order that loading expects.
 */
package launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class Settings
{
	private String settings_filename;
	
	/**
	 * When true, the locale EU is rejected on load, so a saved EU config counts as broken.
	 */
	private boolean disableEU = false;
	
	private String available_version = "?.???", installed_version = "0.000", game_dir = "C:\\", locale = "EU"; // locale: EU albo NA
	
	/**
	 * One 0/1 flag per archive group; load accepts only 0 or 1. Each value becomes the folder
	 * segment of a download URL in setServerFileNames.
	 */
	public int []file_settings = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}; // 21 liczb
	/**
	 * setServerFileNames only appends, so calling it twice leaves every URL in the list twice.
	 */
	public ArrayList<String> server_files = new ArrayList<String>();
	
	/**
	 * Joins elements with delim between them but not after the last, e.g. {'a','b'} with "," gives
	 * "a,b"; an empty array gives "".
	 */
	public static String implode(char[] arr, String delim)
	{
		String out = "";
		for (int i = 0; i < arr.length; ++i)
		{
			if (i != 0)
				out += delim;
			out += arr[i];
		}
		return out;
	}
	
	/**
	 * Same as the char version; {1,0,1} with "," gives "1,0,1", the form saved as the fourth
	 * config line.
	 */
	public static String implode(int[] arr, String delim)
	{
		String out = "";
		for (int i = 0; i < arr.length; ++i)
		{
			if (i != 0)
				out += delim;
			out += String.valueOf(arr[i]);
		}
		return out;
	}
	
	/**
	 * Drains a process stream on its own thread, so the child process is not stalled by a full
	 * output pipe while the caller waits for it.
	 */
	static class StreamReader extends Thread
	{
		private InputStream is;
		private StringWriter sw = new StringWriter();

		public StreamReader(InputStream is)
		{
			this.is = is;
		}
		
		/**
		 * An IOException ends the read quietly, so getResult then returns whatever was read up to
		 * that point.
		 */
		public void run()
		{
			try
			{
				int c;
				while ((c = is.read()) != -1)
					sw.write(c);
			}
			catch (IOException e)
			{ 
			} 
		}
		
		public String getResult()
		{
			return sw.toString();
		} 
	}
	
	public void loadGameDirFromRegistry(String location, String key)
	{
		try
		{
			Process process = Runtime.getRuntime().exec("reg query \"" + location + "\" /v " + key); // przyklad: reg query "HKEY_LOCAL_MACHINE\SOFTWARE\Gameforge\AION-LIVE" /v BaseDir
			StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();
			// waitFor and then join, so the reader has consumed all output before getResult is
			// called.
			process.waitFor();
			reader.join();
			String output = reader.getResult();
			
			// reg query prints the value type REG_SZ before the data, so output without it means
			// the key or value was not found.
			if (!output.contains("REG_SZ")) // jakis blad (np. brak klucza w rejestrze)
				return;
			
			String []parsed = output.split("REG_SZ");
			// Takes the text after the last REG_SZ, which is the directory. trim removes only
			// outer spaces, so spaces inside the path are kept.
			String p = parsed[parsed.length-1];
			setGameDirectory(p.trim().replace("\r", "").replace("\n", ""));
			
			System.out.println("Wykryto katalog z gra w rejestrze! Katalog to:" + getGameDirectory());
			JOptionPane.showMessageDialog(null, "Wykryto katalog z gra w rejestrze! Katalog to: " + getGameDirectory());
		}
		catch (Exception e)
		{
			return;
		}
	}
	
	/**
	 * Writes locale, installed_version, game_dir and the joined flags, one per line, in the order
	 * loadSettingsFromFile reads them.
	 */
	public void saveSettingsToFile() // zapisuje ustawienia do pliku
	{
		try
		{
			BufferedWriter save = new BufferedWriter(new FileWriter(settings_filename));
			save.write(locale);
			save.newLine();
			save.write(installed_version);
			save.newLine();
			
			// Only warns; the directory is saved even when it has no bin32.
			if (!isValidGameDirectory())
				JOptionPane.showMessageDialog(null, "Wybrano nieprawidłowy katalog z grą!");
			
			save.write(game_dir);
			save.newLine();
			save.write(implode(file_settings, ","));
			save.close();
		}
		catch (IOException exc)
		{
			JOptionPane.showMessageDialog(null, exc.toString());
		}
	}
	
	private void loadSettingsFromFile() // czyta ustawienia z pliku
	{
		// Lines missing from a short file stay "", which then fails the checks below and marks the
		// file broken.
		String[] c = {"", "", "", ""};
		boolean broken = false;
		
		if (new File(settings_filename).exists() == false)
		{
			JOptionPane.showMessageDialog(null, "To twoje pierwsze uruchomienie launchera. Zajrzyj do Ustawień.");
			
			loadGameDirFromRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Gameforge\\AION-LIVE", "BaseDir"); // wykrywa sciezke do gry w rejestrze
			// Runs after the first lookup, so if both keys exist, this one's directory wins.
			loadGameDirFromRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Gameforge\\AION-LIVE", "BaseDir"); // (dla 64-bitowych systemow)
		}
		else
		{
			try
			{
				BufferedReader load = new BufferedReader(new FileReader(settings_filename));
				String x;
				int i = 0;
				while (i < c.length && (x = load.readLine()) != null)
					c[i++] = x.trim();
					
				// Czy plik jest uszkodzony?
				if (!(c[0].equals("NA") || (c[0].equals("EU") && disableEU == false)))
				{
					broken = true;
					System.out.println("Blad w locale: " + c[0]);
				}
				// Requires exactly one digit, a dot and three digits, e.g. "1.234".
				if (!c[1].matches("[0-9]{1}\\.[0-9]{3}"))
				{
					broken = true;
					System.out.println("Blad w installed_version");
				}
				// Checks for a drive letter path such as "C:\Games". An empty line gives false and
				// so counts as broken.
				if (!c[2].startsWith(":", 1)) // wystarczy sprawdzac, czy dwukropek jest na drugim miejscu
				{
					broken = true;
					System.out.println("Blad w game_dir");
				}
				// With 21 flags the line must be 41 characters: 21 digits and 20 commas.
				if (!c[3].matches("[01](,[01])*") || c[3].length() != file_settings.length*2-1)
				{
					broken = true;
					System.out.println("Blad w file_settings");
				}
				
				load.close();
				
				if (broken)
				{
					JOptionPane.showMessageDialog(null, "Plik z ustawieniami był uszkodzony i został zresetowany. Wprowadź ustawienia od początku.");
					// Nothing has been assigned from the file yet, so this overwrites the file
					// with the current in-memory defaults, which resets it.
					saveSettingsToFile();
				}
				else
				{
					locale = c[0];
					installed_version = c[1];
					game_dir = c[2];
					// The earlier checks guarantee exactly 21 entries of 0 or 1, so this loop
					// stays within file_settings.
					String []a = c[3].split(",");
					for (i = 0; i < a.length; ++i)
						file_settings[i] = Integer.valueOf(a[i]);
													
					if (!isValidGameDirectory())
						JOptionPane.showMessageDialog(null, "Wybrano nieprawidłowy katalog z grą!\n" + game_dir);
					
					printAllSettings();
				}
			}
			catch(FileNotFoundException exc)
			{
				saveSettingsToFile();
			}
			catch(IOException exc)
			{
				JOptionPane.showMessageDialog(null, exc.toString());
			}
		}
	}
	
	public boolean versionChecked()
	{
		// The default "?.???" fails this until checkAvailableVersion stores a line in the right
		// format.
		return available_version.matches("[0-9]{1}\\.[0-9]{3}");
	}
	
	public boolean isUpdated() // czy zainstalowana jest najnowsza wersja
	{
		// NA selects the 1_enu folder and any other locale selects 2_eng.
		String gd = game_dir + Files.SEPARATOR + "l10n" + Files.SEPARATOR + (locale.equals("NA") ? "1_enu" : "2_eng") + Files.SEPARATOR + "data";
		String sciezka = Files.getRealPath(gd) + "data.pak";
		
		System.err.println("Locale: " + locale + "\n" + sciezka);
			
		// True only when the server version is known, equals the installed one, and data.pak
		// exists at the resolved path.
		return versionChecked() && installed_version.equals(available_version) && (new File(sciezka)).exists(); // czy data.pak istnieje
	}
	
	public boolean isValidGameDirectory()
	{
		// A directory counts as a game install only if it has a bin32 subfolder.
		return new File(game_dir + Files.SEPARATOR + "bin32").exists(); // czy istnieje katalog bin32
	}
	
	public String getInstalledVersion()
	{
		return installed_version;
	}
	
	public String getAvailableVersion()
	{
		return available_version;
	}
	
	public String getLocale()
	{
		return locale;
	}
	
	public String getGameDirectory()
	{
		return game_dir;
	}
	
	public void setLocale(String new_locale)
	{
		locale = new_locale;
	}
	
	public void setInstalledVersion(String new_installed_version)
	{
		installed_version = new_installed_version;
	}
	
	/**
	 * Call this after a successful install, so the next save records the server version.
	 */
	public void updateInstalledVersion()
	{
		installed_version = available_version;
	}
	
	public void setGameDirectory(String new_dir)
	{
		game_dir = new_dir;
	}
	
	public void checkAvailableVersion()
	{
		try
		{
			// Only the first response line is read and stored, without checking its format. Errors
			// leave available_version as it was.
			URL version_page = new URL("http://launcher-updates.example/launcher/sprawdz_wersje.php");
			BufferedReader br = new BufferedReader(new InputStreamReader(version_page.openStream()));
			String line = br.readLine(); // odczytujemy wersje z url (ze strony servera)
			if (line != null)
				available_version = line;
			br.close();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void printAllSettings()
	{
		System.out.println("settings_filename: " + settings_filename);
		System.out.println("available_version: " + available_version);
		System.out.println("installed_version: " + installed_version);
		System.out.println("game_dir: " + game_dir);
		System.out.println("locale: " + locale);
		for (int v : file_settings)
			System.out.print(String.valueOf(v));
		System.out.println();
	}
	
	public void setServerFileNames() // tworzy liste adresow plikow na serwerze
	{
		// Each URL is this base, then a flag value as the folder, then the archive name; with
		// locale EU and file_settings[0] = 1, the first URL ends in EU/1/cutscene.zip.
		String server_address = "http://launcher-updates.example/launcher/pliki/" +  locale + "/"; // np. pliki/NA/4/cutscene.zip
	
		server_files.add(server_address + String.valueOf(file_settings[0]) + "/" + "cutscene.zip");
		server_files.add(server_address + String.valueOf(file_settings[1]) + "/" + "dialogs.zip");
		server_files.add(server_address + String.valueOf(file_settings[2]) + "/" + "stringtable_dialog.zip");
		server_files.add(server_address + String.valueOf(file_settings[3]) + "/" + "client_strings_dic_etc.zip");
		server_files.add(server_address + String.valueOf(file_settings[4]) + "/" + "client_strings_etc.zip");
		server_files.add(server_address + String.valueOf(file_settings[5]) + "/" + "client_strings_gossip.zip");
		server_files.add(server_address + String.valueOf(file_settings[6]) + "/" + "client_strings_item_name.zip");
		server_files.add(server_address + String.valueOf(file_settings[7]) + "/" + "client_strings_item_desc.zip");
		// Several archives share one flag; index 6 also selects item2, dic_item and quest item
		// name files, and index 7 selects the matching description files.
		server_files.add(server_address + String.valueOf(file_settings[6]) + "/" + "client_strings_item2_name.zip");
		server_files.add(server_address + String.valueOf(file_settings[7]) + "/" + "client_strings_item2_desc.zip");
		server_files.add(server_address + String.valueOf(file_settings[8]) + "/" + "client_strings_level.zip");
		server_files.add(server_address + String.valueOf(file_settings[9]) + "/" + "client_strings_monster.zip");
		server_files.add(server_address + String.valueOf(file_settings[10]) + "/" + "client_strings_msg.zip");
		server_files.add(server_address + String.valueOf(file_settings[11]) + "/" + "client_strings_npc.zip");
		server_files.add(server_address + String.valueOf(file_settings[12]) + "/" + "client_strings_order.zip");
		server_files.add(server_address + String.valueOf(file_settings[13]) + "/" + "client_strings_funcpet.zip");
		server_files.add(server_address + String.valueOf(file_settings[14]) + "/" + "client_strings_questy.zip");
		server_files.add(server_address + String.valueOf(file_settings[15]) + "/" + "client_strings_skill_name.zip");
		server_files.add(server_address + String.valueOf(file_settings[16]) + "/" + "client_strings_skill_desc.zip");
		server_files.add(server_address + String.valueOf(file_settings[17]) + "/" + "stringtable_tip.zip");
		server_files.add(server_address + String.valueOf(file_settings[18]) + "/" + "client_strings_title_name.zip");
		server_files.add(server_address + String.valueOf(file_settings[19]) + "/" + "client_strings_title_desc.zip");
		
		server_files.add(server_address + String.valueOf(file_settings[2]) + "/" + "client_strings_ui.zip");
		server_files.add(server_address + String.valueOf(file_settings[6]) + "/" + "client_strings_dic_item.zip");
		server_files.add(server_address + String.valueOf(file_settings[9]) + "/" + "client_strings_dic_monster.zip");
		server_files.add(server_address + String.valueOf(file_settings[11]) + "/" + "client_strings_dic_people.zip");
		server_files.add(server_address + String.valueOf(file_settings[8]) + "/" + "client_strings_dic_place.zip");
		
		server_files.add(server_address + String.valueOf(file_settings[6]) + "/" + "client_strings_quest_items_name.zip");
		server_files.add(server_address + String.valueOf(file_settings[7]) + "/" + "client_strings_quest_items_desc.zip");
		
		server_files.add(server_address + String.valueOf(file_settings[2]) + "/" + "ui_html.zip");
		server_files.add(server_address + String.valueOf(file_settings[20]) + "/" + "help.zip");
		server_files.add(server_address + String.valueOf(file_settings[2]) + "/" + "ui_xml.zip");
		
		// These two archives always come from fixed folders 1 and 0, whatever the flags are.
		server_files.add(server_address + "1/fonts.zip");
		server_files.add(server_address + "0/strings_reszta.zip");
	}
	
	Settings()
	{
		// The filename must be set before loading. The version check runs after loading, so a
		// server failure does not stop settings from loading.
		settings_filename = Files.storage_dir + Files.SEPARATOR + "config.cfg";

		loadSettingsFromFile();		
		checkAvailableVersion(); // łączy się z serverem WWW
	}
}
