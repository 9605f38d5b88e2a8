package in.EvriVio.FreightIndia.Documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the PDF at the ImageURL extra (a KYC or truck document): downloads it into the cache and
 * draws each page below the other. The close button finishes the activity.
 */
public class ShowAgreement extends Activity {

    LinearLayout pagesContainer;
    TextView errorText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.show_agreement);

        pagesContainer = findViewById(R.id.pagesContainer);
        errorText = findViewById(R.id.errorText);
        ImageButton closeButton = findViewById(R.id.btnImage);
        closeButton.setOnClickListener(v -> finish());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();
        String url = getIntent().getStringExtra("ImageURL");
        new Thread(() -> {
            List<Bitmap> pages = null;
            try {
                pages = renderPages(download(this, url, "agreement.pdf"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Bitmap> result = pages;
            runOnUiThread(() -> showPages(result));
        }).start();
    }

    /** Copies the file at url into the cache under name and returns it. */
    static File download(Activity activity, String url, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        return file;
    }

    static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    private List<Bitmap> renderPages(File file) throws Exception {
        List<Bitmap> pages = new ArrayList<>();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
        }
        return pages;
    }

    private void showPages(List<Bitmap> pages) {
        if (isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        if (pages == null) {
            errorText.setText(getString(R.string.document_not_shown));
            return;
        }
        for (Bitmap page : pages) {
            ImageView view = new ImageView(this);
            view.setAdjustViewBounds(true);
            view.setImageBitmap(page);
            pagesContainer.addView(view);
        }
    }
}
