/*
 * Stand-in for the per-user databases behind the mobile API and the reader service: study groups and
 * their documents, labels, notes, excerpts, projects, assemblies, folders and check-ins, kept in memory
 * and seeded for the fixed users 10001 (zhangsan) and 10002 (lisi).
 */
package stubserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every record made here takes its id from one counter shared by all record types, so the first is
 * 1001 and no two lists repeat an id. Seed appends its records on each call without looking for
 * ones already there.
 */
class ContentStore {
    /** What every record has: an id, its owner and the time it was last changed. */
    static class Rec {
        String id, userId;
        LocalDateTime time;
    }

    static class Group extends Rec {
        String name, parentId;
        LocalDateTime cTime;
    }

    static class Learn extends Rec {
        String groupId, fileCode, dbCode, tableCode;
        int fileSourceType, score;
        LocalDateTime cTime;
    }

    static class Label extends Rec {
        String fileCode, dbCode, tableName, label, studyId;
    }

    static class Note extends Rec {
        String fileCode, dbCode, tableName, title, content, quote, sectionId, paragraphId, sourceId, fileSourceType,
                threadId;
        int start, end, type;
    }

    static class Cento extends Rec {
        String fileCode, content, sectionId;
        int start, end;
    }

    static class Project extends Rec {
        String name, description, startTime, endTime;
        int isComplete, documentCount, textContent;
        LocalDateTime cTime;
    }

    static class Assembly extends Rec {
        String title;
        int sourceType, catalog;
    }

    static class Folder extends Rec {
        String parentId, title;
        int type;
    }

    static class Clock {
        LocalDateTime time;
        int num;
    }

    static final List<Group> groups = new ArrayList<>();
    static final List<Learn> learns = new ArrayList<>();
    static final List<Label> labels = new ArrayList<>();
    static final List<Note> notes = new ArrayList<>();
    static final List<Cento> centos = new ArrayList<>();
    static final List<Project> projects = new ArrayList<>();
    static final List<Assembly> assemblies = new ArrayList<>();
    static final List<Folder> folders = new ArrayList<>();
    static final Map<String, List<Clock>> clocks = new HashMap<>();
    static final Map<String, byte[]> images = new HashMap<>();
    private static int seq = 1000;

    static String newId() {
        return String.valueOf(++seq);
    }

    private static LocalDateTime ago(int days) {
        return LocalDateTime.now().minusDays(days).withNano(0);
    }

    static Group group(String userId, String name, String parentId, int days) {
        Group g = new Group();
        g.id = newId();
        g.userId = userId;
        g.name = name;
        g.parentId = parentId;
        g.cTime = g.time = ago(days);
        groups.add(g);
        return g;
    }

    static Learn learn(Group g, String fileCode, String dbCode, String tableCode, int fileSourceType, int score, int days) {
        Learn l = new Learn();
        l.id = newId();
        l.userId = g.userId;
        l.groupId = g.id;
        l.fileCode = fileCode;
        l.dbCode = dbCode;
        l.tableCode = tableCode;
        l.fileSourceType = fileSourceType;
        l.score = score;
        l.cTime = l.time = ago(days);
        learns.add(l);
        return l;
    }

    private static Learn learn(Group g, String fileCode, int score, int days) {
        com.google.gson.JsonObject d = ContentDocs.doc(fileCode);
        return learn(g, fileCode, ContentDocs.s(d, "Dbcode"), ContentDocs.s(d, "TableName"), 1, score, days);
    }

    static Label label(String userId, String fileCode, String dbCode, String tableName, String text, String studyId, int days) {
        Label l = new Label();
        l.id = newId();
        l.userId = userId;
        l.fileCode = fileCode;
        l.dbCode = dbCode;
        l.tableName = tableName;
        l.label = text;
        l.studyId = studyId;
        l.time = ago(days);
        labels.add(l);
        return l;
    }

    private static void label(String userId, String fileCode, String text, int days) {
        com.google.gson.JsonObject d = ContentDocs.doc(fileCode);
        label(userId, fileCode, ContentDocs.s(d, "Dbcode"), ContentDocs.s(d, "TableName"), text, ContentDocs.s(d, "Title"), days);
    }

    private static void note(String userId, String fileCode, String quote, String content, int days) {
        com.google.gson.JsonObject d = ContentDocs.doc(fileCode);
        Note n = new Note();
        n.id = newId();
        n.userId = userId;
        n.fileCode = fileCode;
        n.dbCode = ContentDocs.s(d, "Dbcode");
        n.tableName = ContentDocs.s(d, "TableName");
        n.title = ContentDocs.s(d, "Title");
        n.quote = quote;
        n.content = content;
        n.sectionId = "abstract";
        n.paragraphId = "p1";
        n.sourceId = fileCode;
        n.fileSourceType = "1";
        n.threadId = n.id;
        n.start = Math.max(0, ContentDocs.s(d, "Summary").indexOf(quote));
        n.end = n.start + quote.length();
        n.type = 1;
        n.time = ago(days);
        notes.add(n);
    }

    private static void cento(String userId, String fileCode, String text, int days) {
        Cento c = new Cento();
        c.id = newId();
        c.userId = userId;
        c.fileCode = fileCode;
        c.content = "<p>" + text + "</p>";
        c.sectionId = "abstract";
        c.start = Math.max(0, ContentDocs.s(ContentDocs.doc(fileCode), "Summary").indexOf(text));
        c.end = c.start + text.length();
        c.time = ago(days);
        centos.add(c);
    }

    private static void project(String userId, String name, int done, int docs, int days) {
        Project p = new Project();
        p.id = newId();
        p.userId = userId;
        p.name = name;
        p.description = name;
        p.isComplete = done;
        p.documentCount = docs;
        p.textContent = docs * 1200;
        p.cTime = ago(days + 10);
        p.time = ago(days);
        p.startTime = ContentRoutes.time(p.cTime);
        p.endTime = ContentRoutes.time(p.cTime.plusMonths(3));
        projects.add(p);
    }

    private static void assembly(String userId, String title, int sourceType, int days) {
        Assembly a = new Assembly();
        a.id = newId();
        a.userId = userId;
        a.title = title;
        a.sourceType = sourceType;
        a.catalog = 1;
        a.time = ago(days);
        assemblies.add(a);
    }

    private static Folder folder(String userId, String parentId, String title, int type, int days) {
        Folder f = new Folder();
        f.id = newId();
        f.userId = userId;
        f.parentId = parentId;
        f.title = title;
        f.type = type;
        f.time = ago(days);
        folders.add(f);
        return f;
    }

    /** The user's records, most recently changed first. */
    static <T extends Rec> List<T> mine(List<T> all, String userId) {
        List<T> out = new ArrayList<>();
        for (T r : all) if (r.userId.equals(userId)) out.add(r);
        out.sort(Comparator.comparing((T r) -> r.time).reversed());
        return out;
    }

    static <T extends Rec> T byId(List<T> all, String id) {
        for (T r : all) if (r.id.equals(id)) return r;
        return null;
    }

    static int removeIds(List<? extends Rec> all, Collection<String> ids) {
        int before = all.size();
        all.removeIf(r -> ids.contains(r.id));
        return before - all.size();
    }

    static void seed() {
        String u = "10001";
        Group root = group(u, "我的研究", "0", 60);
        Group edu = group(u, "教育技术", root.id, 50);
        Group ai = group(u, "人工智能", root.id, 40);
        Group dl = group(u, "深度学习专题", ai.id, 30);
        Group eco = group(u, "生态与环境", "0", 20);
        learn(edu, "JYYJ202305003", 5, 2);
        learn(edu, "ZGDJ202103012", 3, 5);
        learn(edu, "XDJY201910006", 4, 12);
        learn(edu, "1023112233.nh", 2, 20);
        learn(ai, "DDJY202211008", 4, 1);
        learn(ai, "ZGJY202210001", 2, 8);
        learn(dl, "1022087654.nh", 5, 3);
        learn(dl, "RJXB202308019", 3, 6);
        learn(eco, "STXB202009021", 4, 15);
        learn(group("10002", "乡村振兴", "0", 30), "NYJJ202306004", 3, 4);

        label(u, "JYYJ202305003", "核心素养", 2);
        label(u, "JYYJ202305003", "教学改革", 2);
        label(u, "ZGDJ202103012", "教学改革", 5);
        label(u, "DDJY202211008", "人工智能", 1);
        label(u, "1022087654.nh", "模型方法", 3);

        note(u, "JYYJ202305003", "以问题驱动、协作探究和反思评价为核心", "<p>可用于本校课堂教学改革方案</p>", 2);
        note(u, "ZGDJ202103012", "教学交互、自我效能感和平台易用性", "<p>这三个因素可作为问卷的维度</p>", 10);
        note(u, "1022087654.nh", "融合注意力机制的双向长短期记忆网络模型", "<p>注意力机制部分值得细读</p>", 40);
        note(u, "DDJY202211008", "学习者画像、智能推荐与自适应评价", "<p>三条路径与课题框架对应</p>", 70);
        note(u, "STXB202009021", "保护区建设显著减缓了湿地退化趋势", "<p>引用于课题申报书</p>", 120);

        cento(u, "DDJY202211008", "人工智能技术为个性化学习提供了数据、算法和环境支撑", 1);
        cento(u, "JYYJ202305003", "分析传统课堂教学模式存在的问题", 6);
        cento(u, "XXHJ202007014", "构建精准教学模型", 25);
        cento(u, "ZGRK202112007", "模拟碳中和目标下能源结构转型路径", 60);
        cento(u, "STXB202009021", "中下游湖泊湿地仍面临较大压力", 100);

        project(u, "教育数字化转型研究报告", 0, 6, 3);
        project(u, "在线学习投入度调查分析", 1, 4, 20);
        project(u, "人工智能教育应用综述", 0, 8, 45);
        project(u, "湿地保护课题申报书", 1, 3, 100);
        project("10002", "乡村电商调研报告", 0, 2, 7);

        assembly(u, "深度学习专题笔记汇编", 2, 4);
        assembly(u, "在线学习文献笔记汇编", 1, 15);
        assembly(u, "教育信息化资料汇编", 2, 50);
        assembly(u, "湿地生态笔记汇编", 1, 95);
        // lisi's projects, notes, excerpts and assemblies: read, renamed and deleted only by the contribute and
        // folder tab tests (ContributeFragmentTest, ContributeSearchActivityTest, FolderFragmentTest), each on its own items.
        for (int i = 0; i < 12; i++) project("10002", "访谈记录" + (char) ('A' + i), 0, 1, 11 + i);
        project("10002", "访谈旧稿", 0, 1, 60); // keeps a second page of creations whatever the tests delete
        for (int i = 0; i < 11; i++) {
            note("10002", "JYYJ202305003", "问题驱动", "<p>访谈笔记" + (char) ('A' + i) + "</p>", i < 3 ? 1 : i < 4 ? 10 : 40);
            cento("10002", "JYYJ202305003", "访谈文摘" + (char) ('A' + i), i < 3 ? 1 : i < 4 ? 10 : 40);
        }
        for (int i = 0; i < 3; i++) assembly("10002", "访谈汇编" + (char) ('A' + i), 1, 2 + 20 * i);

        Folder papers = folder(u, "0", "课题资料", 0, 30);
        folder(u, "0", "参考文献", 0, 25);
        folder(u, papers.id, "开题报告.docx", 1, 28);
        folder(u, "0", "调查问卷.xlsx", 1, 10);

        List<Clock> days = new ArrayList<>();
        int[] minutes = {30, 25, 40};
        for (int i = 0; i < minutes.length; i++) {
            Clock c = new Clock();
            c.time = ago(3 - i).withHour(20).withMinute(15).withSecond(0);
            c.num = minutes[i];
            days.add(c);
        }
        clocks.put(u, days);
    }
}
