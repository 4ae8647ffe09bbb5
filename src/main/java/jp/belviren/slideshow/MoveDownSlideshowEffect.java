/*
 * Supplies a slideshow transition in which images fade while moving down. It returns its
 * animations from AnimationFactory, along with the MoveDown id and a localized name.
 */
package jp.belviren.slideshow;

import android.content.Context;
import android.view.animation.Animation;

import jp.belviren.factory.AnimationFactory;
import jp.belviren.manager.SlideshowEffectManager;
import jp.belviren.ministationair.R;

public class MoveDownSlideshowEffect extends SlideshowEffect {

	public MoveDownSlideshowEffect(Context context) {
		super(context);
	}


	/**
	 * Going back reverses the motion: both back animations move up, so the previous image enters
	 * from the opposite side to a forward step.
	 */
	public Animation getBackInAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeInMoveUpAnimation);
	};
	
	public Animation getBackOutAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeOutMoveUpAnimation);
	}

	public String getId() {
		return SlideshowEffectManager.MoveDown;
	}

	public Animation getInAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeInMoveDownAnimation);
	}
	
	public String getName() {
		return getContext().getString(R.string.slideshow_movedown_name);
	}

	public Animation getOutAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeOutMoveDownAnimation);
	}
	
}
