package com.zensanex.photo_en_dessin.cloud.flickr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.UiUtils;
import com.zensanex.photo_en_dessin.cloud.CloudAccounts;

/**
 * Signs in to Flickr: the user names the account to authorize, FlickrAuthTask runs the OAuth
 * exchange, and the access token and user are saved with CloudAccounts.
 */
public class FlickrAuthenActivity extends Activity {

    EditText userNameEdit;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flickr_authen);
        // Every exit other than a saved account reports cancelled.
        setResult(Activity.RESULT_CANCELED);
        userNameEdit = (EditText) findViewById(R.id.flickr_user_name);
        findViewById(R.id.flickr_sign_in).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                progressDialog = UiUtils.createProgressDialog(FlickrAuthenActivity.this,
                        getString(R.string.gen_author_req), false);
                progressDialog.show();
                new FlickrAuthTask(FlickrAuthenActivity.this)
                        .execute(userNameEdit.getText().toString().trim());
            }
        });
    }

    final void onSignedIn(com.a.a.c.a oauth) {
        progressDialog.dismiss();
        if (oauth == null) {
            Toast.makeText(this, getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
            return;
        }
        CloudAccounts.saveAccount(this, oauth.b().b(), oauth.b().a(), oauth.a().a(), oauth.a().b());
        setResult(Activity.RESULT_OK);
        finish();
    }
}
