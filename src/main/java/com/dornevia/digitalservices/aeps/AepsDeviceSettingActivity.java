/*
 * Lets the user choose a transaction kind and a fingerprint device, checks that the device's RD
 * service app is installed, asks that app for device info, and opens the balance-enquiry or
 * cash-withdrawal screen only when the returned DeviceInfo XML names the chosen device. The two
 * radio-group listeners keep the fields transactionType and fingerprintDevice up to date. proceed
 * reads fingerprintDevice, and checkFPSDevices launches the info request. onActivityResult parses
 * the reply and calls processTransaction with whatever the fields hold at that moment. onCreate
 * must call initViews before attaching the listeners, because they are set on the views it looks
 * up.
 */
package com.dornevia.digitalservices.aeps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.digitalservices.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AepsDeviceSettingActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    Toolbar toolbar;

    RadioGroup transactiontype, device;
    RadioButton balanceEnquiryRadio, cashWithdrawalRadio, morpho, mantra;
    Button proceed;
    PackageManager packageManager;

    /**
     * proceed and processTransaction use these defaults until a radio listener fires, so pressing
     * proceed without touching either group asks for "morpho" and a "be" transaction.
     */
    String fingerprintDevice = "morpho", transactionType = "be";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_device_setting);
        context = this;
        activity = this;
        toolbar = findViewById(R.id.aeps_device_setting_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Must run before the listener registrations below, otherwise transactiontype and device
        // are still null.
        initViews();
        packageManager = this.getPackageManager();


        transactiontype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is ignored and both buttons are re-read; if neither is checked,
                // transactionType keeps its previous value.
                if (balanceEnquiryRadio.isChecked()) {
                    transactionType = "be";
                } else if (cashWithdrawalRadio.isChecked()) {
                    transactionType = "cw";
                }
            }
        });

        device.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same rule as the transaction listener: if neither button is checked,
                // fingerprintDevice is left unchanged.
                if (morpho.isChecked()) {
                    fingerprintDevice = "morpho";
                } else if (mantra.isChecked()) {
                    fingerprintDevice = "mantra";
                }
            }
        });
    }

    /**
     * Caches the groups and buttons that the listeners and proceed read, using ids from the
     * activity_aeps_device_setting layout.
     */
    public void initViews() {
        transactiontype = findViewById(R.id.transactiontype);
        device = findViewById(R.id.device);

        balanceEnquiryRadio = findViewById(R.id.be);
        cashWithdrawalRadio = findViewById(R.id.cw);

        morpho = findViewById(R.id.morpho);
        mantra = findViewById(R.id.mantra);
        proceed = findViewById(R.id.proceed);

    }

    /**
     * If the selected device's RD service package is installed, this requests device info;
     * otherwise it opens that package's store page through an ACTION_VIEW intent. Any
     * fingerprintDevice value other than the two handled does nothing.
     */
    public void proceed(View view) {
        if (fingerprintDevice.equals("morpho")) {
            if (isPackageInstalled("com.scl.rdservice", packageManager)) {
                checkFPSDevices(fingerprintDevice);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.scl.rdservice&hl=en")));
            }
        } else if (fingerprintDevice.equals("mantra")) {
            if (isPackageInstalled("com.mantra.rdservice", packageManager)) {
                checkFPSDevices(fingerprintDevice);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mantra.rdservice&hl=en")));
            }
        }


    }

    /**
     * Only whether the package exists matters: getPackageInfo with flags 0 either returns, giving
     * true, or throws NameNotFoundException, giving false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the screen for the chosen transaction with "type" and "device" extras; a
     * transactionType other than "be" or "cw" starts nothing. It is reached only from
     * onActivityResult after the device check passes.
     */
    private void processTransaction(String transactionType, String fingerprintDevice) {

        if (transactionType.equals("be")) {
            Intent intent = new Intent(AepsDeviceSettingActivity.this, AepsBalanceEnquiryActivity.class);
            intent.putExtra("type", "be");
            intent.putExtra("device", fingerprintDevice);
            startActivity(intent);
        } else if (transactionType.equals("cw")) {
            Intent intent = new Intent(AepsDeviceSettingActivity.this, AepsCashWithdrawalActivity.class);
            intent.putExtra("type", "cw");
            intent.putExtra("device", fingerprintDevice);
            startActivity(intent);
        }

    }

    /**
     * Both branches send the same INFO action and differ only in request code, 1 or 2, which
     * onActivityResult uses to know which dpId to expect. The mantra intent has no package set, so
     * the system resolves any app handling the action, while the morpho intent is pinned to one
     * package.
     */
    private void checkFPSDevices(String fingerprintDevice) {
        if (fingerprintDevice.equals("mantra")) {
            Intent intent = new Intent();
            intent.setAction("in.gov.uidai.rdservice.fp.INFO");
            startActivityForResult(intent, 1);
        } else if (fingerprintDevice.equals("morpho")) {
            Intent morpho = new Intent("in.gov.uidai.rdservice.fp.INFO");
            morpho.setPackage("com.scl.rdservice");
            startActivityForResult(morpho, 2);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//1 For Mantra Fingerprint Device
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                if (b != null) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // DEVICE_INFO carries an XML string, and only the first DeviceInfo element
                        // in it is read.
                        Document doc = db.parse(new InputSource(new StringReader(b.getString("DEVICE_INFO"))));
                        NodeList nl = doc.getElementsByTagName("DeviceInfo");

                        // A reply without a DeviceInfo element ends handling silently, with no
                        // dialog.
                        if (nl.getLength() <= 0)
                            return;

                        Element el_DeviceInfo = (Element) nl.item(0);

                        String s = el_DeviceInfo.getAttribute("dpId");

                        // Case-insensitive substring test: for example, a dpId of "Mantra.X"
                        // lowercases to "mantra.x", which contains "mantra", so the transaction
                        // proceeds.
                        if (s.toLowerCase().indexOf("mantra") > -1) {
                            // Passes the current field values, so a radio change made before the
                            // reply arrives is what gets used.
                            processTransaction(transactionType, fingerprintDevice);


                        } else {
                            // The OK listener is empty; pressing it only dismisses the dialog.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setMessage("Device Not Connected / Not Ready");
                            alertDialogBuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                        }
                    } catch (IOException | SAXException | ParserConfigurationException e) {
                        // A parse failure is only logged, and the user sees no message.
                        e.printStackTrace();
                    }
                }
            }//end if
        }//end if

        // Request codes 1 and 2 never match at once, so at most one of these two blocks runs.
        if (requestCode == 2) {//2 for Morpho Finger Print Device
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                if (b != null) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new StringReader(b.getString("DEVICE_INFO"))));
                        NodeList nl = doc.getElementsByTagName("DeviceInfo");

                        if (nl.getLength() <= 0)
                            return;

                        Element el_DeviceInfo = (Element) nl.item(0);

                        String s = el_DeviceInfo.getAttribute("dpId");

                        // Same lowercase substring rule as the other branch, here looking for
                        // "morpho" in dpId.
                        if (s.toLowerCase().indexOf("morpho") > -1) {
                            processTransaction(transactionType, fingerprintDevice);

                        } else {
                            // Unlike the other branch, this one shows a toast as well as the
                            // dialog.
                            Toast.makeText(this, "Device Not ready", Toast.LENGTH_SHORT).show();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setMessage("Device Not Connected / Not Ready");
                            alertDialogBuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                        }
                    } catch (IOException | SAXException | ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }//end if
        }//end if
    }
}
