/*
 * Builds a discovery screen with entries for guessing, the market, a free-gold wall and four
 * lottery tiles, and routes every tap through one onClick switch keyed on view id. onCreateView
 * inflates the layout, always hides the lottery section and the gold-to-lottery entry, and shows
 * the free-gold wall only if GlobalConfig allows it. The guess and market entries start activities
 * and log a page view. The free-gold entry either opens the login window or passes the user id to
 * tbcy. The four lottery tiles open a centered popup over the main activity's gray mask. onResume
 * redraws the "new" badges from GambleManager, MarketGoodsDateManger and a preference flag that
 * the free-gold click clears, so that badge is gone on the next resume.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallano.God;
import com.gallano.activity.FyzbGuessActivity;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.FyzbMarketActivity;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.market.MarketGoodsDateManger;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.UIUtils;
import com.norvivia.tools.os.tbcy;

@SuppressLint("NewApi") public class GuessFragment extends FyzbBaseFragment implements View.OnClickListener
{
	private View view;
	private View rl_market;
	private View rl_guess;
	private RelativeLayout rl_appbar;
	private ImageView iv_market_new;
	private ImageView iv_gamble_new;
	private RelativeLayout rl_guess_football;
	private RelativeLayout rl_guess_basketball;
	private RelativeLayout rl_guess_daletou;
	private RelativeLayout rl_guess_shengfucai;
	private LinearLayout layout_lottery;
	private RelativeLayout free_money_wall;
	private ImageView iv_free_money_new;
	private RelativeLayout rl_gold_to_Lottery;
	private PopupWindow aDPopupWindow;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.layout_guess_fra, container, false);
		rl_market = view.findViewById(R.id.rl_market);
		rl_guess = view.findViewById(R.id.rl_guess);
		iv_gamble_new = (ImageView) view.findViewById(R.id.iv_gamble_new);
		iv_market_new = (ImageView) view.findViewById(R.id.iv_market_new);
		iv_free_money_new = (ImageView) view.findViewById(R.id.iv_free_money_new);
		rl_guess_football = (RelativeLayout) view.findViewById(R.id.rl_guess_football);
		rl_guess_basketball = (RelativeLayout) view.findViewById(R.id.rl_guess_basketball);
		rl_guess_daletou = (RelativeLayout) view.findViewById(R.id.rl_guess_daletou);
		rl_guess_shengfucai = (RelativeLayout) view.findViewById(R.id.rl_guess_shengfucai);
		layout_lottery = (LinearLayout) view.findViewById(R.id.layout_lottery);
		// Hidden every time the view is created, so its tiles can only be reached if this line
		// changes, although their click listeners are still registered below.
		layout_lottery.setVisibility(View.GONE);
		free_money_wall = (RelativeLayout) view.findViewById(R.id.rl_get_freegold);
		rl_gold_to_Lottery = (RelativeLayout) view.findViewById(R.id.rl_gold_to_Lottery);
		// Also always hidden; its click handler only shows a toast.
		rl_gold_to_Lottery.setVisibility(View.GONE);
		// Checked once when the view is created, not on resume, so a config change only shows up
		// after the view is recreated.
		if(GlobalConfig.instance().isCanShowScoreWall())
		{
			free_money_wall.setVisibility(View.VISIBLE);
		}
		else
		{
			free_money_wall.setVisibility(View.GONE);
		}
		free_money_wall.setOnClickListener(this);
		rl_gold_to_Lottery.setOnClickListener(this);
		rl_market.setOnClickListener(this);
		rl_guess.setOnClickListener(this);
		rl_guess_football.setOnClickListener(this);
		rl_guess_basketball.setOnClickListener(this);
		rl_guess_daletou.setOnClickListener(this);
		rl_guess_shengfucai.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		// Every listener registered in onCreateView is this fragment, so the view id decides the
		// action; any other id falls through to default and does nothing.
		switch (v.getId())
		{
			case R.id.rl_guess:
				startActivity(new Intent(getActivity(),FyzbGuessActivity.class));
				FyzbStatService.instance().onPageView("dscvClkGuess");
				break;
			case R.id.rl_get_freegold:
			{
				FyzbStatService.instance().onPageView("swClick");
				// Written before the login check, so even a tap that ends at the login window
				// clears the badge; checkDot reads this same file and key.
				SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(),"free_glod_wall","key_free_wall_is_first_enter",false);
				if (!GlobalConfig.instance().getUserInfo().checkLogin())
				{
					// The login window gets the main activity's shared gray mask and this
					// fragment's root view to show over.
					FyzbLoginUtil.instance().showLoginWindow(FyzbMainActivity2.gray_background_mask, getActivity(), view);
				}
				else
				{
					FyzbStatService.instance().onPageView("swClickIn");
					String uid = GlobalConfig.instance().getUserInfo().getUid();
					tbcy.getInstance(getActivity()).bemg(uid);
					tbcy.beyg(true);
					tbcy.getInstance(getActivity()).bfag();
				}
			}
				break;
			case R.id.rl_gold_to_Lottery:
			{
				Toast.makeText(getActivity(), "金矿换彩票", Toast.LENGTH_SHORT).show();
			}
				break;
			case R.id.rl_market:
			{
				startActivity(new Intent(getActivity(),FyzbMarketActivity.class));
				FyzbStatService.instance().onPageView("dscvClkMarket");
			}
				break;
			case R.id.rl_guess_football:
			{
				// All four lottery tiles open the same popup, anchored on the fragment's root view
				// rather than on the tapped tile.
				showPopouAdsView(view);
			}
				break;
			case R.id.rl_guess_basketball:
			{
				showPopouAdsView(view);
			}
				break;
			case R.id.rl_guess_daletou:
			{
				showPopouAdsView(view);
			}
				break;
			case R.id.rl_guess_shengfucai:
			{
				showPopouAdsView(view);
			}
				break;
			default:
				break;
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Badges are recomputed on each resume, so changes made in activities started from here
		// show up on return.
		checkDot();
		if (!God.getShowBar() && rl_appbar != null)
		{
			rl_appbar.setVisibility(View.GONE);
		}
		super.onResume();
	}

	private void checkDot()
	{
		// Gamble badge priority: first entry shows icon_new, otherwise any closed-match records
		// show the unread dot, otherwise it is hidden; e.g. first entry with 3 records still shows
		// icon_new.
		if (GambleManager.getInstance().isFirstEnter())
		{
			iv_gamble_new.setImageResource(R.drawable.icon_new);
			iv_gamble_new.setVisibility(View.VISIBLE);
		}
		else if(GambleManager.getInstance().getNewCloseGambleMatchRecordNum()>0)
		{
			iv_gamble_new.setImageResource(R.drawable.tab_unread_icon);
			iv_gamble_new.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_gamble_new.setVisibility(View.GONE);
		}

		if (MarketGoodsDateManger.getInstance().isFirstEnter())
		{
			iv_market_new.setImageResource(R.drawable.icon_new);
			iv_market_new.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_market_new.setVisibility(View.GONE);
		}
		if(FreeGoldWallisFirstLaunch())
		{
			iv_free_money_new.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_free_money_new.setVisibility(View.GONE);
		}
	}
	/**
	 * Defaults to true when the key was never written, so the badge shows until the free-gold
	 * entry is tapped once.
	 */
	private boolean FreeGoldWallisFirstLaunch()
	{
		return SharedPreferenceUtil.getBoolean(GlobalConfig.instance().getApplicationContext(), "free_glod_wall", "key_free_wall_is_first_enter", true);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on so that a login started from showLoginWindow can finish its auth
		// callback.
		FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
	}
	/**浏览广告时弹出的界面*/
	private void showPopouAdsView(View parent)
	{
		// The mask is shown before the popup; both buttons and the dismiss listener hide it again.
		FyzbMainActivity2.gray_background_mask.setVisibility(View.VISIBLE);
		final View popview = getActivity().getLayoutInflater().inflate(R.layout.fyzb_guess_lottery_popupwindow, null);
		RelativeLayout layout_guess_popup = (RelativeLayout) popview.findViewById(R.id.layout_guess_popup);
		Button btn_guess_popup_left = (Button) popview.findViewById(R.id.btn_guess_popup_left);
		Button btn_guess_popup_right = (Button) popview.findViewById(R.id.btn_guess_popup_right);

		// Popup size uses raw screen pixels, not dp: on a 1080x1920 screen the panel becomes
		// 1080-45=1035 wide and 1920/2-60=900 high.
		int maxHeight = GlobalConfig.instance().getResources().getDisplayMetrics().heightPixels;
		int maxWidth = GlobalConfig.instance().getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams layoutParams = layout_guess_popup.getLayoutParams();
		layoutParams.width=maxWidth-45;
		layoutParams.height=maxHeight/2-60;
		layout_guess_popup.setLayoutParams(layoutParams);
		btn_guess_popup_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FyzbMainActivity2.gray_background_mask.setVisibility(View.GONE);
				// The listeners read the field, not a local, so they dismiss whichever popup this
				// method created most recently.
				aDPopupWindow.dismiss();
				UIUtils.showToast(getActivity(), "立即购彩");
			}
		});
		btn_guess_popup_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FyzbMainActivity2.gray_background_mask.setVisibility(View.GONE);
				aDPopupWindow.dismiss();
			}
		});

		aDPopupWindow = new PopupWindow(popview,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Covers dismissals that do not go through a button, such as an outside touch or the back
		// key, so the mask is never left showing.
		aDPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				FyzbMainActivity2.gray_background_mask.setVisibility(View.GONE);
			}
		});
			// Outside taps dismiss the popup only when a background drawable is also set, which
			// the next line does.
			aDPopupWindow.setOutsideTouchable(true);
			aDPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Centered horizontally with zero offsets; the popup itself is WRAP_CONTENT around the
		// resized panel.
		aDPopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL,
				0, 0);
	}
}
