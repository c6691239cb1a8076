// Stand-in for Amazon S3: an HTTPS proxy on 127.0.0.1 that answers CONNECTs to *.amazonaws.com itself, serving GETs of objects from stubs/s3/objects/<bucket>/<key>.
package stubs.s3;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The client reaches it through its proxy settings (https.proxyHost/https.proxyPort) and must
 * accept the certificate made at start with keytool (the AWS SDK does with
 * com.amazonaws.sdk.disableCertChecking=true). Both bucket styles are understood: the bucket as
 * part of the host (bucket.s3.amazonaws.com/key) or as the first path segment
 * (s3.amazonaws.com/bucket/key). A request without an Authorization header or query signature is
 * refused; a missing object gives S3's NoSuchKey error.
 */
public class S3ProxyStub {
    private static final char[] PASSWORD = "s3stand-in".toCharArray();

    private final ServerSocket serverSocket;
    private final Path objectsDir;
    private final SSLContext sslContext;

    private S3ProxyStub(int port, Path objectsDir) throws Exception {
        this.objectsDir = objectsDir;
        this.sslContext = createSslContext();
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the proxy on the port (0 takes a free one) serving the objects of the folder. */
    public static S3ProxyStub start(int port, Path objectsDir) throws Exception {
        S3ProxyStub stub = new S3ProxyStub(port, objectsDir);
        Thread thread = new Thread(stub::acceptLoop, "S3ProxyStub");
        thread.setDaemon(true);
        thread.start();
        return stub;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = 8766;
        Path objects = Paths.get("stubs/s3/objects");
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 >= args.length || !args[i].matches("--port|--objects")) {
                throw new IllegalArgumentException("Usage: S3ProxyStub [--port N] [--objects DIR]");
            } else if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else {
                objects = Paths.get(args[i + 1]);
            }
        }
        S3ProxyStub stub = start(port, objects);
        System.out.println("S3 stand-in proxy listening on 127.0.0.1:" + stub.getPort() + " serving " + objects);
        Thread.currentThread().join();
    }

    /** A key pair and self-signed certificate for s3.amazonaws.com and its subdomains, made by keytool. */
    private static SSLContext createSslContext() throws Exception {
        Path dir = Files.createTempDirectory("s3stub");
        Path keyStoreFile = dir.resolve("s3stub.p12");
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "s3", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=s3.amazonaws.com", "-ext", "SAN=dns:s3.amazonaws.com,dns:*.s3.amazonaws.com",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        Files.delete(keyStoreFile);
        Files.delete(dir);
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> handleConnection(socket), "S3ProxyStub-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Reads the CONNECT, then answers the requests sent through the tunnel over TLS. */
    private void handleConnection(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            readHeaders(in);
            if (requestLine.length < 2 || !requestLine[0].equals("CONNECT")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String host = requestLine[1].replaceFirst(":\\d+$", "");
            if (!host.endsWith(".amazonaws.com")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream consumed = new ByteArrayInputStream(in.readNBytes(in.available()));
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, consumed, true);
            sslSocket.setUseClientMode(false);
            try (sslSocket) {
                InputStream tlsIn = new BufferedInputStream(sslSocket.getInputStream());
                OutputStream tlsOut = sslSocket.getOutputStream();
                String line;
                while ((line = readLine(tlsIn)) != null && !line.isEmpty()) {
                    Map<String, String> headers = readHeaders(tlsIn);
                    String contentLength = headers.get("content-length");
                    if (contentLength != null) {
                        tlsIn.readNBytes(Integer.parseInt(contentLength));
                    }
                    answer(line.split(" "), headers, host, tlsOut);
                    tlsOut.flush();
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private void answer(String[] requestLine, Map<String, String> headers, String connectHost, OutputStream out) throws IOException {
        String target = requestLine.length > 1 ? requestLine[1] : "/";
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        String path = URLDecoder.decode(target.replaceFirst("\\?.*$", "").replace("+", "%2B"), StandardCharsets.UTF_8);
        String host = headers.getOrDefault("host", connectHost).replaceFirst(":\\d+$", "");
        String bucketAndKey = host.matches(".+\\.s3[.-].*amazonaws\\.com") ?
                host.substring(0, host.indexOf(".s3")) + path : path.substring(1);
        boolean head = requestLine[0].equals("HEAD");
        // PUT, POST, DELETE and the other methods that S3 supports are refused here with 405.
        if (!requestLine[0].equals("GET") && !head) {
            sendError(out, 405, "MethodNotAllowed", "Only GET and HEAD are served", head);
        } else if (!headers.containsKey("authorization") && !query.contains("Signature")) {
            sendError(out, 403, "AccessDenied", "Request is not signed", head);
        } else {
            Path file = objectsDir.resolve(bucketAndKey).normalize();
            // A missing bucket also gives NoSuchKey here, where S3 answers NoSuchBucket. A request
            // that names only a bucket resolves to a folder and gets 404, instead of S3's listing
            // of the bucket's objects.
            if (!file.startsWith(objectsDir.normalize()) || !Files.isRegularFile(file)) {
                sendError(out, 404, "NoSuchKey", "The specified key does not exist.", head);
            } else {
                // A Range header is ignored and the whole object is sent with status 200, unlike
                // S3, which answers a range with 206 Partial Content.
                byte[] content = Files.readAllBytes(file);
                // The type is guessed from the file by the platform, while S3 returns the
                // Content-Type stored with the object.
                String contentType = Files.probeContentType(file);
                String eTag = HexFormat.of().formatHex(md5(content));
                send(out, 200, contentType != null ? contentType : "application/octet-stream", "ETag: \"" + eTag + "\"\r\n", content, head);
            }
        }
    }

    private static byte[] md5(byte[] content) {
        try {
            return MessageDigest.getInstance("MD5").digest(content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendError(OutputStream out, int status, String code, String message, boolean head) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>";
        send(out, status, "application/xml", "", body.getBytes(StandardCharsets.UTF_8), head);
    }

    private static void send(OutputStream out, int status, String contentType, String extraHeaders, byte[] body, boolean head) throws IOException {
        String reason = status == 200 ? "OK" : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Method Not Allowed";
        // Every response carries the same x-amz-request-id, where S3 gives each request its own
        // id. The error body also lacks the RequestId and HostId elements that S3 includes.
        String headers = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                + "\r\n" + extraHeaders + "x-amz-request-id: stand-in\r\n\r\n";
        out.write(headers.getBytes(StandardCharsets.US_ASCII));
        if (!head) {
            out.write(body);
        }
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** One CRLF-ended line, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
    }
}
