package pinkeserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in backend server (see PinkeServer).
 * The server's data in memory: named tables of records (field name to text). Seeded from a text
 * file whose lines read "table&lt;TAB&gt;field=value&lt;TAB&gt;..."; '#' starts a comment line.
 */
public class Db {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

	Db(File seed) throws IOException {
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\t");
			Map<String, String> rec = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				rec.put(parts[i].substring(0, eq), parts[i].substring(eq + 1).replace("\\n", "\n"));
			}
			table(parts[0]).add(rec);
		}
	}

	public List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The records of table whose fields equal the given field, value pairs. */
	public List<Map<String, String>> where(String table, String... kv) {
		return filter(table, r -> {
			for (int i = 0; i < kv.length; i += 2)
				if (!kv[i + 1].equals(r.get(kv[i])))
					return false;
			return true;
		});
	}

	public List<Map<String, String>> filter(String table, Predicate<Map<String, String>> p) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : table(table))
			if (p.test(r))
				out.add(r);
		return out;
	}

	/** The first record of where(table, kv), or null. */
	public Map<String, String> find(String table, String... kv) {
		List<Map<String, String>> l = where(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds a record; idField, when given, gets the next free number of that field. */
	public Map<String, String> insert(String table, String idField, String... kv) {
		Map<String, String> rec = new LinkedHashMap<>();
		if (idField != null)
			rec.put(idField, String.valueOf(nextId(table, idField)));
		for (int i = 0; i < kv.length; i += 2)
			rec.put(kv[i], kv[i + 1]);
		table(table).add(rec);
		return rec;
	}

	public int nextId(String table, String idField) {
		int max = 0;
		for (Map<String, String> r : table(table))
			max = Math.max(max, num(r, idField));
		return max + 1;
	}

	/** The field as a number, 0 when absent or not a number. */
	public static int num(Map<String, String> rec, String field) {
		try {
			return Integer.parseInt(rec.getOrDefault(field, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Page p (from 1) of size items. */
	public static <T> List<T> page(List<T> all, int p, int size) {
		int from = Math.min(all.size(), (p - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** The time now as the server writes it: "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
