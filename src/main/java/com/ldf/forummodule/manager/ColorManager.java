package com.ldf.forummodule.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.ldf.forummodule.config.Config;

/**
 * Palette de couleurs tirée de la couleur du forum : 0 couleur principale, 1 à 3 de plus en plus
 * claires, 4 à 6 de plus en plus foncées.
 */
public class ColorManager {

	private static int[] palette;

	public static void setPalette(Context context, int color) {
		int base = Config.COLOR_LOCKED ? Config.COLOR_DEFAULT : color;
		int[] colors = new int[7];
		colors[0] = base;
		for (int i = 1; i <= 3; i++) {
			colors[i] = Config.COLOR_VARIATION ? mix(base, Color.WHITE, i * 0.2f) : base;
			colors[i + 3] = Config.COLOR_VARIATION ? mix(base, Color.BLACK, i * 0.2f) : base;
		}
		palette = colors;
	}

	private static int mix(int color, int with, float ratio) {
		return Color.rgb((int) (Color.red(color) * (1 - ratio) + Color.red(with) * ratio),
				(int) (Color.green(color) * (1 - ratio) + Color.green(with) * ratio),
				(int) (Color.blue(color) * (1 - ratio) + Color.blue(with) * ratio));
	}

	public static int getColor(int index, Context context) {
		if (palette == null)
			setPalette(context, Config.COLOR_DEFAULT);
		return palette[index];
	}

	/**
	 * Fond de couleur normal, autre couleur quand il est pressé ou sélectionné
	 */
	public static Drawable getStateList(int normal, int pressed, Context context) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
		states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressed));
		states.addState(new int[]{}, new ColorDrawable(normal));
		return states;
	}

	/**
	 * Couleur principale, plus foncée quand pressé
	 */
	public static Drawable getStateListMain(Context context) {
		return getStateList(getColor(0, context), getColor(4, context), context);
	}

	/**
	 * Blanc, couleur principale quand pressé
	 */
	public static Drawable getStateListMainInverse(Context context) {
		return getStateList(Color.WHITE, getColor(0, context), context);
	}

	/**
	 * Texte de la couleur principale, blanc quand pressé (sur le fond de getStateListMainInverse)
	 */
	public static ColorStateList getColorStateList() {
		return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
				new int[]{Color.WHITE, Color.WHITE, getColor(0, null)});
	}
}
