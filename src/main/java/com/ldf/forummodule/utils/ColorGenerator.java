package com.ldf.forummodule.utils;

import android.graphics.Color;

public class ColorGenerator {

	/**
	 * Couleur dérivée de la couleur de base : la teinte tourne d'un pas de 30° choisi par le texte,
	 * un même texte donne toujours la même couleur.
	 */
	public static int stringColor(int baseColor, String seed) {
		float[] hsv = new float[3];
		Color.colorToHSV(baseColor, hsv);
		hsv[0] = (hsv[0] + Math.abs(seed.hashCode() % 12) * 30) % 360;
		return Color.HSVToColor(Color.alpha(baseColor), hsv);
	}
}
