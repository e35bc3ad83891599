// Stand-in for the Belteza host API (the real host is not published): only what the Clip Box plug-in calls.
package com.belteza.api;

public class BeltezaUtils {

    /** Logistic curve through (0, 0) and (1, 1), steeper about 0.5 as easing grows. */
    public static double SigmoidEase(double t, double easing) {
        double s0 = sigmoid(0, easing);
        return (sigmoid(t, easing) - s0) / (sigmoid(1, easing) - s0);
    }

    private static double sigmoid(double t, double easing) {return 1 / (1 + Math.exp(-easing * (t - 0.5)));}
}
