// Stand-in for the Leonids particle library's ParticleSystem: draws nothing; keeps its parameters
// and whether emit has been called.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLiveMillis;
    private float speedMin;
    private float speedMax;
    private View emitter;
    private int particlesPerSecond;
    private boolean emitting;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLiveMillis) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLiveMillis = timeToLiveMillis;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    /**
     * This stub only records emitter and rate; Leonids' emit starts animating particles out of the
     * emitter view.
     */
    public void emit(View emitter, int particlesPerSecond) {
        this.emitter = emitter;
        this.particlesPerSecond = particlesPerSecond;
        this.emitting = true;
    }
}
