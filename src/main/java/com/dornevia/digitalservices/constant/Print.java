/*
 * Shows a payment receipt built as HTML from the "title" and "data" extras, and sends it to the
 * Android print framework on demand. onCreate wraps those extras in a page with bundled asset
 * images, a stylesheet and the app name, email and phone strings, then loads the page into the
 * WebView. The page-finished callback swaps the loader for the WebView and the fab. printPDF turns
 * whatever the WebView has loaded into a print job.
 */
package com.dornevia.digitalservices.constant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.agrawalsuneet.dotsloader.loaders.LightsLoader;
import com.dornevia.digitalservices.R;

public class Print extends AppCompatActivity {

    Context context;
    Activity activity;
    public WebView myWebView;
    Toolbar toolbar;
    LightsLoader lightsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        activity=this;
        context=this;

        myWebView=findViewById(R.id.myWebView);
        lightsLoader=findViewById(R.id.lightsloader);

        myWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false keeps any link navigation inside this WebView instead of handing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Replaces the loader with the WebView and reveals the fab only after the receipt
                // has rendered.
                lightsLoader.setVisibility(View.GONE);
                myWebView.setVisibility(View.VISIBLE);
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
            }

        });

        String pgTitle="",data="";

        // A missing extra is null, and string concatenation then inserts the text "null". For the
        // title, String.valueOf turns it into "null" before it is encoded.
        pgTitle=getIntent().getStringExtra("title");
        data=getIntent().getStringExtra("data");

        // The title is HTML-encoded, but data is placed inside the table element unchanged, so
        // callers must pass ready-made row markup.
        String htmldata="<html><body style='overflow-x:hidden'><head><meta charset=\"utf-8\">  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap.min.css\"></head>" +
                "<div style='display:flex;justify-content:space-between;padding:20px;align-items:center;'>" +

                "<img class='img-responsive' src='file:///android_asset/payment_success.png'>" +
                "<img style='width:140px;height:80px' src='file:///android_asset/logo.png'>"+
                "</div>" +
                "" +
                "<h5 align='center' class='alert alert-success'>"+TextUtils.htmlEncode(String.valueOf(pgTitle))+"</h5>"+
                "<table style='font-size:12px' border='1' class='table table-striped table-borderless'>"+data+"</table>" +
                "<br>" +
                "<div class=\"alert alert-success\">\n " +
                "Thank You For Using Our Services.\n" +
                "</div>"+
                 "<h6 style='margin:0px;'>"+getResources().getString(R.string.app_name)+"</h6>" +
                 "<h6 style='margin:0px;'>"+getResources().getString(R.string.email)+"</h6>" +
                 "<p style='margin:0px;'> Call Us:  "+getResources().getString(R.string.mobile)+"</p>"+
                "</body>"
                +"</html>";

        // With no base URL, the page reaches its images and stylesheet only through the absolute
        // asset paths written in the markup.
        myWebView.loadDataWithBaseURL(null,htmldata,"text/HTML","UTF-8",null);

    }

    private void createWebPrintJob(WebView webView) {

        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        // Example: with an app name of "Pay", the job appears as "Pay Receipt" in the print queue.
        String jobName = getString(R.string.app_name) + " Receipt";
        // An empty PrintAttributes builder sets no paper size or margins here, leaving those
        // choices to the print dialog.
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Takes a View parameter, as click handlers do, and prints whatever the WebView currently
     * holds.
     */
    public void printPDF(View view)
    {
        createWebPrintJob(myWebView);
    }
}
