/*
 * Hosts NearbyFragment for the nearby-people list, with a sort icon that opens
 * NearbySettingActivity for a result. When that screen returns RESULT_OK with REFRESH_EXTRA set to
 * true, the held fragment is told to refresh.
 */
package com.app.yuewangame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.app.activity.YWBaseActivity;
import com.app.yuewangame.fragment.NearbyFragment;
import com.yougeng.main.R;

//附近的人
public class RoomNearbyActivity extends YWBaseActivity{
    NearbyFragment nearbyFragment;
    /**
     * Extra key a returning screen sets to true to make this activity refresh the fragment.
     */
    public static final String REFRESH_EXTRA="near_by_refresh";
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_roomnearby);
        FragmentManager fragmentManager = getSupportFragmentManager();// 调用Fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();// 开启一个事务
        nearbyFragment = new NearbyFragment();
        // commitAllowingStateLoss lets the transaction commit even if the activity state has
        // already been saved.
        transaction.replace(R.id.fl_roomnearby, nearbyFragment).commitAllowingStateLoss();
        super.onCreateContent(savedInstanceState);
        setTitle("附近的人");
        setRightPic(R.drawable.icon_nearby_sort, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10000; onActivityResult does not check it and reacts to any OK
                // result that carries the refresh flag.
                goToForResult(NearbySettingActivity.class,10000);
            }
        });
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null && resultCode==RESULT_OK){
            // A missing extra reads as false, so the fragment is left as it is.
            boolean needRefresh=data.getBooleanExtra(REFRESH_EXTRA,false);
            if(needRefresh){
                if(nearbyFragment!=null)nearbyFragment.refresh();
            }
        }
    }
}
