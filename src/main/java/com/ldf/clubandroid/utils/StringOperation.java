package com.ldf.clubandroid.utils;

import java.text.Normalizer;

public class StringOperation {

	/**
	 * Retire les accents et les espaces : "Mode beauté" donne "Modebeaute".
	 */
	public static String sansAccentEspace(String texte) {
		return Normalizer.normalize(texte, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
				.replaceAll("\\s", "");
	}
}
