/*
 * Part of the stand-in for the CropLens server (see CropLensStubServer): reads request bodies.
 * multipart/form-data (what the app's MultipartEntity sends: text parts and file parts named
 * image1), url-encoded forms and query strings; and unpacks the zips the app uploads.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Multipart {

	/** An uploaded file part. */
	static final class FilePart {
		final String fileName;
		final byte[] data;

		FilePart(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	final Map<String, String> fields = new LinkedHashMap<>();
	final Map<String, FilePart> files = new LinkedHashMap<>();

	/** Parses body by its Content-Type; an unknown or missing type gives no fields. */
	static Multipart parse(String contentType, byte[] body) {
		Multipart m = new Multipart();
		if (contentType == null || body.length == 0) {
			return m;
		}
		String lower = contentType.toLowerCase(Locale.ROOT);
		if (lower.startsWith("multipart/")) {
			String boundary = param(contentType, "boundary");
			if (boundary != null) {
				m.parseMultipart(body, boundary);
			}
		} else if (lower.startsWith("application/x-www-form-urlencoded")) {
			m.fields.putAll(query(new String(body, StandardCharsets.UTF_8)));
		}
		return m;
	}

	/** A parameter of a header value, e.g. boundary in "multipart/form-data; boundary=x; charset=y". */
	static String param(String header, String name) {
		for (String piece : header.split(";")) {
			String p = piece.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = p.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	/** Decodes a query string; a repeated name keeps its last value. */
	static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(k), decode(v));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after a delimiter closes the body.
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			// The CRLF before the next delimiter belongs to the delimiter.
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, Math.max(start, end));
			pos = next;
		}
	}

	private void readPart(byte[] body, int start, int end) {
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int split = indexOf(body, headerEnd, start);
		int dataStart;
		if (split < 0 || split > end) {
			split = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (split < 0 || split > end) {
				return;
			}
			dataStart = split + 2;
		} else {
			dataStart = split + 4;
		}
		String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
		String name = null;
		String fileName = null;
		String charset = null;
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
				name = param(line.substring(colon + 1), "name");
				fileName = param(line.substring(colon + 1), "filename");
			} else if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Type")) {
				charset = param(line.substring(colon + 1), "charset");
			}
		}
		if (name == null) {
			return;
		}
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (fileName != null) {
			files.put(name, new FilePart(fileName, data));
		} else {
			// A text part is read by the charset it declares (UTF-8 when it declares none).
			fields.put(name, new String(data, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
		}
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The entries of a zip, by their bare file names (folders inside the zip are dropped). */
	static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				String name = entry.getName().replace('\\', '/');
				name = name.substring(name.lastIndexOf('/') + 1);
				if (!name.isEmpty()) {
					entries.put(name, readAll(in));
				}
			}
		}
		return entries;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
