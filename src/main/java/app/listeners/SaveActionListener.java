package app.listeners;

/**
 * The share button of the detail page: the same save and share screen as SaveClickListener.
 */
public class SaveActionListener extends SaveClickListener {

    public SaveActionListener(com.dream.era.countdown.ui.CountdownDetailActivity activity) {
        // Overrides nothing, so the behaviour is exactly SaveClickListener's.
        super(activity);
    }
}
