/*
 * Starts the stub update server once per test JVM as a child java process run from basedir, with
 * its output in stub.log, and blocks until its port accepts connections. http.proxyPort must hold
 * a port number.
 */
package launcher;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;

/* uruchamia zastępczy serwer aktualizacji z stubs/ raz na wszystkie testy, na porcie z http.proxyPort */
class StubServer {
	static final Path DATA = Path.of(System.getProperty("basedir"), "stubs", "data");
	private static Process process;

	static synchronized void start() throws Exception {
		if (process != null)
			return;
		String port = System.getProperty("http.proxyPort");
		process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/UpdateServer.java", port)
			.directory(new File(System.getProperty("basedir")))
			.redirectErrorStream(true).redirectOutput(new File("stub.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls 150 times, 200 ms apart, giving the server about 30 seconds to start.
		for (int i = 0; i < 150; i++) {
			try (Socket socket = new Socket("localhost", Integer.parseInt(port))) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("Serwer z stubs/ nie wystartował, zob. stub.log");
	}
}
