/*
 * Hosts the gambling panel under the portrait player and switches between two sub-views. show(cid)
 * asks GambleManager for a match bound to the channel id. With none, it shows GambleViewAllProxy;
 * otherwise it sets a host-vs-guest title and hands the match id to GambleViewBindingProxy. Both
 * sub-proxies receive this object. The public methods here expose the activity and the content
 * view, and offer a bet-window call that forwards to VideoPlayerActivity.
 */
package com.gallano.activity.player.viewproxy;

import air.fyzb3.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.activity.player.viewproxy.gamble.GambleViewAllProxy;
import com.gallano.activity.player.viewproxy.gamble.GambleViewBindingProxy;
import com.gallano.activity.player.viewproxy.gamble.GridAdsAdapter;
import com.gallano.gamble.GambleHandicap;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleMatch;
import com.gallano.gamble.GambleMatchOption;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

public class PortraitGambleViewProxy {

    protected String TAG = "PortraitGambleViewProxy";
    private VideoPlayerActivity mOwner;
    private View mContentView;
    private TextView gambleViewTitle;
    private String cid;
    private String gid;

    private GambleViewAllProxy gambleViewAllProxy;
    private GambleViewBindingProxy gambleViewBindingProxy;
    private GridAdsAdapter adapter;

    public PortraitGambleViewProxy(VideoPlayerActivity owner, ViewGroup container, boolean tpShowed, String cid, GridAdsAdapter adapter) {

        LogOut.d(TAG + " onCreateView");
        mOwner = owner;
        mContentView = LayoutInflater.from(owner).inflate(R.layout.view_video_under_gamble_simple, container, false);
        this.cid = cid;
        this.adapter = adapter;
        gambleViewTitle=(TextView) mContentView.findViewById(R.id.fyzb_portrait_gamle_title);
        // Both sub-proxies are built before show runs, because show calls into one of them. They
        // get the same container this view was inflated against.
        gambleViewAllProxy=new GambleViewAllProxy(this,container,tpShowed,adapter);
        gambleViewBindingProxy=new GambleViewBindingProxy(this, container);

        show(cid);
    }


    public void show(String cid) {
        // Recomputed on every call, so calling show with another cid switches the panel to that
        // channel's binding state.
        gid = GambleManager.getInstance().getBindingGambleMatchId(cid);
        if (StringUtils.isEmpty(gid)) {
            gambleViewAllProxy.show();
        } else {
            // getBindingGambleMatch is looked up twice, once per team name. For example, teams A
            // and B give the title AvsB, with no spaces.
            String title = GambleManager.getInstance().getBindingGambleMatch(cid).getMatchInfo().getHostTeam() +
                    "vs" + GambleManager.getInstance().getBindingGambleMatch(cid).getMatchInfo().getGuestTeam();
            gambleViewTitle.setText(title);
            gambleViewBindingProxy.show(gid);
        }
    }

    /**
     * Delegates to the global user info; nothing is returned here.
     */
    public void checkLoginStatus() {
        GlobalConfig.instance().getUserInfo().checkLogin(); //检查登录状态
    }

    public void checkWinningStatus() {

    }

    public void checkGambleSatus() {
    }

    public Activity getActivity(){
        return mOwner;
    }

    public View getContentView(){
        return mContentView;
    }


   public void showBetWindow(GambleMatch currMatch,String mChampionshipId,
                                     GambleHandicap currHandicap,
                                     GambleMatchOption currOption,
                                     float defaultRatio){
       // Passes the bet parameters unchanged to the owning activity.
       mOwner.ShowBetWindow(currMatch, mChampionshipId, currHandicap, currOption, defaultRatio);
   }


}
