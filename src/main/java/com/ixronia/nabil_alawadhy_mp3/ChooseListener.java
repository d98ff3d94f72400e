package com.ixronia.nabil_alawadhy_mp3;

/**
 * Told of a choice in an IntentActivityModel before it is recorded.
 */
public interface ChooseListener {
    /**
     * Returns true when the choice is handled elsewhere, so the model records nothing.
     */
    public boolean onChoose();
}
