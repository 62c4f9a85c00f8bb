package cn.garmevio.cloudAlbum;

/**
 * All three arguments are floats, so callers must keep the order scale, degree, rotation.
 */
interface OnRotateListener {
    void onRotate(float scale, float degree, float rotation);
}
