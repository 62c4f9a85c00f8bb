package cn.garmevio.cloudStorage;

/**
 * dialog must be assigned before this runs, or show() throws a NullPointerException.
 */
class ProgressAlertDialog$1 implements Runnable {
    ProgressAlertDialog dialog;

    @Override
    public void run() {
        dialog.show();
    }
}
