/*
 * Splits a flat list of items into pages of width times height cells and shows them as swipeable
 * pages in a ViewPager. Both constructors store their inputs and call buildPages, which counts the
 * pages, slices the item list into SinglePage objects and wraps each page in a CustomGridView. The
 * pages and the pager are built once, at construction; nothing here rebuilds them if the item list
 * changes later.
 */
package cn.nortedex.user.ui.advertisement.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.nortedex.common.adapter.PagerViewAdapter;
import cn.nortedex.user.ui.advertisement.model.SingleItem;
import cn.nortedex.user.ui.advertisement.model.SinglePage;

import java.util.ArrayList;
import java.util.List;

public class ScrollGridLayout extends RelativeLayout {

    private int                width;

    private int                height;

    private int                layoutRes; //每个单元格的布局资源

    private Context            context;

    private boolean            showDivider;

    private List<SingleItem>   items;

    private int                pageCount;

    private List<SinglePage>   pages;

    /**
     * This constructor leaves showDivider at its default of false.
     */
    public ScrollGridLayout(Context context, List<SingleItem> items, int width, int height,
                            int layoutRes) {
        super(context);
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
        this.layoutRes = layoutRes;
        buildPages();
    }

    public ScrollGridLayout(Context context, List<SingleItem> items, int width, int height,
                            int layoutRes, boolean showDivider) {
        super(context);
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
        this.layoutRes = layoutRes;
        this.showDivider = showDivider;
        buildPages();
    }

    private void buildPages() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        countPage(); //计算页数
        dispenseItems(); //分配各个item到页
        insertViewPager(); //插入view pager
    }

    private void countPage() {
        int pageSize = width * height;
        // Ceiling division: with width 4 and height 2 the page size is 8, so 17 items give (17 +
        // 7) / 8 = 3 pages, and 0 items give 0 pages. A width or height of 0 makes the page size
        // 0, and the division throws.
        pageCount = (items.size() + pageSize - 1) / pageSize;
    }

    /**
     * 分配item到页
     */
    private void dispenseItems() {
        pages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            SinglePage page = new SinglePage();
            int startPosition = width * i * height;
            int endPosition;
            // The last page is cut at the end of the list. With page size 8 and 17 items, page 2
            // starts at 16 and ends at 17, so it holds one item.
            if (width * height + startPosition > items.size()) {
                endPosition = items.size();
            } else {
                endPosition = width * height + startPosition;
            }
            List<SingleItem> pageItems = new ArrayList<>();
            for (int j = startPosition; j < endPosition; j++) {
                pageItems.add(items.get(j));
            }
            page.setItems(pageItems);
            pages.add(page);
        }
    }

    /**
     * 插入ViewPager
     */
    private void insertViewPager() {
        List<View> viewList = new ArrayList<>();
        for (SinglePage page : pages) {
            // Each page gets its own grid view, given the column count (width), the page's items
            // and the cell layout.
            viewList.add(new CustomGridView(context, width, page, layoutRes, showDivider));
        }
        ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerViewAdapter(viewList));
        addView(viewPager);
        invalidate();
    }
}
