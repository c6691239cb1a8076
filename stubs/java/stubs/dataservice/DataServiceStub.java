// Stand-in for the cloud data service: an HTTP server on 127.0.0.1 answering its protocol from a JSON seed file, writes kept in memory.
package stubs.dataservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves /api/signIn and GET, POST and PUT on /api/&lt;collection&gt;. The seed file is a JSON object
 * whose keys are collection names holding arrays of records, plus "accounts" (userName/password).
 */
public class DataServiceStub {
    private final HttpServer server;
    private final Map<String, JsonArray> collections = new HashMap<>();
    private final JsonArray accounts = new JsonArray();
    private final Set<String> tokens = new HashSet<>();

    private DataServiceStub(int port, Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getKey().equals("accounts")) {
                accounts.addAll(entry.getValue().getAsJsonArray());
            } else {
                collections.put(entry.getKey(), entry.getValue().getAsJsonArray());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
    }

    /** Starts a server on the port (0 takes a free one) with the records of the seed file. */
    public static DataServiceStub start(int port, Path seedFile) throws IOException {
        DataServiceStub stub = new DataServiceStub(port, seedFile);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the records the collection holds now. */
    public synchronized JsonArray getCollection(String name) {
        JsonArray records = collections.get(name);
        return records == null ? new JsonArray() : records.deepCopy();
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        Path seed = Paths.get("stubs/dataservice/seed.json");
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 >= args.length || !args[i].matches("--port|--seed")) {
                throw new IllegalArgumentException("Usage: DataServiceStub [--port N] [--seed FILE]");
            } else if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else {
                seed = Paths.get(args[i + 1]);
            }
        }
        DataServiceStub stub = start(port, seed);
        System.out.println("Data service stand-in listening on http://127.0.0.1:" + stub.getPort() + "/api/ with " + seed);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        String rawQuery = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (name.equals("signIn") && method.equals("POST")) {
                    answer = signIn(body);
                } else {
                    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                    if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
                        throw new HttpError(401, "Not signed in");
                    }
                    switch (method) {
                        case "GET" -> answer = get(name, parseQuery(rawQuery)).toString();
                        case "POST" -> answer = (name.equals("locationTaskRestrictions") ? restrict(JsonParser.parseString(body).getAsJsonArray())
                                : insert(name, JsonParser.parseString(body).getAsJsonArray())).toString();
                        case "PUT" -> answer = update(name, JsonParser.parseString(body).getAsJsonArray()).toString();
                        default -> throw new HttpError(405, "Method not allowed");
                    }
                }
            }
        } catch (RuntimeException e) {
            status = e instanceof HttpError ? ((HttpError) e).status : 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e.getMessage()));
            answer = error.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.err.println(method + " " + exchange.getRequestURI().getPath()
                + (rawQuery == null ? "" : "?" + URLDecoder.decode(rawQuery, StandardCharsets.UTF_8))
                + " -> " + status + (status == 200 ? "" : " " + answer));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                String[] pair = parameter.split("=", 2);
                query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private String signIn(String body) {
        JsonObject credentials = JsonParser.parseString(body).getAsJsonObject();
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("userName").equals(credentials.get("userName")) && account.get("password").equals(credentials.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                return answer.toString();
            }
        }
        throw new HttpError(401, "Wrong user name or password");
    }

    private JsonArray get(String name, Map<String, String> query) {
        Predicate<JsonObject> filter = query.containsKey("$filter") ? new Filter(query.get("$filter")).parse() : record -> true;
        boolean inactive = "true".equalsIgnoreCase(query.get("includeInactiveData"));
        boolean deleted = "true".equalsIgnoreCase(query.get("includeDeletedData"));
        String select = query.get("$select");
        JsonArray answer = new JsonArray();
        for (JsonElement element : collections.getOrDefault(name, new JsonArray())) {
            JsonObject record = element.getAsJsonObject();
            JsonElement status = record.get("status");
            boolean hidden = status != null && status.isJsonPrimitive() && (status.getAsInt() == 3 ? !deleted : status.getAsInt() != 1 && !inactive);
            if (hidden || !filter.test(record)) {
                continue;
            }
            JsonObject picked = select == null ? record.deepCopy() : new JsonObject();
            for (String property : select == null ? new String[0] : ("id," + select).split(",")) {
                if (record.has(property.trim())) {
                    picked.add(property.trim(), record.get(property.trim()).deepCopy());
                }
            }
            answer.add(picked);
        }
        return answer;
    }

    private JsonArray insert(String name, JsonArray records) {
        JsonArray stored = collections.computeIfAbsent(name, key -> new JsonArray());
        JsonArray answer = new JsonArray();
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            if (!record.has("id") || record.get("id").isJsonNull() || record.get("id").getAsString().isBlank()) {
                record.addProperty("id", UUID.randomUUID().toString());
            }
            stored.add(record);
            answer.add(record.deepCopy());
        }
        return answer;
    }

    private JsonArray update(String name, JsonArray records) {
        List<JsonObject> targets = new ArrayList<>();
        for (JsonElement element : records) {
            JsonElement id = element.getAsJsonObject().get("id");
            JsonObject target = null;
            for (JsonElement candidate : collections.getOrDefault(name, new JsonArray())) {
                if (id != null && id.equals(candidate.getAsJsonObject().get("id"))) {
                    target = candidate.getAsJsonObject();
                }
            }
            if (target == null) {
                throw new HttpError(404, "No record with id " + id + " in " + name);
            }
            targets.add(target);
        }
        JsonArray answer = new JsonArray();
        for (int i = 0; i < targets.size(); i++) {
            for (Map.Entry<String, JsonElement> entry : records.get(i).getAsJsonObject().entrySet()) {
                targets.get(i).add(entry.getKey(), entry.getValue().deepCopy());
            }
            answer.add(targets.get(i).deepCopy());
        }
        return answer;
    }

    /**
     * Each restriction record is a location (by id) with the external ids of the tasks permitted
     * there: the location takes those tasks' ids as its permittedTaskIds and the record's other
     * members (budgets) merged in. Answers the locations as stored.
     */
    private JsonArray restrict(JsonArray records) {
        JsonArray locations = new JsonArray();
        for (JsonElement element : records) {
            JsonObject location = element.getAsJsonObject().deepCopy();
            JsonArray taskIds = new JsonArray();
            for (JsonElement externalId : location.getAsJsonArray("permittedTaskIds")) {
                JsonElement taskId = null;
                for (JsonElement task : collections.getOrDefault("tasks", new JsonArray())) {
                    if (externalId.equals(task.getAsJsonObject().get("externalId"))) {
                        taskId = task.getAsJsonObject().get("id");
                    }
                }
                if (taskId == null) {
                    throw new HttpError(404, "No task with external id " + externalId);
                }
                taskIds.add(taskId.deepCopy());
            }
            location.add("permittedTaskIds", taskIds);
            locations.add(location);
        }
        return update("locations", locations);
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * A $filter parsed into a predicate: comparisons (eq ne lt le gt ge) of properties and literals
     * joined by and/or with parentheses. Strings compare ignoring case; a date-time literal makes
     * the other side compare as an instant.
     */
    private static class Filter {
        private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|'(?:[^']|'')*'|[^\\s()']+)\\s*");
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        Filter(String text) {
            Matcher matcher = TOKEN.matcher(text);
            for (int at = 0; at < text.length(); at = matcher.end()) {
                if (!matcher.find(at) || matcher.start() != at) {
                    throw new HttpError(400, "Bad $filter at " + at + ": " + text);
                }
                String token = matcher.group(1);
                // string literals keep their opening quote so they never read as a keyword
                tokens.add(token.startsWith("'") ? "'" + token.substring(1, token.length() - 1).replace("''", "'") : token);
            }
        }

        Predicate<JsonObject> parse() {
            Predicate<JsonObject> predicate = or();
            if (pos < tokens.size()) {
                throw new HttpError(400, "Unexpected '" + tokens.get(pos) + "' in $filter");
            }
            return predicate;
        }

        private Predicate<JsonObject> or() {
            Predicate<JsonObject> predicate = and();
            while (accept("or")) {
                predicate = predicate.or(and());
            }
            return predicate;
        }

        private Predicate<JsonObject> and() {
            Predicate<JsonObject> predicate = primary();
            while (accept("and")) {
                predicate = predicate.and(primary());
            }
            return predicate;
        }

        private Predicate<JsonObject> primary() {
            if (accept("(")) {
                Predicate<JsonObject> predicate = or();
                if (!accept(")")) {
                    throw new HttpError(400, "Missing ')' in $filter");
                }
                return predicate;
            }
            Function<JsonObject, Object> left = operand();
            String op = next().toLowerCase();
            if (!op.matches("eq|ne|lt|le|gt|ge")) {
                throw new HttpError(400, "Unknown operator '" + op + "' in $filter");
            }
            Function<JsonObject, Object> right = operand();
            return record -> compare(left.apply(record), op, right.apply(record));
        }

        private Function<JsonObject, Object> operand() {
            String token = next();
            if (token.startsWith("'")) {
                String text = token.substring(1);
                return record -> text;
            }
            if (token.matches("[A-Za-z_][\\w.]*") && !token.matches("true|false|null")) {
                return record -> value(record.get(token));
            }
            Object literal = token.matches("true|false") ? Boolean.valueOf(token)
                    : token.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(token) : instant(token);
            if (literal == null && !token.equals("null")) {
                throw new HttpError(400, "Bad operand '" + token + "' in $filter");
            }
            return record -> literal;
        }

        private boolean accept(String token) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
                pos++;
                return true;
            }
            return false;
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new HttpError(400, "Unexpected end of $filter");
            }
            return tokens.get(pos++);
        }

        private static Object value(JsonElement element) {
            if (element == null || element.isJsonNull()) {
                return null;
            }
            if (!element.isJsonPrimitive()) {
                return element.toString();
            }
            if (element.getAsJsonPrimitive().isBoolean()) {
                return element.getAsBoolean();
            }
            return element.getAsJsonPrimitive().isNumber() ? element.getAsBigDecimal() : element.getAsString();
        }

        private static Instant instant(String text) {
            try {
                return Instant.parse(text);
            } catch (DateTimeParseException e) {
                try {
                    return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC);
                } catch (DateTimeParseException notDateTime) {
                    return null;
                }
            }
        }

        private static boolean compare(Object a, String op, Object b) {
            if (a == null || b == null) {
                return op.equals("eq") ? a == b : op.equals("ne") && a != b;
            }
            int c;
            if (a instanceof Instant || b instanceof Instant) {
                Instant x = a instanceof Instant ? (Instant) a : instant(a.toString());
                Instant y = b instanceof Instant ? (Instant) b : instant(b.toString());
                if (x == null || y == null) {
                    return op.equals("ne");
                }
                c = x.compareTo(y);
            } else if (a instanceof BigDecimal && b instanceof BigDecimal) {
                c = ((BigDecimal) a).compareTo((BigDecimal) b);
            } else {
                c = text(a).compareToIgnoreCase(text(b));
            }
            return switch (op) {
                case "eq" -> c == 0;
                case "ne" -> c != 0;
                case "lt" -> c < 0;
                case "le" -> c <= 0;
                case "gt" -> c > 0;
                default -> c >= 0;
            };
        }

        private static String text(Object value) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
    }
}
