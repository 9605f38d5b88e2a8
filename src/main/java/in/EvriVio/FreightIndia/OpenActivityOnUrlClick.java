/*
 * Handles an opened link. It reads the link's query and marks a share-location login in prefs. It
 * then relaunches the app's launcher activity with the query, minus its first three characters, as
 * the Id extra, and closes the activities of this task.
 */
package in.EvriVio.FreightIndia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.session.PrefsManager;

public class OpenActivityOnUrlClick extends Activity {

    CharSequence queryString;
    String userId;
    CharSequence trimmedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.login_activity_for_location_share);

        if(AppUtil.prefs == null){
            AppUtil.prefs = new PrefsManager(this);
        }

        try {
            Uri data = this.getIntent().getData();

            if (data.getSchemeSpecificPart() != null) {
                queryString = data.getQuery();
                userId = data.getQueryParameter("Id");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AppUtil.prefs.setIsShareLocationLogin(true);

        // strip the three-character prefix of the query
        if (queryString != null) {
            // For query Id=42 this gives 42. A query shorter than three characters throws here,
            // and with no query the Id extra stays null.
            trimmedId = queryString.subSequence(3,queryString.length());
        }

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("in.EvriVio.FreightIndia");
        launchIntent.putExtra("Id", trimmedId);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
        // finishAffinity closes this activity and the ones below it in the same task, leaving only
        // the relaunched one.
        finishAffinity();

    }
}
