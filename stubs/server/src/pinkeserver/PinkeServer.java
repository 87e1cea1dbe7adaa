package pinkeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend server (which can't be had): JDK only, data in memory, seeded
 * from seed.txt beside it. POST /NAME answers interface NAME with JSON; GET /pic/NAME serves an
 * uploaded picture or one of pics/. Run: java pinkeserver.PinkeServer [port] (default 8765).
 */
public class PinkeServer {
	public interface Api {
		Map<String, Object> handle(Request req) throws Exception;
	}

	public final Db db;
	public final Map<String, byte[]> pics = new HashMap<>();
	private final Map<String, Api> apis = new HashMap<>();
	private final File picDir;
	private HttpServer http;

	public PinkeServer(File dir) throws IOException {
		db = new Db(new File(dir, "seed.txt"));
		picDir = new File(dir, "pics");
		Accounts.install(this);
		Profiles.install(this);
		Posts.install(this);
		Brands.install(this);
		Messages.install(this);
		Mall.install(this);
	}

	public void api(String name, Api api) {
		apis.put(name, api);
	}

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("pic/")) {
				out = picture(path.substring(4));
				type = "image/png";
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else if (apis.containsKey(path)) {
				Request req = new Request(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()),
						"http://" + ex.getRequestHeaders().getFirst("Host") + "/");
				Map<String, Object> reply;
				synchronized (db) {
					reply = apis.get(path).handle(req);
				}
				System.out.println("server: " + path + " " + req.fields + " -> " + reply.get("result"));
				out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				out = Json.write(fail(0, "unknown interface " + path)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private byte[] picture(String name) throws IOException {
		synchronized (db) {
			if (pics.containsKey(name))
				return pics.get(name);
		}
		File f = new File(picDir, name);
		return f.isFile() && f.getParentFile().equals(picDir) ? Files.readAllBytes(f.toPath()) : null;
	}

	/** Keeps an uploaded picture and gives back its name under /pic/. */
	public String savePicture(byte[] data) {
		String name = "up" + (pics.size() + 1) + ".png";
		pics.put(name, data);
		return name;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	/** A reply with result 1. */
	public static Map<String, Object> ok() {
		return fail(1, "");
	}

	/** A reply with the given result and msg. */
	public static Map<String, Object> fail(int result, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", result);
		m.put("msg", msg);
		return m;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new PinkeServer(new File("stubs/server")).start(port);
		System.out.println("pinke stand-in server on http://127.0.0.1:" + port + "/");
	}
}
