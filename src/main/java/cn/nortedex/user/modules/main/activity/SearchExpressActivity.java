/*
 * A web view screen whose back action just closes it.
 */
package cn.nortedex.user.modules.main.activity;

public class SearchExpressActivity extends WebViewActivity {
    @Override
    protected void doBack() {
        finish();
    }
}
