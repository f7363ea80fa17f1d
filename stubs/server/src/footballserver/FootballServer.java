// Stand-in for the football data/push server (footballapp.example), which cannot be had; see the class comment.
package footballserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Stand-in for the football server the app downloads from (which cannot be had): a small HTTP
 * server on 127.0.0.1 that computes every answer from one season file (stubs/season.json, or the
 * file named by the system property football.season). Kick-off times in the file are minutes
 * relative to the server's start. It also takes push registrations, draws team and TV logos and
 * answers purchase verifications (always refused).
 */
public class FootballServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final Map<String, String> KINDS = Map.of("goal", "7", "pen", "8", "misspen", "9", "og", "10",
            "yc", "14", "y2", "15", "rc", "16", "var", "33");
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Season season;
    private final Map<String, Team> teams = new HashMap<>();
    private final long start = System.currentTimeMillis() / 60000 * 60000;
    private final List<String> registrations = Collections.synchronizedList(new ArrayList<>());

    static class Season {
        Map<String, Object> settings;
        Map<String, Map<String, String>> zones;
        List<Team> teams;
        List<Match> matches;
    }

    static class Team {
        String id, name, logo, color, formation;
        boolean active;
        List<String> squad;
    }

    static class Match {
        String id, t, r, g, h, a, tv, tv2;
        int o;
        List<String[]> ev = new ArrayList<>();
        LinkedHashMap<String, int[]> stats;
    }

    /** A match as it stands now: status, visible events and scores. */
    class State {
        final Match m;
        final long el;
        final String status;
        final List<String[]> ev = new ArrayList<>();
        int sh, sa, hh, ha;

        State(Match m) {
            this.m = m;
            el = Math.floorDiv(System.currentTimeMillis() - kickoff(m), 60000L);
            status = el < 0 ? "1" : el < 47 ? "7" : el < 62 ? "8" : el < 110 ? "9" : "6";
            for (String[] e : m.ev) {
                int[] mm = minute(e[0]);
                if (el < (mm[0] <= 45 ? mm[0] + mm[1] : 62 + mm[0] - 45 + mm[1]))
                    continue;
                ev.add(e);
                if (e[2].equals("goal") || e[2].equals("pen") || e[2].equals("og")) {
                    boolean home = e[1].equals("1");
                    if (home) sh++; else sa++;
                    if (mm[0] <= 45) { if (home) hh++; else ha++; }
                }
            }
        }

        boolean started() { return el >= 0; }
        boolean playing() { return started() && !status.equals("6"); }
        String score(int n) { return started() ? String.valueOf(n) : ""; }
        String half(int n) { return el >= 47 ? String.valueOf(n) : ""; }
    }

    private FootballServer(int port, String seasonFile) throws IOException {
        season = gson.fromJson(new String(Files.readAllBytes(Paths.get(seasonFile)), StandardCharsets.UTF_8), Season.class);
        for (Team t : season.teams)
            teams.put(t.id, t);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Android/AndroidData.ashx", x -> answer(x, data(query(x))));
        server.createContext("/Android/AndroidPush.ashx", x -> {
            String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8);
            registrations.add(body.isEmpty() ? String.valueOf(x.getRequestURI().getRawQuery()) : body);
            answer(x, "OK");
        });
        // Stands in for the purchase verification server too, which always refuses: an unsigned reply that expired
        // when it was issued.
        server.createContext("/InApp.ashx", x -> {
            readAll(x.getRequestBody());
            String now = String.valueOf(System.currentTimeMillis());
            answer(x, gson.toJson(map("Data", gson.toJson(map("Issued", now, "Expires", now)), "Signature", "")));
        });
        server.createContext("/", this::logo);
        server.start();
    }

    public static FootballServer start(int port) throws IOException {
        return new FootballServer(port, System.getProperty("football.season", "stubs/season.json"));
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    /** The bodies of the push registrations received (the query for a GET without body). */
    public List<String> registrations() { return new ArrayList<>(registrations); }

    public static void main(String[] args) throws Exception {
        FootballServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Football server on " + s.url());
        Thread.currentThread().join();
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null)
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) { return in.readAllBytes(); }
    }

    private void answer(HttpExchange x, String body) throws IOException {
        byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    /**
     * Serves /.../teamlogo.../<logo guid or team id>.png as a circle in the team's colour, and
     * /TVDarkTheme/tv_logo_<id>.png, for a TV id the season's matches give, as a square in a colour of the id's own.
     */
    private void logo(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath();
        String key = p.substring(p.lastIndexOf('/') + 1).replace(".png", "");
        Team t = season.teams.stream().filter(s -> s.logo.equals(key) || s.id.equals(key)).findFirst().orElse(null);
        String tv = p.startsWith("/TVDarkTheme/tv_logo_") ? key.substring("tv_logo_".length()) : null;
        boolean channel = tv != null && season.matches.stream().anyMatch(m -> tv.equals(m.tv) || tv.equals(m.tv2));
        if (!channel && (!p.toLowerCase().contains("teamlogo") || t == null)) {
            answer(x, null);
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (channel) {
            g.setColor(Color.getHSBColor(tv.hashCode() * 0.618034f, 0.7f, 0.8f));
            g.fillRect(4, 12, 56, 40);
        } else {
            g.setColor(Color.decode(t.color));
            g.fillOval(4, 4, 56, 56);
            g.setColor(Color.GRAY);
            g.drawOval(4, 4, 56, 56);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        x.getResponseHeaders().set("Content-Type", "image/png");
        x.sendResponseHeaders(200, out.size());
        try (OutputStream o = x.getResponseBody()) { o.write(out.toByteArray()); }
    }

    private String data(Map<String, String> q) {
        String c = q.getOrDefault("c", ""), team = q.getOrDefault("team", ""), idl = q.getOrDefault("idl", "");
        switch (c) {
            case "settings": return gson.toJson(settings());
            case "teams": return gson.toJson(season.teams.stream().map(t -> map("id", t.id, "name", t.name, "active", t.active)).collect(Collectors.toList()));
            case "standingNew": return gson.toJson(List.of(map("a", "", "b", standings(comp("L", null)))));
            case "live": return gson.toJson(rows(current("L")));
            case "cup": return gson.toJson(rows(current("C")));
            case "eurocl": return gson.toJson(rows(euro("CL", "8", q)));
            case "euroel": return gson.toJson(rows(euro("EL", "7", q)));
            case "eurouecl": return gson.toJson(rows(euro("UECL", "21", q)));
            case "schedule": return gson.toJson(comp("L", null).stream().sorted(Comparator.comparing((Match m) -> Integer.parseInt(m.r)).thenComparing(m -> m.o)).map(this::schedule).collect(Collectors.toList()));
            case "topscorer": return gson.toJson(topscorers());
            case "topscorerinfo": return gson.toJson(topscorerInfo(team, q.getOrDefault("name", "")));
            case "teamcounter": return gson.toJson(teamCounters());
            case "teamcounterinfo": return gson.toJson(counts(cards(team)).stream().map(e -> map("idTeam", e.getKey(), "counter", String.valueOf(e.getValue()))).collect(Collectors.toList()));
            case "teammatch": return gson.toJson(rows(season.matches.stream().filter(m -> m.h.equals(team) || m.a.equals(team)).collect(Collectors.toList())));
            case "standingpopup": return gson.toJson(lastFive(team));
            case "140": return match(idl) == null ? "" : gson.toJson(details(match(idl)));
            case "9": return match(idl) == null ? "" : gson.toJson(events(new State(match(idl))));
            case "141": return gson.toJson(groups(q.getOrDefault("gs", "")));
            case "stats": return match(idl) == null ? "" : gson.toJson(stats(new State(match(idl))));
            case "lineup": return match(idl) == null ? "" : gson.toJson(lineup(match(idl)));
            default: return null;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int[] minute(String s) {
        String[] p = s.split("\\+");
        return new int[]{Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : 0};
    }

    long kickoff(Match m) { return start + m.o * 60000L; }

    String time(long millis) { return TIME.format(Instant.ofEpochMilli(millis)); }

    Match match(String id) { return season.matches.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null); }

    List<Match> comp(String t, String group) {
        return season.matches.stream().filter(m -> m.t.equals(t) && (group == null || group.equals(m.g)))
                .sorted(Comparator.comparingInt(m -> m.o)).collect(Collectors.toList());
    }

    /** The round of the competition's match nearest to now. */
    String currentRound(String t) {
        long now = System.currentTimeMillis();
        return comp(t, null).stream().min(Comparator.comparingLong(m -> Math.abs(kickoff(m) - now))).map(m -> m.r).orElse("");
    }

    List<Match> current(String t) {
        String r = currentRound(t);
        return comp(t, null).stream().filter(m -> m.r.equals(r)).collect(Collectors.toList());
    }

    /** Matches of a European round; gt tells a qualifying round ("Q-" codes) from the others. */
    List<Match> euro(String t, String qualGt, Map<String, String> q) {
        String r = q.containsKey("round") ? (qualGt.equals(q.get("gt")) ? "Q-" : "") + q.get("round") : currentRound(t);
        return comp(t, null).stream().filter(m -> m.r.equals(r)).collect(Collectors.toList());
    }

    String gameType(Match m) {
        boolean qual = m.r.startsWith("Q-");
        switch (m.t) {
            case "L": return "1";
            case "C": return "2";
            case "CL": return qual ? "8" : "6";
            case "EL": return qual ? "7" : "5";
            default: return qual ? "21" : "20";
        }
    }

    Map<String, Object> settings() {
        Map<String, Object> s = new LinkedHashMap<>(season.settings);
        s.put("cl", currentRound("CL"));
        s.put("el", currentRound("EL"));
        s.put("uecl", currentRound("UECL"));
        return s;
    }

    List<Map<String, Object>> rows(List<Match> ms) {
        return ms.stream().sorted(Comparator.comparingInt(m -> m.o)).map(this::live).collect(Collectors.toList());
    }

    /** A Live row (also a TeamMatch). */
    Map<String, Object> live(Match m) {
        State s = new State(m);
        return map("b", m.h, "c", m.a, "d", s.half(s.hh), "e", s.half(s.ha), "f", s.score(s.sh), "g", s.score(s.sa),
                "h", m.tv == null ? "" : m.tv, "i", m.tv2 == null ? "" : m.tv2, "j", m.id, "k", time(kickoff(m)), "l", s.status,
                "m", s.started() ? time(kickoff(m)) : "", "n", s.el >= 62 ? time(kickoff(m) + 62 * 60000L) : "",
                "o", gameType(m), "q", m.r, "r", teams.get(m.h).logo, "s", teams.get(m.a).logo, "w", lineupConfirmed(m) ? "1" : "0");
    }

    Map<String, Object> schedule(Match m) {
        State s = new State(m);
        return map("a", m.r, "b", m.id, "c", s.score(s.sh), "d", s.score(s.sa), "e", s.status, "f", time(kickoff(m)),
                "g", s.half(s.hh), "h", s.half(s.ha), "i", m.tv == null ? "" : m.tv, "n", m.tv2 == null ? "" : m.tv2,
                "j", m.h, "k", m.a, "l", teams.get(m.h).logo, "m", teams.get(m.a).logo);
    }

    /** Standings rows from the started matches; the previous positions leave out the latest round. */
    List<Map<String, Object>> standings(List<Match> ms) {
        List<State> played = ms.stream().map(State::new).filter(State::started).collect(Collectors.toList());
        String latest = played.stream().map(s -> s.m.r).max(Comparator.comparing(r -> ms.stream().filter(m -> m.r.equals(r)).mapToInt(m -> m.o).min().orElse(0))).orElse("");
        Set<String> ids = new LinkedHashSet<>();
        ms.forEach(m -> { ids.add(m.h); ids.add(m.a); });
        List<int[]> now = table(ids, played), before = table(ids, played.stream().filter(s -> !s.m.r.equals(latest)).collect(Collectors.toList()));
        List<String> order = rank(ids, now), prev = rank(ids, before);
        Set<String> playing = played.stream().filter(State::playing).flatMap(s -> Stream.of(s.m.h, s.m.a)).collect(Collectors.toSet());
        Map<String, String> zones = season.zones.get(ms.get(0).t.equals("L") ? "L" : "G");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> idl = new ArrayList<>(ids);
        for (int p = 0; p < order.size(); p++) {
            String id = order.get(p);
            int[] r = now.get(idl.indexOf(id));
            rows.add(map("a", String.valueOf(p + 1), "b", String.valueOf(prev.indexOf(id) + 1), "c", String.valueOf(r[0]),
                    "d", String.valueOf(r[4] - r[5]), "e", String.valueOf(r[1] * 3 + r[2]), "f", id, "g", String.valueOf(r[1]),
                    "h", String.valueOf(r[2]), "i", String.valueOf(r[3]), "j", String.valueOf(r[4]), "k", String.valueOf(r[5]),
                    "l", teams.get(id).logo, "m", zones.getOrDefault(String.valueOf(p + 1), "0"), "n", playing.contains(id) ? "1" : "0"));
        }
        return rows;
    }

    /** Per team (in ids order): played, won, drawn, lost, goals for, goals against. */
    static List<int[]> table(Set<String> ids, List<State> states) {
        List<String> idl = new ArrayList<>(ids);
        List<int[]> t = idl.stream().map(i -> new int[6]).collect(Collectors.toList());
        for (State s : states) {
            int[] h = t.get(idl.indexOf(s.m.h)), a = t.get(idl.indexOf(s.m.a));
            h[0]++; a[0]++;
            h[4] += s.sh; h[5] += s.sa; a[4] += s.sa; a[5] += s.sh;
            if (s.sh == s.sa) {
                h[2]++; a[2]++;
            } else {
                (s.sh > s.sa ? h : a)[1]++;
                (s.sh > s.sa ? a : h)[3]++;
            }
        }
        return t;
    }

    List<String> rank(Set<String> ids, List<int[]> t) {
        List<String> idl = new ArrayList<>(ids);
        return idl.stream().sorted(Comparator.comparingInt((String i) -> -(t.get(idl.indexOf(i))[1] * 3 + t.get(idl.indexOf(i))[2]))
                .thenComparingInt(i -> -(t.get(idl.indexOf(i))[4] - t.get(idl.indexOf(i))[5]))
                .thenComparingInt(i -> -t.get(idl.indexOf(i))[4])
                .thenComparing(i -> teams.get(i).name)).collect(Collectors.toList());
    }

    /** Visible events of the league matches with their state, in kick-off order. */
    List<Object[]> leagueEvents() {
        List<Object[]> r = new ArrayList<>();
        for (Match m : comp("L", null)) {
            State s = new State(m);
            for (String[] e : s.ev)
                r.add(new Object[]{s, e});
        }
        return r;
    }

    String teamOf(Match m, String[] e) {
        boolean home = e[1].equals("1") != e[2].equals("og");
        return home ? m.h : m.a;
    }

    List<Map<String, Object>> topscorers() {
        Map<String, Integer> goals = new HashMap<>();
        for (Object[] o : leagueEvents()) {
            String[] e = (String[]) o[1];
            if (e[2].equals("goal") || e[2].equals("pen"))
                goals.merge(teamOf(((State) o[0]).m, e) + "\u00a4" + e[3], 1, Integer::sum);
        }
        return counts(goals).stream().map(g -> {
            String[] k = g.getKey().split("\u00a4");
            return map("a", k[1], "c", String.valueOf(g.getValue()), "d", k[0] + "-" + shirt(teams.get(k[0]), k[1]), "e", k[0]);
        }).collect(Collectors.toList());
    }

    /** The player's shirt number in the team's squad, "" when not in it. */
    static String shirt(Team t, String name) {
        return t.squad.stream().filter(p -> p.endsWith(" " + name)).map(p -> p.split(" ")[0]).findFirst().orElse("");
    }

    List<Map<String, Object>> topscorerInfo(String team, String name) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Object[] o : leagueEvents()) {
            String[] e = (String[]) o[1];
            Match m = ((State) o[0]).m;
            if ((e[2].equals("goal") || e[2].equals("pen")) && e[3].equals(name) && teamOf(m, e).equals(team))
                r.add(0, map("matchStart", time(kickoff(m)), "incidentType", Integer.parseInt(KINDS.get(e[2])), "idTeamHome", m.h, "idTeamAway", m.a));
        }
        return r;
    }

    /** League cards per player of a team (all teams when team is null, keyed by team id). */
    Map<String, Integer> cards(String team) {
        Map<String, Integer> c = new HashMap<>();
        for (Object[] o : leagueEvents()) {
            String[] e = (String[]) o[1];
            String t = teamOf(((State) o[0]).m, e);
            if ((e[2].equals("yc") || e[2].equals("y2") || e[2].equals("rc")) && (team == null || t.equals(team)))
                c.merge(team == null ? t : e[3], 1, Integer::sum);
        }
        return c;
    }

    List<Map<String, Object>> teamCounters() {
        Map<String, Integer> c = cards(null);
        season.teams.stream().filter(t -> t.active).forEach(t -> c.putIfAbsent(t.id, 0));
        return counts(c).stream().map(e -> map("a", e.getKey(), "b", String.valueOf(e.getValue()), "idTeam", e.getKey())).collect(Collectors.toList());
    }

    static List<Map.Entry<String, Integer>> counts(Map<String, Integer> m) {
        return m.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .collect(Collectors.toList());
    }

    /** The team's last five finished league matches, newest first. */
    List<Map<String, Object>> lastFive(String team) {
        List<Match> ms = comp("L", null).stream().filter(m -> (m.h.equals(team) || m.a.equals(team)) && new State(m).status.equals("6"))
                .collect(Collectors.toList());
        Collections.reverse(ms);
        return rows(ms.subList(0, Math.min(5, ms.size()))).stream().sorted(Comparator.comparing((Map<String, Object> r) -> (String) r.get("k")).reversed()).collect(Collectors.toList());
    }

    boolean lineupConfirmed(Match m) {
        return System.currentTimeMillis() >= kickoff(m) - 3600000L && teams.get(m.h).squad != null && teams.get(m.a).squad != null;
    }

    String groupIds(Match m) {
        return m.t.equals("L") ? "L" : m.g != null ? m.t + "-" + m.g : "";
    }

    Map<String, Object> details(Match m) {
        State s = new State(m);
        return map("idTeamHome", m.h, "idTeamAway", m.a, "scoreHome", s.score(s.sh), "scoreAway", s.score(s.sa),
                "hasStats", s.started() && m.stats != null, "lineupConfirmed", lineupConfirmed(m),
                "groupTournamentIds", groupIds(m), "liveMatchInfoExtras", events(s));
    }

    /** LiveMatchInfoExtra rows; a substitution gives a player-on row, after a player-off row when it has a reason. */
    List<Map<String, Object>> events(State s) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (String[] e : s.ev) {
            int[] mm = minute(e[0]);
            String extra = e.length > 4 ? e[4] : "";
            if (e[2].equals("sub")) {
                if (e.length > 5)
                    r.add(event("20", e[1], e[4], "", mm, Integer.parseInt(e[5]), 0));
                r.add(event("32", e[1], e[3], extra, mm, 0, 0));
            } else if (e[2].equals("var"))
                r.add(event("33", e[1], e[3], "", mm, 0, Integer.parseInt(extra)));
            else
                r.add(event(KINDS.get(e[2]), e[1], e[3], extra, mm, 0, 0));
        }
        return r;
    }

    static Map<String, Object> event(String type, String side, String player, String assist, int[] mm, int subsReason, int varReason) {
        return map("idEventType", type, "eventBelongTo", side, "playerName", player, "assistName", assist,
                "minute", mm[0], "extraMinute", mm[1], "subsOutReason", subsReason, "varReason", varReason);
    }

    /** GroupStandingWithNameAndLive per id: "L" the league (with the current round), "CL-A" etc. a group. */
    List<Map<String, Object>> groups(String gs) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (String id : gs.split("[;,]")) {
            if (id.equals("L"))
                r.add(map("a", map("a", "", "b", standings(comp("L", null))), "b", rows(current("L"))));
            else if (id.contains("-")) {
                String[] p = id.split("-");
                List<Match> ms = comp(p[0], p[1]);
                if (!ms.isEmpty())
                    r.add(map("a", map("a", p[1], "b", standings(ms)), "b", rows(ms)));
            }
        }
        return r;
    }

    /** The match's statistics with the cards counted from its events; empty before kick-off. */
    List<Map<String, Object>> stats(State s) {
        List<Map<String, Object>> r = new ArrayList<>();
        if (!s.started() || s.m.stats == null)
            return r;
        s.m.stats.forEach((k, v) -> r.add(map("n", k, "h", String.valueOf(v[0]), "a", String.valueOf(v[1]))));
        for (String[] c : new String[][]{{"Yellow cards", "yc"}, {"Red cards", "rc"}}) {
            int[] n = new int[2];
            s.ev.stream().filter(e -> e[2].equals(c[1]) || (c[1].equals("rc") && e[2].equals("y2"))).forEach(e -> n[e[1].equals("1") ? 0 : 1]++);
            r.add(map("n", c[0], "h", String.valueOf(n[0]), "a", String.valueOf(n[1])));
        }
        return r;
    }

    /** LineupPlayer rows of both teams: starters placed by formation, then the substitutes. */
    List<Map<String, Object>> lineup(Match m) {
        List<Map<String, Object>> r = new ArrayList<>();
        side(r, teams.get(m.h), 1);
        side(r, teams.get(m.a), 2);
        return r;
    }

    /** x in percent across, y in percent from the own goal line to halfway (goalkeeper 8, last line 90). */
    static void side(List<Map<String, Object>> r, Team t, int side) {
        String[] f = t.formation.split("-");
        int i = 1;
        r.add(player(t.squad.get(0), side, 50, 8, false));
        for (int l = 0; l < f.length; l++) {
            int n = Integer.parseInt(f[l]);
            for (int k = 0; k < n; k++)
                r.add(player(t.squad.get(i++), side, (k + 1) * 100 / (n + 1), 8 + (l + 1) * 82 / f.length, false));
        }
        for (; i < t.squad.size(); i++)
            r.add(player(t.squad.get(i), side, 0, 0, true));
    }

    static Map<String, Object> player(String squadEntry, int side, int x, int y, boolean sub) {
        String[] p = squadEntry.split(" ", 2);
        return map("n", p[1], "no", p[0], "t", side, "x", x, "y", y, "s", sub);
    }
}
