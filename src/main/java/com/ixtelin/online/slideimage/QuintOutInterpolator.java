/*
 * Eases out with (t-1)^5 + 1: 0 gives 0, 0.5 gives 0.96875, and 1 gives 1.
 */
package com.ixtelin.online.slideimage;

import android.view.animation.Interpolator;

class QuintOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return (t -= 1.0f) * t * t * t * t + 1.0f;
    }
}
