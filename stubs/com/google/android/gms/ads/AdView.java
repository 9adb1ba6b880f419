// Stand-in for the ad network library's banner view. No network: after loadAd() it shows
// a plain grey strip 50dp high in place of a banner. It shows no ad content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  private static final int HEIGHT_DP = 50;
  private static final int PLACEHOLDER_COLOR = 0xFFBDBDBD;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {
    setBackgroundColor(PLACEHOLDER_COLOR);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                         resolveSize(height, heightMeasureSpec));
  }
}
