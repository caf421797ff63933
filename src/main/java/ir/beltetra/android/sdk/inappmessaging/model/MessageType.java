package ir.beltetra.android.sdk.inappmessaging.model;

import androidx.annotation.Keep;

/**
 * Message type
 */
@Keep
public enum MessageType {
    /**
     * unsupported inApp message
     */
    @Keep UNSUPPORTED,
    /**
     * Modal inApp message
     */
    @Keep MODAL,
    /**
     * Image only inApp message
     */
    @Keep IMAGE_ONLY,
    /**
     * Banner inApp message
     */
    @Keep BANNER,
    /**
     * Card inApp message
     */
    @Keep CARD
}
