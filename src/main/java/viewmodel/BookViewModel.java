/*
 * Keeps a book's page URL array and the shown page index as LiveData. init stores the pages and
 * shows the start page, and next and previous move by one. Each move updates currentPage and
 * imageUrl together.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The page being read in the viewer. Pages are zero-based.
 */
public class BookViewModel extends ViewModel {
    private final MutableLiveData<Integer> currentPage = new MutableLiveData<>(0);
    private final MutableLiveData<String> imageUrl = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private String[] pageUrls = new String[0];

    public void init(int startPage, String[] pageUrls) {
        // Null or empty input only posts the error; the empty array and page 0 stay, so both
        // has-checks return false.
        if (pageUrls == null || pageUrls.length == 0) {
            errorMessage.setValue("This book has no pages");
            return;
        }
        this.pageUrls = pageUrls;
        showPage(startPage);
    }

    public LiveData<Integer> getCurrentPage() {
        return currentPage;
    }

    public LiveData<String> getImageUrl() {
        return imageUrl;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public int getPageCount() {
        return pageUrls.length;
    }

    public boolean hasNextPage() {
        // With 11 pages the last index is 10, so at page 10 this is 10 < 10, which is false.
        return currentPage.getValue() < pageUrls.length - 1;
    }

    public void nextPage() {
        showPage(currentPage.getValue() + 1);
    }

    public boolean hasPreviousPage() {
        return currentPage.getValue() > 0;
    }

    public void previousPage() {
        showPage(currentPage.getValue() - 1);
    }

    /**
     * The book's page URLs, which a bookmark keeps so that it can reopen any page of the book.
     */
    public String[] getPageRanges() {
        return pageUrls;
    }

    private void showPage(int page) {
        // There is no range check here; callers test hasNextPage or hasPreviousPage first, or
        // pageUrls[page] throws.
        currentPage.setValue(page);
        imageUrl.setValue(pageUrls[page]);
    }
}
