package com.dortavex.template;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.AppInfo;

/**
 * Asks the game's server (the WWWD base url) whether this app is approved.
 */
public final class ServerCheck {

    /** The instance. */
    private static ServerCheck instance;

    /**
     * Gets the instance.
     */
    public static ServerCheck getInstance() {
        if (instance == null) {
            instance = new ServerCheck();
        }
        return instance;
    }

    /**
     * The server's answer to the approval check.
     */
    public String getResponse() throws IOException {
        return fetch("check");
    }

    /**
     * The body of an HTTP GET of path under the server's base url, trimmed.
     */
    public static String fetch(String path) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(AppInfo.serverUrl + path);
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                body.write(b);
            }
            in.close();
            return new String(body.toByteArray(), "UTF-8").trim();
        } finally {
            connection.close();
        }
    }
}
