/* Stand-in for the retired Microsoft Translator service, reached by the real com.memetix library through
 * stubs/hosts: it grants any token and "translates" TEXT to a language CODE as "[CODE] TEXT". */
package translator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class TranslatorService {
	static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		HttpsServer tokens = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		tokens.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		tokens.createContext("/v2/OAuth2-13",
				exchange -> answer(exchange, "{\"access_token\": \"standin\", \"expires_in\": \"600\"}"));
		tokens.start();
		HttpServer translate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		translate.createContext("/V2/Ajax.svc/Translate", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] pair = parameter.split("=", 2);
				if (pair.length == 2)
					query.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
			answer(exchange, JSONValue.toJSONString("[" + query.get("to") + "] " + query.get("text")));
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
