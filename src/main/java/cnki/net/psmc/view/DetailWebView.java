package cnki.net.psmc.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader WebView. Selecting text shows the caller's own labels instead of the system menu; a
 * tapped label asks the page for the selection, which comes back as a JSON string through the
 * JavaScript bridge JS_NAME and goes to the ActionSelectListener. The page's script also hands
 * its catalog, notes and topic, and the PDF page count, through that bridge. Every listener is
 * called on the main thread.
 */
public class DetailWebView extends WebView {

    /**
     * Name of the bridge object in the page (window.psmcBridge); the page's own object is
     * window.app, so the bridge must not take that name.
     */
    public static final String JS_NAME = "psmcBridge";

    private List<String> actionList = new ArrayList<>();
    private ActionMode actionMode;
    private boolean isPdf;
    private ActionSelectListener actionSelectListener;
    private CataAndNoteListener cataAndNoteListener;
    private PdfPageNumListener pdfPageNumListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DetailWebView(Context context) {
        super(context);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActionList(List<String> actionList) {
        this.actionList = actionList;
    }

    /**
     * Remembers that the page shows a PDF; the selection menu works the same way for both.
     */
    public void setIsPdf(boolean isPdf) {
        this.isPdf = isPdf;
    }

    public void linkJSInterface() {
        addJavascriptInterface(new JsBridge(), JS_NAME);
    }

    /**
     * Closes the selection menu if it is open.
     */
    public void dismissAction() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reaches the typed overload below.
            return super.startActionMode(callback);
        }
        actionMode = super.startActionMode(new SelectCallback(callback));
        return actionMode;
    }

    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback, int type) {
        final SelectCallback select = new SelectCallback(callback);
        // Callback2 keeps the floating toolbar placed at the selection.
        actionMode = super.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return select.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return select.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return select.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                select.onDestroyActionMode(mode);
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                if (callback instanceof ActionMode.Callback2) {
                    ((ActionMode.Callback2) callback).onGetContentRect(mode, view, outRect);
                } else {
                    super.onGetContentRect(mode, view, outRect);
                }
            }
        }, type);
        return actionMode;
    }

    /**
     * Runs a script in the page that reads the current selection and hands it, with the menu
     * type of the tapped label, the document named in the page's address and the note span the
     * note request sends, to the bridge's onSelect.
     */
    private void getSelection(String label) {
        String script = "(function(){var s=window.getSelection();var q=s?s.toString():'';"
                + "var r=s&&s.rangeCount>0?s.getRangeAt(0):null;"
                + "var e=r?r.startContainer:null;while(e&&!e.id){e=e.parentNode;}"
                + "var p=new URLSearchParams(location.search),i=e?e.id:'',a=r?r.startOffset:0,b=r?r.endOffset:0;"
                + "window." + JS_NAME + ".onSelect(JSON.stringify({menuType:" + JSONObject.quote(menuType(label))
                + ",quote:q,Content:q,isSuccess:q.length>0,failMsg:q.length>0?'':'请先选择文字',"
                + "startoffset:a,endoffset:b,paraid:i,fileCode:p.get('filename'),dbCode:p.get('dbcode'),"
                + "tableName:p.get('tablename'),fsType:p.get('fileSourceType'),"
                + "note:{Quote:q,StartOffset:a,EndOffset:b,ParagraphId:i,SectionId:i,type:1}}));})()";
        evaluateJavascript(script, null);
    }

    /**
     * The menu type the reader screen understands for a label; other labels pass as they are.
     */
    private static String menuType(String label) {
        switch (label) {
            case "复制":
                return "copy";
            case "文摘":
                return "excerpt";
            case "笔记":
                return "note";
            case "划线":
                return "line";
            default:
                return label;
        }
    }

    private class SelectCallback implements ActionMode.Callback {
        private ActionMode.Callback origin;

        SelectCallback(ActionMode.Callback origin) {
            this.origin = origin;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            origin.onCreateActionMode(mode, menu);
            addActions(menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The page's own callback may fill the menu again when the selection changes.
            origin.onPrepareActionMode(mode, menu);
            addActions(menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The menu stays open until the page's answer arrives, so the selection is still there
            // when the script reads it.
            getSelection(item.getTitle().toString());
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            origin.onDestroyActionMode(mode);
            actionMode = null;
        }

        private void addActions(Menu menu) {
            menu.clear();
            for (int i = 0; i < actionList.size(); i++) {
                menu.add(Menu.NONE, i, i, actionList.get(i));
            }
        }
    }

    /**
     * The object the page's script calls as window.psmcBridge. Calls arrive on a background
     * thread and are handed to the listeners on the main thread.
     */
    public class JsBridge {

        @JavascriptInterface
        public void onSelect(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissAction();
                    if (actionSelectListener != null) {
                        actionSelectListener.onClick(json);
                    }
                }
            });
        }

        @JavascriptInterface
        public void renderData(final String catalog, final String notes, final String topic) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cataAndNoteListener != null) {
                        cataAndNoteListener.renderData(catalog, notes, topic);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setPdfPageNum(final int count) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pdfPageNumListener != null) {
                        pdfPageNumListener.setPdfPageNum(count);
                    }
                }
            });
        }
    }

    public void setActionSelectListener(ActionSelectListener actionSelectListener) {
        this.actionSelectListener = actionSelectListener;
    }

    public void setCataAndNoteListener(CataAndNoteListener cataAndNoteListener) {
        this.cataAndNoteListener = cataAndNoteListener;
    }

    public void setPdfPageNumListener(PdfPageNumListener pdfPageNumListener) {
        this.pdfPageNumListener = pdfPageNumListener;
    }

    public interface ActionSelectListener {
        void onClick(String str);
    }

    public interface CataAndNoteListener {
        void renderData(String catalog, String note, String topic);
    }

    public interface PdfPageNumListener {
        void setPdfPageNum(int count);
    }
}
