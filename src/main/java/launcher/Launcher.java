/*
 * Runs the Swing launcher window that installs the game translation and keeps it up to date.
 * `main` first compares this launcher's version with the server's reply, then prepares the temp
 * folders, loads `Settings` into a static field and builds the window. The constructor reads that
 * static field, so it must be set first. The POBIERZ button asks `Files` which server files are
 * missing and queues them as `Download` rows. The launcher observes the selected download; when
 * every row is complete it unpacks and installs the files, records the new installed version and
 * saves the settings. The settings dialog edits `Settings` directly and rolls the changes back on
 * cancel.
 */
package launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import info.clearthought.layout.TableLayout;

/**
 * Main window; it is also the `Observer` registered on whichever `Download` is selected in the
 * table, so progress notifications arrive through `update`.
 */
public class Launcher extends JFrame implements Observer {
	/**
	 * Compared by exact string equality with the first line the version server returns in `main`,
	 * so any difference, not only a newer number, counts as a new version.
	 */
	private static String launcher_version = "1.82";
	/**
	 * When false, `main` skips the network version check entirely and opens the window directly.
	 */
	private static boolean check_launcher_version = true;

	// Table listing downloads.
	private DownloadsTableModel tableModel = new DownloadsTableModel();

	/**
	 * Shows one `Download` per row; its selection decides which download the launcher currently
	 * observes.
	 */
	private JTable table;

	// Button starting the download.
	private JButton addButton;

	// Currently selected download for table.
	private Download selectedDownload;

	// Flag for whether or not table selection is being cleared.
	private boolean clearing;

	/* settings */
	private static Settings settings;
	
	/* menedżer plików */
	private Files files;

	/* true - wyłącza opcję NA */
	private boolean disableNA = true;

	/* elementy pulpitu i jego menu */
	protected JLabel available_version_label = new JLabel();
	/**
	 * Replaced by a fresh label in the constructor before it is placed in the layout.
	 */
	protected JLabel installed_version_label = new JLabel();
	protected final Font label_font = new Font("Arial", Font.BOLD, 16);
	protected final Color green_color = new Color(30, 120, 54);
	protected final Color red_color = new Color(166, 33, 33);
	protected final Color black_color = new Color(0, 0, 0);

	/**
	 * Built once by `generateOptionsForm` and shown inside the settings dialog each time the
	 * Ustawienia button is pressed.
	 */
	protected JPanel options_panel;
	/**
	 * Flat list holding two radios per category: index `i*2` is "angielska" (value 0) and `i*2+1`
	 * is "polska" (value 1). For example, category 3 set to 1 selects index 7.
	 */
	protected ArrayList<JRadioButton> options_filesettings_radios = new ArrayList<JRadioButton>();
	protected ArrayList<ButtonGroup> options_filesettings_radios_groups = new ArrayList<ButtonGroup>();
	/**
	 * Parallel to the tooltips array and indexed like `settings.file_settings`, so that array must
	 * not hold more entries than these 21 labels.
	 */
	protected JLabel[] options_filesettings_labels = new JLabel[]{
		new JLabel("Cutscenki:"),
		new JLabel("Dialogi, zadania:"),
		new JLabel("Interfejs:"),
		new JLabel("Słowniczek:"),
		new JLabel("Gesty:"),
		new JLabel("Okrzyki potworów:"),
		new JLabel("Przedmioty - nazwy:"),
		new JLabel("Przedmioty - opisy:"),
		new JLabel("Regiony:"),
		new JLabel("Potwory:"),
		new JLabel("Komunikaty:"),
		new JLabel("NPC:"),
		new JLabel("Zlecenia:"),
		new JLabel("Zwierzaki:"),
		new JLabel("Zadania - nazwy:"),
		new JLabel("Umiejętności - nazwy:"),
		new JLabel("Umiejętności - opisy:"),
		new JLabel("Porady:"),
		new JLabel("Tytuły - nazwy:"),
		new JLabel("Tytuły - opisy:"),
		new JLabel("Pliki pomocy:")
	};
	/**
	 * Tooltip text uses `<br/>` breaks and is wrapped in `<html>` where it is applied, so Swing
	 * renders it as multi-line HTML.
	 */
	protected String[] options_filesettings_label_tooltips = new String[]{
		"- Napisy do przerywników filmowych wyświetlanych podczas wykonywania zadań",
		"- Treść dialogów<br/>- Treść zadań",
		"- Napisy na przyciskach i w oknach<br/>- Nazwy kanałów czatu<br/>- Nazwy przypisywanych klawiszy<br/>- Większa część komunikatów wyskakujących w okienku<br/>- Linki wstawiane do czatu<br/>- Nazwy klas postaci<br/>- Statystyki postaci<br/>- Domy<br/>- Regulamin",
		"- Nazwy definicji i treść wpisów w słowniczku (słowniczek pojawia się po kliknięciu w podświetlone na niebiesko słowo w treści dialogu)",
		"- Nazwy gestów i komunikaty z nimi związane",
		"- Okrzyki wydawane przez potwory podczas walki",
		"- Nazwy przedmiotów zwykłych, jak i tych związanych z zadaniami",
		"- Opisy przedmiotów zwykłych, jak i tych związanych z zadaniami",
		"- Nazwy regionów i instancji",
		"- Nazwy potworów<br/>- Pozostała część okrzyków wydawanych przez potwory podczas walki",
		"- Komunikaty z walki<br/>- Komunikaty wyskakujące na środku ekranu<br/>- Pozostała część komunikatów wyskakujących w okienku",
		"- Nazwy NPC<br/>- Okrzyki wydawane przez NPC",
		"- Nazwy zleceń<br/>- Nazwy i opisy przedmiotów związanych ze zleceniami",
		"- Nazwy i opisy zwierzaków<br/>- Przedmioty związane ze zwierzakami (np. karma, plecaki)",
		"- Nazwy zadań",
		"- Nazwy umiejętności oraz niektórych efektów użycia przedmiotów",
		"- Opisy umiejętności oraz niektórych efektów użycia przedmiotów",
		"- Porady wyświetlane podczas ładowania mapy",
		"- Nazwy tytułów postaci",
		"- Opisy tytułów postaci",
		"- Pliki pomocy"
	};

	/**
	 * Index 0 stands for locale "NA" and index 1 for "EU"; the dialog code relies on that mapping
	 * when selecting and restoring.
	 */
	protected JRadioButton[] options_radios = new JRadioButton[]{new JRadioButton("NA"), new JRadioButton("EU")};
	
	/* menadżer wybierania ścieżki do gry */
	protected JFileChooser options_gamedirectory_filechooser = new JFileChooser();
	
	/* pole na scieżkę */
	protected JTextField options_gamedirectory_input = new JTextField(20);

	/**
	 * Opens the directory chooser; it is the only way to change the game path, because the text
	 * field beside it is read-only.
	 */
	protected JButton options_gamedirectory_button = new JButton("Przeglądaj");


	/**
	 * Titled panel that wraps the downloads table; `toggleDownloadTable` shows or hides it.
	 */
	protected JPanel downloadsPanel = new JPanel();
	/**
	 * Status line whose colour follows the state: red when an update is available or nothing was
	 * fetched, black while downloading, green once installed.
	 */
	protected JLabel main_message_label = new JLabel(null, null, SwingConstants.CENTER);
	protected JButton settings_button = new JButton("Ustawienia");
	protected JButton changelog_button = new JButton("[Pokaż zmiany]");
	/**
	 * Created but never added to the window; the visible start button is `addButton`.
	 */
	protected JButton download_download_button = new JButton("POBIERZ");
	
	/**
	 * Builds the whole window from the static `settings`, so `main` must assign it before calling
	 * this.
	 */
	public Launcher() {
		setTitle("Launcher spolszczenia do gry AION - wersja " + Launcher.launcher_version);
		// Closing the window ends the process, including any downloads still in progress.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		// Starts the check-and-download flow in `actionAdd`.
		addButton = new JButton("Pobierz");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAdd();
			}
		});

		// Selection changes drive `tableSelectionChanged`, which moves the observer registration
		// to the newly selected download.
		table = new JTable(tableModel);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				tableSelectionChanged();
			}
		});
		// With single selection there is one observed download at a time.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The user cannot interact with the table; the code moves the selection itself through
		// `changeSelection`.
		table.setEnabled(false);

		// Progress cells are drawn as bars on a 0–100 scale with the percentage text painted.
		ProgressRenderer renderer = new ProgressRenderer(0, 100);
		renderer.setStringPainted(true);
		table.setDefaultRenderer(JProgressBar.class, renderer);

		// Rows are made as tall as the progress bar so the bar is not clipped.
		table.setRowHeight((int)renderer.getPreferredSize().getHeight());
		
		downloadsPanel.setBorder(BorderFactory.createTitledBorder("Pobieranie"));
		downloadsPanel.setLayout(new BorderLayout());
		downloadsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		Container pane = getContentPane();
		pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
		
		// Must run before the settings button can work, because it creates `options_panel` and the
		// radio list that the cancel path indexes.
		generateOptionsForm();
		JPanel settings_panel = new JPanel();
		settings_panel.setLayout(new BoxLayout(settings_panel, BoxLayout.LINE_AXIS));
		settings_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JButton link_button = new JButton("Strona projektu");
		link_button.setBorderPainted(false);
		link_button.setBorder(null);
		link_button.setForeground(Color.BLUE);
		link_button.setOpaque(false);
		link_button.setBackground(Color.WHITE);
		link_button.setContentAreaFilled(false);
		link_button.setHorizontalAlignment(SwingConstants.LEFT);
		link_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().browse(new URI("http://www.project.example"));
					} catch (IOException | URISyntaxException ex) {
						
					}
				}
			}
		});
		settings_panel.add(link_button);
		
		// The radio and chooser listeners write into `settings` immediately while the dialog is
		// open, so a snapshot is taken here to undo them.
		settings_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/* stan sprzed okna - przywracany po "Anuluj" */
				int[] old_file_settings = settings.file_settings.clone();
				String old_locale = settings.getLocale(), old_game_dir = settings.getGameDirectory();
				Object[] options_dialog_buttons = {"Zapisz", "Anuluj"};
				// Only "Zapisz" (index 0, `YES_OPTION`) keeps the edits. "Anuluj" or closing the
				// dialog with the window button both fall into the restore branch.
				int options_dialog_button_pressed = JOptionPane.showOptionDialog(null, options_panel, "Ustawienia", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options_dialog_buttons, options_dialog_buttons[0]);
				if (options_dialog_button_pressed == JOptionPane.YES_OPTION) {
					settings.saveSettingsToFile();
					settings.printAllSettings();
					// After saving, the start button is usable only if the chosen game directory
					// is valid.
					addButton.setEnabled(settings.isValidGameDirectory());
				} else {
					// The earlier clone matters here: the radio listeners modify the live array in
					// place, so without a separate copy there would be nothing to restore.
					settings.file_settings = old_file_settings;
					settings.setLocale(old_locale);
					settings.setGameDirectory(old_game_dir);
					// Reselects the radio matching each restored value. Any non-zero value maps to
					// the "polska" radio, e.g. `old_file_settings[2] == 1` selects index 5.
					for (int i = 0; i < old_file_settings.length; i++)
						options_filesettings_radios.get(i*2 + (old_file_settings[i] == 0 ? 0 : 1)).setSelected(true);
					// Any locale other than "NA" restores the EU radio.
					options_radios[old_locale.equals("NA") ? 0 : 1].setSelected(true);
					options_gamedirectory_input.setText(old_game_dir);
				}
			}
		});
		settings_panel.add(Box.createHorizontalGlue());
		settings_panel.add(settings_button);
		pane.add(settings_panel);

		JPanel messages_panel = new JPanel();
		// Columns are a 30-pixel margin, a 0.6 fraction of the free width for captions, two
		// preferred-width columns for the value and the changelog link, and a 10-pixel margin;
		// there are two preferred-height rows.
		double size[][] = new double[][]{{30, 0.6, TableLayout.PREFERRED, TableLayout.PREFERRED, 10}, {TableLayout.PREFERRED, TableLayout.PREFERRED}};
		messages_panel.setLayout(new TableLayout(size));
		JLabel label = new JLabel("Zainstalowana wersja: ");
		label.setFont(label_font);
		// Constraints read column, row, horizontal alignment, vertical alignment, so this caption
		// sits right-aligned and bottom-aligned in column 1, row 0.
		messages_panel.add(label, "1, 0, r, b");
		label = new JLabel("Najnowsza wersja: ");
		label.setFont(label_font);
		messages_panel.add(label, "1, 1, r, b");

		installed_version_label = new JLabel();
		installed_version_label.setFont(label_font);
		messages_panel.add(installed_version_label, "2, 0, l, b");
		available_version_label.setFont(label_font);
		messages_panel.add(available_version_label, "2, 1, l, b");

		// Fills the version labels from `settings` before the window is first shown.
		updateVersionLabels();

		// The changelog link is styled and wired only when an update is pending; otherwise it is
		// never added to the panel.
		if (!settings.isUpdated()) {
			changelog_button.setBorderPainted(false);
			changelog_button.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			changelog_button.setForeground(Color.BLUE);
			changelog_button.setOpaque(false);
			changelog_button.setBackground(Color.WHITE);
			changelog_button.setContentAreaFilled(false);
			changelog_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JTextPane ch = new JTextPane();
					ch.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
					ch.setEditable(false);
					try {
						// The changelog request passes the installed version, so the server can
						// return the changes since that version.
						ch.setPage("http://files.project.example/launcher/pobierz_zmiany.php?wersja=" + settings.getInstalledVersion());
					} catch (IOException ex) {
						// A failed load does not close the dialog; the error text is shown in the
						// pane instead.
						ex.printStackTrace();
						ch.setText("Nie można pobrać listy zmian.\n" + ex.toString());
					}
					// Horizontal scrolling is disabled, so long lines wrap inside the fixed
					// 700×400 area.
					JScrollPane scrollpane = new JScrollPane(ch, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					scrollpane.setPreferredSize(new Dimension(700, 400));

					JOptionPane.showMessageDialog(null, scrollpane);
				}
			});
			messages_panel.add(changelog_button, "3, 1, l, c");
		}
		pane.add(messages_panel);

		main_message_label.setFont(new Font("Arial", Font.BOLD, 20));
		main_message_label.setBorder(BorderFactory.createEmptyBorder(20, 20, 15, 20));
		main_message_label.setAlignmentX(0.5f);
		
		pane.add(main_message_label);

		pane.add(downloadsPanel);

		pane.add(addButton);

		/* wysrodkujmy te badziewia */
		table.setAlignmentX(0.5f);
		// Adds a 10-pixel empty margin around the table's existing border instead of replacing
		// that border.
		table.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10),
				table.getBorder()
			)
		);
		addButton.setAlignmentX(0.5f);

		// Fixed 20-pixel gap at the bottom of the vertical layout.
		pane.add(Box.createRigidArea(new Dimension(0, 20)));
		
		/* w zaleznosci od tego czy jest wymagana aktualizacja
		/* pokazemy tabelke z downloadami oraz wlaczymy przycisk */
		toggleDownloadTable();
	}

	/* zdarzenie rozpoczynające pobieranie */
	private void actionAdd() {
		// Runs on the event thread, so this text may only show once the handler returns or a later
		// repaint occurs.
		main_message_label.setText("Sprawdzam pliki...");

		
		// Temp folders are created again in case they were removed since startup.
		Files.createTempDirs();

		// Server file names must be refreshed from the current settings before asking which ones
		// are missing, because the file choices may have changed in the dialog.
		settings.setServerFileNames();
		ArrayList<String> files_to_download = Files.getFilesToDownload(settings.server_files);
		if (!files_to_download.isEmpty()) {

			String url = "";
			try {
				// Requests the download counter for the available version. Reading the content
				// length makes the request actually reach the server, because `openConnection`
				// alone does not connect. Failures are only printed and the download still goes
				// ahead.
				url = "http://files.project.example/launcher/licz_pobrania.php?wersja=" + settings.getAvailableVersion();
				System.err.println("Zwiększam licznik: " + url);
				URL link = new URL(url);
				URLConnection connection = link.openConnection();
				connection.getContentLength();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Settings and start are locked while downloads run, so the file choices cannot change
			// mid-download.
			settings_button.setEnabled(false);
			addButton.setEnabled(false);
			main_message_label.setForeground(black_color);
			main_message_label.setText("Pobieram pliki...");
			// Each address that passes `verifyUrl` becomes a table row; a rejected one only
			// triggers an error dialog and is skipped.
			for (String u : files_to_download) {
				URL verifiedUrl = verifyUrl(u);
				if (verifiedUrl != null) {
					tableModel.addDownload(new Download(verifiedUrl));
					// Selecting row 0 makes `tableSelectionChanged` attach the launcher as
					// observer to the first download; later passes leave that selection as it is.
					table.changeSelection(0, 0, false, false);
				} else
					JOptionPane.showMessageDialog(
						Launcher.this,
						"Nieprawidłowy adres",
						"Błąd",
						JOptionPane.ERROR_MESSAGE
					);
			}
		} else {
			// Empty list branch: nothing new is fetched, so installation proceeds from whatever is
			// already in the temp download folder.
			main_message_label.setForeground(red_color);
			main_message_label.setText("Nie pobrano żadnych plików!");
			JOptionPane.showMessageDialog(
				null, 
				"Uwaga! Nie pobrano żadnych plików!\n" + 
					"Jeśli chcesz ponownie pobrać pliki, usuń katalog 'pobierane' z folderu 'temp'.\n" + 
					"Za chwilę nastąpi próba zainstalowania spolszczenia z plików obecnych w tym folderze."
			);
			// With an empty table, `updateButtons` sees zero rows and goes straight to unpacking
			// and installing.
			updateButtons();
		}
	}

	/**
	 * Returns null instead of throwing for every rejected input.
	 */
	private URL verifyUrl(String url) {
		if (!url.toLowerCase().startsWith("http://"))
			return null;
		URL verifiedUrl = null;
		try {
			verifiedUrl = new URL(url);
		} catch (Exception e) {
			return null;
		}
		if (verifiedUrl.getFile().length() < 2)
			return null;
		return verifiedUrl;
	}

	/**
	 * Keeps exactly one observer registration, always on the currently selected download.
	 */
	private void tableSelectionChanged() {
		if (selectedDownload != null) {
			// The previous download is unsubscribed first, so it can no longer trigger `update`
			// after the selection moves.
			selectedDownload.deleteObserver(Launcher.this);
		}
		// With no row selected, nothing new is observed and `selectedDownload` keeps its old
		// reference, now detached.
		if (!clearing && table.getSelectedRow() > -1) {
			selectedDownload = tableModel.getDownload(table.getSelectedRow());
			selectedDownload.addObserver(Launcher.this);
			updateButtons();
		}
	}

	/* gdy wszystkie pobierania się zakończyły, wypakowuje i instaluje pliki */
	private void updateButtons() {
		// Scans every row, so a single unfinished download blocks installation.
		boolean allComplete = true;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (tableModel.getDownload(i).getStatus() != Download.COMPLETE) {
				allComplete = false;
			}
		}
		// Zero rows also counts as done, which is how the "nothing to download" path reaches
		// installation.
		if (allComplete || tableModel.getRowCount() == 0) {
			main_message_label.setText("Wypakowywanie plików...");

			/* gdy wszystkie pliki zostały już pobrane, będzie trzeba je 
			/* wypakować i przerzucić do folderu */
			
			files = new Files(settings.getGameDirectory(), main_message_label);
			files.setLocale(settings.getLocale());
			// `run` is called directly here, so unpacking finishes on the calling thread before
			// the version is recorded below.
			files.run();
			
			/* po skończonym pobieraniu i wypakowaniu należy zapisać nową wersję w ustawieniach */
			settings.updateInstalledVersion();
			// The installed version is recorded and saved only after `files.run` returns, so an
			// interrupted install is not marked as current.
			settings.saveSettingsToFile();
			
			/* update labelów */
			updateVersionLabels();
			main_message_label.setForeground(green_color);
			main_message_label.setText("Spolszczenie zostało zainstalowane.");
			
			System.out.println("Skończyłem wypakowywać!");
		}
		
	}
	
	/* Update is called when a Download notifies its observers of any changes. */
	@Override
	public void update(Observable o, Object arg) {
		// Update selected download's buttons.
		if (selectedDownload != null && selectedDownload.equals(o)) {
			// Once the selected download completes, the selection jumps to the first unfinished
			// row. For example, with rows 0 and 1 done and row 2 running, row 2 is selected and
			// becomes the observed download through `tableSelectionChanged`.
			if (selectedDownload.getStatus() == Download.COMPLETE)
				for (int i = 0; i < tableModel.getRowCount(); i++)
					if (tableModel.getDownload(i).getStatus() != Download.COMPLETE) {
						table.changeSelection(i, 0, false, false);
						break;
					} // sprawdźmy czy są jeszcze pobierane pliki, jeśli tak, to zmieńmy selekcję na dalszy plik
			// Called on every notification from the selected download, including progress updates;
			// it only installs once all rows are complete.
			updateButtons();
		}
	}

	/* aktualizujemy labele wersji i ustawiamy je */
	private void updateVersionLabels() {
		// Both labels show the raw version strings held by `settings`.
		available_version_label.setText(settings.getAvailableVersion());
		installed_version_label.setText(settings.getInstalledVersion());
	}

	public static void main(String[] args) {
		// Only the first line of the response is read and treated as the version string.
		if (Launcher.check_launcher_version) {
			try {
				URL version_page = new URL("http://files.project.example/launcher/sprawdz_wersje_launchera.php");
				HttpURLConnection connection = (HttpURLConnection) version_page.openConnection();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String available_version = reader.readLine();
				reader.close();
				// An empty response is turned into an `IOException`, so it takes the same "cannot
				// reach server" exit path as a network failure.
				if (available_version == null) // pusta odpowiedź serwera
					throw new IOException("Pusta odpowiedź serwera");
				System.out.println("Dostępna wersja launchera: " + available_version);
				System.out.println("Zainstalowana wersja launchera: " + Launcher.launcher_version);
				// Any mismatch ends the process after the prompt, whichever answer is chosen;
				// "Tak" only opens the download page first.
				if (!available_version.equals(Launcher.launcher_version)) {
					int wybor = JOptionPane.showOptionDialog(null, 
						"Dostępna jest nowa wersja launchera. Czy chcesz otworzyć stronę, z której można go pobrać?", 
						"Nowa wersja launchera", 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE, 
						null, 
						new String[]{"Tak", "Nie"}, 
						null
					);
					if (wybor == JOptionPane.YES_OPTION) {
						if (Desktop.isDesktopSupported()) {
							try {
								Desktop.getDesktop().browse(new URI("http://www.project.example/index.php?strona=wersja&pobierz=1"));
							} catch (IOException | URISyntaxException ex) {
								
							}
						}
					}
					System.exit(0);
				}
			} catch (MalformedURLException e) {
				// A malformed version address exits silently without a dialog.
				System.exit(0);
			} catch (IOException e) {
				// The launcher will not run without a successful version check; it reports the
				// error and exits.
				JOptionPane.showMessageDialog(null,
					"Nie można pobrać z serwera aktualnej wersji spolszczenia. " + 
					"Przyczyną może być brak połączenia z Internetem lub chwilowe zawieszenie serwera.\n\n" + 
					"Kod błędu:\n" + e.toString()
				);
				System.exit(0);
			}
		}
		
		// Folders are created before `Settings` is built, and `settings` must be assigned before
		// the constructor reads it.
		Files.createTempDirs();
		Files.checkStorageDir(); // upewnij się, że folder na pliki jest stworzony
		settings = new Settings();
		Launcher manager = new Launcher();
		manager.pack();
		manager.setLocationRelativeTo(null);
		manager.setVisible(true);
	}

	/**
	 * Builds the settings panel from the current `settings` values and wires every control to
	 * write back into `settings` straight away.
	 */
	private void generateOptionsForm() {
		options_panel = new JPanel();
		options_panel.setLayout(new BoxLayout(options_panel, BoxLayout.PAGE_AXIS));
		
		// Adds radios in pairs, so for category `i` the list holds its "angielska" radio at `i*2`
		// and its "polska" radio at `i*2+1`. Later code relies on this order.
		for (int i=0; i<settings.file_settings.length; i++) {
			JRadioButton ang = new JRadioButton("angielska");
			// The category index travels in the action command, so each listener parses it back to
			// find which slot of `file_settings` to set.
			ang.setActionCommand(String.valueOf(i));
			ang.setToolTipText("<html>" + options_filesettings_label_tooltips[i] + "</html>");
			ang.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					settings.file_settings[Integer.valueOf(e.getActionCommand())] = 0;
				}
			});
			JRadioButton pol = new JRadioButton("polska");
			pol.setActionCommand(String.valueOf(i));
			pol.setToolTipText("<html>" + options_filesettings_label_tooltips[i] + "</html>");
			pol.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					settings.file_settings[Integer.valueOf(e.getActionCommand())] = 1;
				}
			});
			// The initial choice mirrors the stored value: 0 selects "angielska" and anything else
			// selects "polska".
			if (settings.file_settings[i] == 0)
				ang.setSelected(true);
			else
				pol.setSelected(true);
			options_filesettings_radios.add(ang);
			options_filesettings_radios.add(pol);
			// A group per pair makes the two radios of one category mutually exclusive without
			// affecting other categories.
			ButtonGroup group = new ButtonGroup();
			group.add(options_filesettings_radios.get(i*2));
			group.add(options_filesettings_radios.get(i*2 + 1));
			options_filesettings_radios_groups.add(group);
		}

		// The chooser opens at the current game directory and allows only directories to be
		// picked.
		options_gamedirectory_filechooser.setCurrentDirectory(new File(settings.getGameDirectory()));
		options_gamedirectory_filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		System.out.println(settings.getGameDirectory());


		double [][] size = new double[][]{{TableLayout.FILL, TableLayout.FILL},{TableLayout.PREFERRED}}; 
		JPanel game_version_panel = new JPanel(new TableLayout(size));
		game_version_panel.setBorder(BorderFactory.createTitledBorder("Wersja gry: "));
		// Any stored locale other than "NA" preselects EU.
		if (settings.getLocale().equals("NA"))
			options_radios[0].setSelected(true);
		else
			options_radios[1].setSelected(true);
		// Locale changes are applied to `settings` immediately; the dialog's cancel path puts the
		// old locale back.
		options_radios[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (settings.getLocale() != "NA") {
					settings.setLocale("NA");
				}
			}
		});
		options_radios[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (settings.getLocale() != "EU") {
					settings.setLocale("EU");
				}
			}
		});
		// With `disableNA` set, the NA radio is shown but cannot be chosen.
		if (disableNA) {
			options_radios[0].setEnabled(false);
		}
		game_version_panel.add(options_radios[0], "0, 0, c, c");
		game_version_panel.add(options_radios[1], "1, 0, c, c");
		options_panel.add(game_version_panel);
		
		ButtonGroup game_version_buttongroup = new ButtonGroup();
		game_version_buttongroup.add(options_radios[0]);
		game_version_buttongroup.add(options_radios[1]);

		JPanel game_directory_panel = new JPanel();
		game_directory_panel.setBorder(BorderFactory.createTitledBorder("Katalog z grą: "));
		options_gamedirectory_input.setText(settings.getGameDirectory());
		// The path cannot be typed; it changes only through the chooser, which also writes it to
		// `settings` at once.
		options_gamedirectory_input.setEditable(false);
		options_gamedirectory_input.setFont(new Font( "MonoSpace", Font.PLAIN, 12));
		game_directory_panel.add(options_gamedirectory_input);
		options_gamedirectory_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int result = options_gamedirectory_filechooser.showOpenDialog(Launcher.this);
				if (result == JFileChooser.APPROVE_OPTION) {
					String dir = options_gamedirectory_filechooser.getSelectedFile().toString();
					settings.setGameDirectory(dir);
					System.out.println(settings.getGameDirectory());
					options_gamedirectory_input.setText(settings.getGameDirectory());
				}
			}
		});
		game_directory_panel.add(options_gamedirectory_button);
		options_panel.add(game_directory_panel);
		
		// Columns are caption, 10-pixel gap, "angielska" radio, 10-pixel gap, "polska" radio
		// filling the rest; there is one preferred-height row per category, and the row count must
		// cover `file_settings.length`.
		double [][] size_f = new double[][]{{TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL}, {
			TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
			TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
			TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
			TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
			TableLayout.PREFERRED, TableLayout.PREFERRED}}; 
		JPanel file_settings = new JPanel(new TableLayout(size_f));
		file_settings.setBorder(BorderFactory.createTitledBorder("Pobierane pliki: "));

		// Row `i` takes the label and the radio pair of category `i`, read from the flat list at
		// `i*2` and `i*2+1`.
		for (int i=0; i<settings.file_settings.length; i++) {
			file_settings.add(options_filesettings_labels[i], "0, " + i + ", r, c");
			file_settings.add(options_filesettings_radios.get(i*2), "2, " + i +", l, c");
			file_settings.add(options_filesettings_radios.get(i*2 + 1), "4, " + i +", l, c");
		}
		
		options_panel.add(file_settings);
	}

	/* Ustawiamy czy downloadsPanel będzie widoczny i enabled na podstawie wymogu aktualizacji */
	private void toggleDownloadTable() {
		// Two fixed states: when an update is pending, the downloads table, start button and
		// changelog link are shown. When none is pending, they are all hidden and disabled.
		if (!settings.isUpdated()) { // jeśli nie mamy najnowszej wersji, umożliwiamy pobieranie i pokazujemy tabelkę z downloadami
			main_message_label.setForeground(red_color);
			main_message_label.setText("Dostępna jest nowa wersja.");
			downloadsPanel.setEnabled(true);
			downloadsPanel.setVisible(true); // tabelka
			// Even when an update is pending, downloading stays disabled until the game directory
			// is valid; saving settings re-evaluates this.
			addButton.setEnabled(settings.isValidGameDirectory());
			addButton.setVisible(true);
			changelog_button.setVisible(true);
		} else { // zakładamy, ze nic nie ma do pobrania
			main_message_label.setForeground(green_color);
			main_message_label.setText("Masz najnowszą dostępną wersję spolszczenia.");
			downloadsPanel.setEnabled(false); // jeśli mamy zainstalowaną wersję najnowszą, nie ma co pobierać
			downloadsPanel.setVisible(false);
			addButton.setEnabled(false);
			addButton.setVisible(false);
			changelog_button.setVisible(false);
		}
	}		
}
