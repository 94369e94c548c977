package callback;

/**
 * The answer of a dialog that asks for a confirmation.
 */
public interface ActionCallback {

    /**
     * The user accepted; onCancel means the dialog was declined.
     */
    void onConfirm();

    void onCancel();
}
