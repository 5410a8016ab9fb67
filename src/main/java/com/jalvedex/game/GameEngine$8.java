package com.jalvedex.game;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Restarts animationSet on the view whenever an animation ends. Attached to that set, this makes
 * it loop until the view's animation is replaced.
 */
class GameEngine$8 implements Animation.AnimationListener {
	final GameEngine engine;
	final View view;
	final AnimationSet animationSet;

	GameEngine$8(GameEngine engine2, View v, AnimationSet aset) {
		engine = engine2;
		view = v;
		animationSet = aset;
	}

	public void onAnimationEnd(Animation animation) {
		view.startAnimation(animationSet);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
