/*
 * Stand-in for the content services the app calls (/work/shared/SERVER.md rows 1-4, 9, 11, 12, 14-31, 33):
 * the hot-word list (recom.example), the mobile API (mobile.studyhub.example/psmcapi/api/v1.0), the
 * literature search (api.lookup.example), the reader service (studyhub.example/read) and the reader page
 * (x.reader.example). Answers come from ContentDocs (the data set) and ContentStore (what users stored).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Req;

import static stubserver.ContentDocs.s;
import static stubserver.ContentStore.*;

class ContentRoutes {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static void register() {
        seed();
        registerHome();
        registerStudy();
        registerFolder();
        registerReader();
    }

    // ---- home: hot words, recommendations, search, check-in ----

    private static void registerHome() {
        on("recom.example", "/api/recommendations/words/hot/global", req -> json(req, slice(ContentDocs.hotWords(), 0, 10)));
        mobile("SmartData/GetHotWord", req -> {
            List<String> words = ContentDocs.hotWords();
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < words.size(); i++) result.add(obj("wordId", i + 1, "word", words.get(i)));
            Map<String, Object> r = ok(obj("totalCount", words.size(), "result", page(result, req, "pageIndex", 6)));
            r.put("message", "");
            json(req, r);
        });
        mobile("KnsSearch/GetFileByHotword", req ->
                json(req, ok(ContentDocs.mainData(page(ContentDocs.byWord(req.param("hotWord")), req, "pageIndex", 10)))));
        mobile("SmartData/NewGetRecommendFile", req ->
                json(req, ok(ContentDocs.mainData(ContentDocs.recommend(num(req.param("pageSize"), 10))))));
        on("api.lookup.example", "/v20/api/db/*", req -> json(req, ContentDocs.search(
                req.path.substring(req.path.lastIndexOf('/') + 1), req.param("fields"), req.param("query"),
                req.param("order"), num(req.param("start"), 0), num(req.param("length"), 15))));

        mobile("clock/clock", req -> {
            List<Clock> list = clocks.computeIfAbsent(user(req), k -> new ArrayList<>());
            Clock last = list.isEmpty() ? null : list.get(list.size() - 1);
            boolean fresh = last == null || !last.time.toLocalDate().equals(LocalDate.now());
            if (fresh) {
                last = new Clock();
                last.time = now();
                list.add(last);
            }
            last.num++;
            json(req, ok(obj("clockState", fresh)));
        });
        mobile("clock/getuserclocks", req -> {
            List<Object> out = new ArrayList<>();
            for (Clock c : clocks.getOrDefault(user(req), Collections.<Clock>emptyList())) {
                out.add(obj("clockDate", time(c.time), "clockNum", c.num));
            }
            json(req, ok(out));
        });
    }

    // ---- study groups and the documents in them ----

    private static void registerStudy() {
        mobile("StudyGroup/GetAllStudyGroupInfos", req -> {
            List<Object> out = new ArrayList<>();
            for (Group g : groups) if (g.userId.equals(user(req))) out.add(groupItem(g));
            json(req, ok(out));
        });
        mobile("StudyGroup/AddStudyGroupInfo", req -> {
            JsonObject in = parse(req.bodyText(), JsonObject.class);
            String name = str(in, "GroupName").trim();
            if (name.isEmpty()) {
                json(req, obj("data", null, "errorCode", 1, "errorMessage", "GroupName不能为空"));
                return;
            }
            Group g = null;
            for (Group x : groups) if (x.userId.equals(user(req)) && x.name.equals(name)) g = x;
            int result = g == null ? 1 : 2;
            if (g == null) g = group(user(req), name, str(in, "ParentId").isEmpty() ? "0" : str(in, "ParentId"), 0);
            json(req, obj("data", obj("result", result, "studyGroupId", g.id), "errorCode", 0, "errorMessage", ""));
        });
        mobile("StudyLearn/AddLearnToStudy", req -> {
            Group g = byId(groups, req.param("toGroupId"));
            JsonArray files = parse(req.bodyText(), JsonArray.class);
            boolean added = g != null && files != null && files.size() > 0;
            for (int i = 0; added && i < files.size(); i++) {
                JsonObject f = files.get(i).getAsJsonObject();
                Learn l = null;
                for (Learn x : learns) if (x.groupId.equals(g.id) && x.fileCode.equals(str(f, "fileCode"))) l = x;
                if (l == null) {
                    learn(g, str(f, "fileCode"), str(f, "dbCode"), str(f, "tableCode"), num(str(f, "fileSourceType"), 1), 0, 0);
                } else {
                    l.time = now();
                }
                g.time = now();
            }
            json(req, ok(added));
        });
        mobile("StudyLearn/GetStudyLearnByUserId", req -> json(req, ok(pageData(learnItems(mine(learns, user(req))), req, "index", 20))));
        mobile("StudyLearn/GetStudyLearn", req -> {
            Label picked = byId(labels, req.param("labelId"));
            String want = req.param("labelId").isEmpty() ? null : picked == null ? "\u0000" : picked.label;
            List<Learn> hits = new ArrayList<>();
            for (Learn l : learns) {
                if (l.groupId.equals(req.param("groupId")) && s(ContentDocs.doc(l.fileCode), "Title").contains(req.param("keyWord"))
                        && (want == null || labelTexts(l.userId, l.fileCode).contains(want))) hits.add(l);
            }
            // orderBy=4 sorts by time (RequestCenter.getStudyLearn's timeSort), 2 by importance (score).
            Comparator<Learn> byTime = Comparator.comparing(l -> l.time);
            hits.sort("4".equals(req.param("orderBy"))
                    ? byTime.reversed() : Comparator.comparingInt((Learn l) -> l.score).thenComparing(byTime).reversed());
            json(req, ok(pageData(learnItems(hits), req, "index", 20)));
        });
        mobile("StudyLearn/GetStudyFileLabel", req -> {
            Set<String> seen = new HashSet<>();
            List<Object> out = new ArrayList<>();
            for (Learn l : learns) {
                if (!l.groupId.equals(req.param("groupId"))) continue;
                for (Label b : labels) {
                    if (b.userId.equals(l.userId) && b.fileCode.equals(l.fileCode) && seen.add(b.label)) {
                        out.add(obj("id", b.id, "label", b.label, "parentId", "", "postTime", time(b.time),
                                "studyId", l.id, "userId", b.userId));
                    }
                }
            }
            json(req, ok(out));
        });
    }

    private static Map<String, Object> groupItem(Group g) {
        int files = 0, notesIn = 0;
        for (Learn l : learns) {
            if (!l.groupId.equals(g.id)) continue;
            files++;
            notesIn += noteCount(l.userId, l.fileCode);
        }
        String path = g.id;
        for (Group p = byId(groups, g.parentId); p != null; p = byId(groups, p.parentId)) path = p.id + "/" + path;
        return obj("cTime", time(g.cTime), "assemblyNum", 0, "fileNum", files, "groupDescribe", "", "groupId", g.id,
                "groupName", g.name, "groupPath", path, "isModify", 0, "isRecycled", 0, "isRemoved", 0, "noteNum", notesIn,
                "parentId", g.parentId, "recycleID", 0, "serverModifyTime", time(g.time), "state", 0, "type", 0,
                "uTime", time(g.time), "userId", g.userId);
    }

    private static List<Object> learnItems(List<Learn> list) {
        List<Object> out = new ArrayList<>();
        for (Learn l : list) {
            JsonObject d = ContentDocs.doc(l.fileCode);
            Map<String, Object> learn = obj("author", s(d, "Creator"), "cTime", time(l.cTime), "dbCode", l.dbCode,
                    "fileCode", l.fileCode, "fileSourceType", l.fileSourceType, "fileType", s(d, "FileType"),
                    "learnId", l.id, "resourceType", "1", "score", l.score, "source", s(d, "Source"), "state", 0,
                    "tableCode", l.tableCode, "title", d == null ? l.fileCode : s(d, "Title"), "uTime", time(l.time),
                    "userId", l.userId);
            out.add(obj("id", l.id, "learn", learn, "learnGroup", groupItem(byId(groups, l.groupId)),
                    "learnLabels", String.join(",", labelTexts(l.userId, l.fileCode)),
                    "noteNum", noteCount(l.userId, l.fileCode),
                    // a file the data set does not know has no reader page
                    "readUrl", d == null ? "" : ContentDocs.readUrl(l.fileCode, l.tableCode, l.dbCode)));
        }
        return out;
    }

    private static List<String> labelTexts(String userId, String fileCode) {
        List<String> out = new ArrayList<>();
        for (Label b : labels) if (b.userId.equals(userId) && b.fileCode.equals(fileCode)) out.add(b.label);
        return out;
    }

    private static int noteCount(String userId, String fileCode) {
        int n = 0;
        for (Note x : notes) if (x.userId.equals(userId) && x.fileCode.equals(fileCode)) n++;
        return n;
    }

    // ---- folder screens: projects, assemblies, notes, excerpts, drop box ----

    private static void registerFolder() {
        mobile("AssemblyAndProject/GetProject", req -> {
            List<Project> mine = mine(projects, user(req));
            List<Object> result = new ArrayList<>();
            for (Project p : page(mine, req, "pageIndex", 10)) {
                result.add(obj("project", obj("id", p.id, "creater", p.userId, "name", p.name, "createTime", time(p.cTime),
                        "updateTime", time(p.time), "isComplete", p.isComplete, "endTime", p.endTime, "status", "",
                        "description", p.description, "startTime", p.startTime, "departmentCode", "", "available", 1,
                        "contentTempletId", "", "sourceType", 0, "organzationId", "", "sourceId", "", "sourceTitle", ""),
                        "textContent", p.textContent, "documentCount", p.documentCount));
            }
            json(req, ok(obj("count", mine.size(), "result", result)));
        });
        mobile("Project/EditProject", req -> {
            Project p = byId(projects, req.param("id"));
            boolean done = p != null && !req.param("Name").trim().isEmpty();
            if (done) {
                p.name = req.param("Name").trim();
                if (!req.param("Description").isEmpty()) p.description = req.param("Description");
                if (!req.param("startTime").isEmpty()) p.startTime = req.param("startTime");
                if (!req.param("endTime").isEmpty()) p.endTime = req.param("endTime");
                p.time = now();
            }
            Map<String, Object> r = ok(done);
            if (!done) r.put("errorMessage", p == null ? "项目不存在" : "项目名称不能为空");
            json(req, r);
        });
        mobile("Project/DeleteProject", req -> json(req, ok(removeIds(projects,
                req.query.containsKey("projectId") ? Collections.singletonList(req.param("projectId")) : ids(req)) > 0)));
        mobile("MyNote/DelNote", req -> json(req, ok(removeIds(notes, ids(req)) > 0)));
        mobile("CentoInfo/DeleteCentoInfo", req -> json(req, ok(removeIds(centos, ids(req)) > 0)));
        mobile("AssemblyAndProject/DelAssembly", req -> json(req, ok(removeIds(assemblies, ids(req)) > 0)));

        mobile("AssemblyAndProject/GetAssemblyAndProjectList", req -> {
            int days = days(req.param("timeCondition"), 0, 7, 30, 90);
            String key = req.param("searchKey");
            List<Object> items = new ArrayList<>();
            if ("2".equals(req.param("searchType"))) {
                for (Project p : mine(projects, user(req))) {
                    if (within(p.time, days) && p.name.contains(key)) items.add(assemblerItem(p, 0, 3, p.name));
                }
            } else {
                for (Assembly a : mine(assemblies, user(req))) {
                    if (within(a.time, days) && a.title.contains(key)) items.add(assemblerItem(a, a.catalog, a.sourceType, a.title));
                }
            }
            json(req, ok(pageData(items, req, "pageIndex", 10)));
        });

        mobile("MyNote/GetNoteList", req -> {
            // The note screen sends type 1 = a week, 2 = three months, 3 = a month.
            int days = days(req.param("type"), 0, 7, 90, 30);
            List<Object> items = new ArrayList<>();
            for (Note n : mine(notes, user(req))) {
                if (!within(n.time, days) || !(n.content + n.quote + n.title).contains(req.param("keyWord"))) continue;
                Learn l = null;
                for (Learn x : learns) if (x.userId.equals(n.userId) && x.fileCode.equals(n.fileCode)) l = x;
                items.add(obj("studyId", l == null ? "" : l.id, "content", n.content,
                        "url", ContentDocs.readUrl(n.fileCode, n.tableName, n.dbCode),
                        "label", String.join(",", labelTexts(n.userId, n.fileCode)), "createDate", DAY.format(n.time),
                        "sentence", n.quote, "title", n.title, "id", n.id,
                        "studyName", l == null ? "" : byId(groups, l.groupId).name));
            }
            if ("asc".equalsIgnoreCase(req.param("orderBy"))) Collections.reverse(items);
            json(req, ok(pageData(items, req, "pageIndex", 10)));
        });
        mobile("CentoInfo/GetCentoInfos", req -> {
            int days = days(req.param("type"), 0, 7, 30, 90);
            List<Object> items = new ArrayList<>();
            for (Cento c : mine(centos, user(req))) {
                JsonObject d = ContentDocs.doc(c.fileCode);
                if (!within(c.time, days) || !(c.content + s(d, "Title")).contains(req.param("keyWord"))) continue;
                items.add(obj("url", ContentDocs.readUrl(c.fileCode, s(d, "TableName"), s(d, "Dbcode")), "centoId", c.id,
                        "fileBusinessSource", 1, "tableName", s(d, "TableName"), "fileCode", c.fileCode,
                        "chapterId", c.sectionId, "fileReadType", 1, "endPosition", String.valueOf(c.end), "taskId", 0,
                        "content", c.content, "dbCode", s(d, "Dbcode"), "source", s(d, "Source"), "postTime", time(c.time),
                        "studyId", "", "useCount", 0, "title", s(d, "Title"), "fileQuoteId", "",
                        "createDate", DAY.format(c.time), "type", 1, "startPostion", c.start, "fileName", c.fileCode,
                        "author", s(d, "Creator"), "sectionId", c.sectionId, "userId", c.userId));
            }
            json(req, ok(pageData(items, req, "pageIndex", 10)));
        });

        mobile("Folder/GetFolders", req -> {
            String parent = req.param("parentId").isEmpty() ? "0" : req.param("parentId");
            String key = req.param("keyword");
            List<Object> out = new ArrayList<>();
            for (Folder f : folders) {
                if (!f.userId.equals(user(req)) || !(key.isEmpty() ? f.parentId.equals(parent) : f.title.contains(key))) continue;
                out.add(obj("userId", f.userId, "serverUpdateDate", time(f.time), "isRecycled", 0, "id", f.id,
                        "postTime", time(f.time), "type", f.type, "updateTime", time(f.time), "isModify", 0,
                        "isRemoved", 0, "localUpdateDate", time(f.time), "title", f.title, "parentId", f.parentId, "appId", ""));
            }
            Map<String, Object> r = ok(out);
            r.put("errorCode", "0");
            json(req, r);
        });
    }

    private static Map<String, Object> assemblerItem(Rec r, int catalog, int sourceType, String title) {
        return obj("id", r.id, "catalog", catalog, "xmlEditorUrl", "", "documentInfos", "", "sourceType", sourceType,
                "time", time(r.time), "title", title);
    }

    // ---- reader service: labels, notes, excerpts, and the reader page ----

    private static void registerReader() {
        reader("LitNotes/GetNoteExtByStudyId", req -> {
            Set<String> seen = new HashSet<>();
            List<Object> out = new ArrayList<>();
            for (Label b : labels) if (b.userId.equals(user(req)) && seen.add(b.label)) out.add(labelItem(b));
            json(req, readerEnv(200, obj("Lables", out), null));
        });
        reader("LitNotes/GetLitSignsByFileCode", req -> {
            List<Object> out = new ArrayList<>();
            for (Label b : labels) {
                if (b.userId.equals(user(req)) && b.fileCode.equalsIgnoreCase(req.param("filecode"))) out.add(labelItem(b));
            }
            json(req, readerEnv(200, obj("Lables", out), null));
        });
        reader("LitNotes/SetFileSignStudy", req -> {
            String text = req.param("signLabel").trim(), code = req.param("filecode");
            if (text.isEmpty()) {
                json(req, readerEnv(500, null, "signLabel不能为空"));
                return;
            }
            Label b = null;
            for (Label x : labels) if (x.userId.equals(user(req)) && x.fileCode.equals(code) && x.label.equals(text)) b = x;
            if (b == null) b = label(user(req), code, req.param("dbCode"), req.param("tableName"), text, req.param("topic"), 0);
            json(req, readerEnv(200, obj("StudyId", b.studyId, "OutSignId", b.id), null));
        });
        reader("LitNotes/DeleteFileSign", req -> json(req, readerEnv(200,
                removeIds(labels, Collections.singletonList(req.param("signId"))) > 0 ? "删除标签成功!" : "标签不存在", null)));

        reader("Mobile/AddNote", req -> {
            Map<String, List<byte[]>> parts = multipart(req);
            String fileCode = field(parts, "fileCode");
            if (fileCode.isEmpty()) {
                json(req, readerEnv(500, null, "fileCode不能为空"));
                return;
            }
            JsonObject d = ContentDocs.doc(fileCode);
            Note n = new Note();
            n.id = newId();
            n.userId = user(req);
            n.fileCode = fileCode;
            n.dbCode = field(parts, "dbCode").isEmpty() ? s(d, "Dbcode") : field(parts, "dbCode");
            n.tableName = field(parts, "tableName").isEmpty() ? s(d, "TableName") : field(parts, "tableName");
            n.title = d == null ? field(parts, "topic") : s(d, "Title");
            n.quote = field(parts, "quote");
            n.sectionId = field(parts, "sectionId");
            n.paragraphId = field(parts, "paraid");
            n.sourceId = field(parts, "literatureid");
            n.fileSourceType = field(parts, "fileSourceType");
            n.threadId = field(parts, "nid");
            n.start = num(field(parts, "startoffset"), 0);
            n.end = num(field(parts, "endoffset"), 0);
            n.type = num(field(parts, "type"), 1);
            n.time = now();
            StringBuilder content = new StringBuilder(field(parts, "content"));
            for (byte[] img : parts.getOrDefault("files", Collections.<byte[]>emptyList())) {
                String id = newId();
                images.put(id, img);
                content.append("<img src=\"http://studyhub.example/read/Mobile/NoteImage?id=").append(id).append("\"/>");
            }
            n.content = content.toString();
            notes.add(n);
            json(req, readerEnv(200, obj("note", noteItem(n)), null));
        });
        reader("Mobile/NoteImage", req -> {
            byte[] img = images.get(req.param("id"));
            req.send(img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
        });
        reader("Common/SearchCentos", req -> {
            List<Cento> mine = mine(centos, user(req));
            List<Object> items = new ArrayList<>();
            for (Cento c : page(mine, req, "pageIndex", 25)) {
                JsonObject d = ContentDocs.doc(c.fileCode);
                items.add(obj("DbCode", s(d, "Dbcode"), "CentoSourceId", null, "ChapterId", c.sectionId,
                        "FileName", c.fileCode, "StartPostion", c.start, "Author", s(d, "Creator"),
                        "TableName", s(d, "TableName"), "CentoGroupId", null, "FileCode", c.fileCode,
                        "Downloads", s(d, "DownloadedTimes"), "FileBusinessSource", 1, "Abstract", s(d, "Summary"),
                        "FileReadType", 1, "Year", s(d, "Date").isEmpty() ? "" : s(d, "Date").substring(0, 4), "Type", 1,
                        "Source", s(d, "Source"), "CitationTimes", s(d, "CitationTimes"), "FileQuoteId", "",
                        "EndPostion", c.end, "Title", s(d, "Title"), "UserId", c.userId, "SectionId", c.sectionId,
                        "TaskId", 0, "Content", c.content, "Issue", "", "PostTime", time(c.time), "StudyId", "",
                        "UseCount", 0, "CentoId", c.id, "CentoSourceType", 1));
            }
            json(req, readerEnv(200, obj("Count", mine.size(), "Data", items), null));
        });

        StubServer.Route readerPage = req -> {
            JsonObject d = ContentDocs.doc(req.param("filename"));
            String page;
            if (d == null) {
                page = "<html><body><p>文献不存在</p></body></html>";
            } else if (!"true".equals(s(d, "Restricted"))) {
                List<Object> mineNotes = new ArrayList<>();
                for (Note n : notes) if (n.userId.equals(user(req)) && n.fileCode.equals(s(d, "FileName"))) mineNotes.add(noteItem(n));
                page = ContentDocs.readerPage(d, mineNotes);
            } else if (req.param("errorstring").isEmpty()) {
                // 5042: the user's organisation has not subscribed to this document.
                req.ex.getResponseHeaders().set("Location", "http://" + req.header("Host") + req.ex.getRequestURI() + "&errorstring=5042");
                req.send(302, "text/html; charset=utf-8", new byte[0]);
                return;
            } else {
                page = "<html><body><p>贵单位没有订购该产品，请您与贵单位管理员联系订购。</p></body></html>";
            }
            req.send(d == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        };
        on("x.reader.example", "/read/readonline.ashx", readerPage);
    }

    private static Map<String, Object> labelItem(Label b) {
        return obj("Id", b.id, "ParentId", null, "UserId", b.userId, "Label", b.label, "StudyId", b.studyId,
                "PostTime", time(b.time));
    }

    /** A note as the reader service returns it (DetailNoteMoudle). */
    private static Map<String, Object> noteItem(Note n) {
        return obj("Id", n.id, "ParagraphId", n.paragraphId, "EndOffset", n.end, "TableName", n.tableName,
                "CreateTime", time(n.time), "Type", n.type, "AppId", "", "RepliesNum", 0, "AuthorId", n.userId,
                "SectionId", n.sectionId, "RealName", "", "IsRemoved", 0, "HasAuth", true, "IsRecycled", 0, "GroupId", null,
                "ModifyTime", time(n.time), "Location", null, "Origin", null, "Source", null, "Content", n.content,
                "NoteExts", null, "HeadImg", "", "LiteratureId", n.sourceId, "StartOffset", n.start, "Status", 0,
                "ParAuthId", null, "ParentId", null, "PosId", null, "SourceType", 0, "Title", n.title, "Comments", null,
                "Quote", n.quote, "ThreadId", n.threadId, "Format", null, "ParentRealName", null, "ThumbSupNum", 0,
                "Duration", 0, "IsNoteThumbsUp", false, "FileSourceType", n.fileSourceType, "Importance", 0,
                "Extension", null, "Authority", 0, "SourceId", n.sourceId, "ServerModifyTime", time(n.time));
    }

    // ---- shared helpers ----

    private static void on(String host, String path, StubServer.Route r) {
        StubServer.route(host, path, req -> {
            synchronized (LOCK) {
                r.handle(req);
            }
        });
    }

    private static void mobile(String path, StubServer.Route r) {
        on("mobile.studyhub.example", "/psmcapi/api/v1.0/" + path, r);
    }

    private static void reader(String path, StubServer.Route r) {
        on("studyhub.example", "/read/" + path, r);
    }

    /** The user of the access token (token header, or LID on the reader page), else the userId parameter. */
    static String user(Req req) {
        String token = req.header("token");
        if (token == null || token.isEmpty()) token = req.param("LID");
        String id = token.isEmpty() ? null : Accounts.userIdForToken(token);
        return id != null ? id : req.param("userId");
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void json(Req req, Object o) throws IOException {
        req.json(GSON.toJson(o));
    }

    /** The mobile API envelope. */
    private static Map<String, Object> ok(Object data) {
        return obj("errorCode", 0, "errorMessage", "", "data", data);
    }

    /** The reader service envelope. */
    private static Map<String, Object> readerEnv(int code, Object data, String error) {
        return obj("Code", code, "Data", data, "Error", error, "Ext", null, "IsMult", false, "Other", null);
    }

    static <T> List<T> slice(List<T> all, int from, int length) {
        int start = Math.max(0, Math.min(from, all.size()));
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + Math.max(0, length))));
    }

    /** The page named by the 1-based index parameter and pageSize. */
    private static <T> List<T> page(List<T> all, Req req, String indexParam, int defaultSize) {
        int size = num(req.param("pageSize"), defaultSize);
        return slice(all, (Math.max(1, num(req.param(indexParam), 1)) - 1) * size, size);
    }

    private static Map<String, Object> pageData(List<Object> all, Req req, String indexParam, int defaultSize) {
        return obj("count", all.size(), "result", page(all, req, indexParam, defaultSize));
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String time(LocalDateTime t) {
        return TIME.format(t);
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    /** The number of days a time-condition code stands for (0 = no limit). */
    private static int days(String code, int... daysByCode) {
        int c = num(code, 0);
        return c > 0 && c < daysByCode.length ? daysByCode[c] : 0;
    }

    private static boolean within(LocalDateTime t, int days) {
        return days <= 0 || !t.isBefore(now().minusDays(days));
    }

    private static <T> T parse(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** A JSON array of ids in the body, e.g. ["12", "13"]. */
    private static List<String> ids(Req req) {
        String[] ids = parse(req.bodyText(), String[].class);
        return ids == null ? Collections.<String>emptyList() : Arrays.asList(ids);
    }

    /** The parts of a multipart/form-data body by name, as raw bytes. */
    private static Map<String, List<byte[]>> multipart(Req req) {
        Map<String, List<byte[]>> parts = new LinkedHashMap<>();
        String type = req.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(req.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find()) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            parts.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String field(Map<String, List<byte[]>> parts, String name) {
        List<byte[]> v = parts.get(name);
        return v == null ? "" : new String(v.get(0), StandardCharsets.UTF_8);
    }
}
