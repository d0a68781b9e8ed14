/*
 * Shows one information article and lets the user share its link. onCreate builds the view and a
 * bottom share popup, reads the article id from the launching Intent and derives the share link
 * from it. It then shows a loading dialog and posts the id to the server, and the infoContent HTML
 * from the returned map is loaded into the WebView. The share button slides the popup in; each of
 * its three targets builds the same link card and hands it to the Umeng share SDK, whose outcome
 * toasts come from umShareListener. onActivityResult and onSaveInstanceState forward to UMShareAPI
 * so that share-app results and saved auth state reach the SDK.
 */
package com.zt.proverty.information;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zt.proverty.R;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.LoadingDialog;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.utils.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InformationDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * The inflated root, kept as the anchor for showing the popup at the bottom of the screen.
     */
    private View parentView;
    private WebView webView;
    private Intent intent;
    private String id;
    private LoadingDialog loadingDialog;
    private String title = "";
    private PopupWindow pop = null;
    private String share_url;
    private LinearLayout ll_popup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, or the request throws;
        // here it runs before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_information_details, null);
        setContentView(parentView);
        init();
        // Builds pop and ll_popup before any click can reach onClick, which uses both without a
        // null check.
        showpop();
        // Pairs with onSaveInstanceState below: the SDK reads back the auth state it saved before
        // the activity was recreated. All four callbacks are left empty.
        UMShareAPI.get(this).fetchAuthResultWithBundle(InformationDetailsActivity.this, savedInstanceState, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
        // Created before the request starts, so every network callback has a dialog to dismiss.
        loadingDialog = new LoadingDialog(this, "正在获取...");
        intent = getIntent();
        id = intent.getStringExtra("id");
        // Uses the id read just above. A missing extra leaves id null, and the concatenated link
        // then ends in the text null.
        share_url = "https://server.example/fp-web/info/infoAndGuide.do?id=" + id;
        loadingDialog.show();
        getInformationDetails();
    }

    private void init() {
        findViewById(R.id.information_details_back).setOnClickListener(this);
        findViewById(R.id.information_share).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.information_details_back:
                finish();
                break;
            case R.id.information_share:
                // The slide-in animation runs on the popup's inner layout, while the window itself
                // is shown at the bottom of parentView with no offset.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    private void getInformationDetails() {
        RequestParams params = new RequestParams("https://server.example/fp-web/info/viewInfoContent.do?");
        // The session value saved under sid is sent as the raw cookie header, with an empty
        // default when none is stored.
        params.addHeader("cookie", PreferenceUtils.getPrefString(this, "sid", ""));
        params.addBodyParameter("id", id);
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // xUtils calls onFinished after success, error or cancellation, so dismiss is
                // reached on every outcome; the earlier calls just close the dialog sooner.
                loadingDialog.dismiss();
                Log.i("--------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    String info = ToStrUtil.toStr(map.get("infoContent"));
                    // With a null base URL, relative links or images inside the HTML have no site
                    // to resolve against. The content is rendered as UTF-8 HTML.
                    webView.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    // If the body can't be parsed as a map, only the trace is printed: the WebView
                    // stays blank and the dialog is already gone.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    public void showpop() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(
                R.layout.fenxiang_popupwindow, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.fenxiang_popup);

        // Full width and content height. The background drawable together with outside-touchable
        // lets a touch outside the popup dismiss it, and focusable lets the popup take the Back
        // key.
        pop.setWidth(LayoutParams.FILL_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.fenxiang_parent);
        RelativeLayout qq = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_qq);
        RelativeLayout weixin = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_weixin);
        RelativeLayout pengyouquan = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_pengyouquan);

        // Tapping the outer parent layout closes the popup and clears the slide-in animation so
        // the next open starts it fresh.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // The three share handlers differ only in the SHARE_MEDIA target. Each builds a thumbnail
        // from zixun_001 and a web card with a fixed title, title as its description and share_url
        // as its link, then shares with umShareListener.
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage thumb = new UMImage(InformationDetailsActivity.this, R.mipmap.zixun_001);
                UMWeb web = new UMWeb(share_url);
                web.setTitle("扶贫资讯");
                web.setThumb(thumb);
                web.setDescription(title);
                new ShareAction(InformationDetailsActivity.this).
                        setPlatform(SHARE_MEDIA.QQ).withMedia(thumb).withMedia(web).setCallback(umShareListener).share();
            }
        });
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage thumb = new UMImage(InformationDetailsActivity.this, R.mipmap.zixun_001);
                UMWeb web = new UMWeb(share_url);
                web.setTitle("扶贫资讯");
                web.setThumb(thumb);
                web.setDescription(title);
                new ShareAction(InformationDetailsActivity.this).
                        setPlatform(SHARE_MEDIA.WEIXIN).withMedia(thumb).withMedia(web).setCallback(umShareListener).share();
            }
        });
        pengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage thumb = new UMImage(InformationDetailsActivity.this, R.mipmap.zixun_001);
                UMWeb web = new UMWeb(share_url);
                web.setTitle("扶贫资讯");
                web.setThumb(thumb);
                web.setDescription(title);
                new ShareAction(InformationDetailsActivity.this).
                        setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(thumb).withMedia(web).setCallback(umShareListener).share();
            }
        });
    }

    /**
     * Used by all three targets. Each outcome shows a toast, and onError also logs the throwable's
     * message when one is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            ToastUtil.showToast(InformationDetailsActivity.this, "分享成功");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(InformationDetailsActivity.this, "分享失败");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showToast(InformationDetailsActivity.this, "分享取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results coming back from the share apps to the SDK so that umShareListener's
        // callbacks can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves SDK state into the bundle that fetchAuthResultWithBundle reads back in onCreate.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }
}
