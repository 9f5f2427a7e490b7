// Stand-in for the Face++ liveness activity com.megvii.livenesslib.LivenessActivity (camera and liveness engine, not
// served): the face in front of its camera is an image file (faceInView; the start console sets it from -Dstart.face).
// An image that decodes passes: RESULT_OK with resultcode R.string.verify_success, image_keys "image_best,image_env" and
// the face as JPEG bytes under both keys. No face (or a file that is not an image): RESULT_OK, resultcode 0, no result.
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.cyrelio.read.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class LivenessActivity extends Activity {

    /** The face image file in front of the camera, or null for none. */
    public static File faceInView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // detection_types names the actions asked of the face; a still image stands for all of them
        Bundle result = new Bundle();
        byte[] face = face();
        if (face == null) {
            result.putInt("resultcode", 0);
        } else {
            result.putInt("resultcode", R.string.verify_success);
            result.putString("image_keys", "image_best,image_env");
            result.putByteArray("image_best", face);
            result.putByteArray("image_env", face);
        }
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }

    private static byte[] face() {
        try {
            byte[] bytes = Files.readAllBytes(faceInView.toPath());
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            return jpeg.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
