/*
 * Stand-in for the outside servers that the app reads and that can't be had here: the Yahoo weather RSS
 * (weather.yahooapis.com/forecastrss), the daily pollen data and forecast pages (pollen.example/jsp/...) and the
 * alarm's daily pollen page (polenes.com/polenes/jsp/...). It answers on 127.0.0.1:80 (stubs/hosts points the host
 * names here through -Djdk.net.hosts.file), building each reply from the request and its own data.properties, in the
 * formats that the app's parsers read. An unknown code gets an empty document, as a server with no data would give.
 */
package stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	private static HttpServer server;
	private static final Properties data = new Properties();

	/** Starts the server once per JVM; later calls find it running. */
	public static synchronized void start() throws IOException {
		// each Robolectric sandbox loads this class anew: the JVM-wide mark is a system property
		if (server != null || System.getProperty("stub.StandInServer") != null)
			return;
		InputStream in = new FileInputStream("stubs/server/stub/data.properties");
		data.load(new InputStreamReader(in, "UTF-8"));
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		System.setProperty("stub.StandInServer", "running");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body;
		String charset = "UTF-8";
		if (path.endsWith("/forecastrss")) {
			body = weather(query.get("p"));
			charset = "ISO-8859-1";
		} else if (path.endsWith("/prediction.jsp")) {
			body = prediction(query.get("prov"));
		} else if (path.endsWith(".jsp")) {
			body = pollen(query.get("prov"));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(Charset.forName(charset));
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return map;
	}

	private static String[] fields(String key) {
		String value = data.getProperty(key);
		return value == null ? null : value.split("\\|", -1);
	}

	/** Yahoo weather RSS for a location code: city|temp|code|humidity|wind. */
	static String weather(String code) {
		String[] w = fields("weather." + code);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n");
		if (w != null)
			xml.append("<yweather:location city=\"").append(escape(w[0])).append("\"/>\n")
					.append("<yweather:wind speed=\"").append(w[4]).append("\"/>\n")
					.append("<yweather:atmosphere humidity=\"").append(w[3]).append("\"/>\n")
					.append("<item>\n<yweather:condition temp=\"").append(w[1]).append("\" code=\"").append(w[2]).append("\"/>\n</item>\n");
		return xml.append("</channel>\n</rss>\n").toString();
	}

	/** Daily pollen counts of a station: id:value,... */
	static String pollen(String station) {
		String counts = data.getProperty("pollen." + station);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<medidas>\n");
		if (counts != null)
			for (String count : counts.split(",")) {
				String[] idValue = count.split(":");
				xml.append("<polen id=\"").append(idValue[0]).append("\" medida=\"").append(idValue[1]).append("\"/>\n");
			}
		return xml.append("</medidas>\n").toString();
	}

	/** Forecast feed of a station: risk|html. */
	static String prediction(String station) {
		String[] p = fields("prediction." + station);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n");
		if (p != null)
			xml.append("<title>").append(escape(station)).append("</title>\n<item>\n<title>").append(escape(station)).append("</title>\n")
					.append("<content:encoded><![CDATA[").append(p[1]).append("]]></content:encoded>\n")
					.append("<customitem><risk>").append(p[0]).append("</risk></customitem>\n</item>\n");
		return xml.append("</channel>\n</rss>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
