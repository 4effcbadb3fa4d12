package cnki.net.psmc.util.treenode;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the course tree, built from a CourseItemModel by TreeHelper. The level is counted
 * from the parent chain: a root is 0, its children 1, and so on.
 */
public class Node {

    private String id;
    private String pId;
    private String name;
    private int fileNum;
    private boolean isExpand = false;
    private boolean markSearch = false;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(String id, String pId, String name, int fileNum) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.fileNum = fileNum;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getFileNum() {
        return fileNum;
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * The live list: callers add to or remove from it directly.
     */
    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * True when every ancestor is expanded, so the node is shown. A root is always shown.
     */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }

    public void setMarkSearch(boolean markSearch) {
        this.markSearch = markSearch;
    }
}
