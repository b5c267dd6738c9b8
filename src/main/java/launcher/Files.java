/*
 * Turns downloaded archives into one data.pak, installs it in the game folder, and decides which
 * server files need downloading. A run pass does these steps in order. It unpacks every downloaded
 * archive except the cutscene and dialogs ones into unpack_dir. It merges groups of string XML
 * files there. It stores unpack_dir plus those two archives uncompressed in data_dir/data.pak. It
 * moves that file under the game's l10n folder, then clears and recreates the temporary folders.
 * All methods share the static directory fields, which are derived from storage_dir, so initDirs
 * has to be rerun whenever storage_dir changes.
 */
package launcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Runnable so the whole install sequence can run on its own thread while msg shows progress;
 * setLocale must be called before run, because copyPAK calls equals on the locale.
 */
class Files implements Runnable{
    
    
    public final static String SEPARATOR = System.getProperty("file.separator");
    /**
     * Defaults to temp under the working directory; checkStorageDir may replace it with a folder
     * taken from the AION_LAUNCHER environment variable.
     */
    static String storage_dir = System.getProperty("user.dir") + SEPARATOR + "temp";
    static String download_dir = storage_dir + SEPARATOR + "pobierane";
    static String unpack_dir  = storage_dir + SEPARATOR + "wypakowane";
    static String data_dir    = storage_dir + SEPARATOR + "data";
    /**
     * Only the value "NA" is treated specially by copyPAK; any other value selects the 2_eng
     * folder.
     */
    private String locale;

    private String game_dir;
    private JLabel msg;
    
    Files(String gd, JLabel msg){
        this.game_dir = gd;
        this.msg = msg;
    }
    
    @Override
    public void run(){
        System.out.println("Wypakowuję pliki");
        msg.setText("Wypakowuję pliki...");
        unzipFiles();
        System.out.println("Łączę pliki");
        msg.setText("Łączę pliki...");
        joinAllFiles();
        System.out.println("Tworzę plik PAK");
        msg.setText("Tworzę plik PAK...");
        createPAK();
        System.out.println("Kopiuję PAK do katalogu gry");
        msg.setText("Kopiuję PAK do katalogu gry...");
        copyPAK();
        System.out.println("Usuwam tymczasowe pliki");
        msg.setText("Usuwam tymczasowe pliki...");
        // Only the unpack and data folders are removed; download_dir stays, so getFilesToDownload
        // can compare the kept archives' sizes with the server next time. createTempDirs then
        // recreates the two removed folders.
        try {
            delete(new File(unpack_dir));
            delete(new File(data_dir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        createTempDirs();
    }
    
    
    /**
     * The three subfolder fields are computed once at class load, so after storage_dir changes
     * they must be rebuilt here or they would still point at the old location.
     */
    public static void initDirs(){
        download_dir = storage_dir + SEPARATOR + "pobierane";
        unpack_dir  = storage_dir + SEPARATOR + "wypakowane";
        data_dir    = storage_dir + SEPARATOR + "data";
    }
    
    
    /**
     * Acts only when storage_dir is missing; if the environment variable is absent or its folder
     * still does not exist afterwards, a dialog is shown and the process exits.
     */
    public static void checkStorageDir(){
        if(!new File(storage_dir).exists()){
            if(System.getenv("AION_LAUNCHER") != null){
                // The separator is added only when missing, e.g. "D:\Launcher" and "D:\Launcher\"
                // both give "D:\Launcher\temp".
                storage_dir = System.getenv("AION_LAUNCHER")+(System.getenv("AION_LAUNCHER").endsWith(SEPARATOR)?"":SEPARATOR)+"temp";
                initDirs();
                createTempDirs();
                System.out.println("Wykryto zmienną środowiskową. Zmieniam na: " + storage_dir);
            }
            // Sprawdzam
            if(!new File(storage_dir).exists()){
                JOptionPane.showMessageDialog(null, "Program wykrył, że system próbuje zapisywać pliki tymczasowe do folderu:\n"+storage_dir+"\nw którym najprawdopodobniej nie ma launchera!\nAby launcher mógł działać poprawnie, należy dodać nową zmienną środowiskową\no nazwie 'AION_LAUNCHER' i ustawić ją na ścieżkę do folderu z launcherem.");
                System.exit(0);
            }
        }
    }
    
    
    public void setLocale(String l){
        this.locale = l;
    }
    
    
    /**
     * mkdirs also creates missing parents, so this builds storage_dir itself when needed; existing
     * folders are left alone and a failed mkdirs is not reported.
     */
    public static void createTempDirs(){
        String[] dirs_to_create = {download_dir, unpack_dir, data_dir};
        for(String dir: dirs_to_create){
            File f = new File(dir);
            if(!f.exists()){
                f.mkdirs();
            }
        }
    }
    
    
    /**
     * Writes a single XML document to unpack_dir/output: a declaration carrying the encoding
     * argument, an opening main_tag, every line of each source in array order, then the closing
     * tag. The characters themselves are always written as ISO-8859-2.
     */
    public static void joinFiles(String[] files, String output, String main_tag, String encoding){
        try {
            // plik docelowy
            File out_file = new File(unpack_dir + SEPARATOR + output);
            // jeśli plik docelowy istnieje, to usuwam
            if(out_file.exists()){
                // The writer below opens in append mode, so without this delete the new document
                // would be added after the old contents.
                out_file.delete();
            }
            // otwieram w kodowaniu ISO-8859-2
            OutputStreamWriter output_file = new OutputStreamWriter(new FileOutputStream(out_file, true), "ISO-8859-2");
            // Zapisuję główny tag
            output_file.write("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>\r\n<"+main_tag+">");
            // Dopisuję pliki
            for(String rel_file_name: files){
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(unpack_dir + SEPARATOR + rel_file_name), "ISO-8859-2"));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips the original line endings, so every line gets CRLF in front;
                    // the output therefore has CRLF endings whatever the sources used.
                    output_file.write("\r\n"+line);
                }
                br.close();
            }
            // Kończę - zapisuję tag końca
            output_file.write("\r\n</"+main_tag+">");
            // Zamykam plik
            output_file.close();
            
        } catch (IOException exc) {
            // An IOException from any source stops the whole join at that point and is only
            // printed.
            System.err.println(exc.toString());
        }
    }
    
    
    /**
     * Row i of filesToJoin is merged into destFiles[i] with destTags[i] and destEncodings[i], so
     * all four arrays must stay the same length and in the same order; for example, skill_name and
     * skill_desc become client_strings_skill.xml.
     */
    private void joinAllFiles(){
        // FORMAT: pliki_źródłowe, plik_docelowy, kodowanie, main_tag : PRZEKAZYWANE DO JOIN FILES
        String[][] filesToJoin = {
            {"strings"+SEPARATOR+"client_strings_order.xml", "strings"+SEPARATOR+"client_strings_questy.xml", "strings"+SEPARATOR+"client_strings_quest_items_name.xml", "strings"+SEPARATOR+"client_strings_quest_items_desc.xml", "strings"+SEPARATOR+"client_strings_title_name.xml", "strings"+SEPARATOR+"client_strings_title_desc.xml"},
            {"strings"+SEPARATOR+"client_strings_skill_name.xml", "strings"+SEPARATOR+"client_strings_skill_desc.xml"},
            {"strings"+SEPARATOR+"client_strings_item_name.xml", "strings"+SEPARATOR+"client_strings_item_desc.xml"},
            {"strings"+SEPARATOR+"client_strings_item2_name.xml", "strings"+SEPARATOR+"client_strings_item2_desc.xml"}
        };
        String[] destFiles = {"strings"+SEPARATOR+"client_strings_quest.xml", "strings"+SEPARATOR+"client_strings_skill.xml", "strings"+SEPARATOR+"client_strings_item.xml", "strings"+SEPARATOR+"client_strings_item2.xml"};
        String[] destEncodings = new String[] {"utf-16", "utf-16", "utf-16", "utf-16"};
        String[] destTags      = new String[] {"strings", "strings", "strings", "strings"};
        for(int i=0;i<filesToJoin.length;i++){
            Files.joinFiles(filesToJoin[i], destFiles[i], destTags[i], destEncodings[i]);
            // Usuwam niepotrzebne już pliki
            for(String f: filesToJoin[i]){
                System.err.println("Usuwam plik: "+f);
                // The sources are deleted even when the join failed; a failed delete is only
                // logged and does not stop the loop.
                if(!new File(Files.unpack_dir + SEPARATOR + f).delete()){
                    System.err.println("Nie można usunąć pliku: " + f);
                }
            }
        }
    }
    
    /**
     * Closing the stream in try-with-resources writes the archive's central directory; any
     * exception is printed only, so run still goes on to copyPAK.
     */
    private void createPAK(){
        // Tworzymy docelowy plik PAK
        try(ZipOutputStream outputZip = new ZipOutputStream(new FileOutputStream(data_dir + SEPARATOR + "data.pak"))){
            Files.zipDir(outputZip, unpack_dir);
            // Dodaję archiwa Cutscenki i Notki
            Files.addEntriesToZip(outputZip, new File[] {
                new File(download_dir + SEPARATOR + "cutscene.zip"),
                new File(download_dir + SEPARATOR + "dialogs.zip")
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Returns 1 when the local file's length equals the server's Content-Length, 0 when they
     * differ (download needed) and -1 when the connection fails. A missing local file counts as
     * length 0.
     */
    public static int isFileUpdated(URL url, File local){
        int uptodate = 0;
        try {
            long local_length = 0;
            if(local.exists()){ local_length = local.length(); }
            URLConnection connection = url.openConnection();
            connection.connect(); // getContentLength alone would turn a failed connection into -1
            long url_length  = connection.getContentLength();
            
            // Odpowiedź o długości 162 bajtów traktowana jest jak brak pliku
            if(url_length == 162){
                url_length = 0;
            }
            
            System.out.println("Sprawdzam: -- LOCAL: " + String.valueOf(local_length) + " --- URL: " + String.valueOf(url_length) + " -- LOCAL: " + local.getPath() + ", URL: " + url.getPath());
            // Only sizes are compared, so a changed file of the same length counts as up to date;
            // an unknown length (-1) never matches an existing or missing file.
            if(local_length != url_length){
                uptodate = 0;
            }else{
                uptodate = 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            uptodate = -1;
        }    
        return uptodate;
    }
    
    
    /**
     * Moves data.pak into game_dir/l10n/<folder>/data, where locale "NA" gives 1_enu and anything
     * else gives 2_eng, creating the folder chain if it is not found.
     */
    private void copyPAK(){
        // NA -> 1_enu, pozostałe -> 2_eng
        System.err.println("Locale: "+locale);
        String destPath = game_dir+SEPARATOR+"l10n"+SEPARATOR+(locale.equals("NA")?"1_enu":"2_eng")+SEPARATOR+"data";
        String data = getRealPath(destPath);
        // When getRealPath finds nothing, the plain destPath is created with mkdirs so the move
        // below has a target.
        if(data==""){
            // Nie wykryto potrzebnych folderów - wypadało by je utworzyć
            data = destPath;
            (new File(data)).mkdirs();
            System.out.println("Tworzę potrzebne foldery w katalogu gry -- " + data);
        }
        if((new File(data)).exists()){
            try{
                // REPLACE_EXISTING overwrites a data.pak left by an earlier install; after a
                // successful move the file no longer exists in data_dir.
                java.nio.file.Files.move(new File(data_dir + SEPARATOR + "data.pak").toPath(), new File(data + SEPARATOR + "data.pak").toPath(), StandardCopyOption.REPLACE_EXISTING);
                if(new File(data_dir + SEPARATOR + "data.pak").exists()){
                    if(!new File(data).exists()){
                        JOptionPane.showMessageDialog(null, "Niestety, program nie mógł skopiować pliku data.pak do folderu gry\nz powodu braku odpowiednich praw. W celu dokończenia instalacji\nmusisz ręcznie przenieść plik z katalogu:\n'temp"+Files.SEPARATOR+"data.pak'\ndo katalogu:\n'"+data+"data.pak'");
                    }
                }
            }catch(IOException e){
                // Any failure of the move leads to a dialog asking the user to move the file by
                // hand.
                JOptionPane.showMessageDialog(null, "Niestety, program nie mógł skopiować pliku data.pak do folderu gry\nz powodu braku odpowiednich praw. W celu dokończenia instalacji\nmusisz ręcznie przenieść plik z katalogu:\n'temp"+Files.SEPARATOR+"data.pak'\ndo katalogu:\n'"+data+"data.pak'");
            }
        }
    }
    
    
    /**
     * Walks the slices produced by splitting on "@", the separator and "@", skipping slices that
     * end in ":". A slice that exists as given is appended with a trailing separator. If the first
     * checked slice is missing, the result is "". Otherwise the path collected so far is listed
     * and a name matching case-insensitively is appended in its on-disk spelling. For example, an
     * existing single-slice path "C:\Game\l10n\2_eng\data" returns the same path with a trailing
     * separator.
     */
    public static String getRealPath(String pathToCheck){
        StringBuffer path = new StringBuffer();
        // rozbijam stringa
        String[] pathSlices = pathToCheck.split("@"+Files.SEPARATOR+"@");
        nextDir: 
            for(String dir: pathSlices){
                // nie testujemy za bardzo dysku
                if(!dir.endsWith(":")){
                    File currentDir = new File(dir);
                    if(!currentDir.exists()){
                        // w razie czego, jesli pierwszy folder jaki sprawdzam jest zly, to konczymy skanowanie
                        if(path.length() == 0){
                            return "";
                        }
                        // jesli nie istnieje
                        String currentPathFiles[] = (new File(path.toString())).list();
                        // upparzam wszytskie nazwy w lowercase i test
                        for(String file_name: currentPathFiles){
                            if (file_name.toLowerCase().equals(dir.toLowerCase())){
                                // znaleziony, dodajemy parsed do stringbuffera
                                path.append(file_name+Files.SEPARATOR);
                                continue nextDir;
                            }
                        }
                    }else{
                        // jesli znajdziemy sciezke w takim stanie jaki posiadamy, to dopisujemy ta sciezke
                        path.append(currentDir+Files.SEPARATOR);
                    }
                }
            }
        return path.toString();
    }
    
    
    /**
     * Checks each URL against the same-named file in download_dir (text after the last '/'),
     * keeping only those whose sizes differ. One check that fails to connect makes the method
     * return an empty list, so nothing is downloaded. Malformed URLs are printed and skipped.
     */
    public static ArrayList<String> getFilesToDownload(ArrayList<String> server_files){
        ArrayList<String> filestodownload = new ArrayList<String>();
        for(String sv: server_files){
            String fn = sv.substring(sv.lastIndexOf('/')+1);
            try {
                int updated = isFileUpdated(new URL(sv), new File(Files.download_dir+Files.SEPARATOR+fn));
                if(updated == 0){
                    System.out.println("Muszę pobrać: -- LOCAL: " + fn + " --- URL: " + sv);
                    filestodownload.add(sv);
                }else if(updated == -1){
                    JOptionPane.showMessageDialog(null, "Plik: "+fn+" nie może zostać pobrany. Zgłoś to do kogoś z PolarTeamu!");
                    return (new ArrayList<String>());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return filestodownload;
    }
    
    
    /**
     * Extracts every entry of the archive into strDest. Any IOException is printed and ends
     * extraction of that archive, so later entries are not written.
     */
    private static void unzip(String strZipFile, String strDest){
      try{
          System.out.println("Wypakowuję plik: " + strZipFile);
          File fSourceZip = new File(strZipFile);
          ZipFile zipFile = new ZipFile(fSourceZip);
          Enumeration<? extends ZipEntry> e = zipFile.entries();
          while(e.hasMoreElements())
          {
             ZipEntry entry = e.nextElement();
             File destinationFilePath = new File(strDest,entry.getName());
             // Entries whose name resolves outside strDest, such as ones containing "../", are
             // logged and skipped rather than written.
             if(!isInsideDir(destinationFilePath, strDest)){
                System.out.println("Pomijam wpis spoza katalogu docelowego: " + entry.getName());
                continue;
             }
             destinationFilePath.getParentFile().mkdirs();
             if(!entry.isDirectory())
             {
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));             
                int b;
                // Data is copied in 1024-byte chunks, with read reporting how many bytes of the
                // buffer are valid.
                byte buffer[] = new byte[1024];
                FileOutputStream fos = new FileOutputStream(destinationFilePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos,1024);
                while((b=bis.read(buffer,0,1024))!=-1)
                {
                    bos.write(buffer,0,b);
                }
                bos.flush();
                bos.close();
                bis.close();
             }
          }
          zipFile.close();
      }catch(IOException ioe){ System.out.println("IOError :" + ioe +" -- IN FILE: "+strZipFile); }
    }
    
    
    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. The trailing
     * separator on the prefix keeps "/x/output" from being accepted for base "/x/out", while the
     * base folder itself still matches.
     */
    private static boolean isInsideDir(File file, String dir) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    
    
    /**
     * Every file in download_dir except names ending in dialogs.zip or cutscene.zip is passed to
     * unzip; those two are added to the PAK as archives by createPAK instead.
     */
    private void unzipFiles(){
        // Pobieram nazwy plików do wypakowania
        String[] files_to_unzip = new File(download_dir).list();
        for(String file: files_to_unzip){
            System.err.println(file);
            // archiwa dialogs i cutscene trafiają do PAK bez wypakowywania
            if(!file.endsWith("dialogs.zip") && !file.endsWith("cutscene.zip")){
                unzip(download_dir+SEPARATOR+file, unpack_dir);
            }
        }
    }

    
    /**
     * Deletes depth-first, so each folder is empty before its own delete. The first failure throws
     * FileNotFoundException and leaves the remaining files in place.
     */
    public static void delete(File f) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
            delete(c);
            }
        }
        if (!f.delete()) {
            throw new FileNotFoundException("Failed to delete file: " + f);
        }
    }
        
    /**
     * Returns the CRC32 of the whole file, read in 128-byte chunks. A missing file ends the
     * process with status 1, and a read error becomes a RuntimeException.
     */
    private static long doChecksum(String fileName){
        CheckedInputStream cis = null;
        try { 
            // Open the file.
            cis = new CheckedInputStream(new FileInputStream(fileName), new CRC32());
        } catch (FileNotFoundException e) {
            System.err.println("File not found.");
            System.exit(1);
        }
        byte[] buf = new byte[128];
        // Read in the bytes.
        try { 
            while(cis.read(buf) >= 0) { }
        } catch (IOException e) {
            throw new RuntimeException("error while reading file", e);
        }
        // Get the checksum
        long checksum = cis.getChecksum().getValue();
        try {
            cis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return checksum;
    }
    
    /**
     * STORED is set as the default method; addDir still sets it, with size and CRC, on each entry,
     * since STORED output needs both before the entry data.
     */
    private static void zipDir(ZipOutputStream zip_out, String dir) throws Exception {
        File dirObj = new File(dir);
        zip_out.setMethod(ZipOutputStream.STORED);
        addDir(dirObj, zip_out);
    }
    
    /**
     * Adds regular files only, recursing into subfolders; folders get no entries of their own and
     * appear only as parts of the file names.
     */
    static void addDir(File dirObj, ZipOutputStream out) throws IOException {
        File[] files = dirObj.listFiles();
        byte[] tmpBuf = new byte[1024];

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addDir(files[i], out);
                continue;
            }
            
            String fap = files[i].getAbsolutePath();
            // UCINAMY PRE_PATH ABY BYŁO RELACYJNE
            String rel_path = fap.substring(fap.indexOf("wypakowane")+11).replace("\\", "/");
            
            FileInputStream in = new FileInputStream(fap);
            ZipEntry entry = new ZipEntry(rel_path);

            // Compression method - STORED (uncompressed)
            entry.setMethod(ZipEntry.STORED);
            // Each file is read twice, once by doChecksum and once for copying, because STORED
            // entries need the size and CRC before putNextEntry.
            entry.setSize(new File(fap).length());

            // Preparing the CRC Code
            entry.setCrc(Files.doChecksum(fap));

            // Starting to write the new ZipEntry
            out.putNextEntry(entry);
            int len;
            while ((len = in.read(tmpBuf)) > 0) {
                out.write(tmpBuf, 0, len);
            }

            // Closing everythin
            out.closeEntry();
            in.close();
        }
    }
    
    
    /**
     * Copies each entry of each given archive into outputZip uncompressed. A missing or unreadable
     * archive, or an entry name already in outputZip, is printed, and the loop moves on to the
     * next archive.
     */
    public static void addEntriesToZip(ZipOutputStream outputZip, File[] filesToAdd){
        byte[] buf = new byte[1024];

        for (File file : filesToAdd) {
            try {
                // instantiates the bufferstream
                ZipInputStream zipToAdd = new ZipInputStream(new FileInputStream(file));
                ZipFile sourceZip = new ZipFile(file); // central directory, holds sizes kept in data descriptors too
                ZipEntry entry = zipToAdd.getNextEntry();

                while (entry != null) {

                   ZipEntry entryToAdd = new ZipEntry( entry.getName() );
                   // Compression method - STORED (uncompressed)
                   entryToAdd.setMethod(ZipEntry.STORED);
                   // The size and CRC are copied from the source's central directory because STORED
                   // output requires both up front, and the local header may leave them to a data descriptor.
                   ZipEntry sourceEntry = sourceZip.getEntry(entry.getName());
                   entryToAdd.setSize(sourceEntry.getSize());
                   entryToAdd.setCrc(sourceEntry.getCrc());
                   // Starting to write the new ZipEntry
                   outputZip.putNextEntry(entryToAdd);

                   int len;
                   // ZipInputStream returns -1 at the end of the current entry, so each inner loop
                   // copies exactly one entry's decompressed bytes.
                   while ((len = zipToAdd.read(buf)) > 0) {
                       outputZip.write(buf, 0, len);
                   }
                   entry = zipToAdd.getNextEntry();
                }
            zipToAdd.close();
            sourceZip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Rebuilds zipFile from a renamed temporary copy, writing first its own entries and then those
     * of every archive in zipsToAdd, and finally deletes the temporary copy. If the rename fails,
     * a RuntimeException is thrown and zipFile is left as it was.
     */
    public static void addMultiEntriesToExistingZip(File zipFile, File[] zipsToAdd) throws IOException {
        //get a temp file
        File tempFile = File.createTempFile(zipFile.getName(), null);
        //delete it, otherwise you cannot rename your existing zip to it.
        tempFile.delete();

        boolean renameOk=zipFile.renameTo(tempFile);
        if (!renameOk){
            throw new RuntimeException("could not rename the file "+zipFile.getAbsolutePath()+" to "+tempFile.getAbsolutePath());
        }
        byte[] buf = new byte[1024];

        ZipInputStream orginalZip = new ZipInputStream(new FileInputStream(tempFile));
        ZipOutputStream outputZip = new ZipOutputStream(new FileOutputStream(zipFile));
        ZipEntry entry = orginalZip.getNextEntry();
        int len;

        while (entry != null) {
           String name = entry.getName();
           // New entries take ZipOutputStream's default method, so the copied data is compressed
           // again rather than kept in its original form.
           outputZip.putNextEntry(new ZipEntry(name));
           // Transfer bytes from the ZIP file to the output file
           while ((len = orginalZip.read(buf)) > 0) {
               outputZip.write(buf, 0, len);
           }
           entry = orginalZip.getNextEntry();
    }

        // Close the streams        
        orginalZip.close();
        for(File f: zipsToAdd){
            ZipInputStream zta = new ZipInputStream(new FileInputStream(f));
            ZipEntry e = zta.getNextEntry();

            // add files
            while (e != null) {
               String name = e.getName();
                // An entry name already written earlier, from the original or an earlier archive,
                // makes putNextEntry throw a ZipException out of this method.
                outputZip.putNextEntry(new ZipEntry(name));
               while ((len = zta.read(buf)) > 0) {
                   outputZip.write(buf, 0, len);
               }
               e = zta.getNextEntry();
            }
            zta.close();
        }
        outputZip.close();
        // Delete the temporary file
        tempFile.delete();
    }
}
