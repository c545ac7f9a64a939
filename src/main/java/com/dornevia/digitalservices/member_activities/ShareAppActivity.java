/*
 * Lets a member share a referral message that names the app, gives the member's saved code and
 * adds a store link. onCreate reads the app label, binds two buttons and enables the toolbar's up
 * arrow, which onOptionsItemSelected turns into a back press. One button sends the message
 * straight to a single messaging app and the other goes through the system chooser. A separate
 * image path saves the view's picture to the media store so it can be attached.
 */
package com.dornevia.digitalservices.member_activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

public class ShareAppActivity extends AppCompatActivity {
ImageView imageView;
Button btnShare,appShare;
String appName;
Toolbar shareToolbar;
Context context;
Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        context=this;
        activity=this;
        shareToolbar=findViewById(R.id.share_app_toolbar);
        shareToolbar.setTitle("");
        setSupportActionBar(shareToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The app's display label, used inside the message text.
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        btnShare=findViewById(R.id.share_app_whatsapp);
        appShare=findViewById(R.id.share_app_shareApp);
        imageView=findViewById(R.id.share_app_image);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareOnWhatsapp();
            }
        });
        appShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareThisApp();
            }
        });
    }

    private void shareImageFromImageView() {
       // Takes the bitmap from the view's drawing cache, so it is the image as currently drawn at
       // the view's size.
       imageView.buildDrawingCache();
        Bitmap bitmap = imageView.getDrawingCache();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // EXTRA_STREAM needs a Uri, so the bitmap is first inserted into the shared media store to
        // get one.
        share.putExtra(Intent.EXTRA_STREAM, getImageUri(this, bitmap));

        String appStoreLink="https://play.google.com/store/apps/details?id=com.example.memberapp\n\n";
        String description = "\n Download this awesome app "+appName+" and apply my Referral code "+SavedPrefs.getMemberCode(context)+" \n\n";
        share.putExtra(Intent.EXTRA_TEXT, description+appStoreLink);

        startActivity(Intent.createChooser(share, "Share via"));
    }
    /**
     * Saves the bitmap into the device's image collection under the title "Title" and returns a
     * Uri parsed from the string that insertImage returns.
     */
    public Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void shareOnWhatsapp(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // setPackage limits the send to that one app; if that app is not installed, startActivity
        // throws ActivityNotFoundException, which is caught below to show a toast.
        sendIntent.setPackage("com.whatsapp");
        // This extra is replaced by the later EXTRA_TEXT with the same key, so only the referral
        // message is sent.
        sendIntent.putExtra(Intent.EXTRA_TEXT, appName);
        String appStoreLink="https://play.google.com/store/apps/details?id=com.example.memberapp\n\n";
        String description = "\n Download this awesome app "+appName+" and apply my Referral code "+SavedPrefs.getMemberCode(context)+" \n\n";
        sendIntent.putExtra(Intent.EXTRA_TEXT, description+appStoreLink);
        try{
            activity.startActivity(sendIntent);
        }catch (ActivityNotFoundException ex){
            Toast.makeText(context,"Whatsapp has not been installed.",Toast.LENGTH_SHORT).show();
        }
    }
    private void shareThisApp(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Reads the label again into a local that hides the field of the same name; the label
        // becomes the subject and the referral message becomes the body.
        String appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        String appStoreLink="https://play.google.com/store/apps/details?id=com.example.memberapp\n\n";
        String description = "\n Download this awesome app "+appName+" and apply my Referral code "+SavedPrefs.getMemberCode(context)+" \n\n";
        intent.putExtra(Intent.EXTRA_TEXT, description+appStoreLink);
        startActivity(Intent.createChooser(intent, "choose one"));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and acts as back; the call
        // still falls through to the superclass handler.
        if ( item.getItemId() == android.R.id.home ) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
