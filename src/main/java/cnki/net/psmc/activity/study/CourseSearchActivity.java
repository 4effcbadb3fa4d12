/*
 * Searches a copied course tree by keyword and shows the matching branches in a list. initView
 * copies the nodes of StudyAllCourseFragment.mAllCourseNode and wires up the back button, the
 * search button and the keyboard's search action. Both search paths run the same steps: take the
 * trimmed key, skip it if it is empty or equal to the last key, call searchForResult, then show
 * the result through a TreeSearchListAdapter or show the empty text. searchForResult rebuilds
 * child links and prunes the copies from the bottom up, so it depends on the copies made in
 * initView. The soft keyboard is hidden after every search attempt.
 */
package cnki.net.psmc.activity.study;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.adapter.study.TreeSearchListAdapter;
import cnki.net.psmc.fragment.researchStudy.StudyAllCourseFragment;
import cnki.net.psmc.util.treenode.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CourseSearchActivity extends Activity implements View.OnClickListener {

    private Button btnSearch;
    private Button btnBack;
    private EditText editText;
    private ListView listView;
    private TextView textEmpty;

    private List<Node> mAllNodes;
    private TreeSearchListAdapter treeAdapter;
    /**
     * Last key searched. It starts empty, so the first non-empty key always runs a search, and
     * entering the same key again does not search again.
     */
    private String fuzzyKey="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_search);
        initView();
    }

    void initView() {
        mAllNodes=new ArrayList<>();
        // Own copies (parents come first): a search prunes and expands its nodes, which must not change the course tree.
        for (Node n : StudyAllCourseFragment.mAllCourseNode) {
            Node copy = new Node(n.getId(), n.getpId(), n.getName(), n.getFileNum());
            // Finds the parent's index in the source list and takes the copy at that same index.
            // This works because copies are appended in source order. A root gets no parent.
            copy.setParent(n.isRoot() ? null : mAllNodes.get(StudyAllCourseFragment.mAllCourseNode.indexOf(n.getParent())));
            mAllNodes.add(copy);
        }

        btnBack = (Button) findViewById(R.id.btn_course_search_back);
        btnSearch = (Button) findViewById(R.id.btn_study_all_course_search);
        editText = (EditText) findViewById(R.id.edit_study_all_course_search);
        listView = (ListView) findViewById(R.id.list_view_search_course);
        textEmpty = (TextView) findViewById(R.id.text_search_course_empty);

        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed by returning true. Any
                // other action returns false, so the editor's default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = v.getText().toString().trim();
                    if (!searchKey.isEmpty()&& !fuzzyKey.equals(searchKey)) {
                        fuzzyKey=searchKey;
                        List<Node> ret= searchForResult(fuzzyKey);

                        if(ret.size()>0){
                            textEmpty.setVisibility(View.GONE);
                            treeAdapter=new TreeSearchListAdapter(CourseSearchActivity.this, ret, fuzzyKey);
                            listView.setAdapter(treeAdapter);
                        }else{
                            textEmpty.setVisibility(View.VISIBLE);
                            listView.setAdapter(null);
                        }

                    } else {
                        Toast.makeText(CourseSearchActivity.this,"搜索关键字不能为空",Toast.LENGTH_SHORT).show();
                    }
                    hidenInputMethod(editText, CourseSearchActivity.this);

                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * Returns the nodes kept by the search, in tree-list order. Levels are pruned from 2 up to 0,
     * so each parent is checked only after its children were filtered. With key "lin", a level-2
     * leaf "Linear" is kept, so its level-1 parent and level-0 root stay even if their names don't
     * match. With key "alg", that leaf is dropped, yet its parent "Algebra" stays because its own
     * name matches. Matching ignores case because both the key and the names are lowercased.
     */
    private List<Node> searchForResult(String searchKey){
        searchKey=searchKey.toLowerCase();
        // Each search starts from the whole tree: the last one removed the nodes it dropped from their parents.
        for (Node n : mAllNodes) n.getChildren().clear();
        // Re-adds every non-root to its parent's children, in list order.
        for (Node n : mAllNodes) if (!n.isRoot()) n.getParent().getChildren().add(n);

        // A separate list, so removals shrink only the result and mAllNodes keeps every node for
        // the next search.
        List<Node> ret=new ArrayList<>();
        ret.addAll(mAllNodes);

        //level=2
        Iterator<Node> iter=ret.iterator();
        Node nd=null;
        while (iter.hasNext()){
            nd=iter.next();
            if(nd.getLevel()==2){
                if(nd.getName().toLowerCase().contains(searchKey)){
                    nd.setMarkSearch(true);
                }else{
                    iter.remove();
                    // Detaching the dropped leaf means its parent's child count in the level-1
                    // pass reflects only matches.
                    nd.getParent().getChildren().remove(nd);
                }
            }
        }
        //level=1
        iter=ret.iterator();
        while (iter.hasNext()){
            nd=iter.next();
            if(nd.getLevel()==1){
                if(nd.getChildren().size()>0){
                    nd.setMarkSearch(true);
                }else{
                    if(nd.getName().toLowerCase().contains(searchKey)){
                        nd.setMarkSearch(true);
                    }else {
                        iter.remove();
                        // Detached the same way, so a root's child count in the level-0 pass
                        // counts only kept branches.
                        nd.getParent().getChildren().remove(nd);
                    }
                }
            }
        }
        //level=0
        iter=ret.iterator();
        while (iter.hasNext()){
            nd=iter.next();
            if(nd.getLevel()==0){
                if(nd.getChildren().size()>0){
                    nd.setMarkSearch(true);
                }else{
                    if(nd.getName().toLowerCase().contains(searchKey)){
                        nd.setMarkSearch(true);
                    }else {
                        // Roots have no parent, so a dropped root is only taken out of the result.
                        iter.remove();
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // The search button follows the same flow as the keyboard action: it runs only for a new
        // non-empty key, then hides the keyboard.
        switch (v.getId()){
            case R.id.btn_course_search_back:
                finish();
                break;
            case R.id.btn_study_all_course_search:
                String searchKey = editText.getText().toString().trim();
                if (!searchKey.isEmpty()&& !fuzzyKey.equals(searchKey)) {
                    fuzzyKey=searchKey;
                    List<Node> ret= searchForResult(fuzzyKey);
                    if(ret.size()>0){
                        textEmpty.setVisibility(View.GONE);
                        treeAdapter=new TreeSearchListAdapter(CourseSearchActivity.this, ret, fuzzyKey);
                        listView.setAdapter(treeAdapter);
                    }else{
                        textEmpty.setVisibility(View.VISIBLE);
                        listView.setAdapter(null);
                    }

                } else {
                    Toast.makeText(CourseSearchActivity.this,"搜索关键字不能为空",Toast.LENGTH_SHORT).show();
                }
                hidenInputMethod(editText, CourseSearchActivity.this);
                break;
        }
    }


    /**
     * Hides the soft keyboard attached to the window of the given view, using the input method
     * service from the application context. HIDE_NOT_ALWAYS leaves the keyboard up if the user
     * forced it open.
     */
    public static void hidenInputMethod(View view, Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
