/*
 * Stand-in for the vendor's upgrade server (http://upgrade.vendor.example/Android/): serves
 * version.txt and the APK files of a folder (stubs/upgrade/ by default) over HTTP on port 80 of the
 * loopback address that the JVM's hosts file (stubs/hosts) gives the server's name. It runs in a
 * process of its own, as the real server does: start() launches it, stop() ends it.
 */
package n2server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpgradeServer {
	private static Process sProcess;
	private static File sFolder;

	/** Serves the folder named by args[0] until the process is ended. */
	public static void main(String[] args) throws IOException {
		sFolder = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(address(), 80), 0);
		server.createContext("/Android/", UpgradeServer::serve);
		server.start();
		System.out.println("ready");
	}

	/** Starts the server process serving the files of folder under /Android/ (version.txt and APKs). */
	public static synchronized void start(File folder) throws Exception {
		stop();
		String self = UpgradeServer.class.getResource("UpgradeServer.class").getPath();
		String classes = self.substring(0, self.length() - "n2server/UpgradeServer.class".length());
		sProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-cp", classes,
				UpgradeServer.class.getName(), folder.getAbsolutePath()).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(sProcess.getInputStream())).readLine();
		if (!"ready".equals(line)) {
			throw new IOException("upgrade server did not start: " + line);
		}
	}

	public static synchronized void stop() throws InterruptedException {
		if (sProcess != null) {
			sProcess.destroy();
			sProcess.waitFor();
			sProcess = null;
		}
	}

	private static InetAddress address() throws IOException {
		return InetAddress.getByName("upgrade.vendor.example");
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/Android/".length());
		File file = new File(sFolder, name);
		if (name.isEmpty() || name.contains("/") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".txt") ? "text/plain; charset=UTF-8"
				: "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
