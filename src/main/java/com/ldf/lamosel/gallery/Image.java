package com.ldf.lamosel.gallery;

/**
 * Un élément de galerie : image (jpg/png), gif animé, ou vidéo (YouTube, Laencoder) avec sa vignette.
 */
public class Image {

	public enum Type {
		Photo, Gif, Youtube, Laencoder
	}

	private Type type;
	private String thumb;
	private String copyright;
	private String urlVideo;

	public Image(Type type, String thumb, String copyright, String urlVideo) {
		this.type = type;
		this.thumb = thumb;
		this.copyright = copyright == null ? "" : copyright;
		this.urlVideo = urlVideo;
	}

	public Type getType() {
		return type;
	}

	public String getThumb() {
		return thumb;
	}

	public String getCopyright() {
		return copyright;
	}

	/**
	 * YouTube : "...youtube.com/embed/<id>?wmode=opaque" ; Laencoder : l'url du fichier vidéo.
	 */
	public String getUrlVideo() {
		return urlVideo;
	}
}
