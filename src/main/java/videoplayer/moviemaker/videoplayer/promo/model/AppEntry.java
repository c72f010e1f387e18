/*
 * Plain holder for one promoted app's name, store link and icon URL, filled by
 * AppListLoader.parseApps; the icon URL is kept exactly as the server sent it.
 */
package videoplayer.moviemaker.videoplayer.promo.model;

public class AppEntry {
	private String link;
	private String iconLink;
	private String name;
	
	public String getName() {
		return name;
	}
	public void setName(final String name) {
		this.name = name;
	}
	public String getLink() {
		return link;
	}
	public void setLink(final String link) {
		this.link = link;
	}
	public String getIconLink() {
		return iconLink;
	}
	public void setIconLink(final String iconLink) {
		this.iconLink = iconLink;
	}
}
