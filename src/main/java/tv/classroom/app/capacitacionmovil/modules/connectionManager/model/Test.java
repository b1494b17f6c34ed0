/*
 * Test with an id, title, item count and an optional Settings block. The accessors turn that block
 * into booleans, and each accessor has its own default for when the block is absent.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

/**
 * Model class for a test associated with a video
 */
public class Test {
    private int id;
    private String title;
    private int itemsCount;
    private Settings settings;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    /**
     * With no settings, skipping is allowed; otherwise only a skipItem of exactly 1 allows it, so
     * 0 or 2 both mean no.
     */
    public boolean isSkipItem() {
        if (settings == null) {
            return true;
        }
        return settings.skipItem == 1;
    }

    /**
     * Unlike the other two accessors, this defaults to false when settings are missing.
     */
    public boolean isAnswerOnce() {
        return settings != null && settings.answerOnce == 1;
    }

    public boolean showReviewDetails() {
        if (settings == null) {
            return true;
        }
        return settings.showReviewDetails;
    }

    public static class Settings {

        int skipItem; // YES == 1
        int answerOnce; // YES == 1
        /**
         * Starts true, so a Settings object made through its no-arg constructor without this key
         * still shows details, the same as the null-settings case.
         */
        boolean showReviewDetails = true;
    }
}
