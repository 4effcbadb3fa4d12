package cnki.net.psmc.util.treenode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a flat list of beans into linked Nodes and filters the nodes to show.
 */
public class TreeHelper {

    /**
     * Converts the beans, links parents and children, and returns every node depth-first: each
     * parent directly followed by its subtree, roots and siblings in input order. Nodes above
     * defaultExpandLevel start expanded.
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = convertDatas2Nodes(datas);
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel);
            }
        }
        return result;
    }

    /**
     * Keeps the input order and drops each node that has a collapsed ancestor.
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isParentExpand()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Reads the fields groupId, parentId, groupName and fileNum by name. A parentId that matches
     * no group (null, "" or an unknown id) makes the node a root.
     */
    private static <T> List<Node> convertDatas2Nodes(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        Map<String, Node> byId = new HashMap<>();
        for (T t : datas) {
            String id = null;
            String pId = null;
            String name = null;
            int fileNum = 0;
            for (Field f : t.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                switch (f.getName()) {
                    case "groupId":
                        id = (String) f.get(t);
                        break;
                    case "parentId":
                        pId = (String) f.get(t);
                        break;
                    case "groupName":
                        name = (String) f.get(t);
                        break;
                    case "fileNum":
                        fileNum = f.getInt(t);
                        break;
                    default:
                        break;
                }
            }
            Node node = new Node(id, pId, name, fileNum);
            nodes.add(node);
            byId.put(id, node);
        }
        for (Node node : nodes) {
            Node parent = node.getpId() == null ? null : byId.get(node.getpId());
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        return nodes;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }
}
