package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the app's backend server and the store's app page, which cannot be had here. Accounts
 * come from stubs/accounts.csv and categories from stubs/store-pages.csv; all else is kept in memory.
 * OTPs are printed instead of sent by SMS.
 */
public class BackendStub {

    /** One account and what it shows. */
    private static class Account {
        String mobile, password, id, email;
        final Map<String, ObjectNode> apps = new HashMap<>();
        final Set<String> shownTo = new LinkedHashSet<>();
        final List<JsonNode> posts = new ArrayList<>();
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> categories = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> inbox = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub();
        for (String[] f : read("stubs/accounts.csv", 4)) {
            Account a = new Account();
            a.mobile = f[0];
            a.password = f[1];
            a.id = f[2];
            a.email = f[3];
            stub.accounts.add(a);
        }
        for (String[] f : read("stubs/store-pages.csv", 2)) {
            stub.categories.put(f[0], f[1]);
        }
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String storeUrl() {
        return baseUrl() + "store/details?id=";
    }

    /** The last OTP sent to that number, as the SMS inbox would show it; null if none. */
    public synchronized String otpSentTo(String phone) {
        return inbox.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private static List<String[]> read(String file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(",", fields));
            }
        }
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println("BackendStub: " + ex.getRequestMethod() + " " + path);
        byte[] out = null;
        String type = "application/json";
        if ("GET".equals(ex.getRequestMethod()) && "/store/details".equals(path)) {
            String query = ex.getRequestURI().getQuery();
            String pkg = query != null && query.startsWith("id=") ? query.substring(3) : null;
            String category = categories.get(pkg);
            if (category != null) {
                // The page holds only the package name and a genre span, far less than a real
                // store page; a package missing from the category map gets 404.
                out = ("<!DOCTYPE html><html><head><title>" + escape(pkg) + "</title></head><body><h1>"
                        + escape(pkg) + "</h1><span itemprop=\"genre\">" + escape(category)
                        + "</span></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
        } else if ("POST".equals(ex.getRequestMethod())) {
            ObjectNode answer = answer(path.substring(1), mapper.readTree(ex.getRequestBody()));
            if (answer != null) {
                out = mapper.writeValueAsBytes(answer);
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Computes the answer to a POST from its body and the state; null for an unknown path. */
    private synchronized ObjectNode answer(String path, JsonNode in) {
        ObjectNode out = mapper.createObjectNode();
        String phone = text(in, "Phone_Number");
        Account a = find(text(in, "Customer_ID"), true);
        switch (path) {
            case "login": {
                Account l = find(phone, false);
                String password = text(in, "Password");
                if (l == null || password == null || !password.equals(l.password)) {
                    return status(out, 0, "Invalid mobile number or password");
                }
                return status(out, 1, "Login successful").put("Customer_ID", l.id)
                        .put("Email_ID", l.email == null ? "" : l.email).put("Phone_Number", l.mobile);
            }
            case "forgotSendOTP":
            case "resendOTP": {
                if (find(phone, false) == null) {
                    return status(out, 0, "Mobile number is not registered");
                }
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(phone, otp);
                inbox.put(phone, otp);
                System.out.println("BackendStub: OTP " + otp + " sent to " + phone);
                return status(out, 1, "OTP sent to your mobile number");
            }
            case "forgotPassword": {
                Account f = find(phone, false);
                String otp = text(in, "OTP");
                if (f == null || otp == null || !otp.equals(otps.get(phone))) {
                    return status(out, 0, "Invalid OTP");
                }
                otps.remove(phone);
                f.password = text(in, "New_Password");
                return status(out, 1, "Password changed successfully");
            }
            case "updateProfile":
                if (a == null) {
                    return status(out, 0, "Unknown customer");
                }
                a.email = text(in, "Email_ID");
                a.mobile = phone;
                return status(out, 1, "Profile updated");
            case "getApps": {
                status(out, a == null ? 0 : 1, a == null ? "Unknown customer" : "");
                ObjectNode contacts = out.putObject("Contacts");
                ArrayNode apps = contacts.putArray("Apps");
                ArrayNode shown = contacts.putArray("Contact");
                ArrayNode available = out.putArray("Available");
                if (a != null) {
                    a.apps.keySet().forEach(apps::add);
                    a.shownTo.forEach(shown::add);
                    for (JsonNode n : in.path("Contacts")) {
                        if (find(n.textValue(), false) != null) {
                            available.add(n.textValue());
                        }
                    }
                }
                return out;
            }
            case "updateApps": {
                if (a == null) {
                    return status(out, 0, "Unknown customer");
                }
                JsonNode packages = in.path("Package_Name");
                int n = 0;
                for (int i = 0; i < packages.size(); i++) {
                    String pkg = packages.path(i).textValue();
                    String status = in.path("Status").path(i).textValue();
                    if ("S".equals(status)) {
                        a.apps.put(pkg, mapper.createObjectNode().put("Package_Name", pkg)
                                .put("App_Name", in.path("App_Name").path(i).textValue())
                                .put("App_Icon", in.path("App_Icon").path(i).textValue())
                                .put("Installed_Date", in.path("Installed_Date").path(i).textValue()));
                        n++;
                    } else if ("H".equals(status)) {
                        a.apps.remove(pkg);
                        n++;
                    }
                }
                return status(out, 1, n + " apps updated");
            }
            case "updateContacts": {
                if (a == null) {
                    return status(out, 0, "Unknown customer");
                }
                String number = text(in, "Contact_Number");
                if ("S".equals(text(in, "Status"))) {
                    a.shownTo.add(number);
                    return status(out, 1, "Your number is now shown to " + number);
                }
                a.shownTo.remove(number);
                return status(out, 1, "Your number is now hidden from " + number);
            }
            case "postApp": {
                int n = 0;
                for (JsonNode r : in.path("Receiver_Mobile_Number")) {
                    Account to = find(r.textValue(), false);
                    if (to != null) {
                        to.posts.add(in);
                        n++;
                    }
                }
                return n == 0 ? status(out, 0, "None of these contacts uses the app")
                        : status(out, 1, "App posted to " + n + " contacts");
            }
            case "contactApps": {
                Account c = find(phone, false);
                ArrayNode apps = mapper.createArrayNode();
                if (c != null) {
                    c.apps.values().stream().sorted(Comparator.comparing(x -> x.path("App_Name").asText()))
                            .forEach(x -> apps.add(x.deepCopy().without("Installed_Date")));
                }
                status(out, apps.size() == 0 ? 0 : 1, apps.size() == 0 ? "This contact shares no apps yet" : "");
                out.set("Apps", apps);
                return out;
            }
            default:
                return null;
        }
    }

    private Account find(String value, boolean byId) {
        for (Account a : accounts) {
            if (value != null && value.equals(byId ? a.id : a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static String text(JsonNode in, String name) {
        return in.path(name).textValue();
    }

    private static ObjectNode status(ObjectNode out, int status, String message) {
        return out.put("Status", status).put("Message", message);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
