/* Stand-in for the retired Microsoft Translator service, reached by the real com.memetix library through
 * stubs/hosts: it grants any token and "translates" TEXT to a language CODE as "[CODE] TEXT". */
package translator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class TranslatorService {
	public static void start() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpsServer tokens = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		tokens.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		tokens.createContext("/v2/OAuth2-13",
				exchange -> answer(exchange, "{\"access_token\": \"standin\", \"expires_in\": \"600\"}"));
		tokens.start();
		HttpServer translate = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		translate.createContext("/V2/Ajax.svc/Translate", exchange -> {
			Matcher query = Pattern.compile("&to=(.*)&text=(.*)").matcher(exchange.getRequestURI().getRawQuery());
			query.find();
			answer(exchange, JSONValue.toJSONString(
					"[" + query.group(1) + "] " + URLDecoder.decode(query.group(2), StandardCharsets.UTF_8)));
		});
		translate.start();
	}

	static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
