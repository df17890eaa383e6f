/*
 * Market-data stand-in: a small HTTP server of this project's own, for development and tests only.
 * The real Yahoo, Google, Sina and CNBC pages that the library reads cannot be reached here, so this
 * server answers the same http:// requests (sent to it by the JVM's http.proxyHost/http.proxyPort
 * settings) from the CSV files in stubs/data, computing each answer for the symbols asked.
 * Its answers are shaped after what the library's callers read, nothing more (see ../shared/standin.md).
 *
 * Run: java stubs/MarketStandIn.java PORT [DATA_FOLDER]   (stubs/start does it)
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MarketStandIn {
	// bars by canonical symbol, oldest first: daily {date, open, high, low, close, volume, adjClose},
	// minute {yyyy-MM-dd HH:mm, open, high, low, close, volume}
	static Map<String, List<String[]>> daily = new HashMap<>(), minute = new HashMap<>();
	// {symbol, name, shares outstanding, bid, bid size, ask, ask size}
	static Map<String, String[]> info = new HashMap<>();

	public static void main(String[] args) throws Exception {
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/data");
		load(data.resolve("daily.csv"), daily);
		load(data.resolve("minute.csv"), minute);
		for (String line : rows(data.resolve("info.csv")))
			info.put(canon(line.split(",")[0], null), line.split(","));
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("localhost"));
		System.out.println("market-data stand-in on localhost:" + args[0] + ", data " + data.toAbsolutePath());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> handle(socket)).start();
		}
	}

	static List<String> rows(Path file) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
		lines.remove(0);
		return lines;
	}

	static void load(Path file, Map<String, List<String[]>> into) throws Exception {
		for (String line : rows(file)) {
			String[] f = line.split(",");
			into.computeIfAbsent(canon(f[0], null), k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 1, f.length));
		}
	}

	/** One stock, one key: sh600000, 600000.SS, SHA:600000 and q=600000&x=SHA all give SH600000. */
	static String canon(String s, String exchange) {
		s = s.trim().toUpperCase();
		if (exchange != null && !exchange.isEmpty()) {
			switch (exchange.toUpperCase()) {
			case "SHA": return "SH" + s;
			case "SHE": return "SZ" + s;
			case "HKG": return "HK" + "00000".substring(Math.min(5, s.length())) + s;
			default: return canon(s, null);
			}
		}
		int colon = s.indexOf(':');
		if (colon > 0) return canon(s.substring(colon + 1), s.substring(0, colon));
		if (s.endsWith(".SS")) return canon(s.substring(0, s.length() - 3), "SHA");
		if (s.endsWith(".SZ")) return canon(s.substring(0, s.length() - 3), "SHE");
		if (s.endsWith(".HK")) return canon(s.substring(0, s.length() - 3), "HKG");
		if (s.equals(".INX")) return "^GSPC";
		if (s.equals("VIX")) return "^VIX";
		if (s.startsWith(".")) return "^" + s.substring(1);
		return s;
	}

	static ZoneId zone(String key) {
		if (key.startsWith("SH") || key.startsWith("SZ")) return ZoneId.of("Asia/Shanghai");
		if (key.startsWith("HK")) return ZoneId.of("Asia/Hong_Kong");
		if (key.endsWith(".L")) return ZoneId.of("Europe/London");
		return ZoneId.of("America/New_York");
	}

	/** The daily bar's time: the market's close. */
	static LocalDateTime close(String key, String date) {
		return LocalDate.parse(date).atTime(key.startsWith("SH") || key.startsWith("SZ") ? LocalTime.of(15, 0) : LocalTime.of(16, 0));
	}

	static String[] newest(String key) {
		List<String[]> bars = daily.get(key);
		return bars == null ? null : bars.get(bars.size() - 1);
	}

	static String[] previous(String key) {
		List<String[]> bars = daily.get(key);
		return bars.get(Math.max(0, bars.size() - 2));
	}

	static double num(String s) {
		return Double.parseDouble(s);
	}

	static String fmt(double d) {
		return String.format(Locale.US, Math.abs(d) < 1 ? "%.3f" : "%.2f", d);
	}

	/** Market cap and the like: 615.20B. */
	static String scaled(double d) {
		String[] suffix = { "", "K", "M", "B", "T" };
		int i = 0;
		while (Math.abs(d) >= 1000 && i < 4) { d /= 1000; i++; }
		return String.format(Locale.US, "%.2f", d) + suffix[i];
	}

	static Map<String, String> query(URI uri) {
		Map<String, String> params = new LinkedHashMap<>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	/** One request a connection: the request line and headers in, a response with Content-Length out, then close. */
	static void handle(Socket socket) {
		try (socket; OutputStream out = socket.getOutputStream()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String request = in.readLine(), hostHeader = "";
			if (request == null) return; // stubs/start's probe
			String target = request.split(" ")[1];
			for (String line; (line = in.readLine()) != null && !line.isEmpty();)
				if (line.regionMatches(true, 0, "Host:", 0, 5)) hostHeader = line.substring(5).trim();
			// the real sites took characters that java.net.URI refuses, such as the ^ of an index symbol
			StringBuilder encoded = new StringBuilder();
			for (char c : target.toCharArray())
				encoded.append("^|\"<>{}`\\".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
			URI uri = new URI(encoded.toString());
			String host = uri.getHost() != null ? uri.getHost() : hostHeader.split(":")[0];
			String path = URLDecoder.decode(uri.getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
			Map<String, String> q = query(uri);
			String body = null, type = "text/html; charset=UTF-8";
			Charset charset = StandardCharsets.UTF_8;
			if (host.equals("finance.yahoo.com") && path.startsWith("/quotes/") && path.endsWith("/view/v1"))
				body = yahooBasic(path.substring(8, path.length() - 8));
			else if (host.equals("finance.yahoo.com") && path.startsWith("/quotes/"))
				body = yahooQuotes(path.substring(8));
			else if (host.equals("finance.yahoo.com") && path.equals("/q/ecn"))
				body = yahooOrderBook(q.get("s").split(" ")[0]);
			else if (host.equals("finance.yahoo.com") && path.equals("/q"))
				body = yahooFull(q.get("s"));
			else if (host.equals("ichart.finance.yahoo.com") && path.equals("/table.csv")) {
				body = yahooCsv(q.get("s"));
				type = "text/csv";
			} else if (host.equals("query.yahooapis.com")) {
				body = yql(q.get("q"));
				type = "text/xml; charset=UTF-8";
			} else if (host.equals("query1.finance.yahoo.com")) {
				body = yahooJson(q.get("symbols"));
				type = "application/json";
			} else if (host.equals("finance.google.com") && path.equals("/finance/info"))
				body = googleInfo(q.get("q"));
			else if (host.equals("www.google.com") && path.equals("/finance/getprices")) {
				body = googlePrices(q);
				type = "text/plain";
			} else if (host.equals("www.google.com") && path.equals("/finance/historical"))
				body = googleHistory(q.get("q"), Integer.parseInt(q.get("start")), Integer.parseInt(q.get("num")));
			else if (host.equals("hq.sinajs.cn") && path.startsWith("/list=")) {
				body = sinaList(path.substring(6));
				charset = Charset.forName("GBK");
				type = "text/plain; charset=GBK";
			} else if (host.equals("stock.finance.sina.com.cn") && path.startsWith("/hkstock/quotes/")) {
				body = sinaHKPage(path.substring(16).replace(".html", ""));
				charset = Charset.forName("GBK");
				type = "text/html; charset=GBK";
			} else if (host.equals("data.cnbc.com") && path.startsWith("/quotes/"))
				body = cnbc(path.substring(8));
			byte[] bytes = (body == null ? "not found" : body).getBytes(charset);
			out.write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
					+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- Yahoo

	static String yahooQuotes(String symbols) {
		StringBuilder rows = new StringBuilder();
		for (String s : symbols.split(",")) {
			String[] bar = s.isBlank() ? null : newest(canon(s, null));
			if (bar != null)
				rows.append("<tr><td>* ").append(s.toUpperCase()).append("</td><td>")
						.append(LocalDate.parse(bar[0]).format(DateTimeFormatter.ofPattern("MMM dd", Locale.US)))
						.append("</td><td>").append(bar[4]).append("</td></tr>\n");
		}
		return "<html><body><table><tbody><tr><td>Symbol</td><td>Time</td><td>Price</td></tr></tbody></table>\n"
				+ "<table><tbody>\n" + rows + "</tbody></table></body></html>";
	}

	static String yahooBasic(String symbols) {
		StringBuilder rows = new StringBuilder();
		for (String s : symbols.split(",")) {
			if (s.isBlank()) continue;
			String key = canon(s, null);
			String[] bar = newest(key), cells = new String[15];
			java.util.Arrays.fill(cells, "-");
			cells[0] = "*";
			cells[1] = s.toUpperCase();
			if (bar != null) {
				List<String[]> bars = daily.get(key);
				double price = num(bar[4]), prev = num(previous(key)[4]), avg = 0;
				int n = Math.min(30, bars.size());
				for (int i = bars.size() - n; i < bars.size(); i++)
					avg += num(bars.get(i)[5]) / n;
				String[] company = info.get(key);
				// The trade time is always 4:00PM here, whereas a live quote page shows the time
				// of the latest trade.
				cells[3] = "4:00PM";
				cells[4] = bar[4];
				cells[5] = fmt(price - prev);
				cells[6] = String.format(Locale.US, "%.2f%%", (price - prev) / prev * 100);
				cells[7] = bar[3];
				cells[8] = bar[2];
				cells[9] = bar[5];
				cells[10] = String.valueOf(Math.round(avg));
				if (company != null && num(company[2]) > 0)
					cells[11] = scaled(price * num(company[2]));
				if (bars.size() > 21)
					cells[14] = String.format(Locale.US, "%.2f%%", (price / num(bars.get(bars.size() - 22)[4]) - 1) * 100);
			}
			rows.append("<tr><td>").append(String.join("</td><td>", cells)).append("</td></tr>\n");
		}
		return "<html><body><table><tbody><tr><td>My Portfolio</td></tr></tbody></table>\n"
				+ "<table><thead><tr><th>Symbol</th></tr></thead><tbody>\n" + rows + "</tbody></table></body></html>";
	}

	static String yahooOrderBook(String symbol) {
		String key = canon(symbol, null);
		String[] bar = newest(key), company = info.get(key);
		if (bar == null || company == null) return null;
		return "<html><body><table><tbody><tr><td>" + symbol.toUpperCase() + "</td></tr></tbody></table>\n<table><tbody>\n"
				+ "<tr><td>Last Trade:</td><td>" + bar[4] + "</td></tr>\n"
				+ "<tr><td>Trade Time:</td><td>4:00PM EST</td></tr>\n"
				+ "<tr><td>Prev Close:</td><td>" + previous(key)[4] + "</td></tr>\n"
				+ "<tr><td>Bid:</td><td>" + company[3] + " x " + company[4] + "</td></tr>\n"
				+ "<tr><td>Ask:</td><td>" + company[5] + " x " + company[6] + "</td></tr>\n"
				+ "</tbody></table></body></html>";
	}

	static String yahooFull(String symbol) {
		String key = canon(symbol, null);
		String[] bar = newest(key), company = info.get(key);
		if (bar == null) return null;
		String cap = company != null && num(company[2]) > 0 ? scaled(num(bar[4]) * num(company[2])) : "N/A";
		return "<html><body><table><tbody><tr><td>" + symbol.toUpperCase() + "</td></tr></tbody></table>\n"
				+ "<span class=\"time_rtq_ticker\">" + bar[4] + "</span>\n<table><tbody>\n"
				+ "<tr><th>Prev Close:</th><td>" + previous(key)[4] + "</td></tr>\n"
				+ "<tr><th>Open:</th><td>" + bar[1] + "</td></tr>\n"
				+ "<tr><th>Bid:</th><td>" + (company == null ? "N/A" : company[3]) + "</td></tr>\n"
				+ "<tr><th>Ask:</th><td>" + (company == null ? "N/A" : company[5]) + "</td></tr>\n"
				+ "</tbody></table>\n<table><tbody>\n"
				+ "<tr><th>Day's Low:</th><td>" + bar[3] + "</td></tr>\n"
				+ "<tr><th>Day's High:</th><td>" + bar[2] + "</td></tr>\n"
				+ "<tr><th>Volume:</th><td>" + bar[5] + "</td></tr>\n"
				+ "<tr><th>Market Cap:</th><td>" + cap + "</td></tr>\n"
				+ "</tbody></table></body></html>";
	}

	static String yahooCsv(String symbol) {
		// Only s is read; the date-range parameters that Yahoo's table.csv service honoured are
		// ignored, so the whole history comes back.
		List<String[]> bars = daily.get(canon(symbol, null));
		if (bars == null) return null;
		StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Volume,Adj Close\n");
		for (int i = bars.size() - 1; i >= 0; i--)
			csv.append(String.join(",", bars.get(i))).append('\n');
		return csv.toString();
	}

	/** q: select * from yahoo.finance.quotes where symbol in ("SYM") */
	static String yql(String select) {
		String symbol = select.substring(select.indexOf("(\"") + 2, select.indexOf("\")"));
		String[] bar = newest(canon(symbol, null));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query><results><quote symbol=\"" + symbol + "\">");
		if (bar != null) {
			String[] names = { "Open", "High", "Low", "Close", "Volume", "AdjClose" };
			for (int i = 0; i < names.length; i++)
				xml.append('<').append(names[i]).append('>').append(bar[i + 1]).append("</").append(names[i]).append('>');
			xml.append("<Intervals>86400</Intervals>");
		}
		return xml.append("</quote></results></query>\n").toString();
	}

	static String yahooJson(String symbols) {
		List<String> results = new ArrayList<>();
		for (String s : symbols.split(",")) {
			String[] bar = newest(canon(s, null));
			if (bar != null)
				results.add("{\"symbol\":\"" + s.toUpperCase() + "\",\"regularMarketPrice\":" + bar[4] + ",\"regularMarketOpen\":" + bar[1]
						+ ",\"regularMarketDayHigh\":" + bar[2] + ",\"regularMarketDayLow\":" + bar[3] + ",\"regularMarketVolume\":" + bar[5] + "}");
		}
		return "{\"quoteResponse\":{\"result\":[" + String.join(",", results) + "],\"error\":null}}";
	}

	// ---------------------------------------------------------------- Google

	static String googleInfo(String symbols) {
		List<String> objects = new ArrayList<>();
		for (String s : symbols.split(",")) {
			String key = s.isBlank() ? null : canon(s, null);
			String[] bar = key == null ? null : newest(key);
			if (bar != null)
				objects.add("{\n\"id\": \"" + Math.abs(key.hashCode()) + "\"\n,\"t\" : \"" + s.toUpperCase() + "\"\n,\"l\" : \"" + bar[4]
						+ "\"\n,\"l_cur\" : \"" + bar[4] + "\"\n,\"lt_dts\" : \"" + close(key, bar[0]) + ":00Z\"\n,\"c\" : \""
						+ fmt(num(bar[4]) - num(previous(key)[4])) + "\"\n}");
		}
		return "// [\n" + String.join("\n,", objects) + "\n]\n";
	}

	/** i=SEC&p=N{d|m|Y}&q=SYM[&x=EXCHANGE]: the bars of the last N units, newest row back, at SEC seconds. */
	static String googlePrices(Map<String, String> q) {
		String key = canon(q.get("q"), q.get("x"));
		int seconds = Integer.parseInt(q.get("i"));
		String period = q.get("p");
		long n = Long.parseLong(period.substring(0, period.length() - 1));
		char unit = period.charAt(period.length() - 1);
		long span = n * (unit == 'm' ? 60 : unit == 'Y' ? 365 * 86400L : 86400);
		ZoneId zone = zone(key);
		// {epoch seconds, bar}, oldest first
		List<Object[]> bars = new ArrayList<>();
		if (seconds == 86400) {
			for (String[] bar : daily.getOrDefault(key, List.of()))
				bars.add(new Object[] { close(key, bar[0]).atZone(zone).toEpochSecond(), java.util.Arrays.copyOf(bar, 6) });
		} else {
			for (String[] bar : minute.getOrDefault(key, List.of())) {
				long t = LocalDateTime.parse(bar[0].replace(' ', 'T')).atZone(zone).toEpochSecond() / seconds * seconds;
				Object[] last = bars.isEmpty() ? null : bars.get(bars.size() - 1);
				if (last != null && (long) last[0] == t) {
					String[] merged = (String[]) last[1];
					merged[2] = fmt(Math.max(num(merged[2]), num(bar[2])));
					merged[3] = fmt(Math.min(num(merged[3]), num(bar[3])));
					merged[4] = bar[4];
					merged[5] = String.valueOf(Long.parseLong(merged[5]) + Long.parseLong(bar[5]));
				} else
					bars.add(new Object[] { t, bar.clone() });
			}
		}
		StringBuilder out = new StringBuilder("EXCHANGE%3D" + (q.get("x") == null ? "NASDAQ" : q.get("x")) + "\nMARKET_OPEN_MINUTE=570\n"
				+ "MARKET_CLOSE_MINUTE=960\nINTERVAL=" + seconds + "\nCOLUMNS=DATE,CLOSE,HIGH,LOW,OPEN,VOLUME\nDATA=\n");
		if (bars.isEmpty()) return out.toString();
		long newestTime = (long) bars.get(bars.size() - 1)[0];
		List<Object[]> kept = new ArrayList<>();
		for (Object[] bar : bars)
			if ((long) bar[0] > newestTime - span) kept.add(bar);
		kept = kept.subList(Math.max(0, kept.size() - (int) (span / seconds + 1)), kept.size());
		long start = 0;
		int offset = Integer.MIN_VALUE;
		for (Object[] row : kept) {
			long t = (long) row[0];
			String[] bar = (String[]) row[1];
			int minutes = zone.getRules().getOffset(java.time.Instant.ofEpochSecond(t)).getTotalSeconds() / 60;
			if (minutes != offset) out.append("TIMEZONE_OFFSET=").append(offset = minutes).append('\n');
			if (start == 0 || (t - start) % seconds != 0) out.append('a').append(start = t);
			else out.append((t - start) / seconds);
			out.append(',').append(bar[4]).append(',').append(bar[2]).append(',').append(bar[3]).append(',').append(bar[1]).append(',').append(bar[5]).append('\n');
		}
		return out.toString();
	}

	/** Daily bars start..start+num-1, newest first, after five rows that are not data. */
	static String googleHistory(String symbol, int start, int num) {
		List<String[]> bars = daily.getOrDefault(canon(symbol, null), List.of());
		StringBuilder html = new StringBuilder("<html><body><table><tr><td>" + symbol + "</td></tr><tr><td>Historical prices</td></tr>"
				+ "<tr><td>Daily</td></tr><tr><td>Export</td></tr></table>\n<table>\n"
				+ "<tr><th>Date</th><th>Open</th><th>High</th><th>Low</th><th>Close</th><th>Volume</th></tr>\n");
		for (int i = bars.size() - 1 - start; i >= 0 && i > bars.size() - 1 - start - num; i--) {
			String[] bar = bars.get(i);
			html.append("<tr><td>").append(LocalDate.parse(bar[0]).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)));
			for (int j = 1; j <= 4; j++)
				html.append("</td><td>").append(bar[j]);
			html.append("</td><td>").append(String.format(Locale.US, "%,d", Long.parseLong(bar[5]))).append("</td></tr>\n");
		}
		return html.append("</table></body></html>").toString();
	}

	// ---------------------------------------------------------------- Sina and CNBC

	static String sinaList(String codes) {
		StringBuilder out = new StringBuilder();
		for (String code : codes.split(",")) {
			if (code.isBlank()) continue;
			String key = canon(code, null);
			String[] bar = newest(key), company = info.get(key);
			String fields = "";
			if (bar != null && company != null) {
				String prev = previous(key)[4];
				if (key.startsWith("HK")) {
					fields = String.join(",", company[1], company[1], bar[1], prev, bar[2], bar[3], bar[4], fmt(num(bar[4]) - num(prev)),
							String.format(Locale.US, "%.3f", (num(bar[4]) / num(prev) - 1) * 100), company[3], company[5],
							String.valueOf(Math.round(num(bar[4]) * num(bar[5]))), bar[5], "0", "0", bar[2], bar[3],
							bar[0].replace('-', '/'), "16:00");
				} else {
					List<String> f = new ArrayList<>(List.of(company[1], bar[1], prev, bar[4], bar[2], bar[3], company[3], company[5], bar[5], bar[5]));
					// All five bid levels repeat one price and size, and so do the asks, where
					// Sina's live feed gives five distinct levels.
					for (int level = 0; level < 5; level++)
						f.addAll(List.of(company[4], company[3]));
					for (int level = 0; level < 5; level++)
						f.addAll(List.of(company[6], company[5]));
					f.addAll(List.of(bar[0], "15:00:00", "00"));
					fields = String.join(",", f);
				}
			}
			out.append("var hq_str_").append(code).append("=\"").append(fields).append("\";\n");
		}
		return out.toString();
	}

	static String sinaHKPage(String code) {
		String key = canon(code, "HKG");
		String[] bar = newest(key), company = info.get(key);
		if (bar == null || company == null) return null;
		String[][] params = { { "symbol", code }, { "name", company[1] }, { "date", bar[0] }, { "open", bar[1] }, { "high", bar[2] },
				{ "low", bar[3] }, { "price", bar[4] }, { "prevclose", previous(key)[4] }, { "volume", bar[5] } };
		StringBuilder html = new StringBuilder("<html><head><title>" + company[1] + " (" + code + ")</title></head><body>\n<object id=\"quote\">\n");
		for (String[] p : params)
			html.append("<param name=\"").append(p[0]).append("\" value=\"").append(p[1]).append("\">\n");
		return html.append("</object>\n</body></html>").toString();
	}

	static String cnbc(String symbol) {
		String key = canon(symbol, null);
		String[] bar = newest(key), company = info.get(key);
		if (bar == null) return null;
		return "<html><body><script>\nvar quoteDataObj = [{\"symbol\":\"" + symbol + "\",\"symbolType\":\"index\",\"code\":0,\"name\":\""
				+ (company == null ? symbol : company[1]) + "\",\"shortName\":\"" + symbol.replace(".", "") + "\",\"last\":\"" + bar[4]
				+ "\",\"change\":\"" + fmt(num(bar[4]) - num(previous(key)[4])) + "\"}];\n</script></body></html>";
	}
}
