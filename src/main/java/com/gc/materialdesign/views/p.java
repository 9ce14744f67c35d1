package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.gc.materialdesign.R;
import com.nineoldandroids.animation.ObjectAnimator;

class p extends View {
	
	/**
	 * the parent switch 
	 */
	final Switch d_3;

	float a;

	float b;
	
	float c_3;

	/**
	 * Constructor
	 * @param context
	 */
	public p(Switch switchButton, Context context) {
		super(context);
		this.d_3 = switchButton;
		setBackgroundResource(R.drawable.background_switch_ball_uncheck);
	}

	/**
	 * update the background to match the state of the switch
	 */
	@SuppressWarnings("deprecation")
	public void a() {
		// The background resource is set first, so the layer lookup below always reads the
		// drawable for the current state.
		if (d_3.c_3)
			setBackgroundResource(R.drawable.background_checkbox);
		else
			setBackgroundResource(R.drawable.background_switch_ball_uncheck);
		// The LayerDrawable cast and the shape_bacground lookup require background_checkbox to be
		// a layer list with that id. The uncheck drawable is never cast.
		if (d_3.c_3) {
			LayerDrawable layer = (LayerDrawable) getBackground();
			GradientDrawable shape = (GradientDrawable) layer.findDrawableByLayerId(R.id.shape_bacground);
			shape.setColor(d_3.a);
		}
		
	}

	/**
	 * Move the thumb to the position of the current state
	 */
	public void b() {
		// The background is updated before the 300 ms move starts, so the new look shows for the
		// whole slide.
		a();
		ObjectAnimator animator;
		if (d_3.c_3) {
			animator = ObjectAnimator.ofFloat(this, "x",
					new float[] { d_3.b.b });
		} else {
			animator = ObjectAnimator.ofFloat(this, "x",
					new float[] { d_3.b.a });
		}
		// Sets the animator duration
		animator.setDuration(300L);
		animator.start();
	}
}
