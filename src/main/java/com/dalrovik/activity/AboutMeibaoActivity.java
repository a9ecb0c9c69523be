/*
 * Shows an about screen with the installed app's version and lets the user ask the server whether
 * a newer build exists. onCreate reads the package's versionCode and versionName, lays out the
 * views and wires three rows: back finishes the screen, the introduction row opens AboutMeibaoJS,
 * and the update row starts a background thread. That thread fetches the server's version code,
 * compares it as text with the local one, and shows either a message dialog or an update dialog.
 * Each dialog's dismiss listener ends that thread's looper, and the alertDialog field holds
 * whichever dialog was built last.
 */
package com.dalrovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrovik.R;
import com.dalrovik.service.MetricsService;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;

/**
 * 关于美宝视窗
 * **/
public class AboutMeibaoActivity extends Activity
{

	/**
	 * Serves as the Context for the dialog builders and for the intent in the introduction row's
	 * listener.
	 */
	private AboutMeibaoActivity context = this;
	// 当前手机APP版本号
	private String currVersionCode;
	/**
	 * Shown as "V" plus this name in the version label and in the update row's text; it stays null
	 * if the package lookup fails.
	 */
	private String currVersionName;
	/**
	 * The dialog built by the latest showMsg or showMsgUpdate call; each call replaces it, and the
	 * button listeners dismiss whatever it holds when they are clicked.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyer_aboutmb);

		try
		{
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// The code is kept as decimal text because the server reply is compared with it by
			// String.equals; for example, versionCode 12 becomes "12".
			currVersionCode = info.versionCode + "";
			currVersionName = info.versionName;

		} catch (NameNotFoundException e1)
		{
			// On failure both version fields stay null, so the labels read "Vnull" and any
			// non-empty server reply compares as different.
			e1.printStackTrace();
		}

		TableRow headtr = (TableRow) findViewById(R.id.aboutmb_header_id);
		MetricsService.setViewHeight(headtr);
		ImageView backbt = (ImageView) findViewById(R.id.aboutmb_index_back_id);
		MetricsService.setViewWidthAndHeight(backbt, true);
		backbt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AboutMeibaoActivity.this.finish();
			}
		});

		TextView titletv = (TextView) findViewById(R.id.aboutmb_title_id);
		MetricsService.setViewWidth(titletv, true);
		MetricsService.setTextSize(titletv);

		ImageView logoiv = (ImageView) findViewById(R.id.about_us_logo_id);
		MetricsService.setViewWidthAndHeight(logoiv, true);

		TextView versiontv = (TextView) findViewById(R.id.aboutmb_version_id);
		MetricsService.setTextSize(versiontv);
		MetricsService.setViewMargin(versiontv, true);
		versiontv.setText("Android" + "  " + "V" + currVersionName);

		LinearLayout updatell = (LinearLayout) findViewById(R.id.aboutmb_checkupdate_ll_id);
		MetricsService.setViewWidth(updatell);
		updatell.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new Thread()
				{
					public void run()
					{
						// This thread gets its own Looper so AlertDialog can be built and shown
						// here. Looper.loop() at the end then keeps the thread processing the
						// dialog's messages until the dialog is dismissed; when the check fails
						// before any dialog is shown, the looper is quit at once.
						Looper.prepare();
						try
						{
							String updateversionCode = "";
							// The whole reply body is taken as the latest version code, with no
							// parsing.
							String url = Constants.domain + "android/basedata/getversion.jhtml";
							String result = HttpUtils.getHttpContent(url);
							if (result != null && !result.equals(""))
							{
								updateversionCode = result;
							}

							// A null or empty reply is reported as a failed connection.
							if (updateversionCode == null || updateversionCode.equals(""))
							{
								showMsg("连接服务器失败");
							} else
							{
								// Any difference counts as an update, not only a higher number:
								// with local "12", a reply of "13" or "11" opens the update
								// dialog, while "12" leads to showMsg("").
								if (!updateversionCode.equals(currVersionCode))
								{
									showMsgUpdate();
								} else
								{
									// An empty message leaves the dialog's text view showing the
									// text its layout defines.
									showMsg("");
								}

							}
						} catch (Exception e)
						{
							e.printStackTrace();
							Looper.myLooper().quit();
						}
						Looper.loop();
					}
				}.start();
			}
		});
		TextView updatenametv = (TextView) findViewById(R.id.aboutmb_checkupdate_name_id);
		MetricsService.setViewWidthAndHeight(updatenametv);
		MetricsService.setTextSize(updatenametv);
		updatenametv.setText("检查更新：当前版本号V" + currVersionName);

		ImageView updateimg = (ImageView) findViewById(R.id.aboutmb_checkupdate_img_id);
		MetricsService.setViewWidthAndHeight(updateimg);

		LinearLayout jieshaoll = (LinearLayout) findViewById(R.id.aboutmb_jieshao_ll_id);
		MetricsService.setViewWidth(jieshaoll);
		jieshaoll.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// With CLEAR_TOP, an AboutMeibaoJS instance already in the task is brought forward
				// and the activities above it are cleared, instead of another copy being stacked.
				intent.setClass(context, AboutMeibaoJS.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView jieshaotv = (TextView) findViewById(R.id.aboutmb_jieshao_name_id);
		MetricsService.setViewWidthAndHeight(jieshaotv);
		MetricsService.setTextSize(jieshaotv);

		ImageView jieshaoimg = (ImageView) findViewById(R.id.aboutmb_jieshao_img_id);
		MetricsService.setViewWidthAndHeight(jieshaoimg);

		ImageView scanimg = (ImageView) findViewById(R.id.about_us_skan_id);
		MetricsService.setViewWidthAndHeight(scanimg, true);

		TextView scantv = (TextView) findViewById(R.id.aboutmb_scan_id);
		MetricsService.setViewWidth(scantv, true);
		MetricsService.setTextSize(scantv);

		TextView datetv = (TextView) findViewById(R.id.aboutmb_date_id);
		MetricsService.setViewMargin(datetv, true);
		MetricsService.setTextSize(datetv);

		TextView banquantv = (TextView) findViewById(R.id.aboutmb_banquan_id);
		MetricsService.setViewMargin(banquantv, true);
		MetricsService.setTextSize(banquantv);

	}

	/**
	 * 显示消息对话框
	 * **/

	private void showMsg(String msg)
	{
		// Runs on the check thread, which has its own looper, so the dialog is created there and
		// its callbacks, the dismiss listener included, are delivered on that thread.
		alertDialog = new AlertDialog.Builder(context).create();
		View updateview = View.inflate(context, R.layout.activity_buyer_aboutmb_update, null);
		TextView tv1 = (TextView) updateview.findViewById(R.id.aboutmb_update_msg_id);
		MetricsService.setViewWidthAndHeight(tv1);
		MetricsService.setTextSize(tv1);
		// A null or empty message keeps the layout's text; see the same-version case in the check
		// thread.
		if (msg != null && !msg.equals(""))
		{
			tv1.setText(msg);
		}
		TextView tv2 = (TextView) updateview.findViewById(R.id.aboutmb_update_bt_id);
		MetricsService.setViewHeight(tv2, true);
		MetricsService.setTextSize(tv2);
		tv2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				alertDialog.dismiss();
			}
		});
		// Any dismissal, by the button or otherwise, ends Looper.loop() on the check thread so
		// that thread can finish.
		alertDialog.setOnDismissListener(new QuitLooperOnDismiss());
		alertDialog.setView(updateview);
		alertDialog.show();
	}

	/**
	 * 更新对话框
	 * **/

	private void showMsgUpdate()
	{
		alertDialog = new AlertDialog.Builder(context).create();
		View updateview = View.inflate(context, R.layout.activity_buyer_aboutmb_update_yes, null);
		TextView tv1 = (TextView) updateview.findViewById(R.id.aboutmb_update_yes_msg_id);
		MetricsService.setViewWidthAndHeight(tv1);
		MetricsService.setTextSize(tv1);
		TextView tv2 = (TextView) updateview.findViewById(R.id.aboutmb_update_yesbt_id);
		MetricsService.setViewHeight(tv2, true);
		MetricsService.setTextSize(tv2);
		tv2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				alertDialog.dismiss();
				// The APK path sits under the same server domain as the version check.
				String fileUrl = Constants.domain + "upload/android/app/dalrovik.apk";
				// ACTION_VIEW with this http URL is handed to whichever installed app handles such
				// links.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});
		TextView tv3 = (TextView) updateview.findViewById(R.id.aboutmb_update_cancelbt_id);
		MetricsService.setViewHeight(tv3, true);
		MetricsService.setTextSize(tv3);
		tv3.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				alertDialog.dismiss();

			}
		});
		alertDialog.setOnDismissListener(new QuitLooperOnDismiss());
		alertDialog.setView(updateview);
		alertDialog.show();
	}

	/**
	 * 对话框关闭后，显示它的后台线程的looper随之退出
	 * **/
	private static class QuitLooperOnDismiss implements DialogInterface.OnDismissListener
	{

		/**
		 * Looper.myLooper() returns the looper of the thread running this callback; because the
		 * dialog was created on the check thread, that is the check thread's looper.
		 */
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			Looper.myLooper().quit();
		}
	}

}
