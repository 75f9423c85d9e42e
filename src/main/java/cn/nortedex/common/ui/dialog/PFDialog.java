/*
 * Shows a confirm dialog inflated from dialog_cs_custom with an optional top text, an optional
 * middle text, a confirm button and a cancel button whose visibility and label the constructor
 * chooses. Constructors only store strings and flags; onCreate sets the content view, wires both
 * buttons to this dialog's onClick and then copies the stored values into the views. Either button
 * calls its optional listener and then dismisses the dialog. Outside touches do not cancel it.
 */
package cn.nortedex.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.nortedex.common.R;

public class PFDialog extends Dialog implements View.OnClickListener{
    /**
     * context
     */
    private Context context;

    /**
     * sure and cancel listener
     */
    private SureListener sureListener;
    private CancelListener cancelListener;

    /**
     * topContent---content of TextView on top
     * bottomContent---content of TextView on middle
     * sureContent---content of TextView on bottom which is the sure button description
     * cancelContent---content ot cancel button description
     */
    private String topContent;
    private String bottomContent;
    private String sureContent;
    private String cancelContent;

    /**
     * judge is Cancel button visible
     * 0---show button
     * 8---hide button
     */
    private int isCancelVisible = View.VISIBLE;
    /**
     * View references are filled in only by initView, so they are null until the dialog is first
     * created.
     */
    private TextView topTV;
    private TextView bottomTV;
    private Button sureBtn;
    private Button cancelBtn;
    private View lineView;


    /**
     * Listeners may be set before or after showing, since onClick reads the fields at click time;
     * with no listener a button just dismisses.
     */
    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    public void setCancelListener(CancelListener cancelListener){
        this.cancelListener = cancelListener;
    }

    public PFDialog(Context context, String topContent, String bottomContent, String sureContent){
        super(context, R.style.DialogTheme);
        this.context = context;
        this.topContent = topContent;
        this.bottomContent = bottomContent;
        this.sureContent = sureContent;
        isCancelVisible = View.VISIBLE;
        setCanceledOnTouchOutside(false);
    }

    /**
     * isCancelVisible is passed directly to setVisibility for both the cancel button and the
     * divider line, so View.GONE hides them together.
     */
    public PFDialog(Context context,String topContent, String bottomContent, String sureContent, int isCancelVisible){
        super(context, R.style.DialogTheme);
        this.context = context;
        this.topContent = topContent;
        this.bottomContent = bottomContent;
        this.sureContent = sureContent;
        this.isCancelVisible = isCancelVisible;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the cancel button with cancelContent as its label; the other constructors leave it
     * null, which selects the default label.
     */
    public PFDialog(Context context,String topContent, String bottomContent, String sureContent, String cancelContent){
        super(context, R.style.DialogTheme);
        this.context = context;
        this.topContent = topContent;
        this.bottomContent = bottomContent;
        this.sureContent = sureContent;
        this.cancelContent = cancelContent;
        isCancelVisible = View.VISIBLE;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_cs_custom, null);

        // The content view has to be set before setListener, because findViewById on the dialog
        // only searches the installed content.
        setContentView(v);

        setListener();

        initView(v);
    }

    private void initView(View v){

        topTV = (TextView) v.findViewById(R.id.tv_top_str);
        bottomTV = (TextView) v.findViewById(R.id.tv_bottom_str);
        sureBtn = (Button) v.findViewById(R.id.btn_sure);
        lineView = this.findViewById(R.id.lineview);
        cancelBtn = (Button) v.findViewById(R.id.btn_cancel);
        // A null or empty cancelContent falls back to the built-in label.
        cancelBtn.setText((cancelContent == null || cancelContent.isEmpty())?"取消":cancelContent);

        cancelBtn.setVisibility(isCancelVisible);
        lineView.setVisibility(isCancelVisible);


        // Null or empty text removes the TextView with GONE so it takes no space; the bottom text
        // follows the same rule.
        if(this.topContent != null && !"".equals(this.topContent)){
            topTV.setText(topContent);
        }else{
            topTV.setVisibility(View.GONE);
        }

        if(this.bottomContent != null && !"".equals(this.bottomContent)){
            bottomTV.setText(bottomContent);
        }else {
            bottomTV.setVisibility(View.GONE);
        }

        // The confirm label is used as given, with no fallback.
        sureBtn.setText(this.sureContent);

        v.requestLayout();
        v.invalidate();
    }

    private void setListener() {
        // Both buttons are registered even when the cancel button is hidden.
        this.findViewById(R.id.btn_sure).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            if (sureListener != null) {
                sureListener.onSureClick(v);
            }
            // Dismissal happens after the listener returns, whether or not a listener was set.
            dismiss();
        } else if (v.getId() == R.id.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancelClick();
            }
            dismiss();
        }
    }


    public static interface SureListener{
        public void onSureClick(View v);
    }

    public static interface CancelListener{
        public void onCancelClick();
    }

}
