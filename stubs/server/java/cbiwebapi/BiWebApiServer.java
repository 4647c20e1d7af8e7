// Stand-in for the BI web API server: answers the app's /cbi/webapi/SQL/<name> calls from an H2 database (stubs/data/cbi-webapi.sql).
package cbiwebapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.h2.tools.RunScript;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BiWebApiServer {

    private static final String PREFIX = "/cbi/webapi/SQL/";
    private final Connection db;
    private final Map<String, Integer> moisNum = new HashMap<>();
    private final Map<Integer, String> moisNom = new HashMap<>();

    private BiWebApiServer() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:;MODE=MSSQLServer");
        try (Reader script = Files.newBufferedReader(Paths.get("stubs/data/cbi-webapi.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(db, script);
        }
        try (ResultSet rs = db.createStatement().executeQuery("SELECT mois, nom FROM dim_mois")) {
            while (rs.next()) {
                moisNum.put(rs.getString(2), rs.getInt(1));
                moisNom.put(rs.getInt(1), rs.getString(2));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("BI web API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Listens on 127.0.0.1 (port 0: any free port, see getAddress().getPort()); requests run one at a time.
    public static HttpServer start(int port) throws Exception {
        BiWebApiServer api = new BiWebApiServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, api::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
            switch (name) {
                case "loginInfo":
                    body = json(login(q.get("username"), q.get("password")));
                    break;
                case "getAnnee":
                    body = json(annees(raw(q).getString("table")));
                    break;
                case "getMois":
                    body = json(mois(raw(q).getString("table")));
                    break;
                case "getDateETL":
                    body = dateEtl(raw(q).getJSONObject("dateETL"));
                    type = "text/plain; charset=utf-8";
                    break;
                case "getChart":
                case "getChartVertical":
                case "getSpeed":
                case "getGauge":
                case "getTable":
                case "getTableCA":
                case "getFenetre":
                    body = json(data(name, raw(q)));
                    break;
                default:
                    status = 404;
                    body = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    // The callers URL-encode raw themselves before URLGenerator encodes it again.
    private static JSONObject raw(Map<String, String> q) throws Exception {
        return new JSONObject(URLDecoder.decode(q.get("raw"), "UTF-8"));
    }

    private Map<String, Object> login(String mail, String password) throws SQLException {
        Map<String, Object> user = new LinkedHashMap<>();
        try (PreparedStatement ps = db.prepareStatement("SELECT mail, ad2000, pic, description, name, company FROM bi_user"
                + " WHERE LOWER(mail) = LOWER(?) AND password = ?")) {
            ps.setString(1, mail);
            ps.setString(2, new String(Base64.getMimeDecoder().decode(password), StandardCharsets.UTF_8));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                for (int i = 1; i <= 6; i++) user.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getString(i));
            }
        }
        return user;
    }

    // A table or view of the database, named as the app names it ("[view_dw_vente]"), quoted for SQL.
    private String table(String name) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE TABLE_SCHEMA = 'PUBLIC' AND UPPER(TABLE_NAME) = UPPER(?)")) {
            ps.setString(1, name.replace("[", "").replace("]", "").trim());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) throw new SQLException("Unknown table " + name);
            return '"' + rs.getString(1) + '"';
        }
    }

    private List<String> annees(String name) throws SQLException {
        List<String> years = new ArrayList<>();
        try (ResultSet rs = db.createStatement().executeQuery("SELECT DISTINCT annee FROM " + table(name) + " ORDER BY annee DESC")) {
            while (rs.next()) years.add(rs.getString(1));
        }
        return years;
    }

    private Map<String, Object> mois(String name) throws SQLException {
        Map<String, Object> months = new LinkedHashMap<>();
        try (ResultSet rs = db.createStatement().executeQuery("SELECT DISTINCT d.mois, d.nom FROM dim_mois d JOIN "
                + table(name) + " t ON t.mois = d.mois ORDER BY d.mois")) {
            while (rs.next()) months.put(rs.getString(1), rs.getString(2));
        }
        return months;
    }

    private String dateEtl(JSONObject tables) throws Exception {
        List<String> names = new ArrayList<>();
        for (Iterator<String> keys = tables.keys(); keys.hasNext(); ) {
            names.add(tables.getString(keys.next()).replace("[", "").replace("]", "").trim().toLowerCase());
        }
        String marks = names.isEmpty() ? "NULL" : String.join(", ", Collections.nCopies(names.size(), "?"));
        try (PreparedStatement ps = db.prepareStatement("SELECT MAX(date_chargement) FROM etl_log WHERE LOWER(table_name) IN (" + marks + ")")) {
            for (int i = 0; i < names.size(); i++) ps.setString(i + 1, names.get(i));
            ResultSet rs = ps.executeQuery();
            Timestamp last = rs.next() ? rs.getTimestamp(1) : null;
            return "Dernière mise à jour : " + (last == null ? "00/00/0000 00:00" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(last));
        }
    }

    // Runs the graph's requete for the filter period: its ? take year, first month, last month, in turn.
    private Map<String, Object> data(String path, JSONObject raw) throws Exception {
        JSONObject dataset = raw.optJSONObject("dataset");
        JSONObject filtre = raw.optJSONObject("filtre") == null ? new JSONObject() : raw.optJSONObject("filtre");
        int annee = Integer.parseInt(filtre.optString("AnneeActuelle", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        int debut = moisNum.getOrDefault(filtre.optString("MoisDebut"), 1);
        int fin = moisNum.getOrDefault(filtre.optString("MoisFin"), 12);
        String sql = raw.getString("requete");
        String where = dataset == null ? "" : dataset.optString("where");
        if (!where.isEmpty()) sql = withWhere(sql, where);

        List<String> labels = new ArrayList<>();
        List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            int[] period = {annee, debut, fin};
            for (int i = 0; i < ps.getParameterMetaData().getParameterCount(); i++) ps.setInt(i + 1, period[i % 3]);
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) labels.add(md.getColumnLabel(i).toLowerCase());
            while (rs.next()) {
                Object[] row = new Object[labels.size()];
                for (int i = 0; i < row.length; i++) row[i] = rs.getObject(i + 1);
                rows.add(row);
            }
        }

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("subtitle", (debut == fin ? "" : moisNom.get(debut) + " à ") + moisNom.get(fin) + " " + annee);
        switch (path) {
            case "getSpeed":
                // A whole-number column (a count) comes back as a whole number, as a SQL server gives it.
                Object speed = rows.isEmpty() ? null : rows.get(0)[0];
                out.put("res", speed instanceof Long || speed instanceof Integer ? speed : number(speed));
                break;
            case "getGauge":
                List<String> values = new ArrayList<>();
                if (!rows.isEmpty()) for (Object v : rows.get(0)) values.add(text(number(v)));
                out.put("res", values);
                break;
            case "getChart":
            case "getChartVertical":
                Map<String, Object> series = new LinkedHashMap<>();
                for (Object[] row : rows) {
                    List<Double> v = new ArrayList<>();
                    for (int i = 1; i < row.length; i++) v.add(number(row[i]));
                    series.put(text(row[0]), v);
                }
                out.put("res", series);
                // Vertical chart: each value column's name is its series type (bar, jumpline).
                if (path.equals("getChartVertical")) out.put("type_serie", labels.subList(1, labels.size()));
                break;
            default:
                table(path, labels, rows, out);
        }
        return out;
    }

    // Rows as text; an id_odoo column goes to its own list; the total sums the numeric columns (none for one row or a fenetre).
    private static void table(String path, List<String> labels, List<Object[]> rows, Map<String, Object> out) {
        int idColumn = labels.indexOf("id_odoo");
        double[] sums = new double[labels.size()];
        boolean[] numeric = new boolean[labels.size()];
        boolean anyNumeric = false;
        List<List<String>> res = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Object[] row : rows) {
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < row.length; i++) {
                if (i == idColumn) {
                    ids.add(text(row[i]));
                    continue;
                }
                cells.add(text(row[i]));
                if (row[i] instanceof Number) {
                    numeric[i] = anyNumeric = true;
                    sums[i] += ((Number) row[i]).doubleValue();
                }
            }
            res.add(cells);
        }
        List<String> total = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            if (i != idColumn) total.add(numeric[i] ? text(sums[i]) : total.isEmpty() ? "Total" : "");
        }
        out.put("res", res);
        out.put("total", path.equals("getFenetre") || rows.size() < 2 || !anyNumeric ? "" : total);
        if (idColumn >= 0) out.put("id_odoo", ids);
    }

    // dataset.where joins the requete's WHERE, ahead of its GROUP BY or ORDER BY.
    private static String withWhere(String sql, String where) {
        Matcher tail = Pattern.compile("\\s(GROUP|ORDER)\\s+BY\\s", Pattern.CASE_INSENSITIVE).matcher(sql);
        int at = tail.find() ? tail.start() : sql.length();
        boolean hasWhere = Pattern.compile("\\sWHERE\\s", Pattern.CASE_INSENSITIVE).matcher(sql.substring(0, at)).find();
        return sql.substring(0, at) + (hasWhere ? " AND (" : " WHERE (") + where + ")" + sql.substring(at);
    }

    private static double number(Object v) {
        return v == null ? 0.0 : Math.round(((Number) v).doubleValue() * 100) / 100.0;
    }

    private static String text(Object v) {
        if (v == null) return "";
        if (!(v instanceof Number)) return v.toString();
        return new BigDecimal(v.toString()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    // JSON with numbers as Java writes them: doubles as "75.0", whole numbers as "75".
    private static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number) return v.toString();
        StringJoiner j;
        if (v instanceof Map) {
            j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(JSONObject.quote(e.getKey().toString()) + ":" + json(e.getValue()));
        } else if (v instanceof List) {
            j = new StringJoiner(",", "[", "]");
            for (Object o : (List<?>) v) j.add(json(o));
        } else {
            return JSONObject.quote(v.toString());
        }
        return j.toString();
    }
}
