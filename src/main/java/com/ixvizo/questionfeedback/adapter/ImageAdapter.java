/*
 * Shows the picked feedback images in a RecyclerView and, while fewer than MAX are picked, one
 * extra add cell after them. The list is held by reference and setDatas does not notify, so the
 * owner calls a notify method after changing it. All clicks go to one listener, which tells the
 * add cell from an image by its path being "".
 */
package com.ixvizo.questionfeedback.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.questionfeedback.R;

import java.util.List;

/*
 *Describe:选取的图片；不足 MAX 张时末尾多一个“添加”格（其路径为 ""）
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    /**
     * With MAX at 3: no images gives 1 cell, 2 images give 3 cells with the last one the add cell,
     * and 3 images give 3 cells with no add cell.
     */
    public static final int MAX = 3;

    public interface OnItemClickListener {
        void onItemClick(View view, String imagepath, int position);

        void onItemDeleteClick(View view, String imagepath, int position);
    }

    private final Context context;
    private List<String> datas;
    /**
     * May stay null; clicks then do nothing.
     */
    private OnItemClickListener listener;

    public ImageAdapter(Context context, List<String> datas) {
        this.context = context;
        setDatas(datas);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, so changes made to it show at the next bind.
     */
    public List<String> getDatas() {
        return datas;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_questionimage, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // A position past the list is the add cell, and so is a "" stored in the list.
        final String path = position < datas.size() ? datas.get(position) : "";
        boolean add = "".equals(path);
        holder.add.setVisibility(add ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(add ? View.GONE : View.VISIBLE);
        // Setting null clears the old bitmap of a recycled holder. decodeFile gives null for an
        // unreadable path, which leaves the cell blank.
        holder.image.setImageBitmap(add ? null : BitmapFactory.decodeFile(path));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it stays right after earlier rows are
                    // removed. It can be NO_POSITION (-1) while an update is pending.
                    listener.onItemClick(v, path, holder.getAdapterPosition());
                }
            }
        });
        // The delete button is hidden on the add cell, so onItemDeleteClick only comes for real
        // images.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDeleteClick(v, path, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size() < MAX ? datas.size() + 1 : datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView add;
        final TextView delete;

        Holder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.iv_questionimage);
            add = (TextView) v.findViewById(R.id.tv_questionimage_add);
            delete = (TextView) v.findViewById(R.id.tv_questionimage_delete);
        }
    }
}
