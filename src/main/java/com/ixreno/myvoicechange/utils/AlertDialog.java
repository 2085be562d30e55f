/*
 * Wraps a custom-layout Dialog behind a chainable API. Calls must follow a fixed order. The
 * constructor reads the default display, and builder() inflates the layout, hides every optional
 * view and creates the Dialog. Only after that may the setters run, since they touch the views and
 * the dialog that builder() assigns. Several setters only fill in text and raise a flag; show()
 * turns those flags into visibility and button backgrounds through setLayout(), then displays the
 * dialog. Button clicks run the caller's listener and then dismiss.
 */
package com.ixreno.myvoicechange.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixreno.myvoicechange.PrivacyActivity;
import com.ixreno.myvoicechange.R;
import com.ixreno.myvoicechange.UserClauseActivity;

public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private Display display;
	//用户条款
	TextView privacyTv;
	/**
	 * Links to the privacy and user-clause screens. Both start visible and can only be hidden,
	 * never shown again, by the two hide methods.
	 */
	TextView userClauseTv;

	ScrollView scrollView;

	/**
	 * Set by the matching setters and read only in setLayout(). None is ever cleared, so a second
	 * show() keeps earlier choices.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;
	// 是否是提示框
	boolean isTipsBox;
	/**
	 * Set by setRenameEtShow(); decides the rename field's visibility each time setLayout() runs.
	 */
	boolean isRenameEtShow;
	
	/**
	 * Public so callers can read the entered name, for example inside the positive listener, which
	 * runs before dismiss.
	 */
	public EditText renameEt;

	
	public AlertDialog(Context context) {
		this.context = context;
		isTipsBox = false;
		isRenameEtShow = false;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The display is fetched once here; builder() sizes the dialog from its width.
		display = windowManager.getDefaultDisplay();
	}
	
	public AlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);

		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);
		scrollView = (ScrollView) view.findViewById(R.id.id_scrollView);

		renameEt = (EditText) view.findViewById(R.id.edit_rename);
        // A new instance has this flag false, so the rename field starts hidden; setLayout()
        // re-applies the flag at show time.
        if(!isRenameEtShow) {
            renameEt.setVisibility(View.GONE);
        }

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// The view is attached first. The next statement sets the background to 85% of the display
		// width, cutting off the fraction: 1080 px gives 918 px, and 719 px gives 611 px.
		dialog.setContentView(view);
		// 对话框宽度为屏幕宽度的85%
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));

		privacyTv = (TextView) view.findViewById(R.id.txt_privacy);
		privacyTv.setLinksClickable(true);
		privacyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap that Utils.isFastDoubleClick() flags is ignored. Otherwise the privacy
				// screen starts from the dialog's context, and the dialog is not dismissed.
				if (Utils.isFastDoubleClick()) return;
				Intent intent = new Intent(context, PrivacyActivity.class);
				context.startActivity(intent);
			}
		});
		userClauseTv = (TextView) view.findViewById(R.id.txt_user);
		userClauseTv.setLinksClickable(true);
		userClauseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Utils.isFastDoubleClick()) return;

				Intent intent = new Intent(context, UserClauseActivity.class);
				context.startActivity(intent);
			}
		});

		return this;
	}

    /**
     * 用户条款和隐私声明是否显示
     */
    public AlertDialog setPrivacyAndUserClauseShow(boolean isShow) {
		// Passing true changes nothing, so links that are already hidden stay hidden.
		if(!isShow) {
			privacyTv.setVisibility(View.GONE);
			userClauseTv.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置信息显示的格式
	 */
	public AlertDialog setNewFormat() {
		// 改变信息显示的布局方式
		LinearLayout.LayoutParams tempLLParams = new LinearLayout.LayoutParams(scrollView.getLayoutParams());
		tempLLParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		tempLLParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		scrollView.setLayoutParams(tempLLParams);

		// 改变确定按钮的颜色
		btn_pos.setTextColor(Color.parseColor("#6495ED"));

		// 是否是提示框
		isTipsBox = true;
		return this;
	}

	/**
	 * Needs builder() first, because renameEt is assigned there. The text and plain-text input
	 * type take effect at once; visibility is applied only by setLayout() in show().
	 */
	public AlertDialog setRenameEtShow(boolean isShow, String curName) {
		isRenameEtShow = isShow;
		renameEt.setText(curName);
		renameEt.setInputType(InputType.TYPE_CLASS_TEXT);
		return this;
	}
	
	public AlertDialog setTitle(String title) {
		showTitle = true;
		// An empty title falls back to placeholder text but still counts as set, so the title view
		// is shown.
		if ("".equals(title)) {
			txt_title.setText("标题");
		} else {
			txt_title.setText(title);
		}
		return this;
	}
	
	public AlertDialog setMsg(String msg) {
		showMsg = true;
		if ("".equals(msg)) {
			txt_msg.setText("内容");
		} else {
			txt_msg.setText(msg);
		}
		return this;
	}
	
	public AlertDialog setCancelable(boolean cancel) {
		// Needs builder() first, since dialog is null until then.
		dialog.setCancelable(cancel);
		return this;
	}
	
	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		if ("".equals(text)) {
			btn_pos.setText("确定");
		} else {
			btn_pos.setText(text);
		}
		// The caller's listener runs before dismiss, so it can still read renameEt. If the
		// listener is null or throws, dismiss is never reached and the dialog stays open.
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
	
	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		if ("".equals(text)) {
			btn_neg.setText("取消");
		} else {
			btn_neg.setText(text);
		}
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
	
	private void setLayout() {
		// With neither a title nor a message set, the title view shows fallback text as the
		// heading. Otherwise only the views whose flags are set become visible.
		if (showTitle && showMsg) {
		} else if (showTitle || showMsg ) {
		} else {
			txt_title.setText("提示");
			txt_title.setVisibility(View.VISIBLE);
		}
		
		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}
		
		if (showMsg) {
			txt_msg.setVisibility(View.VISIBLE);
		}
		
		// With no button configured, a default confirm button appears that only dismisses, so the
		// dialog can always be closed.
		if (!showPosBtn && !showNegBtn) {
			btn_pos.setText("确定");
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
			btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
		// With both buttons set, the negative one takes the left background, the positive one the
		// right, and the divider line between them is shown.
		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
		}
		
		if (showPosBtn && !showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		
		if (!showPosBtn && showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}

		// 如果是提示框，就改变字体的显示格式
		if(isTipsBox) {
			// For a tips box this overrides the right-side background even when both buttons show;
			// setTextSize(float) uses sp units.
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
			btn_pos.setTypeface(Typeface.DEFAULT);
			btn_neg.setTypeface(Typeface.DEFAULT);
			btn_pos.setTextSize(16);
			btn_neg.setTextSize(16);
		}
		//重命名编辑框
		if(!isRenameEtShow) {
	        // Recomputed from the flag on every show, so setRenameEtShow(false) hides the field
	        // again.
	        renameEt.setVisibility(View.GONE);
	    } else {
			renameEt.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		// setLayout() must run before dialog.show() so the flag-driven visibility is in place when
		// the window appears; each later show() re-applies it.
		setLayout();
		dialog.show();
	}

	/**
	 * Gives the same full-width, content-height sizing as setNewFormat(), using fresh params and
	 * without its tips-box changes.
	 */
	public AlertDialog setHeightWrapContent() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) ;
		scrollView.setLayoutParams(params);
		return this;
	}

	public AlertDialog hidePrivacyAndUserClause() {
		// Same effect as setPrivacyAndUserClauseShow(false).
		privacyTv.setVisibility(View.GONE);
		userClauseTv.setVisibility(View.GONE);
		return this;
	}
}
