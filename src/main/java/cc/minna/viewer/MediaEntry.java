/*
 * Plain mutable holder for one media item's agent string, content URL, update flag, page count and
 * ad type, with a getter and setter per field and no checks. Fields stay null, false or 0 until
 * set.
 */
package cc.minna.viewer;

public final class MediaEntry {
	private String agent;
	private String contentUrl;
	private boolean updateAvailable;
	private int pages;
	private int adType;
	
	public MediaEntry() {}
	
	public final String getAgent() {
		return agent;
	}
	
	public final void setAgent(String agent) {
		this.agent = agent;
	}
	
	public final String getContentUrl() {
		return contentUrl;
	}
	
	public final void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	
	public final boolean isUpdateAvailable() {
		return updateAvailable;
	}
	
	public final void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}
	
	public final int getPages() {
		return pages;
	}
	
	public final void setPages(int pages) {
		this.pages = pages;
	}
	
	public final int getAdType() {
		return adType;
	}
	
	public final void setAdType(int adType) {
		this.adType = adType;
	}
}
