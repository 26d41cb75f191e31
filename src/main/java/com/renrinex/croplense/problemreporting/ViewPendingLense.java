/*
 * Shows one crop problem report that was saved for sending later, and lets the user send it to the
 * server or delete it. The report's folder name arrives in the "FileID" intent extra. Its zip is
 * unpacked into a temp folder whose files fill the image grid. Its serialized details are read
 * back and turned into display names through DataBaseHandler, using the "LANG_ID" preference. Send
 * posts the zip and the details as a multipart request; a success, or a confirmed delete, removes
 * the folder's files and opens the home page.
 */
package com.renrinex.croplense.problemreporting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.adapters.PendingImagesGridAdapter;
import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.serialization.SendLaterReport;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.JsonHelper;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.CropLenseHomePageActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ViewPendingLense extends Activity {

    private GridView gridImages;
    private TextView cropname, soilname, seasonname, irrigation, priortiy, severity, send, descrption_pending, contacts, experts;
    private ImageView delete, audioAvlaible;
    private SharedPreferences appSharedPrefs;
    private TextView back_tc_tv_b;
    /**
     * Details read in bindDetails; null when the details file could not be read, in which case
     * Send is hidden so this is never posted.
     */
    private SendLaterReport pendingObject;
    /**
     * Report folder name from the intent; it is also the base name of the folder's ".zip" and
     * ".encrpt" files.
     */
    private String folderImage;
    /**
     * Resolves the backup, pending and temp-extract locations; it must exist before
     * extractselectedZip, bindDetails and prepareMultiPart run.
     */
    private FileGenarateHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_pending_lens);

        gridImages = (GridView) findViewById(R.id.gridView1);
        cropname = (TextView) findViewById(R.id.cropname_pending);
        soilname = (TextView) findViewById(R.id.soilname_pending);
        seasonname = (TextView) findViewById(R.id.seasonname_pending);
        irrigation = (TextView) findViewById(R.id.irrigationname_pending);
        severity = (TextView) findViewById(R.id.severityname_pending);
        priortiy = (TextView) findViewById(R.id.priorityname_pending);
        send = (TextView) findViewById(R.id.tvnext1_pending_latest);
        descrption_pending = (TextView) findViewById(R.id.descrption_pending);
        contacts = (TextView) findViewById(R.id.contacts_pending_gropup);
        experts = (TextView) findViewById(R.id.Expert_grpups_pending);
        delete = (ImageView) findViewById(R.id.delete_pending);
        audioAvlaible = (ImageView) findViewById(R.id.imageView_audio_pending);

        appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);

        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                delete(folderImage);
            }
        });
        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.isOnline(ViewPendingLense.this)) {
                    // The multipart body is built at click time from the details loaded by
                    // bindDetails, so the post always carries the folder's current zip.
                    CreateAsyncHandler asyncHandler = new CreateAsyncHandler(ViewPendingLense.this, onCompleteListener, prepareMultiPart(pendingObject), Util.URL_POST_LENSE, true);
                    asyncHandler.execute();
                } else {
                    Util.toast(ViewPendingLense.this, getResources().getString(R.string.internet_connection));
                }
            }
        });

        back_tc_tv_b = (TextView) findViewById(R.id.back_tc_tv_b);
        back_tc_tv_b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // folderImage and handler are set before extraction and binding because both use them to
        // build file paths.
        folderImage = getIntent().getStringExtra("FileID");
        handler = new FileGenarateHandler(getApplicationContext());
        ArrayList<String> location = extractselectedZip();
        // The adapter is attached only when at least one file was extracted; otherwise the grid
        // stays empty.
        if (location.size() > 0) {
            PendingImagesGridAdapter imageGridAdapter = new PendingImagesGridAdapter(getApplicationContext(), location);
            gridImages.setAdapter(imageGridAdapter);
        }
        // Binding runs after extraction, so the images show even when the details file turns out
        // to be unreadable.
        bindDetails();

    }

    /**
     * Method to extract the selected zip file and return the image list
     */
    private ArrayList<String> extractselectedZip() {
        ArrayList<String> imageurls = new ArrayList<String>();
        // Plain files left in the shared temp folder by an earlier report are deleted first, so
        // the grid shows only this report's images; subfolders are kept.
        File rootdir = handler.getTempExtract();
        File[] list = rootdir.listFiles();
        /// delete any files are in the TEMP location
        for (int i = 0; i < list.length; i++) {
            if (list[i].isFile()) {
                list[i].delete();
            }
        }
        // The folder is listed afterwards whatever unpackZip returns, so a failed unpack shows the
        // entries written before the failure.
        unpackZip(); // Extract the zip
        /// Find the list of images in the extract folder
        File tempDir = handler.getTempExtract();
        File[] extracted = tempDir.listFiles();
        // Only top-level files are collected; files unpacked into subfolders do not reach the
        // grid.
        for (int i = 0; i < extracted.length; i++) {
            if (extracted[i].isFile())
                imageurls.add(extracted[i].getAbsolutePath());
        }
        return imageurls;
    }

    /**
     * Method to bind the crop lens details based on language type. Details that cannot be read
     * leave the fields empty and hide Send; the report can still be deleted.
     */
    private void bindDetails() {
        appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
        DataBaseHandler dbHandler = new DataBaseHandler(ViewPendingLense.this);
        // All fields come from the deserialized report object, not from the database; the database
        // only maps stored ids to names.
        pendingObject = getOtherDetailsFromFile();
        if (pendingObject == null) {
            send.setVisibility(View.GONE);
            return;
        }
        // Each id is resolved for the "LANG_ID" language (default "1") and the result is trimmed
        // before display.
        cropname.setText(dbHandler.getCropNameFromId(pendingObject.getCrop(),
                appSharedPrefs.getString("LANG_ID", "1")).trim());
        soilname.setText(dbHandler.getLookUpvalueFromId(pendingObject.getSoil(),
                "Soil", appSharedPrefs.getString("LANG_ID", "1"))
                .trim());
        seasonname.setText(dbHandler.getLookUpvalueFromId(pendingObject.getSeason(),
                "Seasons", appSharedPrefs.getString("LANG_ID", "1")).trim());
        irrigation.setText(dbHandler.getLookUpvalueFromId(pendingObject.getIrrigation(),
                "Irrigation", appSharedPrefs.getString("LANG_ID", "1"))
                .trim());
        severity.setText(dbHandler.getLookUpvalueFromId(pendingObject.getSeverity(),
                "Severity", appSharedPrefs.getString("LANG_ID", "1"))
                .trim());

        priortiy.setText(dbHandler.getLookUpvalueFromId(pendingObject.getPrority(),
                "Priority", appSharedPrefs.getString("LANG_ID", "1"))
                .trim());

        descrption_pending.setText(pendingObject.getReportdescr());

        // An empty expert value shows the "not available" text; otherwise the ids in slot 0 are
        // resolved as expert groups.
        experts.setText(pendingObject.getExpert().equalsIgnoreCase("") ? getResources().getString(
                R.string.not_avl_tag) : checkExpertGroups(pendingObject.getExpert(), 0));

        // The contact field holds the numbers ("n1,n2"); they are looked up as the second slot.
        contacts.setText(pendingObject.getContact().equalsIgnoreCase("") ? getResources().getString(
                R.string.not_avl_tag) : checkExpertGroups("," + pendingObject.getContact().replace(",", ":"), 1));
    }

    /**
     * Method to check the group names based on id of expert and contacts.
     */
    private String checkExpertGroups(String expertGroupId, int userType) {
        String[] members;
        DataBaseHandler dbHandler = new DataBaseHandler(ViewPendingLense.this);
        appSharedPrefs = getApplicationContext().getSharedPreferences("croplens", Context.MODE_PRIVATE);
        // The value is split on "," and the chosen slot on ":". For contacts "98,99", the caller
        // passes ",98:99", which splits into ["", "98:99"]; slot 1 gives ["98", "99"]. An expert
        // value "3:4" splits into ["3:4"], and slot 0 gives ["3", "4"].
        if (expertGroupId.contains(":")) {
            members = expertGroupId.split(",");
            members = members[userType].split(":");
        } else {
            members = expertGroupId.split(",");
            members = members[userType].split(":");
        }
        String groupNames = "";
        for (int i = 0; i < members.length; i++) {
            // Each id is looked up with the same userType, so slot 0 resolves expert groups and
            // slot 1 resolves contacts; the names are joined with ", ".
            groupNames = groupNames
                    + dbHandler.getGroupDetailsBasedOnID(members[i],
                    appSharedPrefs.getString("LANG_ID", "1"), userType)
                    + ", ";
        }
        // Drops the final ", " added after the last name; split always yields at least one member,
        // so the string is never shorter than two characters here.
        return groupNames.substring(0, groupNames.length() - 2);
    }

    /**
     * Method to create the Multipart entity.
     */
    private MultipartEntity prepareMultiPart(SendLaterReport report) {
        MultipartEntity entity = null;
        try {
            entity = new MultipartEntity();
            // The report's images travel as its single zip file under the part name "image1",
            // taken from the pending location for this folder.
            entity.addPart("image1", new FileBody(new File(handler.getPendingRootLoaction(folderImage), folderImage + ".zip")));
            // Concatenating with "" turns a null description into the text "null"; only this part
            // is encoded explicitly as UTF-8.
            entity.addPart("Description", new StringBody("" + report.getReportdescr(), Charset.forName("UTF-8")));
            // The remaining parts send the stored ids and coordinates as they were saved, with no
            // name lookup.
            entity.addPart("UserId", new StringBody(report.getUserId()));
            entity.addPart("ExpertGroup", new StringBody(report.getExpert()));
            entity.addPart("Contact", new StringBody(report.getContact()));
            entity.addPart("Crop", new StringBody(report.getCrop()));
            entity.addPart("SoilType", new StringBody(report.getSoil()));
            entity.addPart("Irrigation", new StringBody(report.getIrrigation()));
            entity.addPart("Severity", new StringBody(report.getSeverity()));
            entity.addPart("Season", new StringBody(report.getSeason()));
            entity.addPart("Priority", new StringBody(report.getPrority()));
            entity.addPart("Latitude", new StringBody(report.getLatitude()));
            entity.addPart("Longitude", new StringBody(report.getLongitude()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Method to handle the http response after sending the pending report.
     */
    OnCompleteListener onCompleteListener = new OnCompleteListener() {

        @Override
        public void onComplete(String response) {
            try {
                // A null response shows the server-problem message; the JsonHelper invalid marker
                // shows the connection message; anything else counts as success.
                if (response != null) {
                    if (!response.equals(JsonHelper.JSON_INVALID_RESP)) {
                        Util.toast(
                                ViewPendingLense.this,
                                ViewPendingLense.this.getResources().getString(
                                        R.string.reported_successfully));
                        // On success the plain files in the report's backup folder are deleted so
                        // it no longer appears as pending; the folder itself is kept.
                        File file = new File(handler.rootBackupFolder()+"/" + folderImage);
                        File[] files = file.listFiles();
                        for (int f = 0; f < files.length; f++) {
                            if (files[f].isFile()) {
                                files[f].delete();
                            }
                        }
                        Intent intent = new Intent(ViewPendingLense.this, CropLenseHomePageActivity.class);
                        // CLEAR_TOP pops the activities above an existing home page instead of
                        // stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ViewPendingLense.this.startActivity(intent);
                    } else {
                        Util.toast(
                                ViewPendingLense.this,
                                ViewPendingLense.this.getResources().getString(
                                        R.string.internet_connection));
                    }
                } else {
                    Util.toast(
                            ViewPendingLense.this,
                            ViewPendingLense.this.getResources().getString(
                                    R.string.server_problem));
                }
            } catch (Exception ex) {
                Util.toast(
                        ViewPendingLense.this,
                        ViewPendingLense.this.getResources().getString(
                                R.string.invalid_response));
                // The Log4j exception is built from the class name and the error message and
                // caught at once, so nothing escapes onComplete.
                try {
                    String message = ex.getMessage();
                    String className = getClass().getSimpleName();
                    if (message != null && className != null) {
                        throw new Log4j(className, ViewPendingLense.this,
                                "EXCEPTION NAME" + message);
                    }
                } catch (Log4j e) {
                }
            }
        }
    };

    /**
     * Method to unziping the folder of selected report
     */
    private boolean unpackZip() {
        InputStream is;
        ZipInputStream zis;
        try {
            // The zip sits at rootBackupFolder/<folder>/<folder>.zip.
            File zipfile = new File(handler.rootBackupFolder()+"/" + folderImage + "/", folderImage.concat(".zip"));
            is = new FileInputStream(zipfile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            // Entries are copied in 2 KB chunks.
            byte[] buffer = new byte[1024 * 2];

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                File extractDir = handler.getTempExtract();
                File target = new File(extractDir, filename);
                // Entries whose resolved path leaves the extract folder, such as names with "../",
                // are skipped rather than written.
                if (!isInsideFolder(extractDir, target)) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    // Directory entries only create folders; the files inside them arrive as
                    // separate entries.
                    target.mkdirs();
                } else {
                    FileOutputStream fout = new FileOutputStream(target);
                    int count;

                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }

                    fout.close();
                    // Each file stream is closed before the next entry so the output is flushed
                    // and released.
                    zis.closeEntry();
                }
            }

            zis.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
     */
    private boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // A trailing separator is added so a sibling such as "/extract2/x" does not pass as inside
        // "/extract", and the base folder itself does not count as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Method to get the Report image details
     *
     * @return SendLaterReport
     */
    private SendLaterReport getOtherDetailsFromFile() {
        SendLaterReport data = null;
        // The details were saved as a serialized object in
        // rootBackupFolder/<folder>/<folder>.encrpt.
        File moreInfo = new File(handler.rootBackupFolder()+"/" + folderImage + "/",
                folderImage.concat(".encrpt"));
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(moreInfo));
            // A missing, corrupt or incompatible file lands in one of the catches below and leaves
            // data null, which bindDetails treats as unreadable.
            data = (SendLaterReport) input.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only if it was opened; a close failure is printed and does not
            // change the result.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Method to delete the selected report files
     */
    private void delete(final String folderImage) {
        // Deletion waits for confirmation in a custom dialog; touches outside it do not dismiss
        // it.
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pending_delete_alert, null);
        Button cancel = (Button) layout.findViewById(R.id.pending_lense_cancel_delete);
        Button ok = (Button) layout.findViewById(R.id.pending_ok_report_deltet);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FileGenarateHandler fileHandler = new FileGenarateHandler(ViewPendingLense.this);
                // Only plain files directly under the report folder are deleted, the same cleanup
                // as after a successful send.
                File file = new File(fileHandler.rootBackupFolder() + "/" + folderImage);
                File[] files = file.listFiles();
                //// find the list of files under this folder
                for (int f = 0; f < files.length; f++) {
                    if (files[f].isFile()) {
                        files[f].delete();
                    }
                }
                dialog.dismiss();
                // The home page is started without flags, so this activity stays on the back stack
                // beneath it.
                Intent intent = new Intent(ViewPendingLense.this, CropLenseHomePageActivity.class);
                startActivity(intent);
                Util.toast(ViewPendingLense.this,
                        getResources().getString(R.string.report_deleted_succesfilly));
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
