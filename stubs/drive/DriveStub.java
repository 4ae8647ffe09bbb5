/*
 * Stand-in for the Wi-Fi drive (a battery-powered hard drive with its own Wi-Fi), which these
 * machines lack. It answers the drive's HTTP interface as the app calls it, on ports 80 and 8088
 * of one address, and serves a local folder as the drive's disk.
 *
 * Alone:  java stubs/drive/DriveStub.java ADDRESS FOLDER VERSION [APS.xml] [battery_low]
 * e.g.    java stubs/drive/DriveStub.java 127.0.0.2 /tmp/disk 01010200 aps.xml
 * Tests start the same code with DriveStub.start(...).
 */
package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DriveStub {

	/** The model this drive reports to modelcheck.cgi. */
	public static final String MODEL = "BF21-JP";
	/** What dir.cgi puts before a path relative to the disk. */
	static final String ROOT_PATH = "/etc_ro/web/.home/";

	/** Every request as "path?query", in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public volatile boolean lowBattery;
	/** The access point that apcli_connection joined, or null. */
	public volatile String joinedAp;
	/** The date and time zone settime.cgi was given, or null. */
	public volatile String clock;
	public volatile boolean poweredOff;

	private final File disk;
	private final String version;
	private final File aps;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private volatile String pairing;

	public DriveStub(File disk, String version, File aps, boolean lowBattery) {
		this.disk = disk;
		this.version = version;
		this.aps = aps;
		this.lowBattery = lowBattery;
	}

	public static DriveStub start(String address, File disk, String version, File aps,
			boolean lowBattery) throws IOException {
		DriveStub stub = new DriveStub(disk, version, aps, lowBattery);
		stub.listen(address, 80);
		stub.listen(address, 8088);
		return stub;
	}

	public static void main(String[] args) throws Exception {
		File aps = null;
		boolean low = false;
		for (int i = 3; i < args.length; i++) {
			if (args[i].equals("battery_low")) {
				low = true;
			} else {
				aps = new File(args[i]);
			}
		}
		start(args[0], new File(args[1]), args[2], aps, low);
		System.out.println("drive stand-in on " + args[0] + ":80 and :8088, disk " + args[1]);
	}

	private void listen(String address, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				reply(exchange, 500, e.toString());
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		servers.add(server);
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		String cmd = query == null ? "" : query.split("&", 2)[0];
		String arg = query != null && query.contains("&") ? query.split("&", 2)[1] : "";

		if (path.startsWith("/.home/")) {
			// The web server decodes the path as any does: '&' arrives raw or as %26.
			File f = file(ex.getRequestURI().getPath().substring("/.home/".length()));
			if (!f.isFile()) {
				reply(ex, 404, "not found");
				return;
			}
			ex.sendResponseHeaders(200, f.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		} else if (path.equals("/cgi-bin/modelcheck.cgi")) {
			if (cmd.equals("cmd_get_version")) {
				reply(ex, 200, version);
			} else {
				reply(ex, 200, cmd.equals(MODEL) ? (lowBattery ? "ok battery_low" : "ok") : "ng");
			}
		} else if (path.equals("/cgi-bin/settime.cgi")) {
			clock = arg;
			reply(ex, 200, "ok " + arg);
		} else if (path.equals("/cgi-bin/dir.cgi")) {
			reply(ex, 200, list(decode(query == null ? "" : query)));
		} else if (path.equals("/cgi-bin/fileaction.cgi")) {
			File f = file(decode(arg));
			boolean done = cmd.equals("create") ? f.mkdir() : cmd.equals("del") && delete(f);
			reply(ex, 200, done ? "ok" : "ng");
		} else if (path.equals("/cgi-bin/uploadfile.cgi")) {
			upload(ex.getRequestBody());
			reply(ex, 200, "ok");
		} else if (path.equals("/cgi-bin/wireless.cgi")) {
			wireless(ex, cmd, arg);
		} else if (path.equals("/cgi-bin/Aoss.cgi") || path.equals("/cgi-bin/wpsForApple.cgi")
				&& cmd.equals("startwps")) {
			pairing = path;
			reply(ex, 200, "ok");
		} else if (path.equals("/cgi-bin/AossForApple.cgi") || path.equals("/cgi-bin/wpsForApple.cgi")) {
			// The stand-in's button press always pairs once started: OK while a pairing runs.
			boolean wps = path.contains("wps");
			reply(ex, 200, pairing != null && pairing.contains("wps") == wps ? "OK\n" : "NG\n");
		} else if (path.equals("/cgi-bin/killprocess.cgi")) {
			pairing = null;
			reply(ex, 200, "ok");
		} else if (path.equals("/cgi-bin/control.cgi") && cmd.equals("cmd_power_off")) {
			poweredOff = true;
			reply(ex, 200, "ok");
			new Thread(this::stop).start();
		} else if (path.equals("/goform/LoadDefaultSettings")) {
			joinedAp = null;
			reply(ex, 200, "ok");
		} else if (path.startsWith("/mapower/") && path.endsWith(".asp")) {
			String page = path.substring("/mapower/".length(), path.indexOf('_'));
			reply(ex, 200, "<html><body><h1>" + page + "</h1><p>language " + cmd + "</p>"
					+ "<p>access point " + (joinedAp == null ? "none" : escape(joinedAp)) + "</p></body></html>");
		} else {
			reply(ex, 404, "not found");
		}
	}

	/** dir.cgi: the folders and files of one folder of the disk. */
	private String list(String dir) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirList>");
		File[] files = file(dir).listFiles();
		SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String prefix = dir.isEmpty() || dir.endsWith("/") ? dir : dir + "/";
		for (File f : files == null ? new File[0] : files) {
			xml.append("<File><Path>").append(escape(ROOT_PATH + prefix + f.getName()))
				.append("</Path><Name>").append(escape(f.getName()))
				.append("</Name><Dir>").append(f.isDirectory() ? 1 : 0)
				.append("</Dir><Size>").append(f.isDirectory() ? 0 : f.length())
				.append("</Size><Date>").append(date.format(new Date(f.lastModified())))
				.append("</Date></File>");
		}
		return xml.append("</DirList>").toString();
	}

	/** uploadfile.cgi: a head naming the target and its size, then that many raw bytes. */
	private void upload(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("short upload head");
			}
			head.write(b);
		}
		String text = head.toString("ISO-8859-1");
		String target = between(text, "filename=\"", "\"");
		long size = Long.parseLong(between(text, "filesize=\"", "\""));
		File f = file(decode(target));
		try (OutputStream out = Files.newOutputStream(f.toPath())) {
			byte[] buf = new byte[32768];
			long left = size;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	private void wireless(HttpExchange ex, String cmd, String arg) throws Exception {
		if (cmd.startsWith("get_site_survey")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SiteSurvey>");
			if (aps != null) {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aps)
						.getDocumentElement().getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					if (list.item(i) instanceof Element) {
						Element ap = (Element) list.item(i);
						String name = text(ap, "Name");
						xml.append("<AP><Name>").append(escape(name)).append("</Name><Security>")
							.append(escape(text(ap, "Security"))).append("</Security><Channel>")
							.append(text(ap, "Channel")).append("</Channel><Signal>")
							.append(text(ap, "Signal")).append("</Signal><Connected>")
							.append(name.equals(joinedAp) ? 1 : 0).append("</Connected></AP>");
					}
				}
			}
			reply(ex, 200, xml.append("</SiteSurvey>").toString());
		} else if (cmd.equals("apcli_ip_status")) {
			reply(ex, 200, joinedAp == null ? "<Status></Status>"
					: "<Status><IPAddr>192.0.2.10</IPAddr><IPGateWay>192.0.2.1</IPGateWay></Status>");
		} else if (cmd.equals("apcli_connection")) {
			joinedAp = decode(arg.split("&")[0]);
			reply(ex, 200, "ok");
		} else if (cmd.equals("apcli_forget_connection")) {
			joinedAp = null;
			reply(ex, 200, "ok");
		} else {
			reply(ex, 404, "not found");
		}
	}

	private File file(String relative) {
		return new File(disk, relative.replaceFirst("^/+", ""));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}

	/** Percent-decodes a CGI argument; the app sends '&' inside names as %3C. */
	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8).replace('<', '&');
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private static String between(String s, String from, String to) {
		int start = s.indexOf(from) + from.length();
		return s.substring(start, s.indexOf(to, start));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
