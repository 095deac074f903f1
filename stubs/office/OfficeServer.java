package office;

import com.dalratia.pestsoft.utils.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the office backend of the app, which cannot be had: its HTTP endpoints
 * (GetMobileConfig, ReMobileInit, HasCruData, GetTimeDiff, LogMobileActivity, SetMobileJobState,
 * GetMobileJob), its SOAP web service (Codeunit/XMLRequestHub: GetJobTaskDocuments,
 * GetJobTaskOnlineInfo) and its FTP server (Apache FtpServer). The FTP root holds outbox/ with the
 * zips built from the seed CSVs (one CSV and its SHA-1 per zip), the ground plans, attachment
 * pictures and logo under outbox/files and outbox/sources, and inbox/, inbox/files and
 * processed/inbox/backup for what the app uploads. Every reply is worked out from the request and
 * this server's state: installations, registered devices and their status, plan jobs, job states,
 * order numbers, its clock.
 */
public class OfficeServer {

    public static final int HTTP_PORT = 8480;
    public static final int FTP_PORT = 2121;

    /** One SET_MOBILEJOBSTATE entry as recorded. */
    public static class JobState {
        public final String deviceId, userId, objectId, plannedOrderId, state, planLine, time;

        JobState(String... v) {
            deviceId = v[0]; userId = v[1]; objectId = v[2]; plannedOrderId = v[3]; state = v[4]; planLine = v[5]; time = v[6];
        }
    }

    private static class Table {
        String name, version;
        List<String> header;
        List<String[]> rows = new ArrayList<>();

        int col(String column) {
            return header.indexOf(column);
        }
    }

    private final Path seed, root, outbox;
    private int httpPort, ftpPort;
    private HttpServer http;
    private FtpServer ftp;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final List<String[]> installations = new ArrayList<>();
    private final Map<String, String[]> devices = new ConcurrentHashMap<>();
    private final Map<String, String> deviceStatus = new ConcurrentHashMap<>();
    private final List<JobState> jobStates = new CopyOnWriteArrayList<>();
    private final List<String> orderNumbers = new CopyOnWriteArrayList<>();
    private final Map<String, String> documents = new HashMap<>();
    private volatile boolean available = true;
    private Date masterDate;
    private Date lastStamp = new Date(0);

    /** Ports 0 take free ones. */
    public OfficeServer(Path seed, Path root, int httpPort, int ftpPort) {
        this.seed = seed;
        this.root = root;
        this.outbox = root.resolve("outbox");
        this.httpPort = httpPort == 0 ? freePort() : httpPort;
        this.ftpPort = ftpPort == 0 ? freePort() : ftpPort;
    }

    public static void main(String[] args) throws Exception {
        OfficeServer server = new OfficeServer(Paths.get(args.length > 0 ? args[0] : "stubs/office/seed"),
                Paths.get(args.length > 1 ? args[1] : "target/office"), HTTP_PORT, FTP_PORT).start();
        String[] inst = server.installations.get(0);
        System.out.println("Office backend replacement listening on loopback:\n"
                + "  HTTP and SOAP " + server.httpUrl() + " (registration " + server.httpUrl() + "GetMobileConfig)\n"
                + "  FTP  " + server.ftpHost() + ", root " + server.root.toAbsolutePath() + "\n"
                + "  register with installation number " + inst[0] + ", password " + inst[1]);
    }

    public synchronized OfficeServer start() throws Exception {
        for (String[] row : readCsv(seed.resolve("installations.csv"), true)) {
            installations.add(row);
        }
        for (String[] row : readCsv(seed.resolve("documents.csv"), true)) {
            documents.put(row[0] + "_" + row[1], row[2]);
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seed.resolve("tables"), "*.csv")) {
            for (Path file : files) {
                String[] name = file.getFileName().toString().replace(".csv", "").split("_v");
                Table table = new Table();
                table.name = name[0];
                table.version = name[1];
                List<String[]> lines = readCsv(file, false);
                table.header = Arrays.asList(lines.remove(0));
                table.rows.addAll(lines);
                tables.put(table.name, table);
            }
        }
        for (String dir : new String[] {"outbox/sources", "inbox/files", "processed/inbox/backup"}) {
            Files.createDirectories(root.resolve(dir));
        }
        deleteZips("");
        touchMasterData();
        for (String userId : planUsers()) {
            writeUserData(userId);
        }
        writePictures();
        startFtp();
        http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        http.stop(0);
        ftp.stop();
    }

    public String httpUrl() {
        return "http://localhost:" + httpPort + "/";
    }

    public String ftpHost() {
        return "localhost:" + ftpPort;
    }

    public Path root() {
        return root;
    }

    public Path inbox() {
        return root.resolve("inbox");
    }

    public List<JobState> jobStates() {
        return new ArrayList<>(jobStates);
    }

    /** The order numbers handed out by GetMobileJob, oldest first. */
    public List<String> orderNumbers() {
        return new ArrayList<>(orderNumbers);
    }

    public String lastOrderNumber() {
        return orderNumbers.isEmpty() ? null : orderNumbers.get(orderNumbers.size() - 1);
    }

    /** "1" active, "0" deactivated, "-1" stolen. */
    public void setDeviceStatus(String deviceId, String status) {
        deviceStatus.put(deviceId, status);
    }

    /** While unavailable, every HTTP request is answered with 503. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The FTP password of the installation that the device registered with. */
    public String ftpPassword(String deviceId) {
        return devices.get(deviceId)[4];
    }

    /** Rebuilds every master-data zip with a new date, so the master data is newer than before. */
    public synchronized void touchMasterData() throws IOException {
        masterDate = nextStamp();
        for (Table table : tables.values()) {
            if (!table.name.startsWith("plan")) {
                deleteZips(table.name + "_v" + table.version + "_b");
                writeZip(table.name + "_v" + table.version + "_b" + stamp(masterDate), table.header, table.rows);
            }
        }
    }

    /**
     * Publishes a delta of a master table: csv holds column names (the key first) and rows,
     * ';'-separated. The named columns of the rows with those keys change (new keys add rows); the
     * delta holds the whole changed rows, and the master data becomes newer. Returns the zip's name.
     */
    public synchronized String publishDelta(String tableName, String csv) throws IOException {
        Table table = tables.get(tableName);
        List<String[]> lines = new ArrayList<>();
        for (String line : csv.split("\n")) {
            lines.add(line.split(";", -1));
        }
        List<String> header = Arrays.asList(lines.remove(0));
        List<String[]> changed = new ArrayList<>();
        for (String[] line : lines) {
            String[] row = find(tableName, line[0]);
            if (row == null) {
                row = new String[table.header.size()];
                Arrays.fill(row, "");
                table.rows.add(row);
            }
            for (int i = 0; i < header.size(); i++) {
                row[table.col(header.get(i))] = line[i];
            }
            changed.add(row);
        }
        masterDate = nextStamp();
        String name = table.name + "_v" + table.version + "_d" + stamp(masterDate);
        writeZip(name, table.header, changed);
        return name + ".zip";
    }

    // ---- HTTP and SOAP ----

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int code = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().substring(1);
            if (!available) {
                code = 503;
                reply = "";
            } else if (path.equals("Codeunit/XMLRequestHub")) {
                reply = soap(exchange.getRequestHeaders().getFirst("Authorization"), body);
                if (reply == null) {
                    code = 500;
                    reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
                            + "<faultstring>Unauthorized</faultstring></soap:Fault>");
                }
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            } else {
                reply = answer(path, form(body));
            }
        } catch (Exception e) {
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) throws Exception {
        String deviceId = form.get("deviceIdentifier");
        if (path.equals("GetMobileConfig")) {
            for (String[] inst : installations) {
                if (inst[0].equals(form.get("installationNumber")) && inst[1].equals(CryptoUtils.decrypt(form.get("password")))) {
                    devices.put(deviceId, inst);
                    deviceStatus.putIfAbsent(deviceId, "1");
                    return config(inst);
                }
            }
            return "";
        }
        String[] inst = devices.get(deviceId == null ? "" : deviceId);
        boolean known = inst != null && inst[5].equals(CryptoUtils.decrypt(form.get("transferPassword")));
        switch (path) {
            case "ReMobileInit":
                return known ? config(inst) : "";
            case "HasCruData":
                if (!known) return "";
                Date since = parseDate(form.get("lastCoreUpdate"), "UTC");
                return since == null || masterDate.after(since) ? "1" : "0";
            case "GetTimeDiff":
                if (!known) return "";
                Date device = parseDate(form.get("timestamp"), form.get("timezone"));
                return device == null ? "" : String.valueOf((System.currentTimeMillis() - device.getTime()) / 1000);
            case "LogMobileActivity":
                if (!known) return "";
                String status = deviceStatus.get(deviceId);
                return status.equals("1") ? "1;" + deviceId + ";" + form.get("userId") + ";" + inst[2] : status;
            case "SetMobileJobState":
                return known ? setJobState(deviceId, form) : "0;Gerät nicht registriert";
            case "GetMobileJob":
                return known ? newOrder(form) : "0;Gerät nicht registriert";
            default:
                return "";
        }
    }

    private String config(String[] inst) {
        // ftphost, ftpuser, ftppassword, url, transferpwd, webservicehost, webserviceuser, webserviceauthkey
        return CryptoUtils.encrypt(String.join(",", ftpHost(), inst[3], inst[4], httpUrl(), inst[5], httpUrl(), inst[6], inst[7]));
    }

    private synchronized String setJobState(String deviceId, Map<String, String> form) throws IOException {
        List<String> objects = Arrays.asList(form.get("objectIds").split(","));
        List<String> orders = Arrays.asList(form.get("plannedOrderIds").split(","));
        List<String> lines = Arrays.asList(form.get("planLines").split(","));
        Table jobs = tables.get("planmobilejob"), workers = tables.get("planmobileworker");
        List<String> jobIds = new ArrayList<>();
        for (String order : orders) {
            String jobId = null;
            for (String[] job : jobs.rows) {
                if (job[jobs.col("pk_plannedorder")].equals(order)) jobId = job[0];
            }
            if (jobId == null) return "0;Auftrag " + order + " unbekannt";
            jobIds.add(jobId);
        }
        List<String> users = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            String line = i < lines.size() ? lines.get(i) : "";
            jobStates.add(new JobState(deviceId, form.get("userId"), i < objects.size() ? objects.get(i) : "",
                    orders.get(i), form.get("state"), line, form.get("time")));
            for (String[] worker : workers.rows) {
                if (worker[workers.col("fk_planmobilejob")].equals(jobIds.get(i))
                        && (worker[0].equals(line) || line.isEmpty() && worker[workers.col("fk_employee")].equals(form.get("userId")))) {
                    worker[workers.col("order_state")] = form.get("state");
                    users.add(worker[workers.col("fk_employee")]);
                }
            }
        }
        for (String user : users) {
            writeUserData(user);
        }
        return "1";
    }

    private synchronized String newOrder(Map<String, String> form) {
        if (find("object", form.get("addressObjectId")) == null) return "0;Objekt " + form.get("addressObjectId") + " unbekannt";
        if (find("servicetype", form.get("serviceTypeId")) == null) return "0;Auftragsart " + form.get("serviceTypeId") + " unbekannt";
        String number = String.format("E%06d", 100001 + orderNumbers.size());
        orderNumbers.add(number);
        return "1;" + number + ";";
    }

    private String soap(String authorization, String body) throws Exception {
        String[] inst = null;
        for (String[] i : installations) {
            String expected = "Basic " + Base64.getEncoder().encodeToString((i[6] + ":" + i[7]).getBytes(StandardCharsets.UTF_8));
            if (expected.equals(authorization)) inst = i;
        }
        if (inst == null) return null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        Element call = firstChild((Element) doc.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0));
        Map<String, String> args = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) args.put(n.getLocalName(), n.getTextContent().trim());
        }
        String method = call.getLocalName(), job = args.get("jobTaskId"), result;
        if (method.equals("GetJobTaskOnlineInfo")) {
            String info = documents.get(job + "_0");
            result = "<return_value>" + escape(info == null ? "" : info) + "</return_value>";
        } else {
            String text = documents.get(job + "_" + args.get("documentType"));
            boolean exists = text != null;
            if (Boolean.parseBoolean(args.get("testExistsOnly"))) {
                // the app reads the last value: the answer whether the document exists
                result = "<pDFBase64String></pDFBase64String><return_value>" + exists + "</return_value>";
            } else {
                String pdf = exists ? Base64.getEncoder().encodeToString(pdf(text)) : "";
                result = "<return_value>" + exists + "</return_value><pDFBase64String>" + pdf + "</pDFBase64String>";
            }
        }
        return envelope("<" + method + "_Result xmlns=\"" + call.getNamespaceURI() + "\">" + result + "</" + method + "_Result>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A one-page PDF that shows the text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 40 780 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- FTP and its files ----

    private void startFtp() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        factory.setUserManager(users.createUserManager());
        for (String[] inst : installations) {
            BaseUser user = new BaseUser();
            user.setName(inst[3]);
            user.setPassword(inst[4]);
            user.setHomeDirectory(root.toAbsolutePath().toString());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
        }
        ftp = factory.createServer();
        ftp.start();
    }

    /** Ground plans and attachment pictures named by the seed, and the logo. */
    private void writePictures() throws IOException {
        Table sections = tables.get("section"), buildings = tables.get("building"), attaches = tables.get("jobactionattach");
        for (String[] section : sections.rows) {
            String plan = section[sections.col("groundplan_src")];
            String[] building = find("building", section[sections.col("fk_building")]);
            if (!plan.isEmpty() && building != null) {
                picture(outbox.resolve("files/site_" + building[buildings.col("fk_object")] + "/groundplans/" + plan), Color.LIGHT_GRAY);
            }
        }
        for (String[] attach : attaches.rows) {
            picture(outbox.resolve("files/site_" + attach[attaches.col("fk_site")] + "/jobactionattach/"
                    + attach[attaches.col("data_filename_ext")]), Color.ORANGE);
        }
        picture(outbox.resolve("sources/logo.jpg"), new Color(0, 90, 60));
    }

    private static void picture(Path file, Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        Files.createDirectories(file.getParent());
        String name = file.getFileName().toString();
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).replace("jpeg", "jpg"), file.toFile());
    }

    /** The user's plan jobs (those the user works on), with all their workers, details and trap kinds. */
    private synchronized void writeUserData(String userId) throws IOException {
        Table workers = tables.get("planmobileworker");
        List<String> jobIds = new ArrayList<>();
        for (String[] worker : workers.rows) {
            if (worker[workers.col("fk_employee")].equals(userId)) jobIds.add(worker[workers.col("fk_planmobilejob")]);
        }
        String date = stamp(nextStamp());
        for (Table table : tables.values()) {
            if (table.name.startsWith("plan")) {
                int key = table.name.equals("planmobilejob") ? 0 : table.col("fk_planmobilejob");
                List<String[]> rows = new ArrayList<>();
                for (String[] row : table.rows) {
                    if (jobIds.contains(row[key])) rows.add(row);
                }
                String prefix = table.name + "_v" + table.version + "_u" + userId + "_b";
                deleteZips(prefix);
                writeZip(prefix + date, table.header, rows);
            }
        }
    }

    private List<String> planUsers() {
        Table workers = tables.get("planmobileworker");
        List<String> users = new ArrayList<>();
        for (String[] worker : workers.rows) {
            String user = worker[workers.col("fk_employee")];
            if (!users.contains(user)) users.add(user);
        }
        return users;
    }

    /** name.zip: entry 1 the CSV (UTF-8, ';'-separated, column names first), entry 2 its SHA-1 in hex. */
    private void writeZip(String name, List<String> header, List<String[]> rows) throws IOException {
        StringBuilder csv = new StringBuilder(String.join(";", header)).append('\n');
        for (String[] row : rows) {
            csv.append(String.join(";", row)).append('\n');
        }
        byte[] bytes = csv.toString().getBytes(StandardCharsets.UTF_8);
        Files.createDirectories(outbox);
        Path tmp = outbox.resolve(name + ".tmp");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(tmp))) {
            zip.putNextEntry(new ZipEntry(name + ".csv"));
            zip.write(bytes);
            zip.putNextEntry(new ZipEntry(name + ".txt"));
            zip.write(sha1(bytes).getBytes(StandardCharsets.US_ASCII));
        }
        Files.move(tmp, outbox.resolve(name + ".zip"));
    }

    private void deleteZips(String prefix) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(outbox, prefix + "*.zip")) {
            for (Path file : files) {
                Files.delete(file);
            }
        } catch (java.nio.file.NoSuchFileException ignored) {
        }
    }

    // ---- helpers ----

    private String[] find(String table, String id) {
        for (String[] row : tables.get(table).rows) {
            if (row[0].equals(id)) return row;
        }
        return null;
    }

    /** Strictly increasing, whole seconds, so each new file is newer than the one before. */
    private synchronized Date nextStamp() {
        long now = System.currentTimeMillis() / 1000 * 1000;
        lastStamp = new Date(Math.max(now, lastStamp.getTime() + 1000));
        return lastStamp;
    }

    private static String stamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Date parseDate(String text, String zone) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone(zone == null || zone.isEmpty() ? "UTC" : zone));
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Lines of a ';'-separated UTF-8 file; skipHeader drops the column names. */
    private static List<String[]> readCsv(Path file, boolean skipHeader) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) rows.add(line.split(";", -1));
        }
        if (skipHeader) rows.remove(0);
        return rows;
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
