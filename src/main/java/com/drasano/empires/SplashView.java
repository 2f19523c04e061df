/*
 * Builds a splash layer from a full-size white background with the icon image added above it. show
 * and dismiss only toggle visibility, so the view stays in its parent, while cancel asks the main
 * activity to remove it.
 */
package com.drasano.empires;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SplashView extends RelativeLayout {
    public SplashView(Context context) {
        super(context);
        init();
    }
    private void init(){
        // Child views use Consts.activity as their context, not the constructor's context, so it
        // must already be set.
        ImageView background=new ImageView(Consts.activity);
        background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(Color.WHITE);
        addView(background);

        ImageView iv=new ImageView(Consts.activity);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        iv.setImageResource(R.drawable.icon60);
        iv.setAdjustViewBounds(false);
        // 100dp converted to pixels for the current density, applied on both sides, so the icon's
        // view gains 200dp of blank width.
        int left=ScreenTools.Dp2Px(Consts.activity, 100f);
        iv.setPadding(left, 0, left, 0);
        addView(iv);
    }
    public void  dismiss(){
        SplashView.this.setVisibility( View.GONE);
    }
    public void cancel(){
        Consts.mainActivity.onRemoveSplashView();
    }
    public void show(){
        SplashView.this.setVisibility( View.VISIBLE);
    }
}
