/*
 * Zastępczy serwer aktualizacji (stand-in for the launcher's update server, which can't be had
 * here). Serves the paths that the launcher asks for from the data folder stubs/data:
 *   /launcher/sprawdz_wersje_launchera.php  data/wersja_launchera.txt
 *   /launcher/sprawdz_wersje.php            data/wersja.txt
 *   /launcher/licz_pobrania.php?wersja=V    the download counter of V, counted here
 *   /launcher/pobierz_zmiany.php?wersja=V   data/zmiany/<version>.html newer than V, as one page
 *   /launcher/pliki/<locale>/<0|1>/<name>   data/pliki/..., a missing file is answered with 162 bytes
 * The launcher reaches it through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
 * Start from the repository's root: java stubs/UpdateServer.java <port>
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	private static final Path data = Path.of("stubs", "data");
	private static final Map<String, Integer> downloads = new ConcurrentHashMap<String, Integer>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", UpdateServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Serwer aktualizacji na porcie " + args[0] + ", dane: " + data.toAbsolutePath());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		// przez proxy przychodzi cały adres; liczy się tylko ścieżka
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String version = query != null && query.startsWith("wersja=") ? query.substring(7) : "0.000";
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		if (path.equals("/launcher/sprawdz_wersje_launchera.php")) {
			send(exchange, 200, "text/plain", Files.readAllBytes(data.resolve("wersja_launchera.txt")));
		} else if (path.equals("/launcher/sprawdz_wersje.php")) {
			send(exchange, 200, "text/plain", Files.readAllBytes(data.resolve("wersja.txt")));
		} else if (path.equals("/launcher/licz_pobrania.php")) {
			int count = downloads.merge(version, 1, Integer::sum);
			System.out.println("Licznik pobrań wersji " + version + ": " + count);
			send(exchange, 200, "text/plain", String.valueOf(count).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/launcher/pobierz_zmiany.php")) {
			send(exchange, 200, "text/html; charset=UTF-8", changes(version).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/launcher/pliki/") && Files.isRegularFile(data.resolve(path.substring(10)))) {
			send(exchange, 200, "application/zip", Files.readAllBytes(data.resolve(path.substring(10))));
		} else {
			// brak pliku: launcher rozpoznaje go po odpowiedzi długości dokładnie 162 bajtów
			String page = String.format("%-162s", "<html><head><title>404 Not Found</title></head><body><h1>Not Found</h1></body></html>");
			send(exchange, 404, "text/html", page.getBytes(StandardCharsets.US_ASCII));
		}
	}

	/* wpisy z data/zmiany nowsze niż wersja z zapytania, od najstarszego */
	private static String changes(String since) throws IOException {
		try (Stream<Path> entries = Files.list(data.resolve("zmiany"))) {
			StringBuilder page = new StringBuilder("<html><body>");
			for (Path entry : entries.sorted().collect(Collectors.toList())) {
				String name = entry.getFileName().toString().replace(".html", "");
				if (Double.parseDouble(name) > Double.parseDouble(since))
					page.append("<h3>Wersja ").append(name).append("</h3>").append(Files.readString(entry));
			}
			return page.append("</body></html>").toString();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length); // Content-Length
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
