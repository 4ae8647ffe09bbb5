/*
 * Supplies a slideshow transition in which images fade while moving right. It gives
 * SlideshowEffect its four animations, the MoveRight id from SlideshowEffectManager and a
 * localized name.
 */
package jp.belviren.slideshow;

import android.content.Context;
import android.view.animation.Animation;

import jp.belviren.factory.AnimationFactory;
import jp.belviren.manager.SlideshowEffectManager;
import jp.belviren.ministationair.R;

public class MoveRightSlideshowEffect extends SlideshowEffect {

	public MoveRightSlideshowEffect(Context context) {
		super(context);
	}

	/**
	 * The back animations move left and mirror the forward pair, so stepping to the previous image
	 * runs the opposite way to stepping forward.
	 */
	public Animation getBackInAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeInMoveLeftAnimation);
	};

	public Animation getBackOutAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeOutMoveLeftAnimation);
	}

	public String getId() {
		return SlideshowEffectManager.MoveRight;
	}

	public Animation getInAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeInMoveRightAnimation);
	}

	public String getName() {
		return getContext().getString(R.string.slideshow_moveright_name);
	}

	public Animation getOutAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeOutMoveRightAnimation);
	}

}
