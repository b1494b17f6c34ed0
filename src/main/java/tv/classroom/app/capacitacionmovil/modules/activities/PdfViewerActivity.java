/*
 * Takes a local file path from the intent and opens it read-only with PdfRenderer. It renders each
 * page into a white bitmap at the page's own size and adds one ImageView per page to a vertical
 * container, in page order. Try-with-resources closes the renderer and then the descriptor,
 * whether rendering succeeds or throws. Any open or render failure shows the generic error
 * message.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

import tv.classroom.app.capacitacionmovil.R;

/**
 * Shows every page of a downloaded PDF, one image per page. SyllabusFragment and
 * DownloadsRecyclerAdapter open it.
 */
public class PdfViewerActivity extends BaseActivity {

    /**
     * Despite the name, callers pass the local file path here, not the remote address.
     */
    public static final String EXTRA_URL = "extra_url";

    private LinearLayout pagesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate because BaseActivity reads them there.
        activityId = R.layout.activity_pdf_viewer;
        navigationActivity = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initializer(Bundle savedInstanceState) {
        super.initializer(savedInstanceState);

        pagesLayout = (LinearLayout) findViewById(R.id.pdf_pages);
        showPdf(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * A missing or unreadable file shows the generic error.
     */
    private void showPdf(String path) {
        // Resources close in reverse order, renderer first and then descriptor, also when an
        // exception is thrown.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {

            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The bitmap matches the page size in points one to one: an A4 page of 595×842
                // gives a 595×842 bitmap, which at 4 bytes per pixel is about 2 MB.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // Pages are drawn over white, as on paper, not over the window background.
                bitmap.eraseColor(Color.WHITE);
                // A null clip and a null transform draw the whole page scaled to fill the whole
                // bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();

                ImageView pageView = new ImageView(this);
                // Keeps the page's aspect ratio when the view is scaled to the layout's width.
                pageView.setAdjustViewBounds(true);
                pageView.setImageBitmap(bitmap);
                pagesLayout.addView(pageView);
            }
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            showError(R.string.error_message_generic);
        }
    }
}
