/*
 * Holds one promoted ad as parsed by AdListLoader.parseAds, which fills every field through the
 * setters. AdManager reads only the native image URL and the click link back out, through the two
 * getters.
 */
package videoplayer.moviemaker.videoplayer.promo.ads;

public class AdItem {
	private String link;
	private String iconLink;
	private String name;
	private String description;
	private String interstitialLink;
	private String bannerLink;
	private String nativeLink;

	public String getLink() {
		return link;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Carries the full native image URL, already prefixed with AppConfig.imageBaseUrl by the
	 * loader; AdManager loads it as the ad bitmap.
	 */
	public String getNativeLink() {
		return nativeLink;
	}

	public void setLink(final String link) {
		this.link = link;
	}

	public void setIconLink(final String iconLink) {
		this.iconLink = iconLink;
	}

	public void setBannerLink(final String bannerLink) {
		this.bannerLink = bannerLink;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setInterstitialLink(final String interstitialLink) {
		this.interstitialLink = interstitialLink;
	}

	public void setNativeLink(final String nativeLink) {
		this.nativeLink = nativeLink;
	}
}
