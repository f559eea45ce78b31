/*
 * Lets the user browse a directory tree inside a dialog and returns the chosen absolute paths to a
 * listener. The constructor fixes the root and the starting folder. onCreate wires four controls:
 * the path bar goes up a level, a list tap enters a folder or toggles a file, and there are cancel
 * and confirm buttons. It then calls openFolder, which refills mFiles, sorts it, and refreshes
 * both the path text and the adapter. The selection lives in mSelected as absolute path strings,
 * so it is kept when moving between folders. The adapter reads it on every row bind to draw the
 * tick.
 */
package com.zaldenix.dfselector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.dfselector.config.FileConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 文件（夹）选择对话框。
 * 从 config.startPath 开始浏览，不能高于 config.rootPath；点路径栏回到上一层。
 * selectType 为 10 时只列出并选择文件夹（点名字进入，点右边的勾选中），否则文件夹用来进入、文件用来选择。
 * 不是多选时只保留一个选中项。确定后把选中项的绝对路径交给 OnSelectFinishListener；
 * 选文件夹而什么都没勾时，交出当前所在的文件夹。
 */
public class FileSelectorAlertDialog extends Dialog {

    /**
     * Receives a new list copied from the selection; in file mode it is empty when nothing was
     * ticked.
     */
    public interface OnSelectFinishListener {
        void selectFinish(ArrayList<String> paths);
    }

    private FileConfig mConfig;
    private File mRoot;
    /**
     * Folder whose entries are in mFiles; after construction only openFolder changes it.
     */
    private File mCurrent;
    /**
     * Visible entries of mCurrent in display order; adapter positions index straight into it.
     */
    private final ArrayList<File> mFiles = new ArrayList<File>();
    /**
     * Holds paths as strings, so contains and remove compare by value. It is never cleared on a
     * folder change, so in multi mode ticks from several folders add up.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private OnSelectFinishListener mListener;

    private TextView mPathText;
    private FileAdapter mAdapter;

    public FileSelectorAlertDialog(Context context, FileConfig config) {
        super(context, R.style.ZhouDialog);
        mConfig = config;
        // A null rootPath means the whole file system, rooted at "/".
        mRoot = new File(config.rootPath == null ? "/" : config.rootPath);
        File start = config.startPath == null ? mRoot : new File(config.startPath);
        // Falls back to the root when the start path is outside it or is not an existing
        // directory, so browsing always begins inside the allowed tree.
        mCurrent = isInsideRoot(start) && start.isDirectory() ? start : mRoot;
    }

    public void setOnSelectFinishListener(OnSelectFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhou_file_selector);

        ((TextView) findViewById(R.id.zhou_file_title)).setText(mConfig.title);
        mPathText = (TextView) findViewById(R.id.zhou_file_hit_bar_text);
        findViewById(R.id.zhou_file_hit_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes up one level, but not from the root itself and not to a parent outside it;
                // getParentFile gives null at "/".
                File parent = mCurrent.getParentFile();
                if (parent != null && !mCurrent.equals(mRoot) && isInsideRoot(parent)) {
                    openFolder(parent);
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.zhou_file_listView);
        mAdapter = new FileAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to mFiles because this list has no header or footer.
                File file = mFiles.get(position);
                if (file.isDirectory()) {
                    openFolder(file);
                } else {
                    toggle(file);
                }
            }
        });

        findViewById(R.id.zhou_file_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.zhou_file_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the selection, so the listener's list does not change with later edits to
                // mSelected.
                ArrayList<String> paths = new ArrayList<String>(mSelected);
                // In folder mode with nothing ticked, the folder being shown counts as the choice.
                if (paths.isEmpty() && isFolderMode()) {
                    paths.add(mCurrent.getAbsolutePath());
                }
                // The dialog is dismissed before the callback runs.
                dismiss();
                if (mListener != null) {
                    mListener.selectFinish(paths);
                }
            }
        });

        // Has to come after mPathText and mAdapter are assigned, since openFolder uses both.
        openFolder(mCurrent);
    }

    private boolean isFolderMode() {
        return mConfig.selectType == FileConfig.SELECT_FOLDER;
    }

    /**
     * Compares absolute path text. Root "/sdcard" accepts "/sdcard" and "/sdcard/a" but not
     * "/sdcard2/a", because the prefix tested is "/sdcard/". Root "/" already ends in a slash, so
     * every absolute path passes.
     */
    private boolean isInsideRoot(File file) {
        String root = mRoot.getAbsolutePath();
        String path = file.getAbsolutePath();
        return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
    }

    private void openFolder(File folder) {
        mCurrent = folder;
        mFiles.clear();
        // listFiles returns null when the folder cannot be read, which leaves the list empty.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // Hidden entries are never listed; in folder mode plain files are skipped too.
                if (child.isHidden() || (isFolderMode() && !child.isDirectory())) {
                    continue;
                }
                mFiles.add(child);
            }
        }
        // 文件夹在前，再按名字排序
        File[] sorted = mFiles.toArray(new File[mFiles.size()]);
        // Directories come before files, then entries sort by name ignoring case. For example,
        // folder "b", file "A.txt" and folder "a" end up as a, b, A.txt.
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        mFiles.clear();
        mFiles.addAll(Arrays.asList(sorted));
        mPathText.setText(folder.getAbsolutePath());
        mAdapter.notifyDataSetChanged();
    }

    private void toggle(File file) {
        String path = file.getAbsolutePath();
        // A tap on a ticked path unticks it. In single mode a new tick first clears the others, so
        // at most one path is held.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else {
            if (!mConfig.multiModel) {
                mSelected.clear();
            }
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the row icon from the lower-cased extension; a name with no listed extension gets
     * the generic file icon.
     */
    private int iconOf(File file) {
        if (file.isDirectory()) {
            return R.drawable.ic_folder_white_48dp;
        }
        String name = file.getName().toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
            return R.drawable.ic_insert_photo_white_48dp;
        } else if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi")) {
            return R.drawable.ic_theaters_white_48dp;
        } else if (name.endsWith(".mp3") || name.endsWith(".amr") || name.endsWith(".wav") || name.endsWith(".aac")) {
            return R.drawable.ic_album_white_48dp;
        } else if (name.endsWith(".txt") || name.endsWith(".lrc")) {
            return R.drawable.ic_description_white_48dp;
        }
        return R.drawable.ic_insert_drive_file_white_48dp;
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.zhou_file_list_item, parent, false);
            }
            final File file = mFiles.get(position);
            ((ImageView) convertView.findViewById(R.id.zhou_file_item_icon)).setImageResource(iconOf(file));
            ((TextView) convertView.findViewById(R.id.zhou_file_item_name)).setText(file.getName());
            ImageView check = (ImageView) convertView.findViewById(R.id.zhou_file_item_check);
            // An entry can be ticked only when its kind matches the mode: directories in folder
            // mode, files otherwise. For other rows the check stays INVISIBLE rather than GONE,
            // which keeps row layout the same. Its click listener is also set to null, so a
            // recycled row cannot toggle an entry it no longer shows.
            boolean selectable = isFolderMode() == file.isDirectory();
            check.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
            // The tick image is recomputed from mSelected on every bind, because row views are
            // recycled.
            check.setImageResource(mSelected.contains(file.getAbsolutePath())
                    ? R.drawable.ic_check_white_48dp : R.drawable.unselect_btn);
            check.setOnClickListener(selectable ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(file);
                }
            } : null);
            return convertView;
        }
    }
}
