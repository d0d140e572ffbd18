package data;

/**
 * One page of a book: its image URL, its sort value and the title of the book it belongs to.
 */
public class PageEntry {
    private String url;
    private int sort;
    private String bookTitle;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }
}
