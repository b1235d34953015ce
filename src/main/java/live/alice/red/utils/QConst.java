/*
 * Distinct request codes that tell camera, gallery and crop activity results apart.
 */
package live.alice.red.utils;

public class QConst {

	/* Activity request codes */
    public static final int AR_PHOTO_REQUEST_CAMERA = 100;
    public static final int AR_PHOTO_REQUEST_GALLERY = 101;
    public static final int AR_PHOTO_REQUEST_CUT = 102;

}
