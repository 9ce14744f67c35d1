package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.gc.materialdesign.R;
import com.nineoldandroids.animation.ObjectAnimator;

class Ball extends View {
	
	/**
	 * the parent switch 
	 */
	final Switch switchButton;

	float uncheckedX;

	float checkedX;
	
	float c_3;

	/**
	 * Constructor
	 * @param context
	 */
	public Ball(Switch switchButton, Context context) {
		super(context);
		this.switchButton = switchButton;
		setBackgroundResource(R.drawable.background_switch_ball_uncheck);
	}

	/**
	 * update the background to match the state of the switch
	 */
	@SuppressWarnings("deprecation")
	public void changeBackground() {
		// The background resource is set first, so the layer lookup below always reads the
		// drawable for the current state.
		if (switchButton.checked)
			setBackgroundResource(R.drawable.background_checkbox);
		else
			setBackgroundResource(R.drawable.background_switch_ball_uncheck);
		// The LayerDrawable cast and the shape_bacground lookup require background_checkbox to be
		// a layer list with that id. The uncheck drawable is never cast.
		if (switchButton.checked) {
			LayerDrawable layer = (LayerDrawable) getBackground();
			GradientDrawable shape = (GradientDrawable) layer.findDrawableByLayerId(R.id.shape_bacground);
			shape.setColor(switchButton.checkedColor);
		}
		
	}

	/**
	 * Move the thumb to the position of the current state
	 */
	public void animateCheck() {
		// The background is updated before the 300 ms move starts, so the new look shows for the
		// whole slide.
		changeBackground();
		ObjectAnimator animator;
		if (switchButton.checked) {
			animator = ObjectAnimator.ofFloat(this, "x", switchButton.ball.checkedX);
		} else {
			animator = ObjectAnimator.ofFloat(this, "x", switchButton.ball.uncheckedX);
		}
		// Sets the animator duration
		animator.setDuration(300L);
		animator.start();
	}
}
