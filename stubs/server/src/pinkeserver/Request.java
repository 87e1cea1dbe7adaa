package pinkeserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Stand-in backend server (see PinkeServer): One request: the text fields and uploaded files of its multipart/form-data body. */
public class Request {
	public final Map<String, String> fields = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	/** http://host:port/ as the client reached the server. */
	public final String base;

	Request(String contentType, byte[] body, String base) {
		this.base = base;
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return;
		byte[] delim = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = param(head, "name");
			if (param(head, "filename") != null)
				files.put(name, content);
			else
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String param(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The text field key, "" when absent. */
	public String get(String key) {
		String v = fields.get(key);
		return v == null ? "" : v;
	}

	public int getInt(String key, int dflt) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** The page number p, 1 when absent. */
	public int page() {
		return Math.max(1, getInt("p", 1));
	}

	/** The absolute URL of a picture name kept by the server, "" for none. */
	public String picUrl(String name) {
		return name == null || name.isEmpty() ? "" : base + "pic/" + name;
	}
}
