/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.util.ImageSelectUtil;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked local images (square cells, spanCount columns) with an "add" cell at the end
 * while fewer than maxCount are picked. The add cell picks one image from the gallery
 * (ImageSelectUtil); each image cell has a delete button. Views are built in code.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    private final Context context;
    private final FragmentManager fm;
    private final int maxCount;
    private final List<String> images = new ArrayList<>();
    private int deleteIcon;
    private int addIcon;

    public ImageSelectAdapter(Context context, FragmentManager fm, QyRecyclerView recyclerView, int spanCount, int maxCount) {
        this.context = context;
        this.fm = fm;
        this.maxCount = maxCount;
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    /**
     * Icons of the delete button and of the add cell.
     */
    public void setBtnIcon(int deleteIcon, int addIcon) {
        this.deleteIcon = deleteIcon;
        this.addIcon = addIcon;
        notifyDataSetChanged();
    }

    /**
     * Paths of the picked image files, in order.
     */
    public List<String> getLocalImageList() {
        return images;
    }

    @Override
    public int getItemCount() {
        return images.size() < maxCount ? images.size() + 1 : images.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < images.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        SquareLayout cell = new SquareLayout(parent.getContext());
        int pad = (int) (4 * density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.parseColor("#F5F5F5"));
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewType == TYPE_IMAGE) {
            ImageView delete = new ImageView(parent.getContext());
            int size = (int) (20 * density);
            cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ViewGroup cell = (ViewGroup) holder.itemView;
        ImageView image = (ImageView) cell.getChildAt(0);
        if (getItemViewType(position) == TYPE_ADD) {
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (addIcon != 0) {
                image.setImageResource(addIcon);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick();
                }
            });
            return;
        }
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoad.showImage(context, image, images.get(position));
        cell.setOnClickListener(null);
        ImageView delete = (ImageView) cell.getChildAt(1);
        if (deleteIcon != 0) {
            delete.setImageResource(deleteIcon);
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < images.size()) {
                    images.remove(pos);
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void pick() {
        ImageSelectUtil.selectSingleImage(context, fm, false, false, new OnResultCallbackListener() {
            @Override
            public void onResult(List<LocalMedia> result) {
                for (LocalMedia media : result) {
                    if (images.size() < maxCount) {
                        images.add(media.getPath());
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Cell as tall as it is wide.
     */
    private static class SquareLayout extends FrameLayout {

        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
