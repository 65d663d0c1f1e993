/*
 * Stand-in for the Xiaomi ad mediation SDK's reward of a watched video (the code reads none of it).
 */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
