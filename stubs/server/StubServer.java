// A local stand-in for the Renx app's backend (www.service.example and api.service.example, port 6789),
// for running and testing the app here. It is not the real service: state lives in memory, uploaded
// files under --dir, and no SMS is sent (the verify code is printed on stdout).
//
// It holds two PLAIN STAND-INS, each marked where its code starts:
//  - speech-to-text: cuts a 16-bit PCM WAV into segments at its silences and writes, for each segment,
//    what was measured in it (span, level, a rough pitch). It recognises no words.
//  - language model: the chat reply is built from the user's own message (quoted, counted, split into
//    its sentences) and, when an audio file is attached, from that file's segments. Nothing is generated.
//
// Run (JDK 17, no dependencies):
//   java stubs/server/StubServer.java --port 6789 --dir <state dir> --keystore <server.p12> \
//        --storepass <pw> --release <release.properties>
// Chinese text in string literals is written as unicode escapes, with the text itself in a comment at
// the end of the line: Java 17 compiles a source file in the platform charset (ASCII under the C locale),
// and this way the literals mean the same under any locale. (To compile it with javac: -encoding UTF-8.)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.DigestOutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Charset UTF8 = StandardCharsets.UTF_8;
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF8);
    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static int port = 6789;
    static Path dir = Paths.get("target/stub/state");
    static Path release;

    public static void main(String[] args) throws Exception {
        String keystore = null, storepass = "changeit";
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (value == null) usage("missing value for " + args[i]);
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--dir" -> dir = Paths.get(value);
                case "--keystore" -> keystore = value;
                case "--storepass" -> storepass = value;
                case "--release" -> release = Paths.get(value);
                default -> usage("unknown option " + args[i]);
            }
        }
        if (keystore == null) usage("--keystore is required");
        Files.createDirectories(dir.resolve("files"));
        Files.createDirectories(dir.resolve("chunks"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) { ks.load(in, storepass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(16)); // the app makes concurrent calls
        server.start();
        OUT.println("stub server listening on https://127.0.0.1:" + port
                + " (www.service.example, api.service.example); state in " + dir.toAbsolutePath()
                + "; release file " + release);
    }

    static void usage(String problem) {
        System.err.println(problem + "\nusage: java StubServer.java --port 6789 --dir <state dir>"
                + " --keystore <p12> --storepass <pw> --release <properties file>");
        System.exit(2);
    }

    // ---------------------------------------------------------------- state (guarded by StubServer.class)

    static final class User { int id, avatarCount; String username, nickname, avatar, phone; }
    static final class Session { String token, sessionId; User user; }
    static final class AudioFile {
        int id, polls; User owner; String name; long size; Path path;
        boolean analysed; List<Segment> segments; // segments stays null when the file is not a readable WAV
    }
    static final class Conversation {
        int id; User owner; String title; Integer audioFileId; long created, updated;
        final List<Message> messages = new ArrayList<>();
    }
    static final class Message { int id; String role, content; long time; }
    static final class ChunkUpload { int totalChunks; String fileName; final TreeSet<Integer> chunks = new TreeSet<>(); }

    static final Map<String, String> codes = new HashMap<>();           // phone -> last code issued
    static final Map<String, User> users = new HashMap<>();             // phone -> user
    static final Map<String, Session> sessions = new HashMap<>();       // token -> session
    static final Map<Integer, AudioFile> files = new HashMap<>();
    static final Map<Integer, Conversation> conversations = new HashMap<>();
    static final Map<String, ChunkUpload> chunkUploads = new HashMap<>(); // "<user id>/<file_hash>"
    static int nextUserId = 1, nextFileId = 1, nextConversationId = 1, nextMessageId = 1;

    // ---------------------------------------------------------------- HTTP plumbing

    /** A failure reply: JSON {code, message, data:null} with the given HTTP status (200 except for 404/500). */
    static final class Fail extends RuntimeException {
        final int http; final String code;
        Fail(int http, String code, String message) { super(message); this.http = http; this.code = code; }
    }
    static Fail bad(String message) { return new Fail(200, "400", message); }
    static Fail notFound(String message) { return new Fail(200, "404", message); }

    /** What route() returns when it has already written the reply itself; log says how. */
    record Sent(String log) {}

    record Req(HttpExchange ex, String method, String path, byte[] body) {
        /** The user of the bearer token's live session; a "401" reply otherwise. */
        User user() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            Session s = null;
            if (h != null && h.startsWith("Bearer ")) synchronized (StubServer.class) { s = sessions.get(h.substring(7).trim()); }
            if (s == null) throw new Fail(200, "401", "\u767b\u5f55\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");  // 登录已过期，请重新登录
            return s.user;
        }
        Map<String, Object> json() {
            if (body.length == 0) return new LinkedHashMap<>();
            try {
                if (new Json(new String(body, UTF8)).parse() instanceof Map<?, ?> m) {
                    @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) m;
                    return map;
                }
            } catch (RuntimeException e) { /* reported below */ }
            throw bad("\u8bf7\u6c42\u4f53\u4e0d\u662f\u6709\u6548\u7684 JSON \u5bf9\u8c61");  // 请求体不是有效的 JSON 对象
        }
        Map<String, Part> multipart() { return parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body); }
        Map<String, String> query() {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), UTF8), URLDecoder.decode(kv.substring(eq + 1), UTF8));
            }
            return q;
        }
    }

    static void handle(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String result;
        try (ex) {
            Req req = new Req(ex, method, path, ex.getRequestBody().readAllBytes());
            try {
                Object data = route(req);
                result = data instanceof Sent sent ? sent.log() : sendJson(ex, 200, "200", "ok", data);
            } catch (Fail f) {
                result = sendJson(ex, f.http, f.code, f.getMessage(), null) + " " + f.getMessage();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace(OUT);
                result = sendJson(ex, 500, "500", "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef\uff1a" + e, null);  // 服务器内部错误：
            }
        } catch (IOException e) {
            result = "connection error: " + e;
        }
        OUT.println(LocalDateTime.now().format(TIME) + " " + method + " /" + path + " -> " + result);
    }

    static String sendJson(HttpExchange ex, int http, String code, String message, Object data) throws IOException {
        Map<String, Object> reply = map("code", code, "message", message, "data", data);
        send(ex, http, "application/json; charset=utf-8", Json.write(reply).getBytes(UTF8));
        return code;
    }

    static void send(HttpExchange ex, int http, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(http, body.length == 0 ? -1 : body.length); // fixed length
        ex.getResponseBody().write(body);
    }

    static Object route(Req r) throws Exception {
        String p = r.path();
        switch (r.method() + " " + p) {
            case "POST api/auth/send-verify-code": return sendVerifyCode(r.json());
            case "POST api/auth/verify-code-login": return login(r.json());
            case "GET api/auth/user/info": return userInfo(r.user());
            case "PUT api/auth/user/nickname": return setNickname(r.user(), r.json());
            case "PUT api/auth/user/avatar": return setAvatar(r.user(), r.multipart());
            case "POST api/auth/logout": return logout(r);
            case "POST api/audio/check-update": r.user(); return checkUpdate(r.json());
            case "POST api/audio/upload": return upload(r.user(), r.multipart());
            case "POST api/audio/upload-chunk": return uploadChunk(r.user(), r.multipart());
            case "POST api/audio/merge-chunks": return mergeChunks(r.user(), r.json());
            case "POST api/audio/conversations": return createConversation(r.user(), r.json());
            case "GET api/audio/conversations": return listConversations(r.user(), r.query());
            default: break;
        }
        Matcher m;
        if (r.method().equals("GET") && (m = match("files/avatar/(\\d+-\\d+\\.\\w+)", p)) != null) return serveAvatar(r.ex(), m.group(1));
        if (r.method().equals("GET") && (m = match("api/audio/upload-status/([^/]+)", p)) != null) return uploadStatus(r.user(), m.group(1));
        if (r.method().equals("GET") && (m = match("api/audio/files/(\\d{1,9})", p)) != null) return fileDetail(r.user(), Integer.parseInt(m.group(1)));
        if (r.method().equals("GET") && (m = match("api/audio/conversations/(\\d{1,9})", p)) != null) return conversationDetail(r.user(), Integer.parseInt(m.group(1)));
        if (r.method().equals("POST") && (m = match("api/audio/conversations/(\\d{1,9})/messages", p)) != null) return sendMessage(r, Integer.parseInt(m.group(1)));
        throw new Fail(404, "404", "\u63a5\u53e3\u4e0d\u5b58\u5728\uff1a" + r.method() + " /" + p);  // 接口不存在：
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // ---------------------------------------------------------------- auth and user

    static synchronized Object sendVerifyCode(Map<String, Object> b) {
        String phone = str(b, "phone");
        if (phone == null || !phone.matches("1\\d{10}")) throw bad("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");  // 手机号格式不正确
        String code = f("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone, code);
        OUT.println("verify code for " + phone + ": " + code);
        OUT.flush();
        return null;
    }

    static synchronized Object login(Map<String, Object> b) {
        String phone = str(b, "username"), code = str(b, "verify_code");
        if (phone == null || !phone.matches("1\\d{10}")) throw bad("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");  // 手机号格式不正确
        String expected = codes.get(phone);
        if (expected == null) throw bad("\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801");  // 请先获取验证码
        if (!expected.equals(code)) throw bad("\u9a8c\u8bc1\u7801\u9519\u8bef");  // 验证码错误
        codes.remove(phone);
        User u = users.computeIfAbsent(phone, k -> {
            User n = new User();
            n.id = nextUserId++;
            n.username = n.phone = k;
            n.nickname = "\u7528\u6237" + k.substring(7);  // 用户
            return n;
        });
        Session s = new Session();
        s.token = hex(32);
        s.sessionId = hex(16);
        s.user = u;
        sessions.put(s.token, s);
        return map("token", s.token, "session_id", s.sessionId);
    }

    static synchronized Object userInfo(User u) {
        return map("user_id", u.id, "username", u.username, "nickname", u.nickname, "avatar", u.avatar, "phone", u.phone);
    }

    static synchronized Object setNickname(User u, Map<String, Object> b) {
        String nickname = Objects.requireNonNullElse(str(b, "nickname"), "").trim();
        if (nickname.isEmpty()) throw bad("\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a");  // 昵称不能为空
        if (nickname.codePointCount(0, nickname.length()) > 30) throw bad("\u6635\u79f0\u4e0d\u80fd\u8d85\u8fc730\u4e2a\u5b57");  // 昵称不能超过30个字
        u.nickname = nickname;
        return null;
    }

    static synchronized Object setAvatar(User u, Map<String, Part> parts) throws IOException {
        Part f = parts.get("file");
        if (f == null || f.data().length == 0) throw bad("\u8bf7\u9009\u62e9\u5934\u50cf\u56fe\u7247");  // 请选择头像图片
        String type = imageType(f.data(), f.contentType());
        String name = u.id + "-" + (++u.avatarCount) + "." + switch (type) {
            case "image/png" -> "png"; case "image/gif" -> "gif"; case "image/webp" -> "webp"; default -> "jpg"; };
        Path target = dir.resolve("files/avatar").resolve(name);
        Files.createDirectories(target.getParent());
        Files.write(target, f.data());
        u.avatar = "https://api.service.example:" + port + "/files/avatar/" + name;
        return map("avatar", u.avatar);
    }

    /** The image type from the bytes' signature; else the part's own image type; else JPEG. */
    static String imageType(byte[] d, String declared) {
        if (d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && ascii(d, 0, "RIFF") && ascii(d, 8, "WEBP")) return "image/webp";
        return declared != null && declared.matches("image/(png|gif|webp)") ? declared : "image/jpeg";
    }

    static Object serveAvatar(HttpExchange ex, String name) throws IOException {
        Path file = dir.resolve("files/avatar").resolve(name);
        if (!Files.isRegularFile(file)) throw new Fail(404, "404", "\u6587\u4ef6\u4e0d\u5b58\u5728");  // 文件不存在
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = switch (ext) { case "png" -> "image/png"; case "gif" -> "image/gif"; case "webp" -> "image/webp"; default -> "image/jpeg"; };
        send(ex, 200, type, Files.readAllBytes(file));
        return new Sent("200 " + type);
    }

    static Object logout(Req r) {
        r.user(); // a "401" when the token is not live
        String token = r.ex().getRequestHeaders().getFirst("Authorization").substring(7).trim();
        synchronized (StubServer.class) { sessions.remove(token); }
        return null;
    }

    // ---------------------------------------------------------------- app update

    /** The latest release is read from the --release properties file on every call, so it can change while running. */
    static Object checkUpdate(Map<String, Object> b) throws IOException {
        long current = num(b, "version_code", -1);
        if (current < 0) throw bad("\u7f3a\u5c11 version_code");  // 缺少 version_code
        Properties p = new Properties();
        if (release == null || !Files.isRegularFile(release))
            return map("has_update", false, "is_force", false, "version_name", null, "version_code", null,
                    "update_content", null, "download_url", null);
        try (Reader in = Files.newBufferedReader(release, UTF8)) { p.load(in); }
        long latest;
        try { latest = Long.parseLong(p.getProperty("version_code", "").trim()); }
        catch (NumberFormatException e) { throw new Fail(200, "500", "\u7248\u672c\u4fe1\u606f\u914d\u7f6e\u6709\u8bef"); }  // 版本信息配置有误
        boolean hasUpdate = latest > current;
        return map("has_update", hasUpdate,
                "is_force", hasUpdate && Boolean.parseBoolean(p.getProperty("is_force", "false").trim()),
                "version_name", p.getProperty("version_name"), "version_code", latest,
                "update_content", p.getProperty("update_content"), "download_url", p.getProperty("download_url"));
    }

    // ---------------------------------------------------------------- audio upload

    static synchronized Object upload(User u, Map<String, Part> parts) throws IOException {
        Part f = parts.get("file");
        if (f == null || f.data().length == 0) throw bad("\u8bf7\u9009\u62e9\u8981\u4e0a\u4f20\u7684\u97f3\u9891\u6587\u4ef6");  // 请选择要上传的音频文件
        Path tmp = Files.createTempFile(dir.resolve("files"), "upload", ".tmp");
        Files.write(tmp, f.data());
        AudioFile a = addFile(u, f.filename(), tmp);
        return map("file_id", a.id, "file_name", a.name, "file_size", a.size, "status", "uploaded");
    }

    static AudioFile addFile(User u, String name, Path tmp) throws IOException {
        AudioFile a = new AudioFile();
        a.id = nextFileId++;
        a.owner = u;
        a.name = name == null || name.isBlank() ? "audio_" + a.id : Paths.get(name.replace('\\', '/')).getFileName().toString();
        a.path = Files.move(tmp, dir.resolve("files").resolve(a.id + ".bin"), StandardCopyOption.REPLACE_EXISTING);
        a.size = Files.size(a.path);
        files.put(a.id, a);
        return a;
    }

    static String checkHash(String hash) {
        if (hash == null || !hash.matches("[0-9a-f]{64}")) throw bad("file_hash \u5e94\u4e3a 64 \u4f4d\u5c0f\u5199\u5341\u516d\u8fdb\u5236 SHA-256");  // file_hash 应为 64 位小写十六进制 SHA-256
        return hash;
    }

    static Path chunkDir(User u, String hash) { return dir.resolve("chunks").resolve(u.id + "-" + hash); }

    static synchronized Object uploadChunk(User u, Map<String, Part> parts) throws IOException {
        String hash = checkHash(text(parts, "file_hash"));
        int index = intPart(parts, "chunk_index"), total = intPart(parts, "total_chunks");
        Part f = parts.get("file");
        if (f == null) throw bad("\u7f3a\u5c11\u5206\u7247\u6587\u4ef6");  // 缺少分片文件
        if (total < 1 || index < 0 || index >= total) throw bad("\u5206\u7247\u5e8f\u53f7\u65e0\u6548\uff1a" + index + "/" + total);  // 分片序号无效：
        ChunkUpload up = chunkUploads.computeIfAbsent(u.id + "/" + hash, k -> new ChunkUpload());
        if (up.totalChunks != total) up.chunks.clear(); // a different split starts over
        up.totalChunks = total;
        up.fileName = text(parts, "file_name");
        Files.createDirectories(chunkDir(u, hash));
        Files.write(chunkDir(u, hash).resolve(String.valueOf(index)), f.data());
        up.chunks.add(index);
        return map("file_hash", hash, "chunk_index", index);
    }

    static synchronized Object uploadStatus(User u, String hash) {
        ChunkUpload up = chunkUploads.get(u.id + "/" + checkHash(hash));
        return map("file_hash", hash, "uploaded_chunks", up == null ? List.of() : new ArrayList<>(up.chunks),
                "total_chunks", up == null ? 0 : up.totalChunks);
    }

    static synchronized Object mergeChunks(User u, Map<String, Object> b) throws Exception {
        String hash = checkHash(str(b, "file_hash"));
        int total = (int) num(b, "total_chunks", 0);
        if (total < 1) throw bad("total_chunks \u65e0\u6548");  // total_chunks 无效
        ChunkUpload up = chunkUploads.get(u.id + "/" + hash);
        List<Integer> missing = new ArrayList<>();
        for (int i = 0; i < total; i++) if (up == null || !up.chunks.contains(i)) missing.add(i);
        if (!missing.isEmpty()) throw bad("\u5206\u7247\u4e0d\u5b8c\u6574\uff0c\u7f3a\u5c11\u5206\u7247\uff1a" + missing);  // 分片不完整，缺少分片：
        Path tmp = Files.createTempFile(dir.resolve("files"), "merge", ".tmp");
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        try (OutputStream out = new DigestOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)), sha)) {
            for (int i = 0; i < total; i++) Files.copy(chunkDir(u, hash).resolve(String.valueOf(i)), out);
        }
        // Either way the chunks are dropped: after a failed check the app uploads them again.
        chunkUploads.remove(u.id + "/" + hash);
        deleteTree(chunkDir(u, hash));
        if (!HexFormat.of().formatHex(sha.digest()).equals(hash)) {
            Files.delete(tmp);
            throw bad("\u6587\u4ef6\u6821\u9a8c\u5931\u8d25");  // 文件校验失败
        }
        String name = str(b, "file_name");
        AudioFile a = addFile(u, name != null && !name.isBlank() ? name : up.fileName, tmp);
        return map("file_id", a.id, "file_name", a.name, "file_size", a.size);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var walk = Files.walk(p)) {
            for (Path x : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
        }
    }

    /** Status 1 on the first poll of a file, then 2 with its segments, or 3 when it is not a readable WAV. */
    static synchronized Object fileDetail(User u, int id) throws IOException {
        AudioFile a = ownFile(u, id);
        a.polls++;
        List<Segment> segments = a.polls > 1 ? segments(a) : null;
        int status = a.polls == 1 ? 1 : segments != null ? 2 : 3;
        List<Object> result = null;
        if (segments != null) {
            result = new ArrayList<>();
            for (Segment s : segments) result.add(map("start", s.start(), "end", s.end(), "text", s.text(), "speaker_id", "1"));
        }
        return map("id", a.id, "file_name", a.name, "transcription_status", status, "transcription_result", result, "summary", null);
    }

    static AudioFile ownFile(User u, int id) {
        AudioFile a = files.get(id);
        if (a == null || a.owner != u) throw notFound("\u97f3\u9891\u6587\u4ef6\u4e0d\u5b58\u5728");  // 音频文件不存在
        return a;
    }

    static List<Segment> segments(AudioFile a) throws IOException {
        if (!a.analysed) { a.segments = SpeechStandIn.transcribe(Files.readAllBytes(a.path)); a.analysed = true; }
        return a.segments;
    }

    // ---------------------------------------------------------------- conversations

    static synchronized Object createConversation(User u, Map<String, Object> b) {
        Conversation c = new Conversation();
        c.id = nextConversationId++;
        c.owner = u;
        String title = str(b, "title");
        c.title = title == null || title.isBlank() ? null : title.trim();
        c.created = c.updated = System.currentTimeMillis();
        conversations.put(c.id, c);
        return map("id", c.id);
    }

    static synchronized Object listConversations(User u, Map<String, String> q) {
        int page = Math.max(1, parseInt(q.get("page"), 1)), size = Math.min(100, Math.max(1, parseInt(q.get("page_size"), 20)));
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations.values()) if (c.owner == u) mine.add(c);
        mine.sort(Comparator.comparingLong((Conversation c) -> c.updated).thenComparingInt(c -> c.id).reversed());
        List<Object> items = new ArrayList<>();
        for (Conversation c : mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size)))
            items.add(map("id", c.id, "title", c.title, "create_time", time(c.created), "update_time", time(c.updated)));
        return map("total", mine.size(), "page", page, "page_size", size, "conversations", items);
    }

    static Conversation ownConversation(User u, int id) {
        Conversation c = conversations.get(id);
        if (c == null || c.owner != u) throw notFound("\u4f1a\u8bdd\u4e0d\u5b58\u5728");  // 会话不存在
        return c;
    }

    static synchronized Object conversationDetail(User u, int id) {
        Conversation c = ownConversation(u, id);
        List<Object> messages = new ArrayList<>();
        for (Message m : c.messages)
            messages.add(map("id", m.id, "role", m.role, "content_type", "text", "content", m.content,
                    "audio_url", null, "image_url", null, "file_url", null, "create_time", time(m.time)));
        return map("id", c.id, "title", c.title, "summary", null, "audio_file_id", c.audioFileId,
                "message_count", c.messages.size(), "create_time", time(c.created), "messages", messages);
    }

    static void addMessage(Conversation c, String role, String content) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.role = role;
        m.content = content;
        m.time = c.updated = System.currentTimeMillis();
        c.messages.add(m);
    }

    /** Stores the user's message, then streams the reply in pieces (chunked) and stores it as the assistant's. */
    static Object sendMessage(Req r, int id) throws Exception {
        Conversation c;
        String reply;
        try {
            User u = r.user();
            Map<String, Object> b = r.json();
            synchronized (StubServer.class) {
                c = ownConversation(u, id);
                String content = Objects.requireNonNullElse(str(b, "content"), "").strip();
                AudioFile audio = b.get("audio_file_id") == null ? null : ownFile(u, (int) num(b, "audio_file_id", 0));
                if (content.isEmpty() && audio == null) throw bad("\u6d88\u606f\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");  // 消息内容不能为空
                addMessage(c, "user", content);
                if (c.title == null) c.title = cut(content.isEmpty() ? audio.name : content, 20);
                if (audio != null && c.audioFileId == null) c.audioFileId = audio.id;
                reply = LanguageStandIn.reply(c, content, audio, audio == null ? null : segments(audio));
            }
        } catch (Fail f) {
            // A text stream has no envelope around it, so a failure here is told by the HTTP status too.
            throw new Fail(Integer.parseInt(f.code), f.code, f.getMessage());
        }
        r.ex().getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        r.ex().sendResponseHeaders(200, 0); // 0: chunked, so each flushed piece reaches the app at once
        OutputStream out = r.ex().getResponseBody();
        try {
            List<String> pieces = pieces(reply, 8);
            for (int i = 0; i < pieces.size(); i++) {
                if (i > 0) Thread.sleep(150 + RANDOM.nextInt(101));
                out.write(pieces.get(i).getBytes(UTF8));
                out.flush();
            }
        } finally {
            synchronized (StubServer.class) { addMessage(c, "assistant", reply); }
        }
        return new Sent("200 (streamed)");
    }

    /** Splits text into n pieces of about equal length, never inside a surrogate pair. */
    static List<String> pieces(String text, int n) {
        List<String> out = new ArrayList<>();
        int from = 0;
        for (int i = 1; i <= n && from < text.length(); i++) {
            int to = i == n ? text.length() : Math.max(from + 1, text.length() * i / n);
            if (to < text.length() && Character.isLowSurrogate(text.charAt(to))) to++;
            out.add(text.substring(from, Math.min(to, text.length())));
            from = to;
        }
        return out;
    }

    // ---------------------------------------------------------------- PLAIN STAND-IN for the language model
    // Not a model: the reply restates the user's message (quote, counts, its sentences, its place in the
    // conversation) and, for a message with audio_file_id, lists that file's segments and times.

    static final class LanguageStandIn {
        static String reply(Conversation c, String content, AudioFile audio, List<Segment> segments) {
            List<String> asked = new ArrayList<>(); // the user's messages, this one last
            for (Message m : c.messages) if (m.role.equals("user")) asked.add(m.content);
            String previous = asked.size() > 1 ? asked.get(asked.size() - 2) : null;
            StringBuilder sb = new StringBuilder();
            sb.append(f("\u6536\u5230\uff0c\u8fd9\u662f\u4f60\u5728\u672c\u4f1a\u8bdd\u4e2d\u53d1\u51fa\u7684\u7b2c %d \u6761\u6d88\u606f\uff08\u4f1a\u8bdd\u4e2d\u7684\u7b2c %d \u6761\u6d88\u606f\uff09\u3002\n", asked.size(), c.messages.size()));  // 收到，这是你在本会话中发出的第 %d 条消息（会话中的第 %d 条消息）。\n
            if (!content.isEmpty()) {
                int han = 0, latin = 0, digit = 0, space = 0, other = 0;
                for (int cp : content.codePoints().toArray()) {
                    if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) han++;
                    else if (Character.isLetter(cp)) latin++;
                    else if (Character.isDigit(cp)) digit++;
                    else if (Character.isWhitespace(cp)) space++;
                    else other++;
                }
                sb.append("\u4f60\u8bf4\uff1a\u300c").append(cut(content, 200)).append("\u300d\n");  // 你说：「 | 」\n
                sb.append(f("\u8fd9\u6761\u6d88\u606f\u5171 %d \u4e2a\u5b57\u7b26\uff08UTF-8 \u7f16\u7801 %d \u5b57\u8282\uff09\uff0c\u5176\u4e2d\u6c49\u5b57 %d \u4e2a\u3001\u5b57\u6bcd %d \u4e2a\u3001\u6570\u5b57 %d \u4e2a\u3001\u7a7a\u767d %d \u4e2a\u3001\u6807\u70b9\u548c\u5176\u4ed6\u7b26\u53f7 %d \u4e2a\u3002\n",  // 这条消息共 %d 个字符（UTF-8 编码 %d 字节），其中汉字 %d 个、字母 %d 个、数字 %d 个、空白 %d 个、标点和其他符号 %d 个。\n
                        content.codePointCount(0, content.length()), content.getBytes(UTF8).length, han, latin, digit, space, other));
                List<String> sentences = new ArrayList<>();
                for (String s : content.split("(?<=[\u3002\uff01\uff1f!?\uff1b;\\n])|(?<=\\.)(?=\\s|$)")) if (!s.isBlank()) sentences.add(s.strip());  // (?<=[。！？!?；;\\n])|(?<=\\.)(?=\\s|$)
                sb.append(f("\u6309\u6807\u70b9\u53ef\u5206\u4e3a %d \u53e5\uff1a\n", sentences.size()));  // 按标点可分为 %d 句：\n
                for (int i = 0; i < Math.min(8, sentences.size()); i++)
                    sb.append(f("%d. \u300c%s\u300d\uff08%d \u4e2a\u5b57\u7b26\uff09\n", i + 1, cut(sentences.get(i), 60), sentences.get(i).codePointCount(0, sentences.get(i).length())));  // %d. 「%s」（%d 个字符）\n
                if (sentences.size() > 8) sb.append(f("\u2026\u2026\u5176\u4f59 %d \u53e5\u4ece\u7565\u3002\n", sentences.size() - 8));  // ……其余 %d 句从略。\n
            } else {
                sb.append("\u8fd9\u6761\u6d88\u606f\u6ca1\u6709\u6587\u5b57\u5185\u5bb9\uff0c\u53ea\u9644\u5e26\u4e86\u4e00\u4e2a\u97f3\u9891\u6587\u4ef6\u3002\n");  // 这条消息没有文字内容，只附带了一个音频文件。\n
            }
            if (audio != null) {
                sb.append(f("\u9644\u5e26\u7684\u97f3\u9891\u6587\u4ef6\u300a%s\u300b\uff08\u7f16\u53f7 %d\uff0c%d \u5b57\u8282\uff09", audio.name, audio.id, audio.size));  // 附带的音频文件《%s》（编号 %d，%d 字节）
                if (segments == null) sb.append("\u4e0d\u662f\u53ef\u8bfb\u53d6\u7684 16 \u4f4d PCM WAV \u6587\u4ef6\uff0c\u6ca1\u6709\u8f6c\u5199\u5185\u5bb9\u53ef\u4ee5\u5f15\u7528\u3002\n");  // 不是可读取的 16 位 PCM WAV 文件，没有转写内容可以引用。\n
                else {
                    Segment longest = Collections.max(segments, Comparator.comparingDouble(s -> s.end() - s.start()));
                    Segment loudest = Collections.max(segments, Comparator.comparingDouble(Segment::rmsDb));
                    sb.append(f("\u8f6c\u5199\u4e3a %d \u6bb5\uff0c\u8986\u76d6 %.1f\u2013%.1f \u79d2\uff1b\u6700\u957f\u7684\u662f\u7b2c %d \u6bb5\uff08%.1f \u79d2\uff09\uff0c\u6700\u54cd\u7684\u662f\u7b2c %d \u6bb5\uff08\u5e73\u5747 %.0f dBFS\uff09\uff1a\n",  // 转写为 %d 段，覆盖 %.1f–%.1f 秒；最长的是第 %d 段（%.1f 秒），最响的是第 %d 段（平均 %.0f dBFS）：\n
                            segments.size(), segments.get(0).start(), segments.get(segments.size() - 1).end(),
                            segments.indexOf(longest) + 1, longest.end() - longest.start(), segments.indexOf(loudest) + 1, loudest.rmsDb()));
                    for (int i = 0; i < Math.min(12, segments.size()); i++)
                        sb.append(f("[%.1f\u2013%.1f \u79d2] %s\n", segments.get(i).start(), segments.get(i).end(), segments.get(i).text()));  // [%.1f–%.1f 秒] %s\n
                    if (segments.size() > 12) sb.append(f("\u2026\u2026\u5176\u4f59 %d \u6bb5\u4ece\u7565\u3002\n", segments.size() - 12));  // ……其余 %d 段从略。\n
                }
            }
            sb.append(previous == null ? "\u8fd9\u662f\u672c\u4f1a\u8bdd\u7684\u7b2c\u4e00\u6761\u63d0\u95ee\uff0c\u4f1a\u8bdd\u6807\u9898\u53d6\u81ea\u5b83\uff1a\u300c" + c.title + "\u300d\u3002"  // 这是本会话的第一条提问，会话标题取自它：「 | 」。
                    : "\u4f60\u4e0a\u4e00\u6761\u6d88\u606f\u662f\uff1a\u300c" + cut(previous, 40) + "\u300d\u3002");  // 你上一条消息是：「 | 」。
            sb.append("\n\uff08\u4ee5\u4e0a\u7531\u672c\u5730\u66ff\u8eab\u670d\u52a1\u6839\u636e\u4f60\u7684\u8f93\u5165\u9010\u9879\u6574\u7406\uff0c\u6ca1\u6709\u8c03\u7528\u771f\u6b63\u7684\u8bed\u8a00\u6a21\u578b\u3002\uff09");  // \n（以上由本地替身服务根据你的输入逐项整理，没有调用真正的语言模型。）
            return sb.toString();
        }
    }

    // ---------------------------------------------------------------- PLAIN STAND-IN for speech-to-text
    // Not a recogniser: a 16-bit PCM WAV is mixed to mono, measured in 50 ms frames, and cut where it is
    // silent for >= 400 ms (and every 10 s at most). Each segment's text states its span, its average and
    // peak level and a zero-crossing pitch estimate: what was measured, not what was said.

    record Segment(double start, double end, double rmsDb, String text) {}

    static final class SpeechStandIn {
        static final double FRAME_S = 0.05;
        static final int SPLIT_FRAMES = 8, MAX_FRAMES = 200; // 400 ms of silence splits; 10 s at most

        /** The segments of a RIFF/WAVE 16-bit PCM file, or null when the bytes are not one. */
        static List<Segment> transcribe(byte[] b) {
            if (b.length < 12 || !ascii(b, 0, "RIFF") || !ascii(b, 8, "WAVE")) return null;
            ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            int format = 0, channels = 0, rate = 0, bits = 0;
            long dataOff = -1, dataLen = 0;
            for (long pos = 12; pos + 8 <= b.length; ) {
                String id = new String(b, (int) pos, 4, StandardCharsets.ISO_8859_1);
                long size = bb.getInt((int) pos + 4) & 0xffffffffL, body = pos + 8;
                if (id.equals("fmt ") && size >= 16 && body + 16 <= b.length) {
                    format = bb.getShort((int) body) & 0xffff;
                    channels = bb.getShort((int) body + 2) & 0xffff;
                    rate = bb.getInt((int) body + 4);
                    bits = bb.getShort((int) body + 14) & 0xffff;
                    if (format == 0xFFFE && size >= 26 && body + 26 <= b.length) format = bb.getShort((int) body + 24) & 0xffff; // extensible: sub-format
                } else if (id.equals("data") && dataOff < 0) {
                    dataOff = body;
                    dataLen = Math.min(size, b.length - body); // a streamed WAV may leave the size unset
                }
                pos = body + size + (size & 1);
            }
            if (format != 1 || bits != 16 || channels < 1 || rate < 1 || dataOff < 0) return null;
            long samples = dataLen / (2L * channels);
            int frameLen = Math.max(1, (int) Math.round(rate * FRAME_S));
            int frames = (int) ((samples + frameLen - 1) / frameLen);
            double[] sumSq = new double[frames], peak = new double[frames];
            int[] count = new int[frames], crossings = new int[frames];
            double prev = 0;
            for (long i = 0; i < samples; i++) {
                double s = mono(bb, dataOff + i * 2 * channels, channels);
                int f = (int) (i / frameLen);
                sumSq[f] += s * s;
                count[f]++;
                peak[f] = Math.max(peak[f], Math.abs(s));
                if (i > 0 && (s >= 0) != (prev >= 0)) crossings[f]++;
                prev = s;
            }
            // A frame counts as sound when it is above -45 dBFS and within 30 dB of the loudest frame.
            double loudest = -200;
            for (int f = 0; f < frames; f++) loudest = Math.max(loudest, db(Math.sqrt(sumSq[f] / count[f])));
            double threshold = Math.max(-45, loudest - 30);
            List<int[]> spans = new ArrayList<>();
            int start = -1, last = -1;
            for (int f = 0; f < frames; f++) {
                if (db(Math.sqrt(sumSq[f] / count[f])) < threshold) continue;
                if (start >= 0 && f - last > SPLIT_FRAMES) { spans.add(new int[] {start, last + 1}); start = -1; }
                if (start < 0) start = f;
                last = f;
                if (f + 1 - start >= MAX_FRAMES) { spans.add(new int[] {start, f + 1}); start = -1; }
            }
            if (start >= 0) spans.add(new int[] {start, last + 1});
            boolean silent = spans.isEmpty();
            if (silent) spans.add(new int[] {0, frames}); // all silent or empty: one segment covers the file
            double minAmp = Math.pow(10, threshold / 20);
            List<Segment> out = new ArrayList<>();
            for (int[] sp : spans) {
                double sq = 0, pk = 0;
                long n = 0, zc = 0;
                for (int f = sp[0]; f < sp[1]; f++) { sq += sumSq[f]; n += count[f]; pk = Math.max(pk, peak[f]); zc += crossings[f]; }
                long a = (long) sp[0] * frameLen, z = Math.min((long) sp[1] * frameLen, samples);
                if (!silent) { // narrow the span from whole frames to the first and last sample above the threshold
                    while (a < z - 1 && Math.abs(mono(bb, dataOff + a * 2 * channels, channels)) < minAmp) a++;
                    while (z - 1 > a && Math.abs(mono(bb, dataOff + (z - 1) * 2 * channels, channels)) < minAmp) z--;
                }
                double t0 = Math.floor(a * 1000.0 / rate) / 1000, t1 = Math.ceil(z * 1000.0 / rate) / 1000; // ms
                double rms = db(n == 0 ? 0 : Math.sqrt(sq / n)), dur = Math.max(1e-9, (double) (z - a) / rate);
                String text = silent
                        ? f("\u7b2c%d\u6bb5\uff08\u672a\u68c0\u6d4b\u5230\u58f0\u97f3\uff09\uff0c%.2f\u2013%.2f \u79d2\uff0c\u65f6\u957f %.2f \u79d2\uff0c\u5e73\u5747\u97f3\u91cf %.0f dBFS\uff0c\u5cf0\u503c %.0f dBFS",  // 第%d段（未检测到声音），%.2f–%.2f 秒，时长 %.2f 秒，平均音量 %.0f dBFS，峰值 %.0f dBFS
                                out.size() + 1, t0, t1, t1 - t0, rms, db(pk))
                        : f("\u7b2c%d\u6bb5\u8bed\u97f3\uff0c%.2f\u2013%.2f \u79d2\uff0c\u65f6\u957f %.2f \u79d2\uff0c\u5e73\u5747\u97f3\u91cf %.0f dBFS\uff0c\u5cf0\u503c %.0f dBFS\uff0c\u6309\u8fc7\u96f6\u7387\u4f30\u8ba1\u4e3b\u9891\u7ea6 %.0f Hz",  // 第%d段语音，%.2f–%.2f 秒，时长 %.2f 秒，平均音量 %.0f dBFS，峰值 %.0f dBFS，按过零率估计主频约 %.0f Hz
                                out.size() + 1, t0, t1, t1 - t0, rms, db(pk), zc / 2.0 / dur);
                out.add(new Segment(t0, t1, rms, text));
            }
            return out;
        }

        /** The sample at byte offset off, its channels mixed to mono, in -1..1. */
        static double mono(ByteBuffer bb, long off, int channels) {
            double s = 0;
            for (int ch = 0; ch < channels; ch++) s += bb.getShort((int) off + 2 * ch);
            return s / (channels * 32768.0);
        }

        static double db(double level) { return level <= 0 ? -96 : Math.max(-96, 20 * Math.log10(level)); }
    }

    // ---------------------------------------------------------------- multipart/form-data (parsed on bytes)

    record Part(String name, String filename, String contentType, byte[] data) {}

    static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !bm.find()) throw bad("\u8bf7\u6c42\u5e94\u4e3a multipart/form-data");  // 请求应为 multipart/form-data
        String boundary = bm.group(1) != null ? bm.group(1) : bm.group(2);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = {'\r', '\n', '\r', '\n'};
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int p = pos + delimiter.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') break; // closing delimiter
            if (p + 1 < body.length && body[p] == '\r' && body[p + 1] == '\n') p += 2;
            int he = indexOf(body, headerEnd, p);
            if (he < 0) break;
            String headers = new String(body, p, he - p, UTF8);
            int end = indexOf(body, next, he + 4);
            if (end < 0) throw bad("multipart \u8bf7\u6c42\u4f53\u4e0d\u5b8c\u6574");  // multipart 请求体不完整
            String name = header(headers, "(?:^|[;\\s])name=\"([^\"]*)\""), filename = header(headers, "filename=\"([^\"]*)\"");
            String type = header(headers, "(?im)^content-type:\\s*([^\\r\\n;]+)");
            if (name != null) parts.put(name, new Part(name, filename, type, Arrays.copyOfRange(body, he + 4, end)));
            pos = end + 2;
        }
        return parts;
    }

    static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1).trim() : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            if (hay[i] != needle[0]) continue;
            for (int j = 1; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? null : new String(p.data(), UTF8).trim();
    }

    static int intPart(Map<String, Part> parts, String name) {
        try { return Integer.parseInt(Objects.requireNonNullElse(text(parts, name), "")); }
        catch (NumberFormatException e) { throw bad("\u7f3a\u5c11\u6216\u65e0\u6548\u7684\u5b57\u6bb5\uff1a" + name); }  // 缺少或无效的字段：
    }

    // ---------------------------------------------------------------- minimal JSON

    static final class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            ws();
            if (i != s.length()) throw new IllegalArgumentException("trailing text at " + i);
            return v;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            if (n.matches("-?\\d{1,18}")) return Long.parseLong(n);
            return Double.parseDouble(n);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n'); case 't' -> sb.append('\t'); case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b'); case 'f' -> sb.append('\f');
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> sb.append(e);
                }
            }
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        boolean peek(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        void expect(char c) { if (!peek(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i); }

        static String write(Object v) { StringBuilder sb = new StringBuilder(); write(sb, v); return sb.toString(); }

        static void write(StringBuilder sb, Object v) {
            if (v == null) sb.append("null");
            else if (v instanceof String str) {
                sb.append('"');
                for (char c : str.toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c == '\r') sb.append("\\r");
                    else if (c == '\t') sb.append("\\t");
                    else if (c < 0x20) sb.append(f("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else if (v instanceof Map<?, ?> m) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof Collection<?> c) {
                sb.append('[');
                boolean first = true;
                for (Object o : c) { if (!first) sb.append(','); first = false; write(sb, o); }
                sb.append(']');
            } else if (v instanceof Double d && (d.isNaN() || d.isInfinite())) sb.append("null");
            else sb.append(v); // Number, Boolean
        }
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(v);
    }

    static long num(Map<String, Object> m, String key, long fallback) {
        Object v = m.get(key);
        if (v instanceof Number n) return n.longValue();
        try { return v == null ? fallback : Long.parseLong(v.toString().trim()); }
        catch (NumberFormatException e) { throw bad("\u5b57\u6bb5 " + key + " \u5e94\u4e3a\u6574\u6570"); }  // 字段  |  应为整数
    }

    static int parseInt(String s, int fallback) {
        try { return s == null ? fallback : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    static String cut(String s, int max) {
        return s.codePointCount(0, s.length()) <= max ? s : s.substring(0, s.offsetByCodePoints(0, max)) + "\u2026";  // …
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static boolean ascii(byte[] b, int at, String s) {
        return b.length >= at + s.length() && new String(b, at, s.length(), StandardCharsets.ISO_8859_1).equals(s);
    }

    static String f(String format, Object... args) { return String.format(Locale.ROOT, format, args); }

    static String time(long millis) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME); }
}
