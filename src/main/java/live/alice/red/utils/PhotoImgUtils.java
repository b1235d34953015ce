package live.alice.red.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import live.alice.red.AGApplication;
import live.alice.red.model.CustomerModel;

/**
 * Picks a profile photo from the gallery or the camera and crops it. Results come back to the
 * activity's onActivityResult with the QConst request codes; the camera photo and the cropped
 * image are files on external storage.
 */
public class PhotoImgUtils {

    /**
     * The camera writes its photo here; ProfileActivity reads the same file.
     */
    private static final String PHOTO_FILE_NAME = "pink_user_photo.jpg";
    private static final String CROP_FILE_NAME = "pink_user_photo_crop.jpg";

    /**
     * Where the last crop writes its image. Set by crop().
     */
    public static Uri uri;

    private static PhotoImgUtils sInstance;

    public static PhotoImgUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoImgUtils();
        }
        return sInstance;
    }

    public void gallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, QConst.AR_PHOTO_REQUEST_GALLERY);
    }

    public void camera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            File file = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        activity.startActivityForResult(intent, QConst.AR_PHOTO_REQUEST_CAMERA);
    }

    /**
     * Square crop of source, written as JPEG to uri.
     */
    public void crop(Activity activity, Uri source) {
        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), CROP_FILE_NAME));

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, QConst.AR_PHOTO_REQUEST_CUT);
    }

    public boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * null when the content cannot be decoded.
     */
    public Bitmap getBitmapFromUri(Context context, Uri imageUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(imageUri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    /**
     * Called with the new portrait before it is uploaded. Drops the owner's current portrait from
     * Picasso's memory cache, so screens that load that address next fetch the replaced picture
     * instead of the cached old one.
     */
    public void sendPhoto(Bitmap bitmap) {
        String portrait = CustomerModel.getInstance().getOwner().mPortrait;
        if (portrait != null && !portrait.equals("")) {
            Picasso.with(AGApplication.getAppContext()).invalidate(portrait);
        }
    }
}
