package cn.garmevio.cloudAlbum;

/**
 * All three arguments are floats, so callers must keep the order rotation, focusX, focusY.
 */
interface OnRotateListener {
    void onRotate(float rotation, float focusX, float focusY);
}
