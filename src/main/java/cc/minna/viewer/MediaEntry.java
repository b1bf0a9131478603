package cc.minna.viewer;

/**
 * Plain holder for one media item's metadata. No field is validated and each defaults to null,
 * false or 0.
 */
public final class MediaEntry {
	private String path;
	private String title;
	private boolean archived;
	private int pages;
	private int length;
	
	public MediaEntry() {}
	
	public final String getPath() {
		return path;
	}
	
	public final void setPath(String path) {
		this.path = path;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final boolean isArchived() {
		return archived;
	}
	
	public final void setArchived(boolean archived) {
		this.archived = archived;
	}
	
	public final int getPages() {
		return pages;
	}
	
	public final void setPages(int pages) {
		this.pages = pages;
	}
	
	public final int getLength() {
		return length;
	}
	
	public final void setLength(int length) {
		this.length = length;
	}
}
