/*
 * Supplies a slideshow transition in which images fade while moving left. It gives SlideshowEffect
 * its four animations, the MoveLeft id from SlideshowEffectManager and a localized name.
 */
package jp.belviren.slideshow;

import android.content.Context;
import android.view.animation.Animation;

import jp.belviren.factory.AnimationFactory;
import jp.belviren.manager.SlideshowEffectManager;
import jp.belviren.ministationair.R;

public class MoveLeftSlideshowEffect extends SlideshowEffect {

	public MoveLeftSlideshowEffect(Context context) {
		super(context);
	}

	/**
	 * The back animations move right and mirror the forward pair, so stepping to the previous
	 * image runs the opposite way to stepping forward.
	 */
	public Animation getBackInAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeInMoveRightAnimation);
	};

	public Animation getBackOutAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeOutMoveRightAnimation);
	}

	public String getId() {
		return SlideshowEffectManager.MoveLeft;
	}

	public Animation getInAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeInMoveLeftAnimation);
	}

	public String getName() {
		return getContext().getString(R.string.slideshow_moveleft_name);
	}

	public Animation getOutAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeOutMoveLeftAnimation);
	}

}
