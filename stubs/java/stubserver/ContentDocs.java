/*
 * Stand-in for the literature database behind the recommendation, hot-word, search (api.lookup) and
 * reader services: the documents of stubs/data/documents.json, searched and shown from memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ContentRoutes.obj;

class ContentDocs {
    static final List<JsonObject> DOCS = load();

    private static List<JsonObject> load() {
        List<JsonObject> docs = new ArrayList<>();
        try {
            String text = new String(Files.readAllBytes(Paths.get(StubServer.stubsDir(), "data", "documents.json")),
                    StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) docs.add(e.getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data/documents.json", e);
        }
        return docs;
    }

    /** A field of a document by name, ignoring case ("date" finds Date); "" when absent or d is null. */
    static String s(JsonObject d, String field) {
        if (d == null) return "";
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            if (e.getKey().equalsIgnoreCase(field)) return e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
        }
        return "";
    }

    static JsonObject doc(String fileCode) {
        for (JsonObject d : DOCS) if (s(d, "FileName").equalsIgnoreCase(fileCode)) return d;
        return null;
    }

    static String readUrl(String fileCode, String tableName, String dbCode) {
        return "http://x.reader.example/read/readonline.ashx?filename=" + enc(fileCode) + "&tablename=" + enc(tableName)
                + "&dbcode=" + enc(dbCode) + "&fileSourceType=1";
    }

    static String readUrl(JsonObject d) {
        return readUrl(s(d, "FileName"), s(d, "TableName"), s(d, "Dbcode"));
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** One document as MainDataMoudle. */
    static Map<String, Object> mainData(JsonObject d) {
        return obj("author", s(d, "Creator"), "dbcode", s(d, "Dbcode"), "citationTimes", s(d, "CitationTimes"),
                "downloads", s(d, "DownloadedTimes"), "filecode", s(d, "FileName"), "tableName", s(d, "TableName"),
                "summary", s(d, "Summary"), "issue", "", "postTime", s(d, "Date"), "relatedLiterature", "",
                "title", s(d, "Title"), "year", s(d, "Date").substring(0, 4), "fileType", s(d, "FileType"),
                "readUrl", readUrl(d), "source", s(d, "Source"), "info", "", "resourceType", "1");
    }

    static List<Map<String, Object>> mainData(List<JsonObject> docs) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject d : docs) out.add(mainData(d));
        return out;
    }

    /** The keywords of the data set, most frequent first. */
    static List<String> hotWords() {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (JsonObject d : DOCS) {
            for (String k : s(d, "KeyWords").split(";")) if (!k.isEmpty()) count.merge(k, 1, Integer::sum);
        }
        List<String> words = new ArrayList<>(count.keySet());
        words.sort((a, b) -> count.get(b) - count.get(a));
        return words;
    }

    /** Documents whose keywords, title or summary contain the word, most downloaded first. */
    static List<JsonObject> byWord(String word) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : DOCS) {
            if ((s(d, "KeyWords") + s(d, "Title") + s(d, "Summary")).contains(word)) out.add(d);
        }
        out.sort(byNumber("DownloadedTimes").reversed());
        return out;
    }

    private static Comparator<JsonObject> byNumber(String field) {
        return Comparator.comparingLong(d -> Long.parseLong(s(d, field)));
    }

    private static int recommendAt;

    /** The next pageSize documents of the data set, cycling, most downloaded first. */
    static List<JsonObject> recommend(int pageSize) {
        List<JsonObject> all = new ArrayList<>(DOCS);
        all.sort(byNumber("DownloadedTimes").reversed());
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < Math.min(pageSize, all.size()); i++) out.add(all.get(recommendAt++ % all.size()));
        return out;
    }

    // ---- search (api.lookup.example/v20/api/db/<type>) ----

    /** "Title eq a and Creator eq b or KeyWords eq c": or-groups of and-ed {field, text} clauses. */
    static List<List<String[]>> parseQuery(String query) {
        List<List<String[]>> ors = new ArrayList<>();
        for (String orPart : query.split(" or ")) {
            List<String[]> ands = new ArrayList<>();
            for (String clause : orPart.split(" and ")) {
                int i = clause.indexOf(" eq ");
                if (i > 0) ands.add(new String[]{clause.substring(0, i).trim(), clause.substring(i + 4).trim()});
            }
            if (!ands.isEmpty()) ors.add(ands);
        }
        return ors;
    }

    private static boolean has(JsonObject d, String[] clause) {
        return !clause[1].isEmpty() && s(d, clause[0]).toLowerCase().contains(clause[1].toLowerCase());
    }

    /** Relevance: matched clauses, a title match counting three. */
    private static int score(JsonObject d, List<List<String[]>> query) {
        int score = 0;
        for (List<String[]> ands : query) {
            for (String[] c : ands) if (has(d, c)) score += "Title".equalsIgnoreCase(c[0]) ? 3 : 1;
        }
        return score;
    }

    static Map<String, Object> search(String type, String fields, String query, String order, int start, int length) {
        List<List<String[]>> q = parseQuery(query);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject d : DOCS) {
            if (!"literature".equals(type) && !s(d, "DbType").equals(type)) continue;
            for (List<String[]> ands : q) {
                boolean all = true;
                for (String[] c : ands) all &= has(d, c);
                if (all) {
                    hits.add(d);
                    break;
                }
            }
        }
        String[] ord = order.trim().split("\\s+");
        if (ord[0].isEmpty()) {
            hits.sort(Comparator.comparingInt((JsonObject d) -> score(d, q)).reversed()
                    .thenComparing(byNumber("DownloadedTimes").reversed()));
        } else {
            Comparator<JsonObject> c = Comparator.comparing(d -> s(d, ord[0]));
            hits.sort(ord.length > 1 && ord[1].equalsIgnoreCase("desc") ? c.reversed() : c);
        }
        List<Object> rows = new ArrayList<>();
        for (JsonObject d : ContentRoutes.slice(hits, start, length)) {
            List<Object> cells = new ArrayList<>();
            for (String f : fields.split(",")) {
                String v = s(d, f);
                if (f.equalsIgnoreCase("Title")) v = mark(v, q);
                cells.add(obj("Name", f, "Value", v));
            }
            rows.add(obj("Id", s(d, "FileName"), "Type", s(d, "Dbcode"), "Cells", cells));
        }
        return obj("Rows", rows, "ErrorCode", 0, "ErrorMessage", "");
    }

    /** Wraps the first query text found in the title as ###text$$$. */
    private static String mark(String title, List<List<String[]>> query) {
        for (List<String[]> ands : query) {
            for (String[] c : ands) {
                int i = c[1].isEmpty() ? -1 : title.toLowerCase().indexOf(c[1].toLowerCase());
                if (i >= 0) {
                    int e = i + c[1].length();
                    return title.substring(0, i) + "###" + title.substring(i, e) + "$$$" + title.substring(e);
                }
            }
        }
        return title;
    }

    // ---- reader page ----

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The document as an HTML page, with the window.app functions the app calls on the page. */
    static String readerPage(JsonObject d, List<Object> notes) {
        String title = esc(s(d, "Title"));
        JsonArray catalog = new JsonArray();
        String[][] sections = {{"title", s(d, "Title")}, {"abstract", "摘要"}, {"keywords", "关键词"}};
        for (int i = 0; i < sections.length; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("Id", sections[i][0]);
            c.addProperty("CataTitle", sections[i][1]);
            c.addProperty("OrderNum", i + 1);
            c.addProperty("Level", i == 0 ? 1 : 2);
            c.addProperty("LiteratureId", s(d, "FileName"));
            catalog.add(c);
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
                + "<h1 id=\"title\">" + title + "</h1>\n"
                + "<p class=\"author\">" + esc(s(d, "Creator").replace(";", " ")) + "</p>\n"
                + "<p class=\"source\">" + esc(s(d, "Source")) + " " + esc(s(d, "Date")) + "</p>\n"
                + "<h2 id=\"abstract\">摘要</h2>\n<p>" + esc(s(d, "Summary")) + "</p>\n"
                + "<h2 id=\"keywords\">关键词</h2>\n<p>" + esc(s(d, "KeyWords").replace(";", "；")) + "</p>\n"
                + "<script>window.app={getTopic:function(){return " + new com.google.gson.Gson().toJson(s(d, "Title"))
                + "},getCatalogInfos:function(){return " + catalog + "},getNotes:function(){return "
                + new com.google.gson.Gson().toJson(notes) + "},getPdfCatalogInfos:function(){return \"\"},"
                + "addNoteCk:function(n){},locatingAnchor:function(id){var e=document.getElementById(id);"
                + "if(e)e.scrollIntoView();}};</script>\n</body></html>\n";
    }
}
