package in.EvriVio.FreightIndia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at the ImageURL extra and shows it in a zoomable view; the close button
 * finishes the activity.
 */
public class ViewImage extends Activity
{
    ZoomableImageView imageView;
    ImageButton closeButton;
    ProgressDialog progressDialog;
 
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(ViewImage.this);
        setContentView(R.layout.view_image);

        imageView = (ZoomableImageView) findViewById(R.id.img);
        closeButton = (ImageButton) findViewById(R.id.btnImage);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent in = getIntent();
        // Any failure in doInBackground, including a missing URL, is caught and printed, and no
        // image is shown.
        ImageLoadTask imageTask = new ImageLoadTask(in.getStringExtra("ImageURL"), imageView);
        imageTask.execute();
    }


    class ImageLoadTask extends AsyncTask<Void, Void, Bitmap>
    {
        private final String url;
        private final ZoomableImageView target;

        public ImageLoadTask(String url, ZoomableImageView imageView) {
            this.url = url;
            this.target = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL urlConnection = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for undecodable data, which leaves the view empty.
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                // Log exception
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The dialog is not dismissed while the activity is finishing.
            if (!ViewImage.this.isFinishing()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            // The zoomable view reads the bitmap's size, so a null result must not be passed in.
            if (result != null)
                target.setImageBitmap(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog is reused if it exists. It is not cancelable, so back does not close it;
            // it ends only in onPostExecute.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(ViewImage.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!ViewImage.this.isFinishing())
            {
                progressDialog.show();
            }
        }
    }

}
