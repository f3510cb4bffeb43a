// Stands in for nineoldandroids' ObjectAnimator under its obfuscated name (com.d.a.m_2), handing
// on to the served library's ObjectAnimator.
package com.d.a;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class m_2 extends a_2 {
	private final ObjectAnimator animator;

	private m_2(ObjectAnimator animator) {
		this.animator = animator;
	}

	/** Animates the named float property of the target through the values. */
	public static m_2 a(Object target, String propertyName, float... values) {
		return new m_2(ObjectAnimator.ofFloat(target, propertyName, values));
	}

	/** Sets the duration in milliseconds. */
	public m_2 c_(long duration) {
		animator.setDuration(duration);
		return this;
	}

	/** Starts the animation. */
	public void a() {
		animator.start();
	}

	public void a(final c_2 listener) {
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.a(m_2.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.b(m_2.this);
			}
		});
	}
}
