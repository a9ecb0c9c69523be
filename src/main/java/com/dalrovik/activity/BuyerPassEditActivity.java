/*
 * Lets a logged-in buyer change the password through three fields: old password, new password and
 * the new password repeated. Two submit buttons, one in the form and one in the title bar, run the
 * same checks and requests. Empty input or a mismatch is reported at once on the UI thread.
 * Otherwise a worker thread posts the username and old password to valid_user, and only on the
 * reply "0" posts the new password to editpass for the stored buyer id. showmsg reports the result
 * from that worker thread, whose Looper keeps running until the dialog is dismissed, which quits
 * it.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.LoginFilter;

import java.util.HashMap;
import java.util.Map;

/*******************************************************************************
 * 买家用户修改密码界面
 * 
 ******************************************************************************/
public class BuyerPassEditActivity extends Activity {
    private SharedPreferences sharedPreferences;
    // 存放用户名与用户ID
    private String usernamestr, buyerid;

    // 密码
    private String passwordstr;
    // 新密码
    private String newpassword;
    /**
     * et1 holds the old password, et2 the new one and et3 the repeat; CheckInfo reads et1 directly
     * when validating.
     */
    private EditText et1, et2, et3;
    private BuyerPassEditActivity bpea = this;

    /**
     * Holds the latest dialog so its OK text can dismiss it; each showmsg call replaces it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buyer_passedit);

        // 设置TITLE显示的高度
        TableRow headtr = (TableRow) this.findViewById(R.id.passedit_header_id);
        MetricsService.setViewHeight(headtr);

        // 设置标题，左右内边距及字体大小
        TextView titletv = (TextView) this.findViewById(R.id.passedit_title_id);
        MetricsService.setViewMargin(titletv, true);
        MetricsService.setTextSize(titletv);

        // 设置行0（原密码）
        TableRow tr1 = (TableRow) this.findViewById(R.id.passedit_tr1_id);
        // All four rows get the same margin so that labels, fields and buttons line up.
        MetricsService.setViewMargin(tr1, true);
        // 设置原密码宽度及字体大小
        TextView tr1tv = (TextView) this.findViewById(R.id.passedit_oldpass_name_id);
        // Each label and its field container is given a width by MetricsService, so the three
        // input rows are sized alike.
        MetricsService.setViewWidth(tr1tv);
        MetricsService.setTextSize(tr1tv);
        // 设置原密码后面编辑框的长度
        LinearLayout tr1ll = (LinearLayout) this.findViewById(R.id.passedit_oldpass_ll_id);
        MetricsService.setViewWidth(tr1ll);

        // 行1（新密码 ）
        TableRow tr2 = (TableRow) this.findViewById(R.id.passedit_tr2_id);
        MetricsService.setViewMargin(tr2, true);
        // 行1（新密码）宽度及字体大小
        TextView tr2tv = (TextView) this.findViewById(R.id.passedit_newpass_name_id);
        MetricsService.setViewWidth(tr2tv);
        MetricsService.setTextSize(tr2tv);
        // 行1编辑框宽度
        LinearLayout tr2ll = (LinearLayout) this.findViewById(R.id.passedit_newpass_ll_id);
        MetricsService.setViewWidth(tr2ll);

        // 行2（重复输入新密码）
        TableRow tr3 = (TableRow) this.findViewById(R.id.passedit_tr3_id);
        MetricsService.setViewMargin(tr3, true);
        // 行2（重复输入新密码）宽度及字体大小
        TextView tr3tv = (TextView) this.findViewById(R.id.passedit_reptnewpass_name_id);
        MetricsService.setViewWidth(tr3tv);
        MetricsService.setTextSize(tr3tv);
        // 行2编辑框宽度
        LinearLayout tr3ll = (LinearLayout) this.findViewById(R.id.passedit_reptnewpass_ll_id);
        MetricsService.setViewWidth(tr3ll);

        // 行3,存放取消与提交按钮
        TableRow tr4 = (TableRow) this.findViewById(R.id.passedit_tr4_id);
        MetricsService.setViewMargin(tr4, true);

        // 用户编辑框
        et1 = (EditText) this.findViewById(R.id.passedit_oldpass_id);
        MetricsService.setTextSize(et1);
        MetricsService.setViewHeight(et1);

        et2 = (EditText) this.findViewById(R.id.passedit_newpass_id);
        MetricsService.setTextSize(et2);
        MetricsService.setViewHeight(et2);

        et3 = (EditText) this.findViewById(R.id.passedit_reptnewpass_id);
        MetricsService.setTextSize(et3);
        MetricsService.setViewHeight(et3);

        // 检查用户是否登录
        LoginFilter.checkLogin(this);

        // 从XML文件中读取用户名与用户ID
        sharedPreferences = getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
        // usernamestr is the "buyername" preference; CheckInfo sends it as the username when
        // validating the old password.
        usernamestr = sharedPreferences.getString("buyername", "");
        buyerid = sharedPreferences.getString("buyerid", "");

        // 取消 按钮
        ImageView cancelbt = (ImageView) bpea.findViewById(R.id.passedit_cancel_id);
        MetricsService.setViewWidthAndHeight(cancelbt, true);
        cancelbt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel only clears the three fields; it sends nothing and leaves the screen
                // open.
                et1.setText("");
                et2.setText("");
                et3.setText("");
            }
        });

        // 提交 按钮
        ImageView submitbt = (ImageView) bpea.findViewById(R.id.passedit_submit_id);
        MetricsService.setViewWidthAndHeight(submitbt);
        submitbt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String oldpass = et1.getText().toString();
                String newpass = et2.getText().toString();
                String reptnewpass = et3.getText().toString();
                // Copied into fields because the worker thread below reads them; these writes
                // happen before start(), so that thread sees them.
                passwordstr = oldpass;
                newpassword = newpass;
                // Blankness is judged after trim, but the match check compares the raw text, so
                // "abc " and "abc" count as different.
                if (oldpass.trim().equals("") || newpass.trim().equals("") || reptnewpass.trim().equals("")) {
                    showmsg("内容不能为空！");
                } else if (!newpass.equals(reptnewpass)) {
                    showmsg("两次密码输入不一致！");
                } else {

                    new Thread() {
                        @Override
                        public void run() {
                            // Gives the worker its own Looper, so a dialog that showmsg creates on
                            // this thread can receive clicks and its dismiss event.
                            Looper.prepare();
                            try {
                                // The "0" or "1" reply from CheckInfo alone decides whether the
                                // edit request is sent at all.
                                String result = new CheckInfo().checkPassword(passwordstr);
                                if (result.equals("0")) {
                                    // 新密码放在POST表单里提交修改密码接口，不写进Url
                                    String editpassword = Constants.domain + "/android/buyer/account/editpass.jhtml?userid=" + buyerid;
                                    Map<String, String> passparams = new HashMap<String, String>();
                                    passparams.put("newpass", newpassword);
                                    String editpasswordresult = HttpUtils.getHttpContent(editpassword, "POST", passparams);
                                    if (editpasswordresult.equals("0")) {// 返回成功判断字符串（修改密码成功）
                                        showmsg("修改密码成功，请妥善保管！");
                                    } else {
                                        showmsg("修改密码失败！");
                                    }
                                } else {
                                    showmsg("旧密码输入错误！");// 密码验证失败
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 没有弹出提示框，消息循环无事可做，随即结束
                                Looper.myLooper().quit();
                            }
                            // 提示框的点击在本线程处理，提示框关闭时结束循环（见showmsg）
                            Looper.loop();
                        }
                    }.start();
                }
            }
        });

        // 设置返回按钮
        ImageView backbt = (ImageView) bpea.findViewById(R.id.passedit_index_back_id);
        MetricsService.setViewWidthAndHeight(backbt, true);
        // Back closes the screen without sending anything.
        backbt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // 设置TITLE 提交按钮
        ImageView headsubmitbt = (ImageView) bpea.findViewById(R.id.buyer_passsubmit_id);
        MetricsService.setViewWidthAndHeight(headsubmitbt, true);
        // The title-bar submit repeats the form button's logic step for step, so any change to the
        // checks or URLs must be made in both handlers.
        headsubmitbt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String oldpass = et1.getText().toString();
                String newpass = et2.getText().toString();
                String reptnewpass = et3.getText().toString();
                passwordstr = oldpass;
                newpassword = newpass;
                if (oldpass.trim().equals("") || newpass.trim().equals("") || reptnewpass.trim().equals("")) {
                    showmsg("内容不能为空！");
                } else if (!newpass.equals(reptnewpass)) {
                    showmsg("两次密码输入不一致！");
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            try {
                                String result = new CheckInfo().checkPassword(passwordstr);
                                if (result.equals("0")) {
                                    // 新密码放在POST表单里提交修改密码接口，不写进Url
                                    String editpassword = Constants.domain + "/android/buyer/account/editpass.jhtml?userid=" + buyerid;
                                    Map<String, String> passparams = new HashMap<String, String>();
                                    passparams.put("newpass", newpassword);
                                    String editpasswordresult = HttpUtils.getHttpContent(editpassword, "POST", passparams);
                                    if (editpasswordresult.equals("0")) {
                                        showmsg("修改密码成功，请妥善保管！");
                                    } else {
                                        showmsg("修改密码失败！");
                                    }
                                } else {
                                    showmsg("旧密码输入错误！");// 密码验证失败
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 没有弹出提示框，消息循环无事可做，随即结束
                                Looper.myLooper().quit();
                            }
                            // 提示框的点击在本线程处理，提示框关闭时结束循环（见showmsg）
                            Looper.loop();
                        }
                    }.start();
                }
            }
        });

    }

    // 弹出修改密码提示信息
    private void showmsg(String msg) {
        // A new dialog is built for each message, on whichever thread calls showmsg: the UI thread
        // for input errors, the worker thread for server results.
        alertDialog = new AlertDialog.Builder(bpea).create();
        View passeditview = View.inflate(bpea, R.layout.activity_buyer_passedit_result, null);
        TextView resulttv1 = (TextView) passeditview.findViewById(R.id.passedit_msg_id);
        MetricsService.setViewWidthAndHeight(resulttv1);
        MetricsService.setTextSize(resulttv1);
        resulttv1.setText(msg);
        TextView tv2 = (TextView) passeditview.findViewById(R.id.passedit_bt_id);
        MetricsService.setViewHeight(tv2);
        MetricsService.setTextSize(tv2);
        tv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dismissing fires the listener below; a back press also dismisses the dialog and
                // so ends the loop the same way.
                alertDialog.dismiss();
            }
        });
        // Ties the worker thread's lifetime to the dialog: dismissal ends its Looper.loop, and run
        // then returns.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 在工作线程弹出的提示框关闭后，结束该线程的消息循环
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Looper.myLooper().quit();
                }
            }
        });
        alertDialog.setView(passeditview);
        alertDialog.show();
    }

    // 密码检查
    class CheckInfo {
        // 用旧密码编辑框的内容向服务端验证，返回"0"表示通过
        public String checkPassword(String oldpass) throws Exception {
            String oldpassstr = et1.getText().toString();
            // 用户名和密码放在POST表单里提交，不写进Url
            String strurl = Constants.domain + "/android/valid_user.jhtml";
            Map<String, String> params = new HashMap<String, String>();
            // The username comes from the stored "buyername" preference, and the password from
            // whatever et1 holds at call time.
            params.put("username", usernamestr);
            params.put("password", oldpassstr);
            String result = HttpUtils.getHttpContent(strurl, "POST", params);
            // Any other reply, including null, maps to "1", so callers only ever see these two
            // values.
            if (result != null && result.equals("0")) {
                return "0";
            } else {
                return "1";
            }
        }

    }
}
