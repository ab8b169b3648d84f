/*
 * Decides from cloud config and stored counters whether an interstitial ad may be shown now. The
 * device's country must match an enable_country entry, or an entry must be ALL. The given ad
 * source must be switched on, and show_count must be positive. Then the daily count, the local
 * hour and the time since the last ad all have to allow it.
 */
package com.zensanex.photo_en_dessin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensanex.photo_en_dessin.cloud.config.CloudConfigStore;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class InterstitialAdGate
{
	@SuppressWarnings("boxing")
	public static boolean shouldShowInterstitial(Context context, String adSourceType)
	{
		List<String> enable_countries = CloudConfigStore.getInstance(context)
				.getList("interstitial_ad", "enable_country");
		String country = Locale.getDefault().getCountry();
		if (country != null && enable_countries != null)
		{
			// 有权限显示
			for (String enable_country : enable_countries)
			{
				if (enable_country.equalsIgnoreCase("ALL") || country.equalsIgnoreCase(enable_country))
				{
					if (CloudConfigStore.getInstance(context).getBoolean("interstitial_ad",
							adSourceType, false))
					{
						// 满足每天show次数需求
						int showCount = CloudConfigStore.getInstance(context).getInt("interstitial_ad",
								"show_count");
						// A show_count of zero or less never shows an ad, and it also keeps the
						// division below from dividing by zero.
						if (showCount > 0)
						{
							SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
							int count = prf.getInt("show_interstitial_ad_count", 0);
							long lastAdTime = prf.getLong("last_show_interstitial_ad_time", 0);
							// 16小时最多1次
							int intervalBasic = 3600 * 16 * 1000;
							// 分摊到配置次数上
							long interval = intervalBasic / showCount;
							
							long curTime = System.currentTimeMillis();
							Calendar last = Calendar.getInstance();
							last.setTimeInMillis(lastAdTime);
							Calendar now = Calendar.getInstance();
							now.setTimeInMillis(curTime);
							// 如果已经是最后显示的那天则不重置
							if (count != 0 && (now.get(Calendar.YEAR) != last.get(Calendar.YEAR)
									|| now.get(Calendar.DAY_OF_YEAR) - last.get(Calendar.DAY_OF_YEAR) > 0))
							{
								count = 0;
								prf.edit().putInt("show_interstitial_ad_count", count)
										.commit();
							}
							// Besides being under the daily count, the local hour must be 8 or
							// later and the interval must have passed. A last time of 0, the
							// default, always passes the interval test.
							if (count < showCount && now.get(Calendar.HOUR_OF_DAY) >= 8
									&& (curTime - lastAdTime > interval))
							{
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
}
