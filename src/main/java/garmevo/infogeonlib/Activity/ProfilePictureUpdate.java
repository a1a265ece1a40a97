/*
 * Lets a user pick an image from any content provider, shrinks it to at most 512 pixels on its
 * longer side, and uploads it as base64 JPEG with the stored cookie and token. onClick routes the
 * three buttons. onActivityResult fills the shared bitmap field. UploadTask reads that field off
 * the main thread. Choosing must come before uploading, or the upload button only shows a toast.
 * On a "200" response the same bitmap is saved under the stored uid, and the home screen replaces
 * this one.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * After the first login of a user without a picture: choose a picture, upload it and keep it at
 * getExternalFilesDir("User")/Image/<uid>, then go home. "Skip" goes home at once.
 */
public class ProfilePictureUpdate extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that ties the picker's result in onActivityResult back to the choose button.
     */
    private static final int PICK_IMAGE = 1;
    ImageView profileImage;
    TextView uploadPicture;
    /**
     * Scaled picture ready to upload; null until a pick decodes, which the upload branch of
     * onClick checks.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_update);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        uploadPicture = (TextView) findViewById(R.id.upload_picture);
        findViewById(R.id.choose_picture).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        uploadPicture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_picture) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        } else if (v.getId() == R.id.skip) {
            openHome();
        } else if (bitmap == null) {
            InfogeonUtil.showToast(this, "Please choose a picture first.");
        } else if (!InfogeonUtil.isOnline(this)) {
            InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
        } else {
            // Disabled until onPostExecute, so repeated taps cannot start parallel uploads of the
            // same bitmap.
            uploadPicture.setEnabled(false);
            new UploadTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream gives null for data it cannot decode; the getWidth call below then
                // throws, and the catch shows the toast.
                Bitmap picked = BitmapFactory.decodeStream(in);
                in.close();
                // Keeps the aspect ratio with integer division: 2000x1000 gives max 2000, so
                // 2000*512/2000=512 by 1000*512/2000=256; a picture of 512 or less on both sides
                // is kept as is.
                int max = Math.max(picked.getWidth(), picked.getHeight());
                bitmap = max > 512 ? Bitmap.createScaledBitmap(picked, picked.getWidth() * 512 / max,
                        picked.getHeight() * 512 / max, true) : picked;
                profileImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                InfogeonUtil.showToast(this, "Unable to read this picture.");
            }
        }
    }

    private void openHome() {
        startActivity(new Intent(this, HomePageActivity.class));
        finish();
    }

    private class UploadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 90 is what the "jpg" type sent alongside it names.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            HashMap<String, String> map = InfogeonUtil.getCookieToken(ProfilePictureUpdate.this);
            WebServiceUtil.callProfileImageUploadWebservice(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP),
                    "jpg", map.get("Cookie"), map.get("token"));
            // The upload's status is read from WebServiceUtil.responseMessageCode after the call,
            // and only the text "200" counts as success.
            String code = WebServiceUtil.responseMessageCode;
            if ("200".equals(code)) {
                // A missing uid falls back to "", and that becomes the file name passed to the
                // store.
                String uid = getSharedPreferences("infogeon", Context.MODE_PRIVATE).getString("uid", "");
                new StoreImageInDevice().saveExternalPrivateStorage(new File(getExternalFilesDir("User"), "/Image"), uid, bitmap);
            }
            return code;
        }

        @Override
        protected void onPostExecute(String code) {
            // Re-enabled on both outcomes so a failed upload can be retried.
            uploadPicture.setEnabled(true);
            if ("200".equals(code)) {
                openHome();
            } else {
                InfogeonUtil.showCustomToast(ProfilePictureUpdate.this, "Unable to upload the picture. Please try again.", "Error");
            }
        }
    }
}
