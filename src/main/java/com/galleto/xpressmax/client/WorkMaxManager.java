/*
 * Sends HTTP requests to the data service whose address the settings give, holding one bearer
 * token for the whole program. The first request made without a token signs in with the settings'
 * user name and password; later requests reuse that token. Every request goes through one
 * HttpClient, and any answer outside 2xx becomes an IOException carrying the status and body.
 */
package com.galleto.xpressmax.client;

import com.galleto.xpressmax.prefs.XPressPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * The connection to the data service named in the settings. It signs in with the user and password
 * of the settings on first use and sends the token it got with every request.
 */
public class WorkMaxManager {
    /**
     * Volatile for the double-checked locking in getInstance; each constructor also writes itself
     * here, so the most recently built manager is the one getInstance returns.
     */
    private static volatile WorkMaxManager instance;

    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final String serviceUrl;
    /**
     * Null until signIn succeeds; send checks it before each request.
     */
    private String token;

    public WorkMaxManager() {
        this(XPressPrefs.getInstance().getServiceUrl());
    }

    public WorkMaxManager(String serviceUrl) {
        // Ensures exactly one trailing slash, so a base of api and a base of api/ both become api/
        // and signIn is appended as api/signIn.
        this.serviceUrl = serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/";
        instance = this;
    }

    public static WorkMaxManager getInstance() {
        if (instance == null) {
            synchronized (WorkMaxManager.class) {
                if (instance == null) {
                    instance = new WorkMaxManager();
                }
            }
        }
        return instance;
    }

    public synchronized void signIn() throws IOException {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("userName", XPressPrefs.getInstance().getUserName());
        credentials.addProperty("password", XPressPrefs.getInstance().getPassword());
        HttpRequest request = HttpRequest.newBuilder(URI.create(serviceUrl + "signIn"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(credentials.toString())).build();
        String response = execute(request);
        // The answer must be a JSON object with a string token field; that value is sent as the
        // bearer token from then on.
        token = JsonParser.parseString(response).getAsJsonObject().get("token").getAsString();
    }

    /**
     * GETs the request, a path and query relative to the service address, and returns the body.
     */
    public String get(String request) throws IOException {
        return send("GET", request, null);
    }

    public String send(String method, String request, String body) throws IOException {
        if (token == null) {
            signIn();
        }
        HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
        HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(serviceUrl + request))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + token)
                .method(method, publisher).build();
        return execute(httpRequest);
    }

    private String execute(HttpRequest request) throws IOException {
        try {
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 401 gives 4
            // and throws.
            if (response.statusCode() / 100 != 2) {
                throw new IOException("The data service answered " + response.statusCode() + " to " + request.method() + " " + request.uri() + ": " + response.body());
            }
            return response.body();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which was cleared when the exception was thrown, before
            // wrapping the exception.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad data service address: " + request.uri(), e);
        }
    }
}
