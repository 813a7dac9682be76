/*
 * Stand-in for the app's server, which is not ours: the GET API under the stored setting
 * SECURED_SERVER_10 and the file TEER_ASSETS/QR.jpg under HOST. One file, no dependencies;
 * seed data from seed.txt beside it, state in memory, every reply computed from the request.
 * Start from the project's root: java stubs/server/api/ApiServer.java [port]   (8080 by default)
 */
package api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    static final Path DIR = Path.of("stubs/server/api");

    static class User {
        String id, phone, password, name;
        int balance;
        final List<String> withdrawDates = new ArrayList<>();
    }

    final Map<String, String> settings = new LinkedHashMap<>();
    final List<String[]> games = new ArrayList<>(), offers = new ArrayList<>(), results = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> transactionIds = new HashSet<>();
    public final List<String> deposits = Collections.synchronizedList(new ArrayList<>());
    public final List<String> withdrawals = Collections.synchronizedList(new ArrayList<>());
    public final List<String> pushes = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket socket;

    public ApiServer(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("seed.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String kind = line.substring(0, line.indexOf(' '));
            String[] f = line.substring(kind.length() + 1).split("\\|");
            switch (kind) {
                case "set" -> settings.put(f[0], f[1]);
                case "game" -> games.add(f);
                case "offer" -> offers.add(f);
                case "result" -> results.add(f);
                case "user" -> addUser(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]));
                default -> throw new IOException("unknown seed line: " + line);
            }
        }
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("serving on http://localhost:" + server.port() + "/");
        server.serve();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(this::serve);
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    void serve() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> handle(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void handle(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) ;
            // the target runs to the last space: the app may send game names with a raw space
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String status = "200 OK", type = "application/json";
            byte[] body;
            if (path.equals("/TEER_ASSETS/QR.jpg")) {
                body = Files.readAllBytes(DIR.resolve("TEER_ASSETS/QR.jpg"));
                type = "image/jpeg";
            } else {
                String reply = reply(path.substring(1), query);
                if (reply == null) {
                    status = "404 Not Found";
                    reply = status("Not Found");
                }
                body = reply.getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
        } catch (Exception e) {
            System.out.println("bad request: " + e);
        }
    }

    synchronized String reply(String endpoint, Map<String, String> q) {
        String a = q.getOrDefault("a", ""), b = q.getOrDefault("b", ""), c = q.getOrDefault("c", ""), d = q.getOrDefault("d", "");
        User user = users.stream().filter(u -> u.id.equals(a) && u.password.equals(q.get("a_p"))).findFirst().orElse(null);
        switch (endpoint) {
            case "login.php": {
                User u = byPhone(a);
                if (u == null) {
                    u = addUser(String.valueOf(users.size() + 1), a, b, "User " + (users.size() + 1), 0);
                } else if (!u.password.equals(b)) {
                    return status("Wrong Password");
                }
                return obj("status", "true", "userID", u.id, "Username", u.name);
            }
            case "settings.php": {
                if (user == null) return status("Invalid User");
                StringBuilder j = new StringBuilder("{\"gamesjson\":[");
                for (String[] g : games) j.append(obj("Lottery_Name", g[0], "jodiRate", g[1], "endt", g[2])).append(',');
                j.setLength(j.length() - (games.isEmpty() ? 0 : 1));
                j.append("],\"Offers\":[");
                for (String[] o : offers) j.append(obj("offeramt", o[0], "offervalue", o[1])).append(',');
                j.setLength(j.length() - (offers.isEmpty() ? 0 : 1));
                j.append("],");
                settings.forEach((k, v) -> j.append(str(k)).append(':').append(str(v)).append(','));
                String today = LocalDate.now().toString();
                long requests = user.withdrawDates.stream().filter(today::equals).count();
                String rest = obj("Balance", "" + user.balance, "with_Req", "" + requests, "Username", user.name, "Phone", user.phone);
                return j.append(rest.substring(1)).toString();
            }
            case "SendOTP.php":
                codes.put(a, b);
                System.out.println("SMS to " + a + ": your code is " + b);
                return status("true");
            case "verifyphone.php": {
                if (!c.equals(codes.get(a))) return status("Invalid OTP");
                User holder = byPhone(a);
                if (holder != null && !holder.id.equals(b)) return status("Number exists, Please enter another number");
                User u = users.stream().filter(x -> x.id.equals(b)).findFirst().orElse(null);
                if (u == null) return status("Invalid User");
                u.phone = a;
                return status("true");
            }
            case "resultslot.php": {
                StringBuilder j = new StringBuilder("[");
                results.stream()
                        .filter(r -> r[1].startsWith(d) && (b.isEmpty() || r[0].compareTo(b) >= 0) && (c.isEmpty() || r[0].compareTo(c) <= 0))
                        .sorted(Comparator.comparing(r -> r[0] + r[1]))
                        .forEach(r -> j.append(obj("CreateDate", r[0], "GameName", r[1], "Value", r[2])).append(','));
                return j.append(']').toString();
            }
            case "addPointsM.php":
                if (user == null) return status("Invalid User");
                if (!transactionIds.add(d)) return status("Transaction ID already used");
                deposits.add(user.id + " " + b + " " + c + " " + d);
                return status("true");
            case "withdrawPoints.php": {
                if (user == null) return status("Invalid User");
                int amount = Integer.parseInt(b);
                if (amount > user.balance) return status("Insufficient Balance");
                user.balance -= amount;
                user.withdrawDates.add(LocalDate.now().toString());
                withdrawals.add(user.id + " " + b + " " + c + " " + d);
                return obj("status", "true", "balance", "" + user.balance);
            }
            case "sendPush.php":
                pushes.add(a + ": " + b + ": " + c);
                System.out.println("push to " + a + ": " + b + ": " + c);
                return status("true");
            default:
                return null;
        }
    }

    User addUser(String id, String phone, String password, String name, int balance) {
        User u = new User();
        u.id = id;
        u.phone = phone;
        u.password = password;
        u.name = name;
        u.balance = balance;
        users.add(u);
        return u;
    }

    User byPhone(String phone) {
        return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    static String status(String status) {
        return obj("status", status);
    }

    static String obj(String... kv) {
        StringBuilder j = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) j.append(i > 0 ? "," : "").append(str(kv[i])).append(':').append(str(kv[i + 1]));
        return j.append('}').toString();
    }

    static String str(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
