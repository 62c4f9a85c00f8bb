package cn.garmevio.cloudAlbum1;

/**
 * Gets rotation steps in degrees and the midpoint of the first two pointers.
 */
interface OnRotateListener {
    /**
     * @param rotation 顺时针为正, 逆时针为负
     */
    void onRotate(float rotation, float focusX, float focusY);
}
