/*
 * Static helpers shared across the app. The PrefsManager in prefs is created lazily and read and
 * written by setLocale, logoutUser and other screens. Many string date converters parse with one
 * SimpleDateFormat pattern and format with another, and return null when parsing fails. Other
 * helpers format numbers for the en-IN locale, check the network and installed packages, and start
 * the dialer and downloads. A district loader fills caller-owned lists from a reply that is passed
 * through ApiRequestBuilder.decryptResponse. Nested types handle image loading and input
 * filtering. Loading the class also loads the native library, so the first use of AppUtil from
 * anywhere triggers that load.
 */
package in.EvriVio.FreightIndia;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import com.google.firebase.messaging.FirebaseMessaging;

import api.ApiClient;

import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;

import in.EvriVio.FreightIndia.Documents.ManageKYCDocuments;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtil {

    private static final HashMap<String, Integer> idByName = new HashMap<>();
    private static final HashMap<String, Integer> nameById = new HashMap<>();
    public static HashMap<Integer, Integer> countsById = new HashMap<>();
    /**
     * Shared preferences wrapper, created on first need by setLocale, logoutUser or an activity's
     * own null check. Helpers such as loadDistricts assume it already exists.
     */
    public static PrefsManager prefs;
    private static ArrayList<File> tempFiles = new ArrayList<File>();
    public static boolean loaded = false;

    /**
     * Splits the gap into 365-day years, then 30-day months of what remains, and returns only
     * those two. For example, 400 days gives 1 year with 35 days left, which gives 1 month, so the
     * result is "1 Year & 1 Month". A zero or negative gap gives "0 Year & 0 Month", and both 0
     * and 1 take the singular.
     */
    public static String timeAgo(Date earlier, Date now) {
        long duration  = now.getTime() - earlier.getTime();
        long milliseconds = 0;
        long seconds = 0;
        long minutes=0;
        long hours=0;
        long days=0;
        long months=0;
        long years=0;
        if(duration>0)
        {
            milliseconds = duration;

            years = TimeUnit.MILLISECONDS.toDays(milliseconds) / 365l;
            if ( years != 0 )
            {
                milliseconds = milliseconds-(years*365l*24l*60l*60l*1000l);
            }
            months = TimeUnit.MILLISECONDS.toDays(milliseconds) / 30l;
            if ( months != 0 )
            {
                milliseconds = milliseconds-(months*30l*24l*60l*60l*1000l);
            }


            days = TimeUnit.MILLISECONDS.toDays(milliseconds);
            if ( days != 0 )
            {
                milliseconds = milliseconds-(days*24l*60l*60l*1000l);
            }

            hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
            if ( hours != 0 )
            {
                milliseconds = milliseconds-(hours*60l*60l*1000l);
            }

            minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
            if ( minutes != 0 )
            {
                milliseconds = milliseconds-(minutes*60l*1000l);
            }
            seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);

        }

        String yearString = years > 1 ? years + " Years" : years == 1 ? years + " Year" : years + " Year";
        String monthString = months > 1 ? months + " Months" : months == 1 ? months + " Month" : months + " Month";

        return yearString + " & " + monthString;
    }

    /**
     * Builds the locale from the saved language code and country IN, makes it the JVM default and
     * applies it to the activity's resources. It must run before setContentView so the layout
     * loads strings in that language, and it always returns true.
     */
    public static boolean setLocale(Activity activity)
    {
        if(prefs == null){
            prefs = new PrefsManager(activity);
        }
        String languageCode = prefs.getSavedLocale();
        Locale locale = new Locale(languageCode,"IN");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        return true;
    }
    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call.
     */
    public static void dialNumber(Context context,String number) {
        Intent intent=new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+number));
        context.startActivity(intent);
    }

    /**
     * Only Wi-Fi and mobile data count, so a connected network of any other type gives false.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetwork != null && mobileNetwork.isConnected();
    }

    /**
     * Returns null when the XML can't be parsed, so callers must check the result.
     */
    public static JSONObject xmlToJson(String xmlString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = XML.toJSONObject(xmlString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Counts whole 24-hour spans, truncating toward zero. For example, 36 hours gives 1, and a
     * later date that is before earlier gives a negative count.
     */
    public static int daysBetween(Date earlier, Date later) {
        long millisecondsDifference = later.getTime() - earlier.getTime();
        return (int) (millisecondsDifference / (1000 * 60 * 60 * 24));
    }

    /**
     * Queues the file with the system DownloadManager under Downloads/folder/projectId/. The file
     * is named by the current time plus the extension taken from the URL, and the notification is
     * titled folder and stays up after completion.
     */
    public static void downloadFile(Activity activity, String url, String projectId, String folder) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);

        DateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmsssss", Locale.ENGLISH);
        Date date = new Date();
        String filename = dateFormat.format(date);

        // Takes everything from the last dot, dot included, so a URL ending in .pdf gives .pdf. A
        // URL with no dot makes lastIndexOf return -1, and substring then throws.
        String extension = url.substring(url.lastIndexOf("."));

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setTitle(folder);

        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folder+ File.separator + projectId + File.separator + filename + extension);

        downloadManager.enqueue(request);

    }

    public static byte[] bitmapToJpegBytes(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and gives the largest JPEG.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Reads the timestamp as UTC and writes the date in the device's zone, so near midnight the
     * day can shift. A T between date and time is turned into a space so ISO strings parse. A
     * string that doesn't match the pattern gives null.
     */
    public static String formatDateTimeUtc(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        inputSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
        outputSimpleDateFormat.setTimeZone(TimeZone.getDefault());

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime.replace("T", " "));
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    /**
     * Unlike formatDateTimeUtc, both formats use the device zone, so the date comes out as written
     * with no shift.
     */
    public static String formatDateTimeLocal(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
        outputSimpleDateFormat.setTimeZone(TimeZone.getDefault());

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime.replace("T", " "));
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    /**
     * Keeps the parsed time but shows it on a 12-hour clock with seconds; for example, 14:05:09
     * becomes 02:05:09 PM.
     */
    public static String formatDateTimeAmPm(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime.replace("T", " "));
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    /**
     * parse reads from the start of the string and ignores trailing text, so a full timestamp
     * after the date still yields that date.
     */
    public static String formatDateSlash(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime);
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    /**
     * Same UTC-to-device-zone conversion as formatDateTimeUtc, with hours and minutes on a 12-hour
     * clock added.
     */
    public static String formatDateTimeUtcShort(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        inputSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH);
        outputSimpleDateFormat.setTimeZone(TimeZone.getDefault());

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime.replace("T", " "));
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    public static String formatIsoDateSlash(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime.replace("T", " "));
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    /**
     * There is no T replacement here, so an ISO string with T fails to parse and null is returned.
     */
    public static String formatTimestamp(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH);
        outputSimpleDateFormat.setTimeZone(TimeZone.getDefault());

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime);
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    public static String formatDateTimeSeconds(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime);
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
     * becomes false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Grouping follows the en-IN locale, and the int passes through a float before it is
     * formatted.
     */
    public static String formatIntegerIndian(int integer){
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("en", "IN"));
        return numberFormat.format(Float.parseFloat(String.valueOf(integer)));
    }
    /**
     * Text that isn't a number throws NumberFormatException, and null also throws, so callers must
     * pass numeric text.
     */
    public static String formatNumberIndian(String number){
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("en", "IN"));
        return numberFormat.format(Double.parseDouble(number));
    }

    /**
     * Clears the saved session but carries the locale, user id and device name over the clear. It
     * then sets logged-in to false and the first-time and first-welcome flags to true, and opens
     * LoginActivity.
     */
    public static void logoutUser(Context context)
    {
        if(prefs == null){
            AppUtil.prefs = new PrefsManager(context);
        }

        String savedLocale = AppUtil.prefs.getSavedLocale();

        // Messaging topics are named by the login id and the user id, and they are read here
        // before clear wipes them.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(AppUtil.prefs.getLoginId());
        FirebaseMessaging.getInstance().unsubscribeFromTopic(AppUtil.prefs.getUserId());

        String savedUserId = AppUtil.prefs.getUserId();
        String device = AppUtil.prefs.getDeviceName();

        AppUtil.prefs.clear();
        AppUtil.prefs.setUserId(savedUserId);
        AppUtil.prefs.setDeviceName(device);
        AppUtil.prefs.setHasLoggedIn(false);
        AppUtil.prefs.setIsFirstTimeUser(true);
        AppUtil.prefs.setIsFirstWelcomeUser(true);
        AppUtil.prefs.setSavedLocale(savedLocale);
        // No flags are added, so the calling activity stays on the back stack unless the caller
        // finishes it.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Fills names, with ids parallel to it, from the full district list and gives each city field
     * a new adapter over names (an adapter that has filtered keeps its own copy of the list). A
     * reply that can't be read, or a failed request, shows error_msg.
     */
    public static void loadDistricts(Context context, List<String> names, List<Integer> ids, AutoCompleteTextView... cityFields) {
        // prefs must already be set, because a null prefs throws here before any request is sent.
        JsonObject request = new ApiRequestBuilder().buildCheckRequest(prefs.getLoginId(), prefs.getLastLoginTime());
        ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.districts, request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JSONArray cities = new JSONArray(new ApiRequestBuilder().decryptResponse(response.body()).getString("Districts"));
                    // Both lists are cleared only after the Districts array has parsed, so a bad
                    // reply leaves the old contents. An error part way through the loop leaves the
                    // lists partly filled.
                    names.clear();
                    ids.clear();
                    for (int i = 0; i < cities.length(); i++) {
                        names.add(cities.getJSONObject(i).getString("Name"));
                        ids.add(cities.getJSONObject(i).getInt("Id"));
                    }
                    // One adapter, built over the same names list, is shared by all the fields.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_expandable_list_item_1, names);
                    for (AutoCompleteTextView field : cityFields) {
                        field.setAdapter(adapter);
                    }
                } catch (JSONException | RuntimeException e) {
                    Toast.makeText(context, R.string.error_msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(context, R.string.error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlike the formatters above, this one and the ones below use the default locale, so month
     * names follow whatever setLocale made the default.
     */
    public static String formatDateMonthName(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime);
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    /**
     * Parsing is lenient by default, so an out-of-range day rolls over; for example, day 32 of
     * month 01 becomes day 01 of month 02.
     */
    public static String toIsoDate(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime);
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    public static String formatDashMonthDate(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime);
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    public static String formatDashDate(String dateTime) {
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");

        String formattedDateTime = null;
        try {
            Date date = inputSimpleDateFormat.parse(dateTime);
            formattedDateTime = outputSimpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateTime;
    }

    static {
        // Runs once, when AppUtil is first used. If the library can't be loaded, that first use
        // throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Compiles the pattern on every call and uses find, so a match anywhere in the value counts;
     * for example, value ab1 with regex \d gives true. An invalid regex throws
     * PatternSyntaxException.
     */
    public static boolean matchesRegex(String value, String regex){
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(value).find();
    }
    /**
     * True only when later is strictly after earlier, so equal times give false.
     */
    public static boolean isAfter(Date earlier, Date later) {
        return later.getTime() - earlier.getTime() > 0;
    }

    public static class StatusCodes{
        public static int statusIdle = 1;
        public static int statusDone = 6;
    }

    public static class RequestCodes{
        public static int codeStart = 24;
        public static int codeSecond = 25;
        public static int codeThird = 26;
        public static int codeFourth = 27;
        public static int codeFifth = 28;
        public static int codeSixth = 29;
    }

    public static class RequestTypes {
        public static int typeNone = 0;
        public static int typeOne = 1;
        public static int typeTwo = 2;
        public static int typeThree = 3;
    }
    public static class ModeCodes{
        public static int modeOne = 1;
        public static int modeTwo = 2;
        public static int modeThree = 3;
    }

    public static class PageCodes{
        public static int pageFirst = 2;
        public static int pageSecond = 4;
    }

    public static void openKycDocuments(Activity activity) {
        activity.startActivity(new Intent(activity, ManageKYCDocuments.class));
    }

    /**
     * Loads a bitmap from a URL off the main thread and shows it in the view. A failed load is
     * retried once with the default image URL, and if that also fails the view keeps the image it
     * already had.
     */
    public static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;
        private boolean isFallback = false;

        public ImageLoadTask(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap bmp = null;
            try {
                URL imgURL = new URL(url);
                InputStream in = imgURL.openStream();
                bmp = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // isFallback stops the retry from retrying again, so each request makes at most two
            // downloads.
            if(bmp == null && !isFallback){
                // fall back to the default image
                ImageLoadTask imageLoadTask = new ImageLoadTask(imageView);
                imageLoadTask.isFallback = true;
                imageLoadTask.execute(ConfigForAPIURL.liveUrlKey + ConfigForAPIURL.images);
            }else if(bmp != null) {
                imageView.setImageBitmap(bmp);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Rejects the whole inserted chunk, not only the bad character, when any character in it is a
     * surrogate or another symbol; pasting "ok" plus an emoji inserts nothing. Returning null
     * keeps the input as typed.
     */
    public static class CharacterInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // reject surrogates and other symbols such as emoji
            for(int i = start; i < end; i++){

                int cat = Character.getType(source.charAt(i));

                if(cat == Character.SURROGATE || cat == Character.OTHER_SYMBOL){
                    return "";
                }
            }
            return null;
        }
    }

}
