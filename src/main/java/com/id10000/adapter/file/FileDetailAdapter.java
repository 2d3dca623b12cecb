/*
 * Renders a list of FileEntity items as rows that show either a folder header or a file entry with
 * a checkbox, name, modified time, size and icon. getView takes each entity from the shared list
 * and reuses a recycled row when it carries a holder under the R.id.tag_file_detail key; otherwise
 * it inflates a new one. It then fills the folder or file section and picks the icon in a fixed
 * order: the adapter-wide type first, then the entity's own icon, then the MIME prefix, then the
 * file extension.
 */
package com.id10000.adapter.file;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;

import java.util.List;

public class FileDetailAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports 0 rows, so getView is not reached.
     */
    private List<FileEntity> list;
    /**
     * Applies to every row: "1" forces the audio icon and "2" the video icon; any other value,
     * null or empty lets each row choose its icon from its own data.
     */
    private String type;
    private Activity activity;

    public FileDetailAdapter(List<FileEntity> list, String type, Activity activity) {
        this.list = list;
        this.type = type;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public FileEntity getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntity entity = getItem(position);
        if (entity == null) {
            return null;
        }
        boolean checked = entity.isChecked();
        entity.getPath();
        String name = entity.getName();
        String mimetype = entity.getMinetype();
        Drawable icon = entity.getIcon();
        String modified = entity.getModifiedtimeString();
        String size = entity.getSizeString();
        boolean fold = entity.isFold();
        MusicViewHolder holder;
        // The holder is stored under a keyed tag, so a recycled view that has no holder under this
        // key is inflated again rather than cast.
        if (convertView != null && convertView.getTag(R.id.tag_file_detail) != null) {
            holder = (MusicViewHolder) convertView.getTag(R.id.tag_file_detail);
        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_filedetail, null);
            holder = new MusicViewHolder();
            holder.fileRy = (RelativeLayout) convertView.findViewById(R.id.fileRy);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.fileicon = (ImageView) convertView.findViewById(R.id.fileicon);
            holder.filename = (TextView) convertView.findViewById(R.id.filename);
            holder.filetime = (TextView) convertView.findViewById(R.id.filetime);
            holder.fielsize = (TextView) convertView.findViewById(R.id.fielsize);
            holder.foldLy = (LinearLayout) convertView.findViewById(R.id.foldLy);
            holder.foldname = (TextView) convertView.findViewById(R.id.foldname);
            convertView.setTag(R.id.tag_file_detail, holder);
        }
        // Folder rows hide the file section and show only the name; checkbox, time and size are
        // left as they were on the reused view. The icon block below still runs for folder rows.
        if (fold) {
            holder.fileRy.setVisibility(View.GONE);
            holder.foldLy.setVisibility(View.VISIBLE);
            holder.foldname.setText(name);
        } else {
            holder.foldLy.setVisibility(View.GONE);
            holder.fileRy.setVisibility(View.VISIBLE);
            // Both states are set explicitly because a recycled row keeps the checkbox state of
            // whatever entity it showed before.
            if (checked) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
            holder.filename.setText(name);
            holder.filetime.setText(modified);
            holder.fielsize.setText(size);
        }

        // The adapter-wide type overrides all per-file data, so in the audio or video list every
        // row gets the same icon.
        if (StringUtils.isNotEmpty(type) && "1".equals(type)) {
            holder.fileicon.setImageResource(R.drawable.file_detail_audio);
        } else if (StringUtils.isNotEmpty(type) && "2".equals(type)) {
            holder.fileicon.setImageResource(R.drawable.file_detail_video);
        } else {
            // A drawable supplied by the entity wins over any guess from MIME type or name.
            if (icon != null) {
                holder.fileicon.setImageDrawable(icon);
            } else if (StringUtils.isNotEmpty(mimetype) && mimetype.startsWith("image")) {
                holder.fileicon.setImageResource(R.drawable.file_detail_image);
            } else if (StringUtils.isNotEmpty(mimetype) && mimetype.startsWith("audio")) {
                holder.fileicon.setImageResource(R.drawable.file_detail_audio);
            } else if (StringUtils.isNotEmpty(mimetype) && mimetype.startsWith("video")) {
                holder.fileicon.setImageResource(R.drawable.file_detail_video);
            } else if (name.lastIndexOf(".") != -1) {
                String filet = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                if ("doc".equals(filet) || "docx".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_word);
                } else if ("ppt".equals(filet) || "pptx".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_ppt);
                } else if ("xls".equals(filet) || "xlsx".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_excel);
                } else if ("pdf".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_pdf);
                } else if ("eps".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_eps);
                } else if ("rar".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_rar);
                } else if ("zip".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_zip);
                } else if ("exe".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_exe);
                } else if ("txt".equals(filet)) {
                    holder.fileicon.setImageResource(R.drawable.file_detail_txt);
                } else {
                    holder.fileicon.setImageResource(R.drawable.file_detail_file);
                }
            } else {
                holder.fileicon.setImageResource(R.drawable.file_detail_file);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    private static class MusicViewHolder {
        private RelativeLayout fileRy;// 文件
        private CheckBox checkbox;// 选择框
        private ImageView fileicon;// 文件图标
        private TextView filename; // 文件名称
        private TextView filetime; // 文件时间
        private TextView fielsize; // 文件大小

        private LinearLayout foldLy;// 文件夹
        private TextView foldname; // 文件夹文件名
    }

}
