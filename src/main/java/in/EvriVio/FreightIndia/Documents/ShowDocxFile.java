package in.EvriVio.FreightIndia.Documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows the text of the Word document at the ImageURL extra: downloads it into the cache and
 * reads the paragraphs of a .docx (word/document.xml). A file that is not a .docx package, such
 * as an old binary .doc, shows a message instead. The close button finishes the activity.
 */
public class ShowDocxFile extends Activity {

    TextView documentText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.show_docx_file);

        documentText = findViewById(R.id.documentText);
        ImageButton closeButton = findViewById(R.id.btnImage);
        closeButton.setOnClickListener(v -> finish());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();
        String url = getIntent().getStringExtra("ImageURL");
        new Thread(() -> {
            String text = null;
            try {
                text = readText(ShowAgreement.download(this, url, "document.docx"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String result = text;
            runOnUiThread(() -> showText(result));
        }).start();
    }

    /** The document's text, one line per paragraph. */
    static String readText(File file) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("word/document.xml");
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            ShowAgreement.copy(zip.getInputStream(entry), xml);
            return xml.toString("UTF-8")
                    .replaceAll("</w:p>", "\n")
                    .replaceAll("<w:tab/>", "\t")
                    .replaceAll("<[^>]+>", "")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                    .replace("&amp;", "&")
                    .trim();
        }
    }

    private void showText(String text) {
        if (isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        documentText.setText(text == null ? getString(R.string.document_not_shown) : text);
    }
}
