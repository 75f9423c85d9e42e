/*
 * Builds a vertical single-choice panel: a header row with an icon, a title and an optional
 * seat-location image, then a grid of Choice cells with a fixed number of columns. Selection state
 * lives in the Choice objects' isSelected flags, which init, notifyDataSetChanged and the cell
 * click handler set, and the adapter redraws each cell from those flags. currentPosition remembers
 * the last selected cell, so tapping that cell again does nothing. Selections are reported through
 * OnItemSelectListener together with this view's groupId, and taps on the seat image through
 * OnSeatLocationClickListener.
 */
package cn.nortedex.user.ui.choose.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.common.ui.UnScrollableGridView;
import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.ui.choose.model.Choice;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择View
 * 
 */
public class ChooseView extends LinearLayout {

    private int                      column;                      // 一行最多显示多少个

    private int                      groupId;                     // 控件ID

    /**
     * Index of the cell last selected by init or by a tap. notifyDataSetChanged sets it to -1, so
     * the next tap on any cell is reported, including a tap on the first cell.
     */
    private int                      currentPosition;

    private List<Choice>             choices          = new ArrayList<>();

    private Context                  context;

    private String                   chooseType;

    private GridAdapter              adapter;

    private OnItemSelectListener     onItemSelectListener;

    private int                      chooseIcon;

    private boolean                  showSeatLocation;

    private OnSeatLocationClickListener    onSeatLocationClickListener;

    /**
     * Forwards taps on the header's seat image. Nothing happens if no OnSeatLocationClickListener
     * has been set.
     */
    private OnClickListener seatLocationListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onSeatLocationClickListener != null) {
                onSeatLocationClickListener.onClickSeatLocation();
            }
        }
    };



    /**
     * The choices list is stored by reference, not copied, and init changes the isSelected flag of
     * its first element.
     */
    public ChooseView(Context context, int column, int groupId, int chooseIcon, String chooseType,
                      List<Choice> choices){
        super(context);
        this.context = context;
        this.column = column;
        this.groupId = groupId;
        this.chooseIcon = chooseIcon;
        this.chooseType = chooseType;
        this.choices = choices;
        init();
    }

    public ChooseView(Context context, int column, int groupId, int chooseIcon, String chooseType,
                      List<Choice> choices, boolean showSeatLocation){
        super(context);
        this.context = context;
        this.column = column;
        this.groupId = groupId;
        this.chooseIcon = chooseIcon;
        this.chooseType = chooseType;
        this.choices = choices;
        this.showSeatLocation = showSeatLocation;
        init();
    }

    private void init(){
        setBackgroundColor(Color.rgb(255, 255, 255));

        // Only the first choice gets marked. Flags that are already true on other choices are left
        // alone, and getCurrentChoice returns the earliest marked one. A null or empty list marks
        // nothing here.
        if (choices != null && choices.size() > 0) {
            choices.get(0).isSelected = true;
            currentPosition = 0;
        }

        setOrientation(VERTICAL);
        addHeader();
        addGrid();
    }

    /**
     * 添加表头
     */
    private void addHeader(){
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.setOrientation(HORIZONTAL);

        ImageView headIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
        iconParams.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 10), 0, DisplayUtil.dip2px(context, 10));
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        headIcon.setLayoutParams(iconParams);
        headIcon.setImageResource(chooseIcon);
        headIcon.setLayoutParams(iconParams);
        headerLayout.addView(headIcon);

        TextView headText = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 0, DisplayUtil.dip2px(context, 10), 0);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        headText.setLayoutParams(textParams);
        headText.setText(chooseType);
        headText.setTextColor(getResources().getColorStateList(R.color.theme_black));
        headText.setTextSize(14);
        headerLayout.addView(headText);

        // The seat image sits in a RelativeLayout that fills the rest of the header, so it can be
        // aligned to the right edge with a 10 dp margin.
        if(showSeatLocation){
            RelativeLayout imageLayout = new RelativeLayout(context);
            imageLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView seatImage = new ImageView(context);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 63.6f), DisplayUtil.dip2px(context, 20));
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.rightMargin = DisplayUtil.dip2px(context, 10);
            seatImage.setLayoutParams(imageParams);
            seatImage.setImageResource(R.mipmap.show_seat_location_icon);
            seatImage.setOnClickListener(seatLocationListener);
            imageLayout.addView(seatImage);
            headerLayout.addView(imageLayout);
        }
        addView(headerLayout);
    }

    /**
     * 添加九宫格部分
     */

    private void addGrid(){
        adapter = new GridAdapter();
        UnScrollableGridView gridView = new UnScrollableGridView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 0), DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 10));
        gridView.setLayoutParams(params);
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(column);
        gridView.setHorizontalSpacing(DisplayUtil.dip2px(context, 10));
        gridView.setVerticalSpacing(DisplayUtil.dip2px(context, 10));
        gridView.setAdapter(adapter);
        // This handler does nothing. Selection is handled by the click listener that each cell
        // view gets in getView.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> cotainer, View convertView, int position, long id) {
            }
        });

        addView(gridView);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * 刷新数据时使用
     */
    public void notifyDataSetChanged(List<Choice> choices){
        // Replaces the list, marks only its first choice and resets currentPosition to -1. Because
        // of that reset, tapping the first cell afterwards still reselects it and calls the
        // listener, even though it already shows as selected. The new list must not be null,
        // because its size is read at once.
        this.choices = choices;
        currentPosition = -1;
        for (int i = 0; i < this.choices.size(); i++) {
            Choice choice = choices.get(i);
            choice.isSelected = i == 0 ? true : false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans for the first choice whose isSelected flag is true. Returns null if none is set, for
     * example when the list is empty.
     */
    public Choice getCurrentChoice(){
        for (Choice choice : choices) {
            if (choice.isSelected) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Reads the choices field on every call, so a list swapped in by notifyDataSetChanged is
     * picked up when the grid redraws.
     */
    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount(){
            return choices.size();
        }

        @Override
        public Object getItem(int position){
            return choices.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        /**
         * Builds a new cell or reuses one, fills it from the Choice at this position, and attaches
         * a fresh click listener that captures this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                // Inflated with no parent, so the root's XML layout parameters are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_view, null);
                holder.item = convertView.findViewById(R.id.layout_choose_item);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_sell_price);
                holder.triangleImage = (ImageView) convertView.findViewById(R.id.iv_triangle);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Choice choice = choices.get(position);
            holder.choice = choice;

            holder.textView.setText(choice.showText);
            // Both the item view's selected state and the triangle's visibility follow the
            // choice's flag, so a recycled view always has both reset.
            holder.item.setSelected(holder.choice.isSelected);
            holder.triangleImage.setVisibility(choice.isSelected ? View.VISIBLE : View.GONE);

            // The tag is set after binding on both paths, so the click handler reads the holder
            // for this position rather than the holder of an earlier use of the view.
            convertView.setTag(holder);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v){
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // A tap on the cell that is already selected does nothing. Otherwise only the
                    // tapped choice is flagged, the grid redraws, and the listener gets this
                    // view's groupId and the tapped choice.
                    if (position != currentPosition) {
                        for (int i = 0; i < choices.size(); i++) {
                            Choice choice = choices.get(i);
                            choice.isSelected = i == position ? true : false;
                        }
                        adapter.notifyDataSetChanged();
                        currentPosition = position;
                        // The listener is called without a null check, so setOnItemSelectListener
                        // must be called before the user can tap a different cell.
                        onItemSelectListener.onItemSelect(groupId, holder.choice);
                    }
                }
            });

            return convertView;
        }

    }

    private class GridTextView extends TextView {

        public GridTextView(Context context){
            super(context);
            setPadding(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 2), DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 2));
            setMinWidth(DisplayUtil.dip2px(context, 50));
            setGravity(Gravity.CENTER);

        }

    }

    /**
     * Caches a cell's views and the Choice it shows, and is stored as the cell view's tag.
     */
    private class ViewHolder {

        TextView  textView;
        View      item;
        Choice    choice;
        ImageView triangleImage;
    }

    public void setOnSeatLocationClickListener(OnSeatLocationClickListener onSeatLocationClickListener) {
        this.onSeatLocationClickListener = onSeatLocationClickListener;
    }

    /**
     * Called once for each tap that changes the selection. The groupId given to the constructor
     * lets one listener tell several ChooseViews apart.
     */
    public interface OnItemSelectListener {

        void onItemSelect(int groupId, Choice choice);
    }

    public interface OnSeatLocationClickListener{
        void onClickSeatLocation();
    }
}
