/*
 * Holds one parsed notice: a number, title, body text and link, filled by setters while a response
 * is read line by line. Unset strings stay null and the number stays 0, and the caller treats
 * either case as an incomplete notice.
 */
package cc.getter.notice.android.model;

public final class Notice {
    private String content;
    private String link;
    private long notificationNo;
    private String title;

    public final long getNotificationNo() {
        return this.notificationNo;
    }

    public final void setNotificationNo(long notificationNo) {
        this.notificationNo = notificationNo;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final String getLink() {
        return this.link;
    }
}
