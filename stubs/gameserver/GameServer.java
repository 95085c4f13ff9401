/*
 * Stand-in for the game's server, on 127.0.0.1. GET /check answers the approval check with the
 * answer the server was started with; GET /scores serves the lines of a high-score text file
 * ("name,number,score" a line).
 *
 * Usage: GameServer PORT ANSWER SCORES_FILE
 */
package gameserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameServer {

    public static HttpServer start(int port, final String answer, final File scores) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/check", exchange -> reply(exchange, 200, answer.getBytes("UTF-8")));
        server.createContext("/scores", exchange -> {
            if (scores.isFile()) {
                reply(exchange, 200, Files.readAllBytes(scores.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("game server on 127.0.0.1:" + args[0] + ", answering " + args[1]);
    }
}
