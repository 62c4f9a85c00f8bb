/*
 * Carries an integer event code and an optional payload for the EventBus; data stays null with the
 * one-argument constructor.
 */
package cn.garmevio.pageCloudAlbum;

public class CAEvent {
    private int code;
    private Object data;

    public CAEvent(int code) {
        this.code = code;
    }

    public CAEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return this.code;
    }

    public Object getData() {
        return this.data;
    }
}
