package zrc.widget;

import android.content.Context;

/**
 * Stand-in for Zrc's SimpleFooter, written from this app's callers: the line ZrcListView draws
 * below its last row while load-more is on, drawn like SimpleHeader.
 */
public class SimpleFooter extends SimpleHeader {

    public SimpleFooter(Context context) {
        super(context);
    }
}
