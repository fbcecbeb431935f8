package com.mivorio.dev614192.app679673;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * An HTTP server on this machine's loopback address for the tests.
 */
final class LocalServer {
    private final HttpServer server;

    LocalServer() throws IOException {
        this(0);
    }

    /** On the port given; 0 takes any free one. */
    LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Answers path with the body, of the content type. */
    void serve(String path, final String contentType, final byte[] body) {
        serve(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    void stop() {
        server.stop(0);
    }
}
