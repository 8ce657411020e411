/*
 * Runs a three-page intro pager that plays animations and then hands off to the main screen.
 * onCreate inflates three page layouts into a ViewPager, and the adapter decides, when the last
 * page is built, whether to offer an extra app download through a checkbox. Each page's animation
 * starts the first time that page is shown. A bitmask makes sure each one starts only once, and
 * every started AnimatorSet goes into a list that onDestroy cancels. Page 0's animation also
 * builds the thirteen page-1 sets through prepareAnimation1, so startAnimation1 depends on it
 * having run first. The start button saves the client version, may start the extra download, opens
 * FyzbMainActivity2 and finishes.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.ui.whatsnew.BezierCurveTypeEvaluator;
import com.gallano.ui.whatsnew.SemicircularCurveTypeEvaluator;
import com.gallano.ui.whatsnew.SinRotationTypeEvaluator;
import com.gallano.ui.whatsnew.SinScaleTypeEvaluator;
import com.gallano.ui.whatsnew.SinSwingTranslateTypeEvaluator;
import com.gallano.ui.whatsnew.SinTranslateYTypeEvaluator;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 引导页
 */
public class Whatsnew extends Activity {


	private ViewPager mViewPager;
	/**
	 * Indicator dots for pager positions 0, 1 and 2. onPageSelected maps position 2 to mPage3, so
	 * the field suffix is not the page index.
	 */
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage3;

	/**
	 * Last selected pager position, starting at 0 because the pager opens on its first page.
	 * onPageSelected reads it to clear the previous dot before overwriting it.
	 */
	private int currIndex = 0;
	/**
	 * Bitmask of pages whose animation has started, bit n for page n. For example, started 0b001
	 * with index 1 tests 2 & 1 == 0, so page 1 runs and started becomes 0b011. Any later call for
	 * 0 or 1 finds its bit set and does nothing.
	 */
	private int started = 0;
	/**
	 * Every AnimatorSet started by this activity is added here so onDestroy can cancel it. Several
	 * contain INFINITE repeats and would otherwise never stop on their own.
	 */
	private LinkedList<AnimatorSet> animatorSets;
	/**
	 * Written in instantiateItem each time the last page is built and read in startbutton. The
	 * checkbox is made visible only right after a non-null value is stored, and is set to GONE
	 * whenever a null is stored.
	 */
	private CoolApp combinedApp;

	/**
	 * Lives inside the last page's layout. It is looked up on view4 directly because that view is
	 * not yet in the activity's hierarchy during onCreate.
	 */
	private CheckBox cb_install_coolapp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before any animation can run, because onWindowFocusChanged and the page listener
		// both add to this list.
		animatorSets = new LinkedList<>();

		setContentView(R.layout.whatsnew_viewpager);

		mViewPager = (ViewPager) findViewById(R.id.fyzb_whatsnew_viewpager);
		// The listener starts the animation for each newly selected page. Page 0's animation is
		// started from onWindowFocusChanged instead.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mPage0 = (ImageView) findViewById(R.id.fyzb_page0);
		mPage1 = (ImageView) findViewById(R.id.fyzb_page1);
		mPage3 = (ImageView) findViewById(R.id.fyzb_page3);

		// The three pages are inflated with a null parent. The pager attaches them later in
		// instantiateItem, and the same instances are reused for the activity's lifetime.
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.fyzb_new_whats1, null);
		View view2 = mLi.inflate(R.layout.fyzb_new_whats2, null);
		final View view4 = mLi.inflate(R.layout.fyzb_new_whats4, null);

		// Clicking the start view on the last page runs startbutton, which leaves this activity.
		view4.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startbutton(v);
			}
		});
		cb_install_coolapp= (CheckBox) view4.findViewById(R.id.cb_install_coolapp);
		// List order is page order: index 0 is view1, 1 is view2 and 2 is view4. getCount,
		// instantiateItem and destroyItem all index into it.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view4);

		// Adapter over the fixed view list. Views are added and removed, never recreated, so
		// widget state such as the checkbox's checked flag survives a page being destroyed and
		// rebuilt.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				// Always 3 with the views added above.
				return views.size();
			}

			// Removes the same instance that instantiateItem added for this position. The view
			// stays in the list for later reuse.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			// Adds the stored view for the position. When the last page is built, the extra-app
			// offer is also checked again, so the check repeats every time that page is rebuilt.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));

				//需要创建最后一个view时，判断是否添加联合的coolapp应用
				if(position==views.size()-1){
					//展示联合的应用
					combinedApp = CoolAppDownloadManager.getInstance().getCombinedApp();
					// The offer shows only when there is an app to offer and the device is both
					// connected and on Wi-Fi. If any of the three checks fails, the checkbox is
					// hidden.
					if(combinedApp!=null&& BasicToolUtil.isConnectingToInternet(GlobalConfig.instance().getApplicationContext())
							&&BasicToolUtil.isWifiState(GlobalConfig.instance().getApplicationContext())){
						// Records a show event keyed by the offered package each time the last
						// page is built with the offer visible, so rebuilding the page records
						// another event.
						FyzbStatService.onAppReport("combinedShow_"+combinedApp.getCoolAppPackageName(),"coolapp");
						cb_install_coolapp.setVisibility(View.VISIBLE);
						// The label is a fixed prefix followed by the offered app's title.
						cb_install_coolapp.setText("立即下载安装"+combinedApp.getCoolAppTitle());
					}else{
						// Hiding the checkbox here is what keeps startbutton from using
						// combinedApp when it is null.
						cb_install_coolapp.setVisibility(View.GONE);
					}
				}

				// Returning the view is what lets isViewFromObject use an identity check.
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drains the list, cancelling each set, including the endless repeating ones started on
		// every page. Sets built but never started are not in the list.
		while(!animatorSets.isEmpty()){
			AnimatorSet aSet = animatorSets.pop();
			aSet.cancel();
		}
	}

	/**
	 * Focus changes both ways call startAnimation(0), but the started bit limits it to one run.
	 * The page-0 and page-1 code reads measured sizes, which are zero before the first measure
	 * pass, so this hook runs later than onCreate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		startAnimation(0);
	}

	/**
	 * Flips the view's selected state on each call.
	 */
	public void viewClick(View v){
		if (v.isSelected()) {
			v.setSelected(false);
		} else {
			v.setSelected(true);
		}
	}



	/**
	 * Leaves the intro. It opens the main activity with a slide transition, records the version,
	 * may start the offered download, then finishes so back does not return here.
	 */
	public void startbutton(View v){
		startActivity(new Intent(this, FyzbMainActivity2.class));
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);

		// Stores the current client version under the "last_open_version" key in the
		// "ui_parameter" preferences.
		SharedPreferenceUtil.saveString(this, "ui_parameter", "last_open_version", GlobalConfig.instance().getClientVersion());
		// The download runs only when the offer was shown (VISIBLE) and the user left it checked.
		// Visible implies combinedApp was non-null when it was last set.
		if(cb_install_coolapp.getVisibility()==View.VISIBLE&&cb_install_coolapp.isChecked()){
			FyzbStatService.onAppReport("combinedDownload_"
					+combinedApp.getCoolAppPackageName(),"coolapp");
			// Hands the app to the download manager with the application context, since this
			// activity finishes right after. The value 5 is passed through as given.
			CoolAppDownloadManager.getInstance().downloadApp(combinedApp, 5, getApplicationContext());
		}
		finish();
	}

	/**
	 * Starts page index's animation at most once. The test parses as (1<<index) & started, because
	 * shift binds tighter than &.
	 */
	private void startAnimation(int index){
		if((1<<index & started)==0){
			started |= (1<<index);
			// Indexes without a case still get their bit set but start nothing.
			switch(index){
			case 0:
				startAnimation0();
				break;
			case 1:
				startAnimation1();
				break;
			// The last page, position 2, runs startAnimation3.
			case 2:
				startAnimation3();
				break;
			}
		}
	}

	/**
	 * Page 0 animation. It first builds the page-1 sets, so they already exist by the time
	 * startAnimation1 runs on page 1.
	 */
	private void startAnimation0(){
		prepareAnimation1();

		LinearLayout ll_rocket = (LinearLayout) findViewById(R.id.rocket);
		ImageView iv_sky = (ImageView) findViewById(R.id.sky);
		ImageView iv_star = (ImageView) findViewById(R.id.star);
		ImageView iv_fire = (ImageView) findViewById(R.id.fire);

		// Distance the star image travels: its height minus the sky's. For example, star 1200 px
		// and sky 800 px give 400 px. A negative result makes the star move up instead.
		float height = iv_star.getMeasuredHeight()-iv_sky.getMeasuredHeight();

		AnimatorSet as = new AnimatorSet();

		//星星坠落
		ObjectAnimator starFalling= ObjectAnimator.ofFloat(iv_star, "translationY", 0f, height);
		// One accelerating drop from 0 to height in 1 s.
		starFalling.setInterpolator(new AccelerateInterpolator());
		starFalling.setDuration(1000);

		//星星持续下落
		ObjectAnimator starRolling = ObjectAnimator.ofFloat(iv_star, "translationY", 0f, height);
		starRolling.setInterpolator(new LinearInterpolator());
		starRolling.setDuration(1000);
		starRolling.setRepeatCount(ObjectAnimator.INFINITE);
		//火箭落下
		ObjectAnimator rocketIn = ObjectAnimator.ofFloat(ll_rocket, "translationY", height, 0);
		rocketIn.setInterpolator(new AccelerateDecelerateInterpolator());
		rocketIn.setDuration(1000);
		//火苗闪动
		ObjectAnimator fireBlur = ObjectAnimator.ofFloat(iv_fire, "alpha", .25f, 1f, .25f);
		fireBlur.setDuration(1000);
		fireBlur.setRepeatCount(ObjectAnimator.INFINITE);

		//火箭抖动
		ObjectAnimator rocketShakeX = ObjectAnimator.ofFloat(ll_rocket, "translationX", 0, -5,-8,9,4,0);
		rocketShakeX.setRepeatCount(ObjectAnimator.INFINITE);
		rocketShakeX.setDuration(2000);
		ObjectAnimator rocketShakeY = ObjectAnimator.ofFloat(ll_rocket, "translationY", 0, 4,-2,-1,6,0);
		rocketShakeY.setRepeatCount(ObjectAnimator.INFINITE);
		rocketShakeY.setDuration(2000);

		// Timeline: the star drop, rocket entry and fire pulse start together. The endless star
		// roll follows the drop, and both shake animators start once the rocket has landed.
		as.play(starFalling).with(rocketIn).with(fireBlur);
		as.play(starRolling).after(starFalling);
		as.play(rocketShakeX).with(rocketShakeY).after(rocketIn);

		as.start();
		// The set contains infinite repeats, so it never ends; only onDestroy's cancel stops it.
		animatorSets.add(as);

	}

	/**
	 * Thirteen page-1 sets, one per icon, built by prepareAnimation1 and null until it has run.
	 */
	AnimatorSet asdunpai, asmovie,ashuatong,asshouyinji,asjiangbei2,asbick,asatom
	,asshaizi,asshoubing,asjiangbei,asdiandongche,asfeiji,asjiangluosan;

	/**
	 * Page 1 animation. It staggers the prebuilt sets 200 ms apart, then starts and registers them
	 * all. It depends on prepareAnimation1 having run from startAnimation0.
	 */
	private void startAnimation1(){
		//第二页动画
		asdunpai.setStartDelay(100);
		asmovie.setStartDelay(300);
		ashuatong.setStartDelay(500);
		asshouyinji.setStartDelay(700);
		asjiangbei2.setStartDelay(900);
		asbick.setStartDelay(1100);
		asatom.setStartDelay(1300);
		asshaizi.setStartDelay(1500);
		asshoubing.setStartDelay(1700);
		asjiangbei.setStartDelay(1900);
		asdiandongche.setStartDelay(2100);
		asfeiji.setStartDelay(2300);
		asjiangluosan.setStartDelay(2500);

		// start() returns at once, and each set then waits its own delay before its first
		// animators run.
		asdunpai.start();
		asmovie.start();
		ashuatong.start();
		asshouyinji.start();
		asjiangbei2.start();
		asbick.start();
		asatom.start();
		asshaizi.start();
		asshoubing.start();
		asjiangbei.start();
		asdiandongche.start();
		asfeiji.start();
		asjiangluosan.start();
		// Registered only after starting, so onDestroy cancels them, including their endless pulse
		// animators.
		animatorSets.add(asdunpai);
		animatorSets.add(asmovie);
		animatorSets.add(ashuatong);
		animatorSets.add(asshouyinji);
		animatorSets.add(asjiangbei2);
		animatorSets.add(asbick);
		animatorSets.add(asatom);
		animatorSets.add(asshaizi);
		animatorSets.add(asshoubing);
		animatorSets.add(asjiangbei);
		animatorSets.add(asdiandongche);
		animatorSets.add(asfeiji);
		animatorSets.add(asjiangluosan);
	}
	/**
	 * Builds one AnimatorSet per page-1 icon without starting it. Each set flies the icon along an
	 * evaluator-driven path while scaling up over 700 ms, then pulses its scale without end.
	 */
	private void prepareAnimation1(){
		ImageView iv_dunpai=(ImageView) findViewById(R.id.iv_dunpai);
		ImageView  iv_movie = (ImageView) findViewById(R.id.iv_movie);
		ImageView iv_huatong=(ImageView)findViewById(R.id.iv_huatong);
		ImageView iv_shouyinji=(ImageView) findViewById(R.id.iv_shouyinji);
		ImageView iv_jiangbei2=(ImageView)findViewById(R.id.iv_jiangbei2);
		ImageView iv_bick=(ImageView) findViewById(R.id.iv_bick);
		ImageView iv_atom=(ImageView)findViewById(R.id.iv_atom);
		ImageView iv_shaizi=(ImageView)findViewById(R.id.iv_shaizi);
		ImageView iv_shoubing=(ImageView)findViewById(R.id.iv_shoubing);
		ImageView iv_jiangbei=(ImageView)findViewById(R.id.iv_jiangbei);
		ImageView iv_diandongche=(ImageView)findViewById(R.id.iv_diandongche);
		ImageView iv_feiji=(ImageView)findViewById(R.id.iv_feiji);
		ImageView iv_jiangluosan=(ImageView)findViewById(R.id.iv_jiangluosan);

		// Every path point below is a fraction or multiple of this measured width, so the layout
		// must already be measured or all points collapse to 0.
		int boxWidth=findViewById(R.id.iv_box).getMeasuredWidth();

		asdunpai= new AnimatorSet();

		// Grows from half size to full size during the flight. The other icons go from 0.5 to 0.8
		// instead.
		ObjectAnimator scaleAnimatorX= ObjectAnimator.ofFloat(iv_dunpai, "scaleX", 0.5f,1f);

		ObjectAnimator scaleAnimatorY= ObjectAnimator.ofFloat(iv_dunpai, "scaleY", 0.5f,1f);

		// With a single value, ObjectAnimator treats -100f as the end value and reads the start
		// from the view's current translation when it starts. The custom evaluator set below
		// computes the values actually applied.
		ObjectAnimator translateAnimatiorX = ObjectAnimator.ofFloat(iv_dunpai,"translationX",-100f);
		ObjectAnimator translateAnimatiorY = ObjectAnimator.ofFloat(iv_dunpai,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(-boxWidth/2,-boxWidth/10),(float)(Math.PI*100/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(-boxWidth/2,-boxWidth/10),(float)(Math.PI*100/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc1 = new AccelerateDecelerateInterpolator();
		// One interpolator instance is shared by the X and Y animators, so both axes follow the
		// same easing over the same 700 ms.
		translateAnimatiorX.setInterpolator(acc1);
		translateAnimatiorY.setInterpolator(acc1);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou);
		scaleAnimatorY.setInterpolator(bou);
		// The scale and translation durations all equal 700 ms, so grow and flight end together.
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		// Pulse animators with target 1.1f. The evaluator is built with arguments (3, 1, 0.12f),
		// repeats every 1400 ms, and runs without end.
		ObjectAnimator scaleAnimator2X= ObjectAnimator.ofFloat(iv_dunpai, "scaleX", 1.1f);
		ObjectAnimator scaleAnimator2Y= ObjectAnimator.ofFloat(iv_dunpai, "scaleY", 1.1f);
		LinearInterpolator aoi = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,1,0.12f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,1,0.12f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi);
		scaleAnimator2Y.setInterpolator(aoi);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		// The chained with() calls tie all four entry animators into one group starting at the
		// set's start. The two pulse animators wait for scaleAnimatorY to finish, which is at 700
		// ms.
		asdunpai.play(translateAnimatiorX).with(translateAnimatiorY);
		asdunpai.play(translateAnimatiorY).with(scaleAnimatorX);
		asdunpai.play(scaleAnimatorX).with(scaleAnimatorY);
		asdunpai.play(scaleAnimator2X).after(scaleAnimatorY);
		asdunpai.play(scaleAnimator2Y).after(scaleAnimatorY);


		// The following twelve blocks repeat the pattern with a new view. Only the evaluator
		// Point, the angle and the 0.8 scale and pulse values change. The local animator variables
		// are reassigned, which works because each set already holds its own references.
		asmovie= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_movie, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_movie, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_movie,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_movie,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(-boxWidth,-boxWidth*1/10),(float)(Math.PI*50/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(-boxWidth,-boxWidth*1/10),(float)(Math.PI*50/180)));

		//加速和减速
		AccelerateDecelerateInterpolator acc2 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc2);
		translateAnimatiorY.setInterpolator(acc2);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou1 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou1);
		scaleAnimatorY.setInterpolator(bou1);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_movie, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_movie, "scaleY", 0.8f);
		LinearInterpolator aoi1 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi1);
		scaleAnimator2Y.setInterpolator(aoi1);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asmovie.play(translateAnimatiorX).with(translateAnimatiorY);
		asmovie.play(translateAnimatiorY).with(scaleAnimatorX);
		asmovie.play(scaleAnimatorX).with(scaleAnimatorY);
		asmovie.play(scaleAnimator2X).after(scaleAnimatorY);
		asmovie.play(scaleAnimator2Y).after(scaleAnimatorY);

		ashuatong= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_huatong, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_huatong, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_huatong,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_huatong,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(-boxWidth*25,0),(float)(Math.PI*2/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(-boxWidth*25,0),(float)(Math.PI*2/180)));

		//加速和减速
		AccelerateDecelerateInterpolator acc3 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc3);
		translateAnimatiorY.setInterpolator(acc3);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou2 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou2);
		scaleAnimatorY.setInterpolator(bou2);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_huatong, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_huatong, "scaleY", 0.8f);
		LinearInterpolator aoi2 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi2);
		scaleAnimator2Y.setInterpolator(aoi2);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		ashuatong.play(translateAnimatiorX).with(translateAnimatiorY);
		ashuatong.play(translateAnimatiorY).with(scaleAnimatorX);
		ashuatong.play(scaleAnimatorX).with(scaleAnimatorY);
		ashuatong.play(scaleAnimator2X).after(scaleAnimatorY);
		ashuatong.play(scaleAnimator2Y).after(scaleAnimatorY);

		asshouyinji= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_shouyinji, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_shouyinji, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_shouyinji,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_shouyinji,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(boxWidth*16/10,0),-(float)(Math.PI*33/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(boxWidth*16/10,0),-(float)(Math.PI*33/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc4 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc4);
		translateAnimatiorY.setInterpolator(acc4);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou3 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou3);
		scaleAnimatorY.setInterpolator(bou3);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_shouyinji, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_shouyinji, "scaleY", 0.8f);
		LinearInterpolator aoi3 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi3);
		scaleAnimator2Y.setInterpolator(aoi3);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asshouyinji.play(translateAnimatiorX).with(translateAnimatiorY);
		asshouyinji.play(translateAnimatiorY).with(scaleAnimatorX);
		asshouyinji.play(scaleAnimatorX).with(scaleAnimatorY);
		asshouyinji.play(scaleAnimator2X).after(scaleAnimatorY);
		asshouyinji.play(scaleAnimator2Y).after(scaleAnimatorY);


		asjiangbei2= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_jiangbei2, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_jiangbei2, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_jiangbei2,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_jiangbei2,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(boxWidth*65/100,0),-(float)(Math.PI*75/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(boxWidth*65/100,0),-(float)(Math.PI*75/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc5 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc5);
		translateAnimatiorY.setInterpolator(acc5);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou4 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou4);
		scaleAnimatorY.setInterpolator(bou4);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_jiangbei2, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_jiangbei2, "scaleY", 0.8f);
		LinearInterpolator aoi4 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi4);
		scaleAnimator2Y.setInterpolator(aoi4);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asjiangbei2.play(translateAnimatiorX).with(translateAnimatiorY);
		asjiangbei2.play(translateAnimatiorY).with(scaleAnimatorX);
		asjiangbei2.play(scaleAnimatorX).with(scaleAnimatorY);
		asjiangbei2.play(scaleAnimator2X).after(scaleAnimatorY);
		asjiangbei2.play(scaleAnimator2Y).after(scaleAnimatorY);

		asbick= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_bick, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_bick, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_bick,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_bick,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(-boxWidth*8/10,0),-(float)(Math.PI*-45/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(-boxWidth*8/10,0),-(float)(Math.PI*-45/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc6 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc6);
		translateAnimatiorY.setInterpolator(acc6);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou5 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou5);
		scaleAnimatorY.setInterpolator(bou5);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_bick, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_bick, "scaleY", 0.8f);
		LinearInterpolator aoi5 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi5);
		scaleAnimator2Y.setInterpolator(aoi5);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asbick.play(translateAnimatiorX).with(translateAnimatiorY);
		asbick.play(translateAnimatiorY).with(scaleAnimatorX);
		asbick.play(scaleAnimatorX).with(scaleAnimatorY);
		asbick.play(scaleAnimator2X).after(scaleAnimatorY);
		asbick.play(scaleAnimator2Y).after(scaleAnimatorY);


		asatom= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_atom, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_atom, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_atom,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_atom,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(-boxWidth*10,0),(float)(Math.PI*4/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(-boxWidth*10,0),(float)(Math.PI*4/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc7 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc7);
		translateAnimatiorY.setInterpolator(acc7);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou6 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou6);
		scaleAnimatorY.setInterpolator(bou6);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_atom, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_atom, "scaleY", 0.8f);
		LinearInterpolator aoi6 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi6);
		scaleAnimator2Y.setInterpolator(aoi6);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asatom.play(translateAnimatiorX).with(translateAnimatiorY);
		asatom.play(translateAnimatiorY).with(scaleAnimatorX);
		asatom.play(scaleAnimatorX).with(scaleAnimatorY);
		asatom.play(scaleAnimator2X).after(scaleAnimatorY);
		asatom.play(scaleAnimator2Y).after(scaleAnimatorY);

		asshaizi= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_shaizi, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_shaizi, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_shaizi,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_shaizi,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(boxWidth*10/10,0),-(float)(Math.PI*37/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(boxWidth*10/10,0),-(float)(Math.PI*37/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc8 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc8);
		translateAnimatiorY.setInterpolator(acc8);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou7 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou7);
		scaleAnimatorY.setInterpolator(bou7);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_shaizi, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_shaizi, "scaleY", 0.8f);
		LinearInterpolator aoi7 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi7);
		scaleAnimator2Y.setInterpolator(aoi7);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asshaizi.play(translateAnimatiorX).with(translateAnimatiorY);
		asshaizi.play(translateAnimatiorY).with(scaleAnimatorX);
		asshaizi.play(scaleAnimatorX).with(scaleAnimatorY);
		asshaizi.play(scaleAnimator2X).after(scaleAnimatorY);
		asshaizi.play(scaleAnimator2Y).after(scaleAnimatorY);

		asshoubing= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_shoubing, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_shoubing, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_shoubing,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_shoubing,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(boxWidth*5/10,0),-(float)(Math.PI*72/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(boxWidth*5/10,0),-(float)(Math.PI*72/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc9 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc9);
		translateAnimatiorY.setInterpolator(acc9);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou8 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou8);
		scaleAnimatorY.setInterpolator(bou8);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_shoubing, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_shoubing, "scaleY", 0.8f);
		LinearInterpolator aoi8 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi8);
		scaleAnimator2Y.setInterpolator(aoi8);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asshoubing.play(translateAnimatiorX).with(translateAnimatiorY);
		asshoubing.play(translateAnimatiorY).with(scaleAnimatorX);
		asshoubing.play(scaleAnimatorX).with(scaleAnimatorY);
		asshoubing.play(scaleAnimator2X).after(scaleAnimatorY);
		asshoubing.play(scaleAnimator2Y).after(scaleAnimatorY);

		asjiangbei= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_jiangbei, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_jiangbei, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_jiangbei,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_jiangbei,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(-boxWidth*4/10,0),(float)(Math.PI*65/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(-boxWidth*4/10,0),(float)(Math.PI*65/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc10 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc10);
		translateAnimatiorY.setInterpolator(acc10);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou9 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou9);
		scaleAnimatorY.setInterpolator(bou9);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_jiangbei, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_jiangbei, "scaleY", 0.8f);
		LinearInterpolator aoi9 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi9);
		scaleAnimator2Y.setInterpolator(aoi9);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asjiangbei.play(translateAnimatiorX).with(translateAnimatiorY);
		asjiangbei.play(translateAnimatiorY).with(scaleAnimatorX);
		asjiangbei.play(scaleAnimatorX).with(scaleAnimatorY);
		asjiangbei.play(scaleAnimator2X).after(scaleAnimatorY);
		asjiangbei.play(scaleAnimator2Y).after(scaleAnimatorY);

		asdiandongche= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_diandongche, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_diandongche, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_diandongche,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_diandongche,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(-boxWidth*25/1,0),(float)(Math.PI*1/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(-boxWidth*25/1,0),(float)(Math.PI*1/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc11 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc11);
		translateAnimatiorY.setInterpolator(acc11);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou10 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou10);
		scaleAnimatorY.setInterpolator(bou10);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_diandongche, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_diandongche, "scaleY", 0.8f);
		LinearInterpolator aoi10 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi10);
		scaleAnimator2Y.setInterpolator(aoi10);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asdiandongche.play(translateAnimatiorX).with(translateAnimatiorY);
		asdiandongche.play(translateAnimatiorY).with(scaleAnimatorX);
		asdiandongche.play(scaleAnimatorX).with(scaleAnimatorY);
		asdiandongche.play(scaleAnimator2X).after(scaleAnimatorY);
		asdiandongche.play(scaleAnimator2Y).after(scaleAnimatorY);

		asfeiji= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_feiji, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_feiji, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_feiji,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_feiji,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(boxWidth*4/10,0),-(float)(Math.PI*60/180)));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(boxWidth*4/10,0),-(float)(Math.PI*60/180)));
		//加速和减速
		AccelerateDecelerateInterpolator acc12 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc12);
		translateAnimatiorY.setInterpolator(acc12);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou11 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou11);
		scaleAnimatorY.setInterpolator(bou11);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_feiji, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_feiji, "scaleY", 0.8f);
		LinearInterpolator aoi11 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi11);
		scaleAnimator2Y.setInterpolator(aoi11);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		asfeiji.play(translateAnimatiorX).with(translateAnimatiorY);
		asfeiji.play(translateAnimatiorY).with(scaleAnimatorX);
		asfeiji.play(scaleAnimatorX).with(scaleAnimatorY);
		asfeiji.play(scaleAnimator2X).after(scaleAnimatorY);
		asfeiji.play(scaleAnimator2Y).after(scaleAnimatorY);

		asjiangluosan= new AnimatorSet();

		scaleAnimatorX= ObjectAnimator.ofFloat(iv_jiangluosan, "scaleX", 0.5f,0.8f);

		scaleAnimatorY= ObjectAnimator.ofFloat(iv_jiangluosan, "scaleY", 0.5f,0.8f);

		translateAnimatiorX = ObjectAnimator.ofFloat(iv_jiangluosan,"translationX",-100f);
		translateAnimatiorY = ObjectAnimator.ofFloat(iv_jiangluosan,"translationY",-100f);

		//使用自定义的Evaluator,估算属性值
		translateAnimatiorX.setEvaluator(new SemicircularCurveTypeEvaluator(0,new Point(boxWidth*10,0),-0.030543264f));
		translateAnimatiorY.setEvaluator(new SemicircularCurveTypeEvaluator(1,new Point(boxWidth*10,0),-0.030543264f));
		//加速和减速
		AccelerateDecelerateInterpolator acc13 = new AccelerateDecelerateInterpolator();
		translateAnimatiorX.setInterpolator(acc13);
		translateAnimatiorY.setInterpolator(acc13);
		translateAnimatiorX.setDuration(700);
		translateAnimatiorY.setDuration(700);

		LinearInterpolator bou12 = new LinearInterpolator() ;
		scaleAnimatorX.setInterpolator(bou12);
		scaleAnimatorY.setInterpolator(bou12);
		scaleAnimatorY.setDuration(700);
		scaleAnimatorX.setDuration(700);

		scaleAnimator2X= ObjectAnimator.ofFloat(iv_jiangluosan, "scaleX", 0.8f);
		scaleAnimator2Y= ObjectAnimator.ofFloat(iv_jiangluosan, "scaleY", 0.8f);
		LinearInterpolator aoi12 = new LinearInterpolator();
		scaleAnimator2X.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2Y.setEvaluator(new SinScaleTypeEvaluator(3,0.8f,0.1f));
		scaleAnimator2X.setDuration(1400);
		scaleAnimator2Y.setDuration(1400);
		scaleAnimator2X.setInterpolator(aoi12);
		scaleAnimator2Y.setInterpolator(aoi12);
		scaleAnimator2X.setRepeatCount(ObjectAnimator.INFINITE);
		scaleAnimator2Y.setRepeatCount(ObjectAnimator.INFINITE);

		// Same timeline as the other icons: flight and grow together for 700 ms, then an endless
		// pulse.
		asjiangluosan.play(translateAnimatiorX).with(translateAnimatiorY);
		asjiangluosan.play(translateAnimatiorY).with(scaleAnimatorX);
		asjiangluosan.play(scaleAnimatorX).with(scaleAnimatorY);
		asjiangluosan.play(scaleAnimator2X).after(scaleAnimatorY);
		asjiangluosan.play(scaleAnimator2Y).after(scaleAnimatorY);

	}


	/**
	 * Builds and starts a set for three rotating images and three vertically bobbing markers, then
	 * registers it for cancellation in onDestroy.
	 */
	private void startAnimation2(){

		ImageView iv_left = (ImageView) findViewById(R.id.iv_light_left);
		ImageView iv_middle = (ImageView) findViewById(R.id.iv_light_middle);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_light_right);

		ImageView iv_location_near = (ImageView) findViewById(R.id.iv_location_near);
		ImageView iv_location_middle = (ImageView) findViewById(R.id.iv_location_middle);
		ImageView iv_location_far = (ImageView) findViewById(R.id.iv_location_far);

		AnimatorSet as = new AnimatorSet();
		//固定角度摆动
		ObjectAnimator rotateAnimationLeft = ObjectAnimator.ofFloat(iv_left, "rotation", 0,-50);
		ObjectAnimator rotateAnimationRight = ObjectAnimator.ofFloat(iv_right, "rotation", 0,50);

		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimationLeft.setInterpolator(linearInterpolator);
		rotateAnimationRight.setInterpolator(linearInterpolator);
		rotateAnimationLeft.setDuration(700);
		rotateAnimationRight.setDuration(700);

		// Pivots are set through ViewHelper, which also routes the values through the
		// nineoldandroids proxy these animators use. They sit at half the width and near the top
		// edge (5 percent), so rotations swing from above.
		ViewHelper.setPivotX(iv_left,(float)(iv_left.getMeasuredWidth() * 0.5));
		ViewHelper.setPivotY(iv_left,(float)(iv_left.getMeasuredHeight() * 0.05));
		ViewHelper.setPivotX(iv_right,(float)(iv_right.getMeasuredWidth() * 0.5));
		ViewHelper.setPivotY(iv_right,(float)(iv_right.getMeasuredWidth() * 0.05));
		ViewHelper.setPivotX(iv_middle,(float)(iv_right.getMeasuredWidth() * 0.5));
		ViewHelper.setPivotY(iv_middle,(float)(iv_right.getMeasuredWidth() * 0.05));

		//正弦函数摆动
		ObjectAnimator rotateAnimationLeftSin = ObjectAnimator.ofFloat(iv_left, "rotation", 0,-50);
		// The middle view gets a 0-to-0 range. Its movement comes only from the evaluator built
		// with (0, 5).
		ObjectAnimator rotateAnimationMiddleSin = ObjectAnimator.ofFloat(iv_middle, "rotation", 0,-0);
		ObjectAnimator rotateAnimationRightSin = ObjectAnimator.ofFloat(iv_right, "rotation", 0,50);

		// The evaluators start at the angles the fixed swing ended on, -50 and 50, so the endless
		// swing picks up from there.
		rotateAnimationLeftSin.setEvaluator(new SinRotationTypeEvaluator(-50,8));
		rotateAnimationRightSin.setEvaluator(new SinRotationTypeEvaluator(50,8));
		rotateAnimationMiddleSin.setEvaluator(new SinRotationTypeEvaluator(0,5));
		rotateAnimationLeftSin.setDuration(1500);
		rotateAnimationMiddleSin.setDuration(2500);
		rotateAnimationRightSin.setDuration(1500);

		rotateAnimationLeftSin.setInterpolator(linearInterpolator);
		rotateAnimationMiddleSin.setInterpolator(linearInterpolator);
		rotateAnimationRightSin.setInterpolator(linearInterpolator);

		rotateAnimationLeftSin.setRepeatCount(ObjectAnimator.INFINITE);
		rotateAnimationMiddleSin.setRepeatCount(ObjectAnimator.INFINITE);
		rotateAnimationRightSin.setRepeatCount(ObjectAnimator.INFINITE);

		//定位点下落运动和正弦运动
		float marginbottomNear = ((ViewGroup.MarginLayoutParams) iv_location_near.getLayoutParams()).bottomMargin;
		float marginbottomMiddle = ((ViewGroup.MarginLayoutParams) iv_location_middle.getLayoutParams()).bottomMargin;
		float marginbottomFar = ((ViewGroup.MarginLayoutParams) iv_location_far.getLayoutParams()).bottomMargin;

		// Each marker drops by 90 percent of its own bottom margin. For example, a 100 px margin
		// gives an end value of 90 px, and its evaluator below gets (0, 45).
		ObjectAnimator translateNearY = ObjectAnimator.ofFloat(iv_location_near,"translationY",0f,.9f*marginbottomNear);
		ObjectAnimator translateMiddleY = ObjectAnimator.ofFloat(iv_location_middle,"translationY",0f,.9f*marginbottomMiddle);
		ObjectAnimator translateFarY = ObjectAnimator.ofFloat(iv_location_far,"translationY",0f,.9f*marginbottomFar);

		// Three different durations keep the markers out of step with each other as they repeat.
		translateNearY.setDuration(2345);
		translateMiddleY.setDuration(2567);
		translateFarY.setDuration(2891);

		translateNearY.setRepeatCount(ObjectAnimator.INFINITE);
		translateMiddleY.setRepeatCount(ObjectAnimator.INFINITE);
		translateFarY.setRepeatCount(ObjectAnimator.INFINITE);

		translateNearY.setEvaluator(new SinTranslateYTypeEvaluator(0,.45f*marginbottomNear));
		translateMiddleY.setEvaluator(new SinTranslateYTypeEvaluator(0,.45f*marginbottomMiddle));
		translateFarY.setEvaluator(new SinTranslateYTypeEvaluator(0,.45f*marginbottomFar));

		// Timeline: the fixed swings run first. Once the left swing ends at 700 ms, all three
		// endless rotations and all three marker animators start together.
		as.play(rotateAnimationLeft).with(rotateAnimationRight);

		as.play(rotateAnimationLeftSin).after(rotateAnimationLeft);
		as.play(rotateAnimationRightSin).after(rotateAnimationLeft);
		as.play(rotateAnimationMiddleSin).after(rotateAnimationLeft);

		as.play(translateNearY).after(rotateAnimationLeft);
		as.play(translateMiddleY).after(rotateAnimationLeft);
		as.play(translateFarY).after(rotateAnimationLeft);

		as.start();
		animatorSets.add(as);

	}


	/**
	 * Last-page animation. Three labels fly along Bezier paths scaled to the measured width of
	 * iv_earth, then two clouds and an airplane slide in and keep swinging. Each part gets its own
	 * set, and all are registered for onDestroy.
	 */
	private void startAnimation3(){

		ImageView iv_earth = (ImageView) findViewById(R.id.iv_earth);
		// Every Bezier point below is a fraction of this measured width, using integer arithmetic.
		// If the width is 0, every path collapses to the origin.
		int w = iv_earth.getMeasuredWidth();

		ImageView iv_youxi = (ImageView) findViewById(R.id.iv_youxi);
		AnimatorSet animatorSet = new AnimatorSet();

		// Single-value animators whose value is computed by the evaluator. Index 0 drives X and
		// index 1 drives Y, from the same four points.
		ObjectAnimator translateX = ObjectAnimator.ofFloat(iv_youxi, "translationX", 0f);
		ObjectAnimator translateY = ObjectAnimator.ofFloat(iv_youxi, "translationY", 0f);

		//使用自定义的Evaluator,估算属性值
		translateX.setEvaluator(new BezierCurveTypeEvaluator(0, new Point(0, 0),new Point(0,w*2/17),new Point(w*2/17,w*2/17),new Point(w*12/85,w*5/17)));
		translateY.setEvaluator(new BezierCurveTypeEvaluator(1, new Point(0, 0),new Point(w*2/17,w*9/17),new Point(w*2/17,w*9/17),new Point(w*12/85,w*5/17)));
		translateX.setDuration(2000);
		translateY.setDuration(2000);

		animatorSet.play(translateX).with(translateY);
		animatorSet.start();
		animatorSets.add(animatorSet);

		ImageView iv_zongyi = (ImageView) findViewById(R.id.iv_zongyi);
		AnimatorSet animatorSet1= new AnimatorSet();

		translateX = ObjectAnimator.ofFloat(iv_zongyi, "translationX", 0f);
		translateY = ObjectAnimator.ofFloat(iv_zongyi, "translationY", 0f);

		//使用自定义的Evaluator,估算属性值
		translateX.setEvaluator(new BezierCurveTypeEvaluator(0, new Point(0, 0), new Point(w*6/17,0), new Point(w*12/17,w*2/17),new Point(w*27/85,w*13/85)));
		translateY.setEvaluator(new BezierCurveTypeEvaluator(1, new Point(0, 0), new Point(w*6/17,0), new Point(w*12/17,w*2/17),new Point(w*27/85,w*13/85)));
		translateX.setDuration(2000);
		translateY.setDuration(2000);

		animatorSet1.play(translateX).with(translateY);
		animatorSet1.start();
		animatorSets.add(animatorSet1);

		ImageView iv_jingcai = (ImageView) findViewById(R.id.iv_jingcai);
		AnimatorSet animatorSet2 = new AnimatorSet();
		translateX = ObjectAnimator.ofFloat(iv_jingcai, "translationX", 0f);
		translateY = ObjectAnimator.ofFloat(iv_jingcai, "translationY", 0f);

		//使用自定义的Evaluator,估算属性值
		translateX.setEvaluator(new BezierCurveTypeEvaluator(0, new Point(0, 0),new Point(-w*6/17,-w*6/17),new Point(-w*7/17,-w*22/85),new Point(-w*22/85,-w*8/85)));
		translateY.setEvaluator(new BezierCurveTypeEvaluator(1, new Point(0, 0),new Point(-w*6/17,-w*6/17),new Point(-w*7/17,-w*22/85),new Point(-w*22/85,-w*8/85)));
		translateX.setDuration(2000);
		translateY.setDuration(2000);

		animatorSet2.play(translateX).with(translateY);
		animatorSet2.start();
		animatorSets.add(animatorSet2);

		//云动画
		ImageView iv_cloud_left = (ImageView) findViewById(R.id.iv_cloud_left);
		int cloud_left_width = iv_cloud_left.getMeasuredWidth();

		AnimatorSet animatorSetCloud = new AnimatorSet();
		// The left cloud slides linearly from one width left of its place to half a width right in
		// 2 s. For example, width 160 goes from -160 to 80.
		ObjectAnimator cloudTranslateX = ObjectAnimator.ofFloat(iv_cloud_left, "translationX", -cloud_left_width, cloud_left_width/2);
		cloudTranslateX.setDuration(2000);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		cloudTranslateX.setInterpolator(linearInterpolator);

		ObjectAnimator cloudTranslateSinX = ObjectAnimator.ofFloat(iv_cloud_left, "translationX", -cloud_left_width, cloud_left_width/2);
		// The endless 8 s swing follows the slide. Its evaluator is built with the slide's end
		// value, width/2, and an amplitude of width/8, so with width 160 that is (80, 20).
		cloudTranslateSinX.setEvaluator(new SinSwingTranslateTypeEvaluator(cloud_left_width/2,cloud_left_width/8));
		cloudTranslateSinX.setInterpolator(linearInterpolator);
		cloudTranslateSinX.setDuration(8000);
		cloudTranslateSinX.setRepeatCount(ObjectAnimator.INFINITE);

		animatorSetCloud.play(cloudTranslateSinX).after(cloudTranslateX);
		animatorSetCloud.start();
		animatorSets.add(animatorSetCloud);

		ImageView iv_cloud_rightbottom = (ImageView) findViewById(R.id.iv_cloud_rightbottom);
		int iv_cloud_rightbottom_width = iv_cloud_rightbottom.getMeasuredWidth();

		AnimatorSet animatorSetCloud1 = new AnimatorSet();
		// The bottom-right cloud slides from +width to -width in 2 s. Its follow-on swing
		// evaluator is built with -width, matching where the slide ends, and width/8 in the same
		// sign.
		cloudTranslateX = ObjectAnimator.ofFloat(iv_cloud_rightbottom, "translationX", iv_cloud_rightbottom_width, -iv_cloud_rightbottom_width);
		cloudTranslateX.setDuration(2000);
		cloudTranslateX.setInterpolator(linearInterpolator);

		cloudTranslateSinX = ObjectAnimator.ofFloat(iv_cloud_rightbottom, "translationX", 0,0);
		// The 0,0 values only give the animator a float range. The constructor arguments -width
		// and -width/8 set the swing.
		cloudTranslateSinX.setEvaluator(new SinSwingTranslateTypeEvaluator(-iv_cloud_rightbottom_width,-iv_cloud_rightbottom_width/8));
		cloudTranslateSinX.setInterpolator(linearInterpolator);
		cloudTranslateSinX.setDuration(8000);
		cloudTranslateSinX.setRepeatCount(ObjectAnimator.INFINITE);

		animatorSetCloud1.play(cloudTranslateSinX).after(cloudTranslateX);
		animatorSetCloud1.start();
		animatorSets.add(animatorSetCloud1);

		ImageView iv_cloud_righttop = (ImageView) findViewById(R.id.iv_cloud_righttop);
		int iv_cloud_righttop_width = iv_cloud_righttop.getMeasuredWidth();

		AnimatorSet animatorSetCloud2 = new AnimatorSet();
		// The top-right cloud repeats the bottom-right pattern using its own measured width.
		cloudTranslateX = ObjectAnimator.ofFloat(iv_cloud_righttop, "translationX", iv_cloud_righttop_width, -iv_cloud_righttop_width);
		cloudTranslateX.setDuration(2000);
		cloudTranslateX.setInterpolator(linearInterpolator);

		cloudTranslateSinX = ObjectAnimator.ofFloat(iv_cloud_righttop, "translationX", 0, 0);
		cloudTranslateSinX.setEvaluator(new SinSwingTranslateTypeEvaluator(-iv_cloud_righttop_width,-iv_cloud_righttop_width/8));
		cloudTranslateSinX.setInterpolator(linearInterpolator);
		cloudTranslateSinX.setDuration(8000);
		cloudTranslateSinX.setRepeatCount(ObjectAnimator.INFINITE);

		animatorSetCloud2.play(cloudTranslateSinX).after(cloudTranslateX);
		animatorSetCloud2.start();
		animatorSets.add(animatorSetCloud2);

		//飞机动画
		ImageView iv_airplane = (ImageView) findViewById(R.id.iv_airplane);
		int iv_airplane_width = iv_airplane.getMeasuredWidth();
		int iv_airplane_height = iv_airplane.getMeasuredHeight();

		AnimatorSet animatorSetCloud3 = new AnimatorSet();
		// The airplane slides in from its own width left of its place to a distance equal to the
		// top-right cloud's width, reusing that earlier measurement.
		cloudTranslateX = ObjectAnimator.ofFloat(iv_airplane, "translationX", -iv_airplane_width, iv_cloud_righttop_width);
		cloudTranslateX.setDuration(2000);
		cloudTranslateX.setInterpolator(linearInterpolator);

		cloudTranslateSinX = ObjectAnimator.ofFloat(iv_airplane, "translationX", 0, 0);
		ObjectAnimator cloudTranslateSinY = ObjectAnimator.ofFloat(iv_airplane, "translationY", 0, 0);
		// The vertical swing uses half the airplane's height around 0. The horizontal swing is
		// built around the cloud-width offset the slide ended on, with a quarter of that width.
		cloudTranslateSinY.setEvaluator(new SinSwingTranslateTypeEvaluator(0,iv_airplane_height/2));
		cloudTranslateSinX.setEvaluator(new SinSwingTranslateTypeEvaluator(iv_cloud_righttop_width,iv_cloud_righttop_width/4));
		cloudTranslateSinX.setInterpolator(linearInterpolator);
		cloudTranslateSinY.setInterpolator(linearInterpolator);
		// Two unequal periods, 6456 ms for X and 4789 ms for Y, keep the two swing axes from
		// staying in step.
		cloudTranslateSinX.setDuration(6456);
		cloudTranslateSinY.setDuration(4789);
		cloudTranslateSinX.setRepeatCount(ObjectAnimator.INFINITE);
		cloudTranslateSinY.setRepeatCount(ObjectAnimator.INFINITE);

		// Both swing axes start together after the 2 s slide-in and repeat forever.
		animatorSetCloud3.play(cloudTranslateSinX).after(cloudTranslateX);
		animatorSetCloud3.play(cloudTranslateSinY).with(cloudTranslateSinX);
		animatorSetCloud3.start();
		animatorSets.add(animatorSetCloud3);

	}

	/**
	 * Keeps the dots in line with the selected page and starts that page's animation on first
	 * visit. Only onPageSelected does anything here.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int position) {

			// Highlights the dot for the new position. Positions outside 0 to 2 highlight nothing.
			switch (position) {
			case 0:
				mPage0.setBackgroundResource(R.drawable.fyzb_page_now);
				break;
			case 1:
				mPage1.setBackgroundResource(R.drawable.fyzb_page_now);
				break;
			case 2:
				mPage3.setBackgroundResource(R.drawable.fyzb_page_now);
				break;

			}

			// 将上一个点设置为未选中状态
			switch (currIndex) {
			case 0:
				mPage0.setBackgroundResource(R.drawable.fyzb_page);
				break;
			case 1:
				mPage1.setBackgroundResource(R.drawable.fyzb_page);
				break;
			case 2:
				mPage3.setBackgroundResource(R.drawable.fyzb_page);
				break;

			}

			// Saved only after the old dot, still held in currIndex, has been cleared. Swapping
			// these steps would clear the new dot instead.
			currIndex = position;
			// Hands the position to startAnimation, whose bitmask stops repeat visits from
			// restarting a page's animation.
			startAnimation(position);
		}

		/**
		 * Scroll state and scroll offsets are not used, so these callbacks are left empty.
		 */
		public void onPageScrollStateChanged(int arg) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}
}
