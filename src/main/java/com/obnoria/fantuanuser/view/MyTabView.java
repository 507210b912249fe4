/*
 * Lays out a row of equally wide tabs from a list of titles and marks one of them as selected.
 * setData copies the titles, builds one RelativeLayout holding a centered CheckedTextView for each
 * title, and selects tab 0. A tap selects that tab and then passes its title to the
 * OnItemClickListener. changeMenuStatus does all the styling: the chosen tab is bold, uses the
 * selected color and gets menuIcon below its text. Every tab gets a right arrow unless arrows are
 * off or it sits at notPointerPosition. Colors, icon and the arrow switch come from XML attributes
 * with defaults.
 */
package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnoria.fantuanuser.R;

import java.util.ArrayList;
import java.util.List;

public class MyTabView extends LinearLayout {

    /**
     * The view's own copy of the titles; click handlers look up their title here by position when
     * they run.
     */
    private List<String> menuList;//菜单的栏目
    private Context context;
    //文字的大小
    private int mTextSize;

    //菜单选中字体的颜色
    private int menuSelectColor;
    //菜单没选中的字体颜色
    private int menuNormalColor; //默认的颜色
    //选中的图标
    private int menuIcon;
    private boolean isShowPointer;//是否显示指示器
    /**
     * Index of the one tab that gets no arrow; -1 matches no tab, so every tab gets one.
     */
    private int notPointerPosition = -1;//不显示指示器的位置
    private OnItemClickListener mOnItemClickListener;

    public MyTabView(Context context) {
        super(context);
        initView(context, null);
    }

    public MyTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MyTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Each attribute falls back to the default given beside it when the layout does not set
        // it, and the TypedArray is recycled once all four are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTabView);
        menuSelectColor = a.getColor(R.styleable.MyTabView_menuSelectColor, Color.parseColor("#333333"));
        menuNormalColor = a.getColor(R.styleable.MyTabView_menuNormalColor, Color.parseColor("#666666"));
        menuIcon = a.getResourceId(R.styleable.MyTabView_menuIcon, R.drawable.icon_underline);
        isShowPointer = a.getBoolean(R.styleable.MyTabView_isShowPointer, true);
        a.recycle();
        // Text size in sp, fixed here and not read from attributes.
        mTextSize = 18;
        menuList = new ArrayList<>();
        notPointerPosition = -1;
    }

    //对外接口
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    //设置数据
    public void setData(List<String> menuList) {
        // A null list leaves the existing tabs as they are. An empty list removes all tabs and
        // selects none.
        if (menuList == null) {
            return;
        }
        // Reset before the tabs are built, because createContentView reads it to decide each tab's
        // arrow.
        this.notPointerPosition = -1;
        //重置数据
        this.menuList.clear();
        this.menuList.addAll(menuList);

        this.removeAllViews();
        for (int i = 0; i < this.menuList.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // Width 0 with weight 1 splits the row equally; with 4 titles, each tab takes a
            // quarter.
            LayoutParams paramLine = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            paramLine.weight = 1;
            paramLine.gravity = Gravity.CENTER_VERTICAL;
            relativeLayout.setLayoutParams(paramLine);
            CheckedTextView itemTitles = createContentView(this.menuList.get(i), i);
            relativeLayout.addView(itemTitles);
            final int position = i;
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restyles first and then reports the title. Calling changeMenuStatus directly
                    // never reaches the listener.
                    changeMenuStatus(position);
                    if(mOnItemClickListener !=null){
                        mOnItemClickListener.onClick( MyTabView.this.menuList.get(position));
                    }
                }
            });
            this.addView(relativeLayout);
        }
        // Tab 0 is selected after every rebuild. With no tabs, the loop in changeMenuStatus runs
        // zero times.
        changeMenuStatus(0);
    }

    //设置数据
    public void setData(List<String> menuList, int notPointerPosition) {
        if (menuList == null) {
            return;
        }
        // Set before the loop because createContentView reads it. A value outside the list's range
        // leaves every tab with an arrow.
        this.notPointerPosition = notPointerPosition;
        //重置数据
        this.menuList.clear();
        this.menuList.addAll(menuList);

        this.removeAllViews();
        for (int i = 0; i < this.menuList.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LayoutParams paramLine = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            paramLine.weight = 1;
            paramLine.gravity = Gravity.CENTER_VERTICAL;
            relativeLayout.setLayoutParams(paramLine);
            CheckedTextView itemTitles = createContentView(this.menuList.get(i), i);
            relativeLayout.addView(itemTitles);
            final int position = i;
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                        changeMenuStatus(position);
                        if(mOnItemClickListener !=null){
                            mOnItemClickListener.onClick( MyTabView.this.menuList.get(position));
                        }
                }
            });
            this.addView(relativeLayout);
        }
        changeMenuStatus(0);
    }

    //创建一个view对象
    private CheckedTextView createContentView(String title, int position) {
        CheckedTextView titleText = new CheckedTextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(params);
        titleText.setLayoutParams(params);
        titleText.setGravity(Gravity.CENTER);
        // The title is padded with one space on each side.
        titleText.setText(" " + title + " ");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        if (isShowPointer) {
            if (notPointerPosition == position) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow, 0);
            }
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return titleText;
    }
    //改变菜单的状态
    public void changeMenuStatus(int index) {
        // Every child must be a RelativeLayout whose first child is a CheckedTextView, as setData
        // builds them, or the casts throw ClassCastException. An index that matches no tab, such
        // as -1, leaves all tabs unselected.
        int menuSize = getChildCount();
        for (int i = 0; i < menuSize; i++) {
            RelativeLayout view = (RelativeLayout) getChildAt(i);
            CheckedTextView titles = (CheckedTextView) view.getChildAt(0);
            if (index == i) {
                titles.setChecked(true);
                titles.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titles.setTextColor(menuSelectColor);
                if (isShowPointer) {
                    if (notPointerPosition == i) {
                        // Example with three tabs, notPointerPosition 2 and arrows on: selecting 0
                        // gives tab 0 an arrow and the icon, tab 1 an arrow only and tab 2
                        // nothing. Selecting 2 gives tab 2 only the icon.
                        titles.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, menuIcon);
                    } else {
                        titles.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow, menuIcon);
                    }
                } else {
                    titles.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, menuIcon);
                }
            } else {
                titles.setChecked(false);
                titles.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                titles.setTextColor(menuNormalColor);
                if (isShowPointer) {
                    if (notPointerPosition == i) {
                        titles.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        titles.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow, 0);
                    }
                } else {
                    titles.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    public void updataMenuStauts(int nowCur) {
        // Same as changeMenuStatus: it restyles the tabs without calling the listener.
        changeMenuStatus(nowCur);
    }
    //点击事件
    public interface OnItemClickListener {
        void onClick(String  str);
    }
}
