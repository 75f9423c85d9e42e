/*
 * Builds, in code, a white vertical panel: a header row with an icon, a title and an optional
 * seat-location image on the right, then a non-scrolling grid of Choice cells in the given number
 * of columns. Selection lives both in each Choice.isSelected and in currentPosition. The first
 * choice is preselected at construction. Tapping a different cell rewrites every flag, redraws the
 * grid and reports the choice with this panel's groupId. notifyDataSetChanged(list) swaps the list
 * and reselects the first entry.
 */
package cn.nortedex.user.modules.discovery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import cn.nortedex.user.ui.choose.view.ChooseView;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryChooseView extends LinearLayout {
    private Context context;
    private int column;
    private GridAdapter adapter;
    /**
     * Replaced by the constructor argument, and isSelected flags are written directly on the
     * caller's Choice objects.
     */
    private List<Choice> choices = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;
    private int groupId;
    private int chooseIconRes;
    private String chooseType;
    /**
     * Index of the selected cell; it is -1 after notifyDataSetChanged, so the next tap on any
     * cell, index 0 included, counts as a change.
     */
    private int currentPosition = 0;
    private ChooseView.OnSeatLocationClickListener onSeatLocationClickListener;
    /**
     * Stays false with the six-argument constructor, so that header has no seat-location image.
     */
    private boolean showSeatLocation;
    public DiscoveryChooseView(Context context, int column, int groupId,
                               int iconRes, String typeString, List<Choice> choices) {
        super(context);
        this.context = context;
        this.column = column;
        this.groupId = groupId;
        this.chooseIconRes = iconRes;
        this.chooseType = typeString;
        this.choices = choices;
        init();
    }

    public DiscoveryChooseView(Context context, int column, int groupId,
                               int iconRes, String typeString, List<Choice> choices, boolean showSeatLocation) {
        super(context);
        this.context = context;
        this.column = column;
        this.groupId = groupId;
        this.chooseIconRes = iconRes;
        this.chooseType = typeString;
        this.choices = choices;
        this.showSeatLocation = showSeatLocation;
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(255, 255, 255));
        // Preselects the first choice; with a null or empty list no flag is set.
        if (choices != null && choices.size() > 0) {
            choices.get(0).isSelected = true;
            currentPosition = 0;
        }
        setOrientation(VERTICAL);
        addHeader();
        addGrid();
    }

    private void addHeader() {
        LinearLayout headView = new LinearLayout(context);
        headView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headView.setOrientation(HORIZONTAL);

        ImageView image = new ImageView(context);
        LayoutParams imgParams = new LayoutParams(DisplayUtil.dip2px(context, 25),
                DisplayUtil.dip2px(context, 25));
        imgParams.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 10),
                0, DisplayUtil.dip2px(context, 10));
        imgParams.gravity = Gravity.CENTER_VERTICAL;
        image.setLayoutParams(imgParams);
        image.setImageResource(chooseIconRes);
        image.setLayoutParams(imgParams);
        headView.addView(image);
        TextView textView = new TextView(context);
        LayoutParams textViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(0, 0, DisplayUtil.dip2px(context, 10), 0);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textViewParams);
        textView.setText(chooseType);
        textView.setTextColor(getResources().getColorStateList(R.color.black));
        textView.setTextSize(14);
        headView.addView(textView);

        if (showSeatLocation) {
            // A RelativeLayout fills the rest of the header so the seat image can align to its
            // right edge with a 10dp margin.
            RelativeLayout headRelativeLayout = new RelativeLayout(context);
            headRelativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            ImageView seatLocationImage = new ImageView(context);
            RelativeLayout.LayoutParams seatLocationImageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            seatLocationImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            seatLocationImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            seatLocationImageLayoutParams.width = DisplayUtil.dip2px(context, 60);
            seatLocationImageLayoutParams.height = DisplayUtil.dip2px(context, 18.5f);
            seatLocationImageLayoutParams.rightMargin = DisplayUtil.dip2px(context, 10);
            seatLocationImage.setLayoutParams(seatLocationImageLayoutParams);
            seatLocationImage.setImageResource(R.mipmap.show_seat_location_icon);
            // seatLocationListener is an instance field initializer, which runs before the
            // constructor body reaches init, so it is already set here.
            seatLocationImage.setOnClickListener(seatLocationListener);

            headRelativeLayout.addView(seatLocationImage);
            headView.addView(headRelativeLayout);
        }
        addView(headView);

    }

    private void addGrid() {
        adapter = new GridAdapter();
        LayoutParams param;
        UnScrollableGridView gridView = new UnScrollableGridView(context);
        param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 0),
                DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 10));
        gridView.setLayoutParams(param);
        gridView.setGravity(Gravity.CENTER);
        // The column count comes from the constructor; spacing is 10dp both ways.
        gridView.setNumColumns(column);
        gridView.setHorizontalSpacing(DisplayUtil.dip2px(context, 10));
        gridView.setVerticalSpacing(DisplayUtil.dip2px(context, 10));
        gridView.setAdapter(adapter);
        // Grid-level item clicks do nothing; selection is handled by the click listener each cell
        // gets in getView.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item点击监听
            @Override
            public void onItemClick(AdapterView<?> cotainer, View view, int position, long id) {
            }
        });
        addView(gridView);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int groupId, Choice choice);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Object getItem(int position) {
            return choices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New cells look up their child views once; recycled cells reuse the holder stored in
            // their tag, which is rewritten after each bind.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_discovery_choose, null);
                holder = new ViewHolder();
                holder.item = convertView.findViewById(R.id.layout_choose_item);
                holder.sellPriceTv = (TextView) convertView.findViewById(R.id.tv_sell_price);
                holder.ticketPriceTv = (TextView) convertView.findViewById(R.id.tv_ticket_price);
                holder.tailTv = (TextView) convertView.findViewById(R.id.tv_tail);
                holder.triangleIv = (ImageView) convertView.findViewById(R.id.iv_triangle);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.choice = choices.get(position);
            insertChoice2Views(holder);
            convertView.setTag(holder);
            // A fresh listener is set on each bind so it captures this cell's current position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // Tapping the already selected cell does nothing. Otherwise only the tapped
                    // index stays flagged, the grid redraws, and the listener is called without a
                    // null check, so setOnItemSelectListener must run before cells can be tapped.
                    if (position != currentPosition) {
                        for (int i = 0; i < choices.size(); i++) {
                            Choice choice = choices.get(i);
                            choice.isSelected = i == position;
                        }
                        adapter.notifyDataSetChanged();
                        currentPosition = position;
                        onItemSelectListener.onItemSelect(groupId, holder.choice);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Swaps in a new list and flags only its first entry as selected. The triangle follows the
     * flags after the redraw.
     */
    public void notifyDataSetChanged(List<Choice> choices) {
        this.choices = choices;
        currentPosition = -1;
        for (int i = 0; i < this.choices.size(); i++) {
            Choice choice = choices.get(i);
            choice.isSelected = i==0;
        }
        adapter.notifyDataSetChanged();
    }

    private class GridTextView extends TextView {
        public GridTextView(Context context) {
            super(context);
            setPadding(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 2),
                    DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 2));
            setMinWidth(DisplayUtil.dip2px(context, 50));
            setGravity(Gravity.CENTER);
        }
    }

    private class ViewHolder {
        View item;
        TextView sellPriceTv;
        TextView ticketPriceTv;
        TextView tailTv;
        ImageView triangleIv;
        Choice choice;
    }

    private void insertChoice2Views(ViewHolder holder) {
        // showText is split on "&" into sell price, ticket price and an optional tail; at least
        // two parts are needed. Every occurrence of the ticket part, taken as a regex by
        // replaceAll, is removed from the tail. Example: "80&100&100 off" gives "80", "100" and "
        // off".
        String[] prices = holder.choice.showText.split("&");
        holder.sellPriceTv.setText(prices[0]);
        holder.ticketPriceTv.setText(prices[1]);
        if(prices.length > 2){
            if(prices[2].contains(prices[1])){
                prices[2] = prices[2].replaceAll(prices[1], "");
            }
            holder.tailTv.setText(prices[2]);
        } else {
            holder.tailTv.setText("");
        }
        holder.ticketPriceTv.getPaint().setAntiAlias(true);
        // setFlags replaces the paint's whole flag set with strike-through plus anti-alias,
        // crossing out the ticket price.
        holder.ticketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The triangle marker and the cell's selected state both follow the choice's isSelected
        // flag.
        holder.triangleIv.setVisibility(holder.choice.isSelected ? View.VISIBLE : View.GONE);
        holder.item.setSelected(holder.choice.isSelected);
    }

    public void setOnSeatLocationClickListener(ChooseView.OnSeatLocationClickListener onSeatLocationClickListener) {
        this.onSeatLocationClickListener = onSeatLocationClickListener;
    }

    /**
     * Forwards seat-image taps only when a listener has been set.
     */
    private View.OnClickListener seatLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onSeatLocationClickListener != null) {
                onSeatLocationClickListener.onClickSeatLocation();
            }
        }
    };
}
