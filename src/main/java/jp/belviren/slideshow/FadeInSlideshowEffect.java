/*
 * Supplies a plain fade for slideshow transitions: the outgoing image fades out and the next one
 * fades in. It also gives the FadeIn id from SlideshowEffectManager and a localized display name.
 */
package jp.belviren.slideshow;

import android.content.Context;
import android.view.animation.Animation;

import jp.belviren.factory.AnimationFactory;
import jp.belviren.manager.SlideshowEffectManager;
import jp.belviren.ministationair.R;

public class FadeInSlideshowEffect extends SlideshowEffect {

	public FadeInSlideshowEffect(Context context) {
		super(context);
	}
	
	/**
	 * Going back uses the same fade-in and fade-out pair as going forward, because a fade has no
	 * direction.
	 */
	public Animation getBackInAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeInAnimation);
	};
	
	public Animation getBackOutAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeOutAnimation);
	}

	public String getId() {
		return SlideshowEffectManager.FadeIn;
	}

	public Animation getInAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeInAnimation);
	}
	
	public String getName() {
		return getContext().getString(R.string.slideshow_fadein_name);
	}

	public Animation getOutAnimation() {
		return AnimationFactory.getAnimation(AnimationFactory.FadeOutAnimation);
	}

	
	
}
